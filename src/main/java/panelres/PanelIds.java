package panelres;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class PanelIds {
    public static final int close_button = com.coloros.ocrscanner.R.id.close_button;
    public static final int copy_image = com.coloros.ocrscanner.R.id.copy_image;
    public static final int expand_from_image = com.coloros.ocrscanner.R.id.expand_from_image;
    public static final int from_language_text = com.coloros.ocrscanner.R.id.from_language_text;
    public static final int from_result_scroll = com.coloros.ocrscanner.R.id.from_result_scroll;
    public static final int from_result_text = com.coloros.ocrscanner.R.id.from_result_text;
    public static final int loading_group = com.coloros.ocrscanner.R.id.loading_group;
    public static final int loading_lottie = com.coloros.ocrscanner.R.id.loading_lottie;
    public static final int result_view = com.coloros.ocrscanner.R.id.result_view;
    public static final int status_text = com.coloros.ocrscanner.R.id.status_text;
    public static final int to_language_text = com.coloros.ocrscanner.R.id.to_language_text;
    public static final int to_result_scroll = com.coloros.ocrscanner.R.id.to_result_scroll;
    public static final int to_result_text = com.coloros.ocrscanner.R.id.to_result_text;
    public static final int trans_no_text_image = com.coloros.ocrscanner.R.id.trans_no_text_image;
}
