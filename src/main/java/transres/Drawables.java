package transres;

import com.coloros.ocrscanner.R;

/**
 * Screen translation's drawable ids.
 */
public final class Drawables {
    public static final int statement_logo = R.drawable.statement_logo;

    private Drawables() {
    }
}
