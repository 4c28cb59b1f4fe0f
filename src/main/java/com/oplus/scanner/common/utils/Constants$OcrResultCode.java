package com.oplus.scanner.common.utils;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * OCR failure codes with log messages. Only ENGINE_NOT_READY is negative; the other codes run from
 * 1 to 3.
 */
public enum Constants$OcrResultCode {
    TIMEOUT(1, "ocr timed out"),
    NO_RESULT(2, "ocr no result"),
    EXCEPTION(3, "ocr error"),
    ENGINE_NOT_READY(-1, "ocrEngine is not ready");

    private static final EnumEntries<Constants$OcrResultCode> $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final int code;
    private final String message;

    private Constants$OcrResultCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public final int getCode() {
        return this.code;
    }

    public final String getMessage() {
        return this.message;
    }
}
