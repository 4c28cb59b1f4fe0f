package com.oplus.scanner.ui.panel;

/** Resource id reference holder. */
public final class PanelStringResources {
    /**
     * Non-final statics, so callers read these at run time rather than having them inlined into
     * their code.
     */
    public static int resId1 = 2132017160;
    public static int resId2 = 2132017161;

    // qr: the QR result pages (ui/panel/result/qr)
    public static int resultList = com.coloros.ocrscanner.R.xml.result_list;
    public static int resultDetail = com.coloros.ocrscanner.R.xml.result_detail;
}
