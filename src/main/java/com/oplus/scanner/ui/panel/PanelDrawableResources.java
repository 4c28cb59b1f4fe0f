package com.oplus.scanner.ui.panel;

/** Resource id reference holder. */
public final class PanelDrawableResources {
    /**
     * Non-final statics, so callers read these at run time rather than having them inlined into
     * their code.
     */
    public static int resId1 = 2131231961;
    public static int resId2 = 2131231962;

    // Object part: the answer card title's icon.
    public static int titleIcon = com.coloros.ocrscanner.R.drawable.panel_answer_title_icon;
}
