package app.res;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class IdRes {
    public static final int card_check_box = com.coloros.ocrscanner.R.id.check_box;
    public static final int card_image = com.coloros.ocrscanner.R.id.card_image;
    public static final int card_title = com.coloros.ocrscanner.R.id.card_title;
}
