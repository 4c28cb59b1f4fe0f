package com.oplus.scanner.ui.document.mainpage.excel;

/**
 * Entry activity for clip screenshots to excel.
 *
 * @see com.oplus.docscanner.ui.document.mainpage.excel.ExcelClipActivity
 */
public final class ExcelClipActivity
        extends com.oplus.docscanner.ui.document.mainpage.excel.ExcelClipActivity {}
