package commonui;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class Dimens {
    public static final int toolbar_padding_top = com.coloros.ocrscanner.R.dimen.toolbar_padding_top;
}
