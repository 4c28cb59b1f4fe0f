package panelres;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class PanelDimens {
    public static final int card_height = com.coloros.ocrscanner.R.dimen.card_height;
    public static final int card_margin_horizontal = com.coloros.ocrscanner.R.dimen.card_margin_horizontal;
    public static final int panel_vertical_offset = com.coloros.ocrscanner.R.dimen.panel_vertical_offset;
    public static final int result_bottom_spacing = com.coloros.ocrscanner.R.dimen.result_bottom_spacing;
}
