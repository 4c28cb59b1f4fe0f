package formulares;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class ColorRes {
    public static final int formula_mask = com.coloros.ocrscanner.R.color.formula_mask;
    public static final int formula_selected = com.coloros.ocrscanner.R.color.formula_selected;
}
