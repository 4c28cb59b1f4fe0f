/*
 * Holds the layout ids for the settings screen and for one row of its download list.
 */
package com.oplus.scanner.ui.settings;

import com.coloros.ocrscanner.R;

public final class SettingsLayoutId {
    public static int id = R.layout.layout_settings;
    public static int downloadItem = R.layout.settings_download_item;
}
