package res;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class DrawableRes {
    public static final int mall_image_default = com.coloros.ocrscanner.R.drawable.mall_image_default;
}
