/*
 * Gathers settings drawable ids, including payment app icons, into public static fields that other
 * code can reassign.
 */
package com.oplus.scanner.ui.settings;

import com.coloros.ocrscanner.R;

public final class SettingsDrawableIds {

    /**
     * The numbered names carry no meaning of their own; only the assigned R.drawable shows which
     * icon each one is.
     */
    public static int iconOne = R.drawable.ic_settings_camera_cropping;

    public static int iconTwo = R.drawable.ic_settings_short_code;

    public static int iconThree = R.drawable.ic_settings_image_paste;

    public static int iconFour = R.drawable.ic_video_anti_shack;

    public static int iconFive = R.drawable.ic_settings_lens_compensation;
    public static int iconWeChat = R.drawable.ic_settings_pay_wechat;
    public static int iconAlipay = R.drawable.ic_settings_pay_alipay;
    public static int iconOppoPay = R.drawable.ic_settings_pay_oppo;
    public static int iconOnePlusPay = R.drawable.ic_settings_pay_oneplus;
    public static int iconRealmePay = R.drawable.ic_settings_pay_realme;
}
