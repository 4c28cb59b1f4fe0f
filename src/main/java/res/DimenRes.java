package res;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class DimenRes {
    public static final int compare_content_padding = com.coloros.ocrscanner.R.dimen.compare_content_padding;
    public static final int elevation = com.coloros.ocrscanner.R.dimen.elevation;
    public static final int extraction_icon_margin_bottom = com.coloros.ocrscanner.R.dimen.extraction_icon_margin_bottom;
    public static final int extraction_icon_margin_end = com.coloros.ocrscanner.R.dimen.extraction_icon_margin_end;
    public static final int extraction_icon_size = com.coloros.ocrscanner.R.dimen.extraction_icon_size;
    public static final int shopping_image_radius = com.coloros.ocrscanner.R.dimen.shopping_image_radius;
    public static final int shopping_image_size = com.coloros.ocrscanner.R.dimen.shopping_image_size;
}
