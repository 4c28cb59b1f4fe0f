package dimens;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class Dimens {
    public static final int scanTopOffset = com.coloros.ocrscanner.R.dimen.scanTopOffset;
}
