/*
 * Gathers settings view ids, including the download row's icon, name and button, in public static
 * fields.
 */
package com.oplus.scanner.ui.settings;

import com.coloros.ocrscanner.R;

public final class SettingsViewIds {

    /**
     * The numbered names say nothing about the view; the assigned R.id shows which one is meant.
     */
    public static int idOne = R.id.wide_angle_auto_crop;

    public static int idTwo = R.id.popup_qr_warning;

    public static int idThree = R.id.back_panning_hint;

    public static int idFour = R.id.video_encode;
    public static int downloadList = R.id.download_list;
    public static int appIcon = R.id.app_icon;
    public static int appName = R.id.app_name;
    public static int downloadButton = R.id.download_button;
}
