/*
 * Two resource identifiers, kept as public static non-final ints.
 */
package app.core2;

public final class ResourceIdsE {
    public static int valueA = 0X7F110314;
    public static int valueB = 0X7F110315;
}
