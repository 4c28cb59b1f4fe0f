/*
 * Maps integer gesture codes to named constants, returning UNKNOWN for any code that no constant
 * carries.
 */
package com.oplus.rensalia.vision.result.gesture;

public enum GestureType {
    UNKNOWN(-1),
    GTYPE_ONE(1),
    GTYPE_TWO(2),
    GTYPE_THREE(3),
    GTYPE_FOUR(4),
    GTYPE_FIVE(5),
    GTYPE_SIX(6),
    GTYPE_SEVEN(7),
    GTYPE_EIGHT(8),
    GTYPE_ROCK(11),
    GTYPE_SPIDER_MAN(12),
    GTYPE_FIST(13),
    GTYPE_OK(14),
    GTYPE_CLOSED(15);

    private int value;

    GestureType(int value) {
        this.value = value;
    }

    /**
     * Searches the constants in order, using the int overload of equals. For example, find(14)
     * gives GTYPE_OK, while find(9) matches nothing and falls through to UNKNOWN.
     */
    public static GestureType find(int value) {
        GestureType type = null;
        int i = 0;
        while (true) {
            if (i >= values().length) {
                break;
            } else if (values()[i].equals(value)) {
                type = values()[i];
                break;
            } else {
                i++;
            }
        }
        return type != null ? type : UNKNOWN;
    }

    /**
     * Overloads rather than overrides Object.equals, comparing the stored code with a plain int.
     */
    public boolean equals(int code) {
        return this.value == code;
    }

    public int value() {
        return this.value;
    }
}
