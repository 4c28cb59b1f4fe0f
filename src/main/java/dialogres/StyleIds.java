package dialogres;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class StyleIds {
    public static final int loadingDialog = com.coloros.ocrscanner.R.style.loadingDialog;
}
