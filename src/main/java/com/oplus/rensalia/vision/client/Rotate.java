/*
 * Defines four rotation steps, each holding its angle in degrees (0, 90, 180, 270), which getValue
 * returns unchanged.
 */
package com.oplus.rensalia.vision.client;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum Rotate {
    R_O(0),
    R_90(90),
    R_180(180),
    R_270(270);

    /** Entries list of this enum. */
    private static final EnumEntries<Rotate> ENTRIES = EnumEntriesKt.enumEntries(values());

    Rotate(int value) {
        this.value = value;
    }

    /**
     * Set only by the constructor and never changed afterwards.
     */
    final private int value;

    public final int getValue() {
        return value;
    }
}
