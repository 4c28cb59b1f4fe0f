package app.resources;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class ColorResources {
    public static final int popupBlurColor = com.coloros.ocrscanner.R.color.popupBlurColor;
    public static final int popupShadowColor = com.coloros.ocrscanner.R.color.popupShadowColor;
}
