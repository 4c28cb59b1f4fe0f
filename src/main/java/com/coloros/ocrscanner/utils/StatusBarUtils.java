package com.coloros.ocrscanner.utils;

import android.app.Activity;

/** Status bar colour of the older tree's screens. */
public final class StatusBarUtils {
    private StatusBarUtils() {
    }

    public static void setStatusBarColor(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }
}
