package common;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class DimenRes {
    public static final int overlayOffsetX = com.coloros.ocrscanner.R.dimen.overlayOffsetX;
    public static final int overlayOffsetY = com.coloros.ocrscanner.R.dimen.overlayOffsetY;
}
