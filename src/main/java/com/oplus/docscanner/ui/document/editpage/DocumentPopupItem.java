/*
 * Names five conversion targets, Word, PPT, PDF, Excel and picture, with an entries list built
 * from values().
 */
package com.oplus.docscanner.ui.document.editpage;

public enum DocumentPopupItem {
    TO_WORD,
    TO_PPT,
    TO_PDF,
    TO_EXCEL,
    TO_PICTURE;

    private static final kotlin.enums.EnumEntries<DocumentPopupItem> entries = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
