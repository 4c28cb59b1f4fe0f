/*
 * Declares the same five output formats as a separate enum, each with its own ordinal.
 */
package com.oplus.scanner.ui.document.mainpage.formula;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum FormulaPopupItem {
    TO_WORD,
    TO_PPT,
    TO_PDF,
    TO_EXCEL,
    TO_PICTURE;

    /**
     * Kotlin entries list built once from values(), in declaration order.
     */
    private static final EnumEntries<FormulaPopupItem> entries = EnumEntriesKt.enumEntries(values());
}
