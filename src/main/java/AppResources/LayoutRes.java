package AppResources;

/**
 * Layout ids under the names that the single-image clip screen uses; each names a layout of the
 * app's res/.
 */
public final class LayoutRes {
    public static final int clip_activity = com.coloros.ocrscanner.R.layout.clip_activity;
    public static final int doc_page_content = com.coloros.ocrscanner.R.layout.doc_page_content;
}
