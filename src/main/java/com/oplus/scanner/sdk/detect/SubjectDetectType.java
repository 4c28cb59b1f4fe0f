package com.oplus.scanner.sdk.detect;

/**
 * Body detect type
 *
 */
public enum SubjectDetectType {
    /**
     * valueOf is case-sensitive and these names mix styles (Qr, FACE, Other), so string lookups
     * must match each spelling exactly.
     */
    Product,
    Animal2Plant,
    Car,
    Qr,
    FACE,
    FOOD,
    Other,
}
