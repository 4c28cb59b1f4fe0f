package com.oplus.docscanner.ui.document.mainpage.formula;

import kotlin.enums.a_2;

/**
 * Same five targets as DocumentPopupItem. entries keeps declaration order.
 */
public enum FormulaPopupItem {
    TO_WORD,
    TO_PPT,
    TO_PDF,
    TO_EXCEL,
    TO_PICTURE;

    private static final ib.a_2 entries = a_2.a(values());
}
