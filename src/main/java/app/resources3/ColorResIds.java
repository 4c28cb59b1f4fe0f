/*
 * Holds colour resource ids as non-final static ints. The hex-suffixed fields are literal ids with
 * type byte 0x06, and the named fields copy ids from the app's R class under the names their
 * callers use. Each value is a resource id, not an ARGB colour, so callers pass it to
 * Resources.getColor or ContextCompat.getColor to get the colour. Because no field is final, none
 * is a constant expression or can serve as a switch case label.
 */
package app.resources3;

// Auto-generated class
public final class ColorResIds {
    /**
     * The decimal value matches the name's suffix. For example, 0x7f06020e is 2131099648
     * (0x7f060000) plus 526 (0x20e), giving 2131100174.
     */
    public static int colorRes_7f06020e = 2131100174;
    public static int colorRes_7f06057c = 2131101052;
    public static int colorRes_7f06059d = 2131101085;
    public static int colorRes_7f060631 = 2131101233;
    public static int colorRes_7f06063a = 2131101242;
    public static int colorRes_7f06063d = 2131101245;
    public static int colorRes_7f06063e = 2131101246;
    public static int colorRes_7f0606b4 = 2131101364;
    public static int colorRes_7f0606ba = 2131101370;
    public static int colorRes_7f0606f3 = 2131101427;
    public static int colorRes_7f0606f4 = 2131101428;
    public static int colorRes_7f0606f9 = 2131101433;
    public static int colorRes_7f060703 = 2131101443;
    public static int colorRes_7f060711 = 2131101457;
    public static int colorRes_7f060729 = 2131101481;
    public static int colorRes_7f06072f = 2131101487;
    public static int colorRes_7f060730 = 2131101488;
    public static int colorRes_7f060774 = 2131101556;
    public static int colorRes_7f060798 = 2131101592;
    public static int colorRes_7f0607aa = 2131101610;
    public static int colorRes_7f0607ab = 2131101611;
    public static int colorRes_7f0607ad = 2131101613;
    public static int colorRes_7f0607ae = 2131101614;
    public static int colorRes_7f0607e5 = 2131101669;
    public static int colorRes_7f0607e7 = 2131101671;
    public static int colorRes_7f0607e8 = 2131101672;
    public static int colorRes_7f060817 = 2131101719;
    public static int colorRes_7f060818 = 2131101720;
    public static int colorRes_7f06081a = 2131101722;
    public static int colorRes_7f06081b = 2131101723;
    public static int colorRes_7f060852 = 2131101778;
    public static int colorRes_7f0608a7 = 2131101863;

    // Colours under the names their callers use.
    public static int colorNavigation = com.coloros.ocrscanner.R.color.color_navigation;
    /**
     * These values come from the app's R class, so they follow that class when its resources are
     * renumbered. The literal ids above stay fixed whatever the R class holds.
     */
    public static int content_background = com.coloros.ocrscanner.R.color.content_background;
    public static int highlightText = com.coloros.ocrscanner.R.color.highlight_text;
    public static int navigation_background = com.coloros.ocrscanner.R.color.navigation_background;
    public static int navigation_bar_color = com.coloros.ocrscanner.R.color.navigation_bar_color;
    public static int navigation_item_color = com.coloros.ocrscanner.R.color.navigation_item_color;
    public static int neutralButtonTextColor = com.coloros.ocrscanner.R.color.neutral_button_text_color;
    public static int pageIndexTextColor = com.coloros.ocrscanner.R.color.page_index_text_color;
    public static int page_num_text = com.coloros.ocrscanner.R.color.page_num_text;
    public static int panel_background = com.coloros.ocrscanner.R.color.panel_background;
    public static int sheet_background = com.coloros.ocrscanner.R.color.sheet_background;
    public static int sub_text_color = com.coloros.ocrscanner.R.color.sub_text_color;
    public static int textColor = com.coloros.ocrscanner.R.color.text_color;
    public static int thumbnail_placeholder = com.coloros.ocrscanner.R.color.thumbnail_placeholder;
    public static int viewPictureBackground = com.coloros.ocrscanner.R.color.view_picture_background;
}
