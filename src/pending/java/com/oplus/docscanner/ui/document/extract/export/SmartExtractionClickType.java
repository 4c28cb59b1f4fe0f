package com.oplus.docscanner.ui.document.extract.export;

/**
 * Smart extraction offers Word output only, either shared or exported.
 */
public enum SmartExtractionClickType {
    ShareAsWord,
    Export2Word;

    private static final ib.a_2 entries = kotlin.enums.a_2.a(values());
}
