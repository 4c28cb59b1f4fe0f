package ocr;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class ShareStrings {
    public static final int shareTitle = com.coloros.ocrscanner.R.string.shareTitle;
}
