package translationres;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class TranslationDimens {
    public static final int result_card_margin_bottom = com.coloros.ocrscanner.R.dimen.result_card_margin_bottom;
}
