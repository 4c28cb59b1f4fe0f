/*
 * Despite the class name, mapAppDownloadMenu holds an R.menu id, not a raw one.
 */
package com.oplus.supertext.ostatic;

public final class RawRes {
    public static int raw1 = 0x7f0e0000;
    public static int mapAppDownloadMenu = com.coloros.ocrscanner.R.menu.text_map_app_download_menu;
}
