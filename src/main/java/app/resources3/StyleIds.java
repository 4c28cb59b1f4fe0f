/*
 * Holds eleven style resource ids, type byte 0x11, as literal non-final static ints.
 */
package app.resources3;

// Auto-generated class
public final class StyleIds {
    public static int style_7f1100ae = 2131820718;
    public static int style_7f1100b0 = 2131820720;
    public static int style_7f1100b1 = 2131820721;
    public static int style_7f1100b2 = 2131820722;
    public static int style_7f1100b4 = 2131820724;
    public static int style_7f1100b5 = 2131820725;
    public static int style_7f1100b7 = 2131820727;
    public static int style_7f1100de = 2131820766;
    /**
     * 0x7f1103b1 is 2131820544 (0x7f110000) plus 945 (0x3b1), giving 2131821489.
     */
    public static int style_7f1103b1 = 2131821489;
    public static int style_7f1103b2 = 2131821490;
    public static int style_7f1103b3 = 2131821491;
}
