package com.oplus.scanner.ui.settings;

/**
 * The settings screen layout id, held in a mutable static field.
 */
public final class SettingsLayoutId {
    public static int id = R.layout.layout_settings;
}
