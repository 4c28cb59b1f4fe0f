package core;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class FloatIds {
    public static final int landscapePrimaryRatio = com.coloros.ocrscanner.R.id.landscapePrimaryRatio;
    public static final int landscapeRatio = com.coloros.ocrscanner.R.id.landscapeRatio;
    public static final int landscapeSecondaryRatio = com.coloros.ocrscanner.R.id.landscapeSecondaryRatio;
    public static final int portraitRatio = com.coloros.ocrscanner.R.id.portraitRatio;
    public static final int portraitSecondaryRatio = com.coloros.ocrscanner.R.id.portraitSecondaryRatio;
    public static final int previewRatioLongSide = com.coloros.ocrscanner.R.id.previewRatioLongSide;
    public static final int previewRatioShortSide = com.coloros.ocrscanner.R.id.previewRatioShortSide;
    public static final int smallWindowOffsetRatio = com.coloros.ocrscanner.R.id.smallWindowOffsetRatio;
}
