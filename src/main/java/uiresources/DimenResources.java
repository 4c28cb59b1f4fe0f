package uiresources;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class DimenResources {
    public static final int card_translation_offset = com.coloros.ocrscanner.R.dimen.card_translation_offset;
}
