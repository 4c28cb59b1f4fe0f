package resources;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class DimenResources {
    public static final int cornerRadius = com.coloros.ocrscanner.R.dimen.cornerRadius;
    public static final int correct_base_size = com.coloros.ocrscanner.R.dimen.correct_base_size;
    public static final int correct_corner_touch_radius = com.coloros.ocrscanner.R.dimen.correct_corner_touch_radius;
    public static final int correct_edge_touch_radius = com.coloros.ocrscanner.R.dimen.correct_edge_touch_radius;
    public static final int correct_handle_inset = com.coloros.ocrscanner.R.dimen.correct_handle_inset;
    public static final int correct_handle_radius = com.coloros.ocrscanner.R.dimen.correct_handle_radius;
    public static final int correct_line_width = com.coloros.ocrscanner.R.dimen.correct_line_width;
    public static final int correct_magnifier_offset = com.coloros.ocrscanner.R.dimen.correct_magnifier_offset;
    public static final int correct_shadow_line_width = com.coloros.ocrscanner.R.dimen.correct_shadow_line_width;
    public static final int formulaCornerRadius = com.coloros.ocrscanner.R.dimen.formulaCornerRadius;
    public static final int indicatorStrokeWidth = com.coloros.ocrscanner.R.dimen.indicatorStrokeWidth;
    public static final int largeScreenFooterSize = com.coloros.ocrscanner.R.dimen.largeScreenFooterSize;
    public static final int largeScreenHeaderSize = com.coloros.ocrscanner.R.dimen.largeScreenHeaderSize;
    public static final int largeScreenItemGap = com.coloros.ocrscanner.R.dimen.largeScreenItemGap;
    public static final int toolItemHeight = com.coloros.ocrscanner.R.dimen.toolItemHeight;
    public static final int toolItemWidth = com.coloros.ocrscanner.R.dimen.toolItemWidth;
}
