/*
 * Two actions for extracted content, share as Word or export to Word, with a cached entries list.
 */
package com.oplus.docscanner.ui.document.extract.export;

public enum SmartExtractionClickType {
    ShareAsWord,
    Export2Word;

    private static final kotlin.enums.EnumEntries<SmartExtractionClickType> entries = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
