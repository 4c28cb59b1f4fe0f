package app.core2;

/**
 * Resource ids of the main page and its scan line under the names that their classes use.
 */
public final class ResourceIds {
    public static int bottomRatio = com.coloros.ocrscanner.R.dimen.main_page_bottom_ratio;
    public static int scanLineDrawable = com.coloros.ocrscanner.R.drawable.scan_line;
}
