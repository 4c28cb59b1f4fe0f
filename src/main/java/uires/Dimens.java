package uires;

import com.coloros.ocrscanner.R;

/**
 * Dimension ids of the statement dialog, under the names that its callers use.
 */
public final class Dimens {
    public static final int dialog_radius = R.dimen.screen_statement_dialog_radius;

    private Dimens() {
    }
}
