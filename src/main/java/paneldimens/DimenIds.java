package paneldimens;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class DimenIds {
    public static final int noStatusBarOffset = com.coloros.ocrscanner.R.dimen.noStatusBarOffset;
    public static final int panelMaxHeight = com.coloros.ocrscanner.R.dimen.panelMaxHeight;
    public static final int panelTopOffset = com.coloros.ocrscanner.R.dimen.panelTopOffset;
    public static final int statusBarOffset = com.coloros.ocrscanner.R.dimen.statusBarOffset;
}
