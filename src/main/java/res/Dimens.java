package res;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class Dimens {
    public static final int RENDER_ICON_SIZE = com.coloros.ocrscanner.R.dimen.RENDER_ICON_SIZE;
    public static final int previewMargin = com.coloros.ocrscanner.R.dimen.previewMargin;
    public static final int rectifyCornerRadius = com.coloros.ocrscanner.R.dimen.rectifyCornerRadius;
    public static final int tipBottomGap = com.coloros.ocrscanner.R.dimen.tipBottomGap;
    public static final int tipPadding = com.coloros.ocrscanner.R.dimen.tipPadding;
    public static final int tipTopGap = com.coloros.ocrscanner.R.dimen.tipTopGap;
    public static final int tipWidth = com.coloros.ocrscanner.R.dimen.tipWidth;
}
