package app.resources3;

// Auto-generated class
public final class ViewIds {
    /**
     * Hex suffix equals value: 0x7f090128 = 2131296552.
     */
    public static int view_7f090128 = 2131296552;
    public static int view_7f090161 = 2131296609;

    // View ids under the names their callers use.
    public static int contentContainer = com.coloros.ocrscanner.R.id.content_container;
    public static int panelContentLayout = com.coloros.ocrscanner.R.id.panel_content_layout;
}
