/*
 * Holds three colour resource ids, type byte 0x05, as literal non-final static ints.
 */
package app.resources3;

// Auto-generated class
public final class ColorIds {
    public static int color_7f050003 = 2131034115;
    public static int color_7f050006 = 2131034118;
    public static int color_7f050007 = 2131034119;
}
