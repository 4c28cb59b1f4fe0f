package commondimens;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class DimenResources {
    public static final int contentMinDimen = com.coloros.ocrscanner.R.dimen.contentMinDimen;
    public static final int defaultBottomInset = com.coloros.ocrscanner.R.dimen.defaultBottomInset;
}
