package translationres;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class Layouts {
    public static final int panel_screen_translation_result = com.coloros.ocrscanner.R.layout.panel_screen_translation_result;
}
