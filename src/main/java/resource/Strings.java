package resource;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class Strings {
    public static final int screen_translate_no_rendering_text_model_downloading = com.coloros.ocrscanner.R.string.screen_translate_no_rendering_text_model_downloading;
    public static final int screen_translate_text_model_downloading = com.coloros.ocrscanner.R.string.screen_translate_text_model_downloading;
}
