/*
 * Two intent formats, OTHER and TEXT, whose entries list is built once from values() and returned
 * by getEntries.
 */
package com.oplus.ointent.api.config;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum IntentFormat {
    OTHER,
    TEXT;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<IntentFormat> getEntries() {
        return $ENTRIES;
    }
}
