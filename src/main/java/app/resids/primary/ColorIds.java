/*
 * Three color IDs kept as non-final static ints, so never inlined.
 */
package app.resids.primary;

public final class ColorIds {
    public static int colorPrimary = 2131820706;
    public static int colorSecondary = 2131820953;
    public static int colorTertiary = 2131821120;
}
