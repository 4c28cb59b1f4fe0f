/*
 * Declares five output formats as enum constants; their declaration order sets each ordinal.
 */
package com.oplus.scanner.ui.document.editpage;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum DocumentPopupItem {
    TO_WORD,
    TO_PPT,
    TO_PDF,
    TO_EXCEL,
    TO_PICTURE;

    /**
     * Kotlin entries list built once from values(), in declaration order.
     */
    private static final EnumEntries<DocumentPopupItem> entries = EnumEntriesKt.enumEntries(values());
}
