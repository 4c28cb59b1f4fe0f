package com.oplus.scanner.ui.settings;

/**
 * The settings module item title string id, held in a mutable static field.
 */
public final class SettingsStringId {
    public static int id = R.string.settings_module_item_title;
}
