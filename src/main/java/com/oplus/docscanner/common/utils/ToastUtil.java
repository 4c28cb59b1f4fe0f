/*
 * Shows short toasts from a string resource or from text, always through the application context,
 * and logs a failure to show instead of throwing it.
 */
package com.oplus.docscanner.common.utils;

import android.content.Context;
import android.widget.Toast;

import app.log.DocScannerLog;

public class ToastUtil {

    private static long lastToastTime;

    /**
     * One timestamp covers all resource ids. If a toast shows at 5000, a call at 5800 is dropped
     * and one at 6001 shows. The stamp moves even when the id is skipped below.
     */
    public static void showToastThrottled(Context context, int resId) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastToastTime > 1000) {
            showToastRes(context, resId);
            lastToastTime = currentTime;
        }
    }

    public static void showToastRes(Context context, int resId) {
        Context applicationContext = context.getApplicationContext();
        showToastResDuration(applicationContext, resId, Toast.LENGTH_SHORT);
    }

    public static void showToastText(Context context, CharSequence charSequence) {
        Context applicationContext = context.getApplicationContext();
        showToastTextDuration(applicationContext, charSequence, Toast.LENGTH_SHORT);
    }

    private static void showToastResDuration(Context context, int resId, int duration) {
        // Ids of zero or below are ignored without any log.
        if (resId > 0) {
            try {
                // Toast.makeText throws on a thread without a Looper; that exception and any
                // others are only logged.
                Toast.makeText(context, resId, duration).show();
            } catch (Exception e) {
                DocScannerLog.debug("ToastUtil", "showToast, e: " + e);
            }
        }
    }

    private static void showToastTextDuration(Context context, CharSequence charSequence, int duration) {
        try {
            Toast.makeText(context, charSequence, duration).show();
        } catch (Exception e) {
            DocScannerLog.debug("ToastUtil", "showToast, e: " + e);
        }
    }
}
