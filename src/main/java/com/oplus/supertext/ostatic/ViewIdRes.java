/*
 * View ids for findViewById: view1 to view6 are fixed literals, and the others point at the app's
 * text_map_ entries in R.id.
 */
package com.oplus.supertext.ostatic;

public final class ViewIdRes {
    public static int view1 = 0x7f09009a;
    public static int view2 = 0x7f0900ad;
    public static int view3 = 0x7f090246;
    public static int view4 = 0x7f0903ca;
    public static int view5 = 0x7f0904d7;
    public static int view6 = 0x7f0904fc;
    public static int toolbar = com.coloros.ocrscanner.R.id.text_map_toolbar;
    public static int mapAppList = com.coloros.ocrscanner.R.id.text_map_app_list;
    public static int menuClose = com.coloros.ocrscanner.R.id.text_map_menu_close;
    /**
     * ICON_ID, MAP_APP_NAME and NAME_ID look like constants but can be reassigned; NAME_ID points
     * at text_map_app_button, not at the name view.
     */
    public static int ICON_ID = com.coloros.ocrscanner.R.id.text_map_app_icon;
    public static int MAP_APP_NAME = com.coloros.ocrscanner.R.id.text_map_app_name;
    public static int NAME_ID = com.coloros.ocrscanner.R.id.text_map_app_button;
}
