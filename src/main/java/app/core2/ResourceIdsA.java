/*
 * Holds eight resource identifiers as public static ints; the fields are not final, so callers can
 * reassign them.
 */
package app.core2;

public final class ResourceIdsA {
    public static int valueA = 0x7F070075;
    public static int valueB = 0x7F070076;
    public static int valueC = 0x7F0709DD;
    public static int valueD = 0x7F0709DE;
    public static int valueE = 0x7F0709DF;
    public static int valueF = 0x7F0709E0;
    public static int valueG = 0x7F0709E1;
    public static int valueH = 0x7F0709E2;
}
