package baseres;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class BaseDimens {
    public static final int expand_icon_padding = com.coloros.ocrscanner.R.dimen.expand_icon_padding;
    public static final int panel_offset_y = com.coloros.ocrscanner.R.dimen.panel_offset_y;
    public static final int result_top_spacing = com.coloros.ocrscanner.R.dimen.result_top_spacing;
}
