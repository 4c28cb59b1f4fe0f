package com.oplus.scanner.common.base.types;

/**
 * QRCode完成识别后的内容类型
 */
public enum QrType {

    /**
     * this qrcode contains text only
     */
    TEXT,

    /**
     * Here are two or more QRcode
     */
    MULTI,

    OTHER,

    /**
     * Spelled UN_KNOW; name() and valueOf use this exact spelling.
     */
    UN_KNOW
}
