/*
 * Logs how long a named task took: logStart records the current wall-clock time under the task
 * name, and logEnd logs the time elapsed since then.
 */
package com.oplus.docscanner.common.utils;

import app.log.DocScannerLog;

import java.util.HashMap;

public final class TaskTimeLogger {
    public static final TaskTimeLogger instance;
    private static final HashMap<String, Long> taskStartTimes;

    private TaskTimeLogger() {
    }

    static {
        TaskTimeLogger logger = new TaskTimeLogger();
        instance = logger;
        taskStartTimes = new HashMap<>();
    }

    /**
     * A null name maps to default_task, and a second start for the same name replaces the earlier
     * time.
     */
    public static final void logStart(String taskName, String phase) {
        if (taskName == null) {
            taskName = "default_task";
        }

        taskStartTimes.put(taskName, System.currentTimeMillis());
        DocScannerLog.debug("TimeLogger", "[" + taskName + "] - [" + phase + "]");
    }

    public static final void logEnd(String taskName, String phase) {
        if (taskName == null) {
            taskName = "default_task";
        }

        Object storedStartTime = taskStartTimes.get(taskName);
        // With no matching start the time counts from zero, so the logged cost is the full epoch
        // time in ms. The entry is never removed, so repeated ends all measure from the same
        // start.
        if (storedStartTime == null) {
            storedStartTime = 0L;
        }

        long startTime = (Long)storedStartTime;
        long costTime = System.currentTimeMillis() - startTime;
        DocScannerLog.debug("TimeLogger", "[" + taskName + "] - [" + phase + "], cost time = " + costTime + "ms");
    }
}
