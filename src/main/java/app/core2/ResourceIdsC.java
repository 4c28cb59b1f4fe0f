/*
 * Holds resource identifiers as public static, non-final ints: six literal values and three copied
 * from the generated R.id class when this class initializes, so those three follow the generated
 * ids.
 */
package app.core2;

public final class ResourceIdsC {
    public static int valueA = 0x7F0900E9;
    public static int valueB = 0x7F0900EA;
    public static int valueC = 0x7F0900EE;
    public static int valueD = 0x7F0900F4;
    public static int valueE = 0x7F0900F5;
    public static int valueF = 0x7F0900F8;

    // Containers under the names their callers use.
    public static int overlayContainer = com.coloros.ocrscanner.R.id.included_scan_container;
    public static int fullContainer = com.coloros.ocrscanner.R.id.full_container;
    public static int partContainer = com.coloros.ocrscanner.R.id.part_container;
}
