package translationres;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class Strings {
    public static final int screen_translation_title = com.coloros.ocrscanner.R.string.screen_translation_title;
}
