package com.oplus.scanner.ui.panel;

/** Resource id reference holder. */
public final class PanelLayoutResources {
    /**
     * Non-final statics, so callers read these at run time rather than having them inlined. All
     * ten values are distinct.
     */
    public static int resId1 = 2131493260;
    public static int resId2 = 2131493263;
    public static int resId3 = 2131493266;
    public static int resId4 = 2131493271;
    public static int resId5 = 2131493272;
    public static int resId6 = 2131493273;
    public static int resId7 = 2131493276;
    public static int resId8 = 2131493277;
    public static int resId9 = 2131493282;
    public static int resId10 = 2131493289;

    // qr: the QR result pages (ui/panel/result/qr)
    public static int qbResultTxt = com.coloros.ocrscanner.R.layout.qb_result_txt;
    // Object part: the result panel's search and mall layouts, by the names their users read.
    public static int commonPanelResultLayout = com.coloros.ocrscanner.R.layout.panel_common_result;
    public static int item_answer_card = com.coloros.ocrscanner.R.layout.panel_item_answer_card;
    public static int item_error_result = com.coloros.ocrscanner.R.layout.panel_item_error_result;
    public static int item_unknown_result = com.coloros.ocrscanner.R.layout.panel_item_unknown_result;
    public static int item_result_card = com.coloros.ocrscanner.R.layout.panel_item_result_card;
}
