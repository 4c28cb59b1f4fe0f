/*
 * Enumerates the intent kinds as 27 constants, from UNKNOWN at ordinal 0 to SCHEDULE_ALL at
 * ordinal 26.
 */
package com.oplus.ointent.api.config;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum IntentType {
    UNKNOWN,
    PHONE,
    EMAIL,
    WEB_URL,
    UNIT_WEIGHT,
    UNIT_LENGTH,
    UNIT_AREA,
    UNIT_VOLUME,
    UNIT_TEMPERATURE,
    UNIT_POWER,
    UNIT_SPEED,
    UNIT_PRESSURE,
    CURRENCY_RATE,
    BOOK,
    SCHEDULE,
    SCHEDULE_COMPAT,
    NER,
    ID_NUM,
    BANK_NUM,
    FIGHT_NUM,
    TRAIN_NUM,
    EXPRESS_NUM,
    ADDRESS,
    TRANSLATE,
    TOKEN,
    NAME,
    SCHEDULE_ALL;

    /**
     * Built once when the class loads, so each getEntries call returns this same list rather than
     * a fresh copy of values().
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<IntentType> getEntries() {
        return $ENTRIES;
    }
}
