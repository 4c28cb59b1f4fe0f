package resources;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class Strings {
    public static final int maxSizeTip = com.coloros.ocrscanner.R.string.maxSizeTip;
    public static final int maxSizeTipAlternate = com.coloros.ocrscanner.R.string.maxSizeTipAlternate;
}
