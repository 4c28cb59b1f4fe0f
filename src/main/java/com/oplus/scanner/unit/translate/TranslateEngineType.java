/*
 * Declares three translation modes as enum constants in a fixed order.
 */
package com.oplus.scanner.unit.translate;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum TranslateEngineType {
    PHOTO_TRANSLATE,
    SCREEN_TRANSLATE,
    BRIDGE_TRANSLATION;

    /**
     * Kotlin entries list built once from values(), in declaration order.
     */
    private static final EnumEntries<TranslateEngineType> entries = EnumEntriesKt.enumEntries(values());
}
