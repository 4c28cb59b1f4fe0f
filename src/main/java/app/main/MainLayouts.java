package app.main;

import com.coloros.ocrscanner.R;

/**
 * Layout ids of the text translation panel.
 */
public final class MainLayouts {
    public static final int textTranslationPanel = R.layout.text_translation_panel;
    public static final int textTranslationPanelSmall = R.layout.text_translation_panel_small;

    private MainLayouts() {
    }
}
