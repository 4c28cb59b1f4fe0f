package com.oplus.scanner.common.utils;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Tells apart a failure that came from OCR and one that came from translation.
 */
public enum Constants$ErrorType {
    OcrType,
    TranslateType;

    private static final EnumEntries<Constants$ErrorType> $ENTRIES = EnumEntriesKt.enumEntries(values());
}
