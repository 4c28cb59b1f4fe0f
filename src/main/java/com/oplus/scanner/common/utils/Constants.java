package com.oplus.scanner.common.utils;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Result and error codes shared by OCR and translation.
 */
public final class Constants {

    private Constants() {
    }

    /**
     * Translation outcomes. SUCCESS is 10000, and all other codes are failures, in the ranges -100 to
     * -108 and 101 to 105.
     */
    public static enum TranslateResultCode {
        SUCCESS(10000, "translate success"),
        INNER_EXCEPTION(-100, "error"),
        NO_NETWORK(-101, "no network"),
        BIND_TRANSLATION_SERVICE_FAILED(-102, "bind service failed"),
        TIMEOUT(-103, "translate timed out"),
        /**
         * Has the same message as TRANSLATE_NO_RESULT, so identify an outcome by its code, not its
         * message.
         */
        NO_RESULT(-104, "translate no result"),
        AI_TOOLKIT_INIT_FAIL(-105, "aiTools init fail"),
        AI_TOOLKIT_NULL(-106, "aiTools is null"),
        OMNI_INIT_FAIL(-107, "init Omni fail"),
        OMNI_NET_WORK_ERROR(-108, "translate network error"),
        PARAMS_ERROR(101, "translate lang params is null"),
        OFFLINE_PACKAGE_NOT_EXIST(102, "not exist offline package"),
        TRANSLATE_NO_RESULT(103, "translate no result"),
        TRANSLATE_LIST_NO_RESULT(104, "translateList no result"),
        EXCEPTION(105, "translate error");

        private static final EnumEntries<TranslateResultCode> $ENTRIES = EnumEntriesKt.enumEntries(values());
        private final int code;
        private final String message;

        TranslateResultCode(int code, String message) {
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

    /**
     * Tells apart a failure that came from OCR and one that came from translation.
     */
    public static enum ErrorType {
        OcrType,
        TranslateType;

        private static final EnumEntries<ErrorType> $ENTRIES = EnumEntriesKt.enumEntries(values());
    }

    /**
     * OCR failure codes with log messages. Only ENGINE_NOT_READY is negative; the other codes run from
     * 1 to 3.
     */
    public static enum OcrResultCode {
        TIMEOUT(1, "ocr timed out"),
        NO_RESULT(2, "ocr no result"),
        EXCEPTION(3, "ocr error"),
        ENGINE_NOT_READY(-1, "ocrEngine is not ready");

        private static final EnumEntries<OcrResultCode> $ENTRIES = EnumEntriesKt.enumEntries(values());
        private final int code;
        private final String message;

        OcrResultCode(int code, String message) {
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
}
