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
    Other;

    /** The kind of an object that the detector classed as objectType; any other code is Other. */
    public static SubjectDetectType ofObjectType(int objectType) {
        switch (objectType) {
            case 0: return Product;
            case 1: return Animal2Plant;
            case 2: return Car;
            case 5: return FACE;
            case 6: return FOOD;
            default: return Other;
        }
    }
}
