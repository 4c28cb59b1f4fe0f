package com.oplus.scanner.ui.settings;

/**
 * View ids used by the settings screen, held in mutable static fields.
 */
public final class SettingsViewIds {

    public static int idOne = R.id.wide_angle_auto_crop;

    public static int idTwo = R.id.popup_qr_warning;

    public static int idThree = R.id.back_panning_hint;

    public static int idFour = R.id.video_encode;
}
