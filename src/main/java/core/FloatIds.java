package core;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class FloatIds {
    public static final int landscapePrimaryRatio = com.coloros.ocrscanner.R.dimen.landscapePrimaryRatio;
    public static final int landscapeRatio = com.coloros.ocrscanner.R.dimen.landscapeRatio;
    public static final int landscapeSecondaryRatio = com.coloros.ocrscanner.R.dimen.landscapeSecondaryRatio;
    public static final int portraitRatio = com.coloros.ocrscanner.R.dimen.portraitRatio;
    public static final int portraitSecondaryRatio = com.coloros.ocrscanner.R.dimen.portraitSecondaryRatio;
    public static final int previewRatioLongSide = com.coloros.ocrscanner.R.dimen.previewRatioLongSide;
    public static final int previewRatioShortSide = com.coloros.ocrscanner.R.dimen.previewRatioShortSide;
    public static final int smallWindowOffsetRatio = com.coloros.ocrscanner.R.dimen.smallWindowOffsetRatio;
}
