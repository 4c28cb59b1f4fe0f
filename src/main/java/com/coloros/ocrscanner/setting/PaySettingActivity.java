/*
 * Settings screen that reuses SettingsActivity unchanged and adds nothing.
 */
package com.coloros.ocrscanner.setting;

import com.oplus.scanner.ui.settings.SettingsActivity;

public final class PaySettingActivity extends SettingsActivity {
}
