package document;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class Drawables {
    public static final int blackAndWhite = com.coloros.ocrscanner.R.drawable.black_and_white;
    public static final int deBlur = com.coloros.ocrscanner.R.drawable.de_blur;
    public static final int moire = com.coloros.ocrscanner.R.drawable.moire;
    public static final int originalImage = com.coloros.ocrscanner.R.drawable.original_image;
    public static final int reflection = com.coloros.ocrscanner.R.drawable.reflection;
    public static final int shadow = com.coloros.ocrscanner.R.drawable.shadow;
}
