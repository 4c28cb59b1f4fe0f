package resources;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class ToastStrings {
    public static final int translateFailed = com.coloros.ocrscanner.R.string.translateFailed;
    public static final int zoneTranslateFailed = com.coloros.ocrscanner.R.string.zoneTranslateFailed;
}
