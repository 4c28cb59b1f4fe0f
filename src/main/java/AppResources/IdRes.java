package AppResources;

/**
 * View ids under the names that the single-image clip screen uses; each names an id of the app's
 * res/.
 */
public final class IdRes {
    public static final int cancel_button = com.coloros.ocrscanner.R.id.cancel_button;
    public static final int confirm_button = com.coloros.ocrscanner.R.id.confirm_button;
    public static final int title_view = com.coloros.ocrscanner.R.id.title_view;
    public static final int doc_page_iv = com.coloros.ocrscanner.R.id.doc_page_iv;
    public static final int preview_area = com.coloros.ocrscanner.R.id.preview_area;
    public static final int correct_image_view = com.coloros.ocrscanner.R.id.correct_image_view;
    public static final int image_correct_root = com.coloros.ocrscanner.R.id.image_correct_root;
    public static final int edit_pre_iv_container = com.coloros.ocrscanner.R.id.edit_pre_iv_container;
}
