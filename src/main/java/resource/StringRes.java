package resource;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class StringRes {
    public static final int checkFailedTip = com.coloros.ocrscanner.R.string.checkFailedTip;
    public static final int documentMainPageTitle = com.coloros.ocrscanner.R.string.documentMainPageTitle;
    public static final int repairFailedTip = com.coloros.ocrscanner.R.string.repairFailedTip;
}
