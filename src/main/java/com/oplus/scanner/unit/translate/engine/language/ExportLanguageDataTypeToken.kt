/*
 * Gson type token that captures the nullable ExportLanguageData type for generic-aware JSON
 * parsing.
 */
package com.oplus.scanner.unit.translate.engine.language

import com.google.gson.reflect.TypeToken

class ExportLanguageDataTypeToken : TypeToken<ExportLanguageData?>()
