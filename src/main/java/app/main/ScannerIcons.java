package app.main;

import com.coloros.ocrscanner.R;

/**
 * Icons of the language bars: the swap button (active when the pair can be swapped), the
 * drop-down mark of a language and the mark of the chosen language.
 */
public final class ScannerIcons {
    public static final int swapIconActive = R.drawable.translate_swap_active;
    public static final int swapIconNormal = R.drawable.translate_swap_normal;
    public static final int triangleDown = R.drawable.translate_triangle_down;
    public static final int icon = R.drawable.translate_selected_icon;

    private ScannerIcons() {
    }
}
