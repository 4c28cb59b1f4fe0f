/*
 * Names five conversion targets, Word, PPT, PDF, Excel and picture, with an entries list built
 * from values().
 */
package com.oplus.docscanner.ui.document.mainpage.formula;

public enum FormulaPopupItem {
    TO_WORD,
    TO_PPT,
    TO_PDF,
    TO_EXCEL,
    TO_PICTURE;

    private static final kotlin.enums.EnumEntries<FormulaPopupItem> entries = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
