package com.utils;

import java.util.LinkedHashMap;
import java.util.Map;

public class TimeMonitor {
    private static final String TAG = "CatDog" + TimeMonitor.class.getSimpleName();
    private final int monitorId;
    private final long startTime = System.currentTimeMillis();
    private final Map<String, Long> timeTags = new LinkedHashMap<>();

    public TimeMonitor(int id) {
        monitorId = id;
    }

    public synchronized void recordingTimeTag(String tag) {
        long cost = System.currentTimeMillis() - startTime;
        timeTags.put(tag, cost);
        PLog.d(TAG, "monitor " + monitorId + " " + tag + ": " + cost + "ms");
    }
}
