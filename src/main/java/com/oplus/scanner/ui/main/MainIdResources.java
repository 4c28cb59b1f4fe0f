/*
 * Holds main page view ids as public static, non-final ints: sixteen numbered literal values, then
 * eight fields copied from the generated R.id class when this class is first initialized. Because
 * none are final, any code can reassign them, and every reader sees the last stored value.
 */
package com.oplus.scanner.ui.main;

/** Resource id reference holder. */
public final class MainIdResources {
    /**
     * The numbered fields are bare literals with no link to an R entry, so a rebuilt id table with
     * other values does not change them, unlike the named fields below.
     */
    public static int resId1 = 2131296424;
    public static int resId2 = 2131296425;
    public static int resId3 = 2131296427;
    public static int resId4 = 2131296940;
    public static int resId5 = 2131296947;
    public static int resId6 = 2131296949;
    public static int resId7 = 2131296950;
    public static int resId8 = 2131296951;
    public static int resId9 = 2131296952;
    public static int resId10 = 2131296953;
    public static int resId11 = 2131296954;
    public static int resId12 = 2131296955;
    public static int resId13 = 2131296956;
    public static int resId14 = 2131296957;
    public static int resId15 = 2131297489;
    public static int resId16 = 2131297490;

    /** The home's views, under the names MainModule reads. */
    public static int shutter_album = com.coloros.ocrscanner.R.id.shutter_album;
    public static int shutter_capture = com.coloros.ocrscanner.R.id.shutter_capture;
    public static int shutter_progress = com.coloros.ocrscanner.R.id.shutter_progress;
    public static int camera_second = com.coloros.ocrscanner.R.id.camera_second;
    public static int main_tab_cxlayout = com.coloros.ocrscanner.R.id.main_tab_cxlayout;
    public static int torch_id_main_view_group = com.coloros.ocrscanner.R.id.torch_id_main_view_group;
    public static int torch_id_main_view_LottieAnimationView = com.coloros.ocrscanner.R.id.torch_id_main_view_LottieAnimationView;
    public static int torch_id_main_view_torch_text = com.coloros.ocrscanner.R.id.torch_id_main_view_torch_text;
}
