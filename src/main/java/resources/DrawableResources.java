package resources;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class DrawableResources {
    public static final int correct_center = com.coloros.ocrscanner.R.drawable.correct_center;
    public static final int correct_corner = com.coloros.ocrscanner.R.drawable.correct_corner;
    public static final int correct_edge = com.coloros.ocrscanner.R.drawable.correct_edge;
    public static final int ic_popup_more_remove_blur = com.coloros.ocrscanner.R.drawable.ic_popup_more_remove_blur;
    public static final int ic_popup_more_remove_reflection = com.coloros.ocrscanner.R.drawable.ic_popup_more_remove_reflection;
    public static final int ic_popup_more_remove_scrnlines = com.coloros.ocrscanner.R.drawable.ic_popup_more_remove_scrnlines;
    public static final int ic_popup_more_remove_shadows = com.coloros.ocrscanner.R.drawable.ic_popup_more_remove_shadows;
    public static final int ic_popup_more_rotate = com.coloros.ocrscanner.R.drawable.ic_popup_more_rotate;
    public static final int ic_remove = com.coloros.ocrscanner.R.drawable.ic_remove;
    public static final int icon_color_image = com.coloros.ocrscanner.R.drawable.icon_color_image;
    public static final int icon_continue_add = com.coloros.ocrscanner.R.drawable.icon_continue_add;
    public static final int icon_default_black_and_white = com.coloros.ocrscanner.R.drawable.icon_default_black_and_white;
    public static final int icon_default_grayscale = com.coloros.ocrscanner.R.drawable.icon_default_grayscale;
    public static final int icon_default_original_image = com.coloros.ocrscanner.R.drawable.icon_default_original_image;
    public static final int icon_default_save_ink = com.coloros.ocrscanner.R.drawable.icon_default_save_ink;
    public static final int icon_document_edit_crop = com.coloros.ocrscanner.R.drawable.icon_document_edit_crop;
    public static final int icon_document_edit_reshoot = com.coloros.ocrscanner.R.drawable.icon_document_edit_reshoot;
    public static final int icon_extract_text = com.coloros.ocrscanner.R.drawable.icon_extract_text;
    public static final int navigationIcon = com.coloros.ocrscanner.R.drawable.navigation_icon;
    public static final int navigationIconTab = com.coloros.ocrscanner.R.drawable.navigation_icon_tab;
    public static final int page_num_background = com.coloros.ocrscanner.R.drawable.page_num_background;
    public static final int scanGuide = com.coloros.ocrscanner.R.drawable.scan_guide;
    public static final int scanLine = com.coloros.ocrscanner.R.drawable.scan_line;
    public static final int valvono_icon_format = com.coloros.ocrscanner.R.drawable.valvono_icon_format;
}
