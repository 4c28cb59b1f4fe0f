/*
 * Rejects repeated clicks using one shared timestamp: a click counts as rapid if it falls inside
 * the interval after the last accepted click, and only accepted clicks move that timestamp.
 */
package com.oplus.scanner.common.utils;

public final class ClickGuard {

    public static final ClickGuard instance = new ClickGuard();

    private static long lastClickTime;

    private ClickGuard() {
    }

    public static final boolean isRapidClick() {
        return isRapidClickWithin(500L);
    }

    public static final boolean isSlowClick() {
        return isRapidClickWithin(800L);
    }

    public static final boolean isRapidClickWithin(long intervalMs) {
        long currentTime = System.currentTimeMillis();
        // Because of abs, a clock moved back by less than the interval also counts as rapid.
        // Example: last 1000, now 1300, window 500 gives true, and 1000 is kept.
        if (Math.abs(currentTime - lastClickTime) < intervalMs) {
            LogUtils2.logInfo("CommonUtils", "isDuplicateClick");
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }
}
