package theme;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class ThemeResources {
    public static final int getDimensionPixelSize = com.coloros.ocrscanner.R.style.getDimensionPixelSize;
}
