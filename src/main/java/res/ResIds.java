package res;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class ResIds {
    public static final int negativeText = com.coloros.ocrscanner.R.string.negativeText;
    public static final int positiveText = com.coloros.ocrscanner.R.string.positiveText;
    public static final int titleText = com.coloros.ocrscanner.R.string.titleText;
}
