/*
 * Maps drawable fields to resource ids, which the code that shows them turns into drawables
 * through a Context or Resources. The numbered fields carry fixed literals, and the named fields
 * point at the app's R.drawable entries. Every field is a mutable public static int, so callers
 * read the current value each time and a reassignment affects all of them.
 */
package com.oplus.supertext.ostatic;

public final class DrawableRes {
    /**
     * The numbered fields sort as text (drawable1, drawable10 and so on up to drawable2), so look
     * a field up by name rather than by position. Their literals are not tied to the R class and
     * keep their values when the resource table is rebuilt.
     */
    public static int drawable1 = 0x7f080254;
    public static int drawable10 = 0x7f080391;
    public static int drawable11 = 0x7f080392;
    public static int drawable12 = 0x7f080393;
    public static int drawable13 = 0x7f080394;
    public static int drawable14 = 0x7f080395;
    public static int drawable15 = 0x7f080396;
    public static int drawable16 = 0x7f080397;
    public static int drawable17 = 0x7f080398;
    public static int drawable18 = 0x7f080399;
    public static int drawable19 = 0x7f08039a;
    public static int drawable2 = 0x7f080255;
    public static int drawable20 = 0x7f08039b;
    public static int drawable21 = 0x7f08039c;
    public static int drawable22 = 0x7f08039d;
    public static int drawable23 = 0x7f08039e;
    public static int drawable24 = 0x7f08039f;
    public static int drawable3 = 0x7f080256;
    public static int drawable4 = 0x7f080257;
    public static int drawable5 = 0x7f080258;
    public static int drawable6 = 0x7f08038d;
    public static int drawable7 = 0x7f08038e;
    public static int drawable8 = 0x7f08038f;
    public static int drawable9 = 0x7f080390;

    // entries the link popups use, on the app's own resources
    public static int copyIcon = com.coloros.ocrscanner.R.drawable.text_copy_icon;
    /**
     * These icon fields share names with StringRes entries such as search, selectAll, translate
     * and share; selectAll alone has two icons, a plain one and a checked one.
     */
    public static int searchIcon = com.coloros.ocrscanner.R.drawable.text_search_icon;
    public static int selectAllIcon = com.coloros.ocrscanner.R.drawable.text_select_all_icon;
    public static int selectAllCheckedIcon = com.coloros.ocrscanner.R.drawable.text_select_all_checked_icon;
    public static int translateIcon = com.coloros.ocrscanner.R.drawable.text_translate_icon;
    public static int shareIcon = com.coloros.ocrscanner.R.drawable.text_share_icon;
    /**
     * Each ic_ entry matches a StringRes entry by name; for example, ic_dial goes with
     * dial_number, ic_open_url with open_url and ic_flight with view_flight_info.
     */
    public static int ic_dial = com.coloros.ocrscanner.R.drawable.text_ic_dial;
    public static int ic_send_message = com.coloros.ocrscanner.R.drawable.text_ic_send_message;
    public static int ic_save_number = com.coloros.ocrscanner.R.drawable.text_ic_save_number;
    public static int ic_send_email = com.coloros.ocrscanner.R.drawable.text_ic_send_email;
    public static int ic_save_email = com.coloros.ocrscanner.R.drawable.text_ic_save_email;
    public static int ic_open_url = com.coloros.ocrscanner.R.drawable.text_ic_open_url;
    public static int ic_navigate = com.coloros.ocrscanner.R.drawable.text_ic_navigate;
    public static int ic_send_to_car = com.coloros.ocrscanner.R.drawable.text_ic_send_to_car;
    public static int ic_schedule = com.coloros.ocrscanner.R.drawable.text_ic_schedule;
    public static int ic_exchange = com.coloros.ocrscanner.R.drawable.text_ic_exchange;
    public static int ic_flight = com.coloros.ocrscanner.R.drawable.text_ic_flight;
    public static int ic_train = com.coloros.ocrscanner.R.drawable.text_ic_train;
    /**
     * Icons for two map apps, named like gaodeMapName and baiduMapName in StringRes.
     */
    public static int gaodeMapIcon = com.coloros.ocrscanner.R.drawable.text_gaode_map_icon;
    public static int baiduMapIcon = com.coloros.ocrscanner.R.drawable.text_baidu_map_icon;
}
