/*
 * Holds three literal ids with type byte 0x01, and three animation ids copied from the app's R
 * class under the names their callers use, all as non-final static ints.
 */
package app.resources3;

// Auto-generated class
public final class ThemeAttrIds {
    public static int themeAttr_7f010032 = 2130772018;
    public static int themeAttr_7f01004b = 2130772043;
    public static int themeAttr_7f01004e = 2130772046;

    // Transition animations that callers pass to overridePendingTransition.
    public static int enterAnim = com.coloros.ocrscanner.R.anim.open_enter;
    public static int exitAnim = com.coloros.ocrscanner.R.anim.exit;
    public static int activityCloseAnim = com.coloros.ocrscanner.R.anim.activity_close_exit;
}
