/*
 * Names ten click actions: sharing as, or exporting to, PDF, Word, PPT, picture or large picture,
 * with a cached entries list.
 */
package com.oplus.docscanner.ui.document.export;

public enum ClickType {
    ShareAsPDF,
    ShareAsWord,
    ShareAsPPT,
    ShareAsPicture,
    ShareAsLargePicture,
    Export2PDF,
    Export2Word,
    Export2PPT,
    Export2Picture,
    Export2LargePicture;

    private static final kotlin.enums.EnumEntries<ClickType> entries = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
