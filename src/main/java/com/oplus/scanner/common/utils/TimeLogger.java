/*
 * Logs elapsed wall-clock time for each task name. startTiming stores a start time in a shared
 * static map, and logElapsed reports the milliseconds since then; a null name becomes default_task
 * in both.
 */
package com.oplus.scanner.common.utils;

import java.util.HashMap;

public final class TimeLogger {
    public static final TimeLogger instance = new TimeLogger();

    private TimeLogger() {
    }

    public static final void startTiming(String taskName, String step) {
        String actualTaskName = taskName == null ? "default_task" : taskName;
        startTimes.put(actualTaskName, System.currentTimeMillis());
        LogUtils2.logDebug("TimeLogger", "[" + actualTaskName + "] - [" + step + ']');
    }

    public static final void logElapsed(String taskName, String step) {
        String actualTaskName = taskName == null ? "default_task" : taskName;
        Long startTime = startTimes.get(actualTaskName);
        // With no earlier startTiming for the name, the start is 0, so the logged cost is the
        // whole epoch time in milliseconds.
        long start = startTime == null ? 0L : startTime.longValue();
        long elapsed = System.currentTimeMillis() - start;
        LogUtils2.logDebug("TimeLogger", "[" + actualTaskName + "] - [" + step + "], cost time = " + elapsed + "ms");
    }

    private static final HashMap<String, Long> startTimes = new HashMap<>();
}
