package core;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class StringIds {
    public static final int landscapeDimensionRatio = com.coloros.ocrscanner.R.string.landscapeDimensionRatio;
    public static final int portraitDimensionRatio = com.coloros.ocrscanner.R.string.portraitDimensionRatio;
}
