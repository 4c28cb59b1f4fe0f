/*
 * Layout ids for inflating views: layout1 to layout4 are fixed literals, and the rest point at the
 * app's R.layout entries.
 */
package com.oplus.supertext.ostatic;

public final class LayoutRes {
    public static int layout1 = 0x7f0c0021;
    public static int layout2 = 0x7f0c0022;
    public static int layout3 = 0x7f0c0025;
    public static int layout4 = 0x7f0c0178;
    public static int mapAppDownloadPanel = com.coloros.ocrscanner.R.layout.text_map_app_download_panel;
    /**
     * Upper-case like a constant, yet this is a mutable static field like all the others here.
     */
    public static int APP_ITEM_LAYOUT = com.coloros.ocrscanner.R.layout.text_map_app_item;
    public static int dragTextShadow = com.coloros.ocrscanner.R.layout.text_drag_text_shadow;
    public static int drag_count_badge = com.coloros.ocrscanner.R.layout.text_drag_count_badge;
}
