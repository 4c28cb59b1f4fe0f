/*
 * Holds three boolean resource ids, type byte 0x03, as literal non-final static ints.
 */
package app.resources3;

// Auto-generated class
public final class BoolResIds {
    public static int boolRes_7f030002 = 2130903042;
    public static int boolRes_7f03000f = 2130903055;
    public static int boolRes_7f030019 = 2130903065;
}
