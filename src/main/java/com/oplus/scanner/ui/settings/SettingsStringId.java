package com.oplus.scanner.ui.settings;

import com.coloros.ocrscanner.R;

/**
 * The settings preference screen (XML) id, held in a mutable static field.
 */
public final class SettingsStringId {
    public static int id = R.xml.settings_module_item_title;
}
