package transres;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class PanelDimens {
    public static final int panelBottomOffset = com.coloros.ocrscanner.R.dimen.panelBottomOffset;
}
