/*
 * Holds color resource ids as static ints, nine as literal values and seven read from named color
 * constants, so callers refer to colors through these fields.
 */
package res.ids;

public final class ColorIds {
    /**
     * colorA to colorI rise in value with the letter.
     */
    public static int colorA = 0x7f0600a2;
    public static int colorB = 0x7f0600a8;
    public static int colorC = 0x7f0600b3;
    public static int colorD = 0x7f0600cd;
    public static int colorE = 0x7f060bdf;
    public static int colorF = 0x7f060c11;
    public static int colorG = 0x7f060c18;
    public static int colorH = 0x7f060c1a;
    public static int colorI = 0x7f060c1c;

    // Ids under the names their callers use.
    public static int gradientEnd = com.coloros.ocrscanner.R.color.main_tab_gradient_end;
    /**
     * gradientEnd and gradientStart each read their own constant, so the two values are
     * independent of each other.
     */
    public static int gradientStart = com.coloros.ocrscanner.R.color.main_tab_gradient_start;
    public static int highlight = com.coloros.ocrscanner.R.color.main_tab_highlight;
    public static int panelBackground = com.coloros.ocrscanner.R.color.panel_background;
    public static int titleText = com.coloros.ocrscanner.R.color.title_text;
    public static int toolbarSubtitle = com.coloros.ocrscanner.R.color.toolbar_subtitle;
    public static int toolbarTitle = com.coloros.ocrscanner.R.color.toolbar_title;
}
