package exportres;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class DrawableResources {
    public static final int ic_share_pdf = com.coloros.ocrscanner.R.drawable.ic_share_pdf;
}
