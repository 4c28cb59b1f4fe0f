/*
 * Three intent scenes: DEFAULT, CLIPBOARD and SCREEN_OCR. getEntries returns a list of them that
 * is built only once.
 */
package com.oplus.ointent.detect.scene;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum IntentScene {
    DEFAULT,
    CLIPBOARD,
    SCREEN_OCR;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<IntentScene> getEntries() {
        return $ENTRIES;
    }
}
