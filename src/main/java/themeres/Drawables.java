package themeres;

import com.coloros.ocrscanner.R;

/**
 * Drawable ids of the dialog theme.
 */
public final class Drawables {
    public static final int dialog_background = R.drawable.dialog_background;

    private Drawables() {
    }
}
