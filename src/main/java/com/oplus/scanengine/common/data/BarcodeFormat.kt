package com.oplus.scanengine.common.data

/**
 * Symbology of a decoded code: the zxing formats, plus the engine's own states for a code that
 * was seen but not read (MAYBE_*), a failed decode (ERROR_FORMAT) and the private app codes.
 */
enum class BarcodeFormat {
    AZTEC,
    CODABAR,
    CODE_39,
    CODE_93,
    CODE_128,
    DATA_MATRIX,
    EAN_8,
    EAN_13,
    ITF,
    MAXICODE,
    PDF_417,
    QR_CODE,
    RSS_14,
    RSS_EXPANDED,
    UPC_A,
    UPC_E,
    UPC_EAN_EXTENSION,
    ERROR_FORMAT,
    MAYBE_ONE_FORMAT,
    MAYBE_TWO_FORMAT,
    MAYBE_PRIVATE_FORMAT,
    PRIVATE_CODE_WX,
    PRIVATE_CODE_DY,
    PRIVATE_CODE_ALIPAY,
    PRIVATE_CODE_TB
}
