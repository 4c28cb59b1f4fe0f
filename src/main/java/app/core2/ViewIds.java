package app.core2;

/**
 * View ids of the main-page layout under the names that its fragment uses.
 */
public final class ViewIds {
    public static int tool_bar_text = com.coloros.ocrscanner.R.id.tool_bar_text;
    public static int included_scan_tools_container = com.coloros.ocrscanner.R.id.included_scan_tools_container;
    public static int included_scan_container = com.coloros.ocrscanner.R.id.included_scan_container;
    public static int common_tags_container = com.coloros.ocrscanner.R.id.common_tags_container;
}
