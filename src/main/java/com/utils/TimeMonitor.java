/*
 * Measures wall-clock time from construction: each recordingTimeTag call logs, at debug level, the
 * milliseconds since creation with the id and tag, as in "monitor 1 start: 120ms".
 */
package com.utils;

public class TimeMonitor {
    private static final String TAG = "CatDog" + TimeMonitor.class.getSimpleName();
    private final int monitorId;
    private final long startTime = System.currentTimeMillis();

    public TimeMonitor(int id) {
        monitorId = id;
    }

    public void recordingTimeTag(String tag) {
        long cost = System.currentTimeMillis() - startTime;
        PLog.d(TAG, "monitor " + monitorId + " " + tag + ": " + cost + "ms");
    }
}
