package res;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class DimenResources {
    public static final int bottom_navigation_height = com.coloros.ocrscanner.R.dimen.bottom_navigation_height;
    public static final int containerHorizontalPadding = com.coloros.ocrscanner.R.dimen.containerHorizontalPadding;
    public static final int content_padding = com.coloros.ocrscanner.R.dimen.content_padding;
    public static final int cornerRadiusDimen = com.coloros.ocrscanner.R.dimen.cornerRadiusDimen;
    public static final int edit_tool_edge_spacing = com.coloros.ocrscanner.R.dimen.edit_tool_edge_spacing;
    public static final int g = com.coloros.ocrscanner.R.dimen.g;
    public static final int imageMinMargin = com.coloros.ocrscanner.R.dimen.imageMinMargin;
    public static final int landscape_layout_factor = com.coloros.ocrscanner.R.dimen.landscape_layout_factor;
    public static final int loading_container_content_width = com.coloros.ocrscanner.R.dimen.loading_container_content_width;
    public static final int maskCornerRadius = com.coloros.ocrscanner.R.dimen.maskCornerRadius;
    public static final int maskStrokeWidth = com.coloros.ocrscanner.R.dimen.maskStrokeWidth;
    public static final int portrait_layout_factor = com.coloros.ocrscanner.R.dimen.portrait_layout_factor;
    public static final int previewMarginRatio = com.coloros.ocrscanner.R.dimen.previewMarginRatio;
    public static final int s = com.coloros.ocrscanner.R.dimen.s;
    public static final int tab_button_height = com.coloros.ocrscanner.R.dimen.tab_button_height;
    public static final int tab_button_margin = com.coloros.ocrscanner.R.dimen.tab_button_margin;
    public static final int tab_space_width = com.coloros.ocrscanner.R.dimen.tab_space_width;
    public static final int toolbarBottomPadding = com.coloros.ocrscanner.R.dimen.toolbarBottomPadding;
    public static final int trackRectCornerRadius = com.coloros.ocrscanner.R.dimen.trackRectCornerRadius;
    public static final int trackRectStrokeWidth = com.coloros.ocrscanner.R.dimen.trackRectStrokeWidth;
    public static final int valvono_view_picture_bottom_padding = com.coloros.ocrscanner.R.dimen.valvono_view_picture_bottom_padding;
    public static final int previewPaddingTop = com.coloros.ocrscanner.R.dimen.preview_padding_top;
    public static final int previewPaddingLeft = com.coloros.ocrscanner.R.dimen.preview_padding_left;
    public static final int previewPaddingRight = com.coloros.ocrscanner.R.dimen.preview_padding_right;
    public static final int previewPaddingBottom = com.coloros.ocrscanner.R.dimen.preview_padding_bottom;
}
