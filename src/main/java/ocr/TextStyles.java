package ocr;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class TextStyles {
    public static final int titleAppearance = com.coloros.ocrscanner.R.style.titleAppearance;
}
