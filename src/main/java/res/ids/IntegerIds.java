/*
 * Holds one literal integer id, plus translucentBars, which reads a bool constant.
 */
package res.ids;

public final class IntegerIds {
    public static int integerA = 0x7f05000f;
    public static int translucentBars = com.coloros.ocrscanner.R.bool.translucent_bars;
}
