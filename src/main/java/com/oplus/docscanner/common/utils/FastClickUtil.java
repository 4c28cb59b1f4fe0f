/*
 * Filters repeated clicks per control id with timestamps from SystemClock.elapsedRealtime, which
 * keeps counting through deep sleep and is not affected by wall-clock changes. Ids 100 and 101
 * each have their own slot, and every other id shares the default slot.
 */
package com.oplus.docscanner.common.utils;

import android.os.SystemClock;

import app.log.DocScannerLog;

public final class FastClickUtil {

    public static final FastClickUtil instance = new FastClickUtil();

    /**
     * Because each slot starts at 300, a slot accepts its first click only once more than 700 ms
     * have passed since boot.
     */
    private static long clickTime101 = 300L;
    private static long clickTime100 = 300L;

    private static long defaultClickTime = 300L;

    private static final long FILTER_TIME = 400L;


    private FastClickUtil() {

    }

    /**
     * 是否快速点击
     *
     * @param id 控件id
     */
    public static final boolean isFastClick(int id) {
        long currentTime = SystemClock.elapsedRealtime();
        long lastTime;
        switch (id) {
            case 100:
                lastTime = clickTime100;
                break;

            case 101:
                lastTime = clickTime101;
                break;
            default:
                lastTime = defaultClickTime;
                break;
        }
        // The gap must be strictly more than 400 ms: after an accepted click at 10000, a call at
        // 10400 counts as fast. Rejected calls leave the slot unchanged.
        if (currentTime - lastTime > FILTER_TIME) {
            switch (id) {
                case 100:
                    clickTime100 = currentTime;
                    break;
                case 101:
                    clickTime101 = currentTime;
                    break;
                default:
                    defaultClickTime = currentTime;
                    break;
            }
            return false;
        } else {
            DocScannerLog.debug("Utils", "you click too fast " + id);
            return true;
        }
    }
}
