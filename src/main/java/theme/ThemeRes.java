package theme;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class ThemeRes {
    public static final int loading_error = com.coloros.ocrscanner.R.style.loading_error;
    public static final int support_text_color_white_normal = com.coloros.ocrscanner.R.style.support_text_color_white_normal;
}
