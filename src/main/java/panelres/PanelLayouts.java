package panelres;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class PanelLayouts {
    public static final int panel_card = com.coloros.ocrscanner.R.layout.panel_card;
}
