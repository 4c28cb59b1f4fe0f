/*
 * Holds main page layout ids as public static, non-final ints: seven numbered literal values plus
 * five fields copied from R.layout at class initialization. Renaming or removing one of those
 * R.layout entries stops this file from compiling rather than failing at the point of use.
 */
package com.oplus.scanner.ui.main;

/** Resource id reference holder. */
public final class MainLayoutResources {
    public static int resId1 = 2131493248;
    public static int resId2 = 2131493255;
    public static int resId3 = 2131493256;
    public static int resId4 = 2131493257;
    public static int resId5 = 2131493258;
    public static int resId6 = 2131493259;
    public static int resId7 = 2131493296;

    /** The home's layouts, under the names MainModule reads. */
    public static int main_content_view = com.coloros.ocrscanner.R.layout.main_content_view;
    public static int main_content_view_op15 = com.coloros.ocrscanner.R.layout.main_content_view_op15;
    public static int main_tab_view = com.coloros.ocrscanner.R.layout.main_tab_view;
    public static int main_page_torch_mode_turn_on = com.coloros.ocrscanner.R.layout.main_page_torch_mode_turn_on;
    public static int main_page_torch_mode_turn_on_other_240512 = com.coloros.ocrscanner.R.layout.main_page_torch_mode_turn_on_other_240512;
}
