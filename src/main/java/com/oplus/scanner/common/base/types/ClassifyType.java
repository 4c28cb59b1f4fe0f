/*
 * Enumerates four classification kinds, including None for no classification.
 */
package com.oplus.scanner.common.base.types;

public enum ClassifyType{
    None,

    Object,

    /**
     * 检测到二维码区域
     */
    QR,

    /**
     * 裁切得到的图片
     */
    Crop
}
