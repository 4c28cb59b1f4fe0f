package docres;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class StringResources {
    public static final int paperRestoreSubTips = com.coloros.ocrscanner.R.string.paperRestoreSubTips;
    public static final int paperRestoreTips = com.coloros.ocrscanner.R.string.paperRestoreTips;
    public static final int paperRestoreTitle = com.coloros.ocrscanner.R.string.paperRestoreTitle;
}
