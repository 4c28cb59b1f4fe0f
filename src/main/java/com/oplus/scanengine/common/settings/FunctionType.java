/*
 * Four function types, OcrScanner, OPlusCamera, Export_Simple and NoneApp, whose entries list is
 * built once from values().
 */
package com.oplus.scanengine.common.settings;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum FunctionType {
    OcrScanner,
    OPlusCamera,
    Export_Simple,
    NoneApp;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<FunctionType> getEntries() {
        return $ENTRIES;
    }
}
