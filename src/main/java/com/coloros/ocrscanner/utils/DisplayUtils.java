package com.coloros.ocrscanner.utils;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.TextView;

import com.oplus.scanner.common.utils.ApplicationHolder;
import com.oplus.scanner.common.utils.ScreenUtils;

/** Screen sizes, insets and unit conversions for the older tree's views. */
public final class DisplayUtils {
    /** The navigation bar inset, refreshed by BaseActivity on every inset pass. */
    public static int navigationBarHeight;

    private static final int NAVIGATION_MODE_GESTURE = 2;

    private DisplayUtils() {
    }

    private static Resources resources() {
        Application app = ApplicationHolder.getApplication();
        return app != null ? app.getResources() : Resources.getSystem();
    }

    private static DisplayMetrics metrics() {
        return resources().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        return ScreenUtils.getStatusBarHeight(context);
    }

    public static int getNavigationBarHeight() {
        return navigationBarHeight;
    }

    public static boolean hasNavigationBar() {
        return navigationBarHeight > 0;
    }

    /** True when the system navigates by gestures rather than by the three-button bar. */
    public static boolean isGestureNavigation() {
        Application app = ApplicationHolder.getApplication();
        if (app == null) {
            return false;
        }
        return Settings.Secure.getInt(app.getContentResolver(), "navigation_mode", 0) == NAVIGATION_MODE_GESTURE;
    }

    public static boolean isGestureMode() {
        return isGestureNavigation();
    }

    public static boolean isDarkMode() {
        return (resources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    /** The context that pages attach: text keeps its designed size whatever the system font scale. */
    public static Context wrapContext(Context base) {
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.fontScale = 1.0f;
        return base.createConfigurationContext(configuration);
    }

    public static boolean isPad(Context context) {
        return ScreenUtils.isTablet();
    }

    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int dp2px(Context context, int dp) {
        return Math.round(dpToPx(context, dp));
    }

    public static int dip2px(Context context, float dp) {
        return Math.round(dpToPx(context, dp));
    }

    /** Keeps a tip no wider than the screen, whatever its text. */
    public static void applyScreenAdaptation(TextView view) {
        if (view != null) {
            view.setMaxWidth(getScreenWidth());
        }
    }

    public static void setupView(TextView view) {
        applyScreenAdaptation(view);
    }
}
