package panelres;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class PanelDrawables {
    public static final int card_background = com.coloros.ocrscanner.R.drawable.card_background;
}
