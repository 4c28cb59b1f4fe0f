package images;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class Drawables {
    public static final int scanImage = com.coloros.ocrscanner.R.drawable.scan_image;
}
