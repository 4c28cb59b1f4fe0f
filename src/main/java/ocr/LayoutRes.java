package ocr;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class LayoutRes {
    public static final int ocrPanel = com.coloros.ocrscanner.R.layout.ocr_panel;
}
