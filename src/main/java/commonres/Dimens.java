package commonres;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class Dimens {
    public static final int card_width = com.coloros.ocrscanner.R.dimen.card_width;
}
