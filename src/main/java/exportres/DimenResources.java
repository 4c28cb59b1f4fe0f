package exportres;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class DimenResources {
    public static final int cover_blur_size = com.coloros.ocrscanner.R.dimen.cover_blur_size;
    public static final int panel_padding_bottom = com.coloros.ocrscanner.R.dimen.panel_padding_bottom;
    public static final int panel_padding_bottom_large = com.coloros.ocrscanner.R.dimen.panel_padding_bottom_large;
}
