package app.resources;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class LayoutRes {
    public static final int TEXT_APPEARANCE_LINE_HEIGHT_ENABLED = com.google.android.material.R.attr.textAppearanceLineHeightEnabled;
    public static final int deletePopupItem = com.coloros.ocrscanner.R.layout.delete_popup_item;
    public static final int documentItem = com.coloros.ocrscanner.R.layout.document_item;
    public static final int footerPlaceholder = com.coloros.ocrscanner.R.layout.footer_placeholder;
    public static final int headerPlaceholder = com.coloros.ocrscanner.R.layout.header_placeholder;
}
