package transres;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class PanelStrings {
    public static final int copiedTip = com.coloros.ocrscanner.R.string.copiedTip;
    public static final int copyEmptyTip = com.coloros.ocrscanner.R.string.copyEmptyTip;
    public static final int noTextTip = com.coloros.ocrscanner.R.string.noTextTip;
    public static final int share = com.coloros.ocrscanner.R.string.share;
}
