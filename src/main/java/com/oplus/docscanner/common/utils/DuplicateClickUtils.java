/*
 * Rejects a click that comes too soon after the last accepted one, using a single wall-clock
 * timestamp shared by every caller.
 */
package com.oplus.docscanner.common.utils;

import app.log.DocScannerLog;

/**
 * @description: 防重复点击封装
 */
public final class DuplicateClickUtils {

    public static final DuplicateClickUtils instance = new DuplicateClickUtils();

    private DuplicateClickUtils() {

    }

    private static long lastClickTime;
    private static final long defaultDuration = 500L;

    public static final boolean isDuplicateClick() {
        return isDuplicateClickWithin(defaultDuration);
    }

    public static final boolean isDuplicateClickSlow() {
        return isDuplicateClickWithin(defaultDuration + 300L);
    }

    public static final boolean isDuplicateClickWithin(long duration) {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // Math.abs also rejects a click when the clock has been set back. Rejected calls keep the
        // old stamp: after an accepted click at 1000, a call at 1400 returns true, and one at 1600
        // returns false and becomes the new stamp.
        if (Math.abs(timeD) < duration) {
            DocScannerLog.info("CommonUtils","isDuplicateClick");
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
