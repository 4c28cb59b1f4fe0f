/*
 * Gson type token that captures the nullable LanguageData type, so JSON parsing keeps the full
 * type.
 */
package com.oplus.scanner.unit.translate.engine.language

import com.google.gson.reflect.TypeToken

class LanguageDataTypeToken : TypeToken<LanguageData?>()
