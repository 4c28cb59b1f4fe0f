package com.coloros.ocrscanner.base;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;

/** Lets a page draw behind transparent status and navigation bars, keeping their icons dark. */
public final class SystemBarHelper {
    private SystemBarHelper() {
    }

    @SuppressWarnings("deprecation")
    public static void setup(Activity activity) {
        Window window = activity.getWindow();
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
    }
}
