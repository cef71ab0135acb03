/*
 * Process-wide registry of TimeMonitors keyed by id, each access made under a lock.
 * resetTimeMonitor replaces the monitor for an id with a fresh one, restarting its clock.
 * getTimeMonitor returns the existing monitor or creates one on first use, so later marks count
 * from the last reset.
 */
package com.utils;

import java.util.HashMap;
import java.util.Map;

public class TimeMonitorManager {
    private static TimeMonitorManager instance;
    private final Map<Integer, TimeMonitor> timeMonitors = new HashMap<>();

    /**
     * Synchronized on the class, so two first callers cannot create two instances.
     */
    public static synchronized TimeMonitorManager getInstance() {
        if (instance == null) {
            instance = new TimeMonitorManager();
        }
        return instance;
    }

    public synchronized void resetTimeMonitor(int id) {
        timeMonitors.put(id, new TimeMonitor(id));
    }

    public synchronized TimeMonitor getTimeMonitor(int id) {
        TimeMonitor monitor = timeMonitors.get(id);
        if (monitor == null) {
            monitor = new TimeMonitor(id);
            timeMonitors.put(id, monitor);
        }
        return monitor;
    }
}
