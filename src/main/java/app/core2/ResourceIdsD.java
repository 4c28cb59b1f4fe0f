package app.core2;

/**
 * Not final, so reads see any reassignment made at runtime.
 */
public final class ResourceIdsD {
    public static int valueA = 0x7F0C002E;

    /** The bridge's picture preview, with its full-screen and split-screen containers. */
    public static int previewLayout = com.coloros.ocrscanner.R.layout.bridge_preview;
}
