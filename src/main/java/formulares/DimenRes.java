package formulares;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class DimenRes {
    public static final int formula_border_width = com.coloros.ocrscanner.R.dimen.formula_border_width;
}
