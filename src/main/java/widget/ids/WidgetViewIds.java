package widget.ids;

/**
 * View ids of the preference screen's layout (its app bar, toolbar and the anchor under them).
 */
public final class WidgetViewIds {
    public static int toolbar = com.coloros.ocrscanner.R.id.toolbar;
    public static int appBarLayout = com.coloros.ocrscanner.R.id.app_bar_layout;
    public static int anchorView = com.coloros.ocrscanner.R.id.anchor_view;
}
