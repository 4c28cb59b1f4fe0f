package transres;

import com.coloros.ocrscanner.R;

/**
 * Screen translation's string ids.
 */
public final class Strings {
    public static final int screen_translation_privacy_agree = R.string.screen_translation_privacy_agree;
    public static final int screen_translation_privacy_statement = R.string.screen_translation_privacy_statement;

    private Strings() {
    }
}
