/*
 * Gson type token that captures a nullable list of nullable strings, so JSON parsing keeps the
 * generic element type.
 */
package com.oplus.scanner.unit.translate.engine.language

import com.google.gson.reflect.TypeToken

class LanguageListTypeToken : TypeToken<List<String?>?>()
