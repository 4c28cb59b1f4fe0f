package uires;

import com.coloros.ocrscanner.R;

/**
 * String ids of the statement dialog, under the names that its callers use.
 */
public final class StringRes {
    public static final int statement_title = R.string.screen_statement_title;
    public static final int statement_exit_text = R.string.screen_statement_exit_text;
    public static final int privacy_policy_link = R.string.screen_statement_privacy_policy_link;

    private StringRes() {
    }
}
