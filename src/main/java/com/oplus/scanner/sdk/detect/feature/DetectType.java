package com.oplus.scanner.sdk.detect.feature;

/**
 * Detect feature result type, indicates which type of feature the result belongs to
 *
 */
public enum DetectType {
    /**
     * Spelled QR here but Qr in SubjectDetectType. valueOf is case-sensitive, so a name does not
     * carry over between the two enums.
     */
    Object,
    QR, //QR code detection
}
