package commonres;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class CommonDimens {
    public static final int panelTopOffset = com.coloros.ocrscanner.R.dimen.panelTopOffset;
    public static final int panel_padding_bottom = com.coloros.ocrscanner.R.dimen.panel_padding_bottom;
    public static final int scroll_padding_horizontal = com.coloros.ocrscanner.R.dimen.scroll_padding_horizontal;
}
