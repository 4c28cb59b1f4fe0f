/*
 * Holds four literal style ids, rising from styleA to styleD, and three ids read from named style
 * constants such as AppTheme.
 */
package res.ids;

public final class StyleIds {
    public static int styleA = 0x7f12002f;
    public static int styleB = 0x7f120154;
    public static int styleC = 0x7f120278;
    public static int styleD = 0x7f12027f;
    public static int appTheme = com.coloros.ocrscanner.R.style.AppTheme;
    public static int toolbarTitle = com.coloros.ocrscanner.R.style.ToolbarTitle;
    public static int bottomSheetDialog = com.coloros.ocrscanner.R.style.bottomSheetDialog;
}
