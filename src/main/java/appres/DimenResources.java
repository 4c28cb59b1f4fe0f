package appres;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class DimenResources {
    public static final int edgeSpacing = com.coloros.ocrscanner.R.dimen.edgeSpacing;
    public static final int itemSpacing = com.coloros.ocrscanner.R.dimen.itemSpacing;
    public static final int itemSpacingThreeSpan = com.coloros.ocrscanner.R.dimen.itemSpacingThreeSpan;
    public static final int itemSpacingTwoSpan = com.coloros.ocrscanner.R.dimen.itemSpacingTwoSpan;
}
