/*
 * Holds two resource identifiers as public static, non-final int fields.
 */
package app.core2;

public final class ResourceIdsB {
    public static int valueA = 0x7F080290;
    public static int valueB = 0x7F080291;
}
