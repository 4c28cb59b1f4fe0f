package com.oplus.scanner.ui.main;

/** Resource id reference holder. */
public final class MainTextResources {
    /**
     * Non-final statics, so callers read these at run time rather than having them inlined into
     * their code.
     */
    public static int resId1 = 2131167411;
    public static int resId2 = 2131167889;

    /** The tab strip's text size and padding, under the names MainTabLayout reads. */
    public static int tabTextSize = com.coloros.ocrscanner.R.dimen.main_tab_text_size;
    public static int tabPadding = com.coloros.ocrscanner.R.dimen.main_tab_padding;
}
