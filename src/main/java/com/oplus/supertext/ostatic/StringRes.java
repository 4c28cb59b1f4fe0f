/*
 * Maps string fields to resource ids, each read as text through a Context or Resources. The
 * numbered fields hold fixed literals, and the named fields point at the app's R.string entries
 * with a text_ prefix. Every field is a mutable public static int, so reassigning one affects all
 * later readers.
 */
package com.oplus.supertext.ostatic;

public final class StringRes {
    /**
     * string1 to string30 sort as text, not by number. Their literals are not linked to the R
     * class, so a rebuilt resource table leaves them unchanged.
     */
    public static int string1 = 0x7f110042;
    public static int string10 = 0x7f11026b;
    public static int string11 = 0x7f11026c;
    public static int string12 = 0x7f1102d5;
    public static int string13 = 0x7f1102dd;
    public static int string14 = 0x7f1102e9;
    public static int string15 = 0x7f1102f9;
    public static int string16 = 0x7f1102fb;
    public static int string17 = 0x7f1102fc;
    public static int string18 = 0x7f11035e;
    public static int string19 = 0x7f11038e;
    public static int string2 = 0x7f110068;
    public static int string20 = 0x7f11038f;
    public static int string21 = 0x7f110390;
    public static int string22 = 0x7f110392;
    public static int string23 = 0x7f110393;
    public static int string24 = 0x7f110397;
    public static int string25 = 0x7f1103a9;
    public static int string26 = 0x7f1103e0;
    public static int string27 = 0x7f1103e1;
    public static int string28 = 0x7f1103e2;
    public static int string29 = 0x7f110408;
    public static int string3 = 0x7f110069;
    public static int string30 = 0x7f110419;
    public static int string4 = 0x7f11006a;
    public static int string5 = 0x7f1100ab;
    public static int string6 = 0x7f110198;
    public static int string7 = 0x7f110240;
    public static int string8 = 0x7f11025e;
    public static int string9 = 0x7f110260;

    // entries the link popups use, on the app's own resources
    public static int copied = com.coloros.ocrscanner.R.string.text_copied;
    public static int selectionGuideTip = com.coloros.ocrscanner.R.string.text_selection_guide_tip;
    public static int copyEmpty = com.coloros.ocrscanner.R.string.text_copy_empty;
    /**
     * copy to share match the icon fields in DrawableRes by name (copyIcon, searchIcon and so on);
     * selectAll is the exception, with both selectAllIcon and selectAllCheckedIcon.
     */
    public static int copy = com.coloros.ocrscanner.R.string.text_copy;
    public static int search = com.coloros.ocrscanner.R.string.text_search;
    public static int selectAll = com.coloros.ocrscanner.R.string.text_select_all;
    public static int translate = com.coloros.ocrscanner.R.string.text_translate;
    public static int share = com.coloros.ocrscanner.R.string.text_share;
    /**
     * dial_number to view_train_info pair by name with the ic_ icons in DrawableRes; for example,
     * navigate_to goes with ic_navigate and create_schedule with ic_schedule.
     */
    public static int dial_number = com.coloros.ocrscanner.R.string.text_dial_number;
    public static int send_message = com.coloros.ocrscanner.R.string.text_send_message;
    public static int save_number = com.coloros.ocrscanner.R.string.text_save_number;
    public static int send_email = com.coloros.ocrscanner.R.string.text_send_email;
    public static int save_email = com.coloros.ocrscanner.R.string.text_save_email;
    public static int open_url = com.coloros.ocrscanner.R.string.text_open_url;
    public static int navigate_to = com.coloros.ocrscanner.R.string.text_navigate_to;
    public static int send_to_car = com.coloros.ocrscanner.R.string.text_send_to_car;
    public static int create_schedule = com.coloros.ocrscanner.R.string.text_create_schedule;
    public static int foreign_exchange = com.coloros.ocrscanner.R.string.text_foreign_exchange;
    public static int view_flight_info = com.coloros.ocrscanner.R.string.text_view_flight_info;
    public static int view_train_info = com.coloros.ocrscanner.R.string.text_view_train_info;
    /**
     * sendAddressTip and sendAddressCode99Tip point at two separate text entries.
     */
    public static int sendAddressTip = com.coloros.ocrscanner.R.string.text_send_address_tip;
    public static int sendAddressCode99Tip = com.coloros.ocrscanner.R.string.text_send_address_code99_tip;
    /**
     * gaodeMapName and baiduMapName share their prefixes with gaodeMapIcon and baiduMapIcon in
     * DrawableRes.
     */
    public static int gaodeMapName = com.coloros.ocrscanner.R.string.text_gaode_map_name;
    public static int baiduMapName = com.coloros.ocrscanner.R.string.text_baidu_map_name;
    public static int mapAppDownloadTitle = com.coloros.ocrscanner.R.string.text_map_app_download_title;
    public static int networkUnavailable = com.coloros.ocrscanner.R.string.text_network_unavailable;
}
