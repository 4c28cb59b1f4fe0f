/*
 * Shows short toasts from a string resource or from text, always through the application context,
 * and logs any exception thrown while showing them. The throttled variant drops resource toasts
 * that come within one second of the last one it let through.
 */
package com.oplus.scanner.common.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    private static long lastToastTime;

    public static void showResToastThrottled(Context context, int resId) {
        //控制吐司1秒间隔
        long currentMillis = System.currentTimeMillis();
        if (currentMillis - lastToastTime > 1000L) {
            showResToast(context, resId);
            // The timestamp moves only when a toast is attempted, so dropped calls don't lengthen
            // the quiet window; it starts at 0, so the first call always passes.
            lastToastTime = currentMillis;
        }
    }

    public static void showResToast(Context context, int resId) {
        showResToastInternal(context.getApplicationContext(), resId, Toast.LENGTH_SHORT);
    }

    public static void showTextToast(Context context, CharSequence text) {
        showTextToastInternal(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
    }

    private static void showResToastInternal(Context context, int resId, int duration) {
        try {
            // Ids of zero or below show nothing and log nothing.
            if (resId > 0) {
                Toast.makeText(context, resId, duration).show();
            }
        } catch (Exception e) {
            LogUtils2.logDebug("ToastUtil", "showToast, e: " + e);
        }
    }

    private static void showTextToastInternal(Context context, CharSequence text, int duration) {
        try {
            Toast.makeText(context, text, duration).show();
        } catch (Exception e) {
            LogUtils2.logDebug("ToastUtil", "showToast, e: " + e);
        }
    }

    /** The name another caller uses for showResToast. */
    public static void showToast(Context context, int resId) {
        showResToast(context, resId);
    }
}
