package res;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class DimenIds {
    public static final int cap_main_preview_scroll_view_view_dimen = com.coloros.ocrscanner.R.dimen.cap_main_preview_scroll_view_view_dimen;
}
