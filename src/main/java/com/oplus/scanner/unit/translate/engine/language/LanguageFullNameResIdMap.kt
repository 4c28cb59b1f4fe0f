/*
 * Each call builds a new resource-ID-to-Language map; duplicate IDs keep the last entry.
 */
package com.oplus.scanner.unit.translate.engine.language

internal val LanguageFullNameResIdMap: () -> Map<Int, Language> = {
    Language.entries.associateBy { it.fullNameResId }
}
