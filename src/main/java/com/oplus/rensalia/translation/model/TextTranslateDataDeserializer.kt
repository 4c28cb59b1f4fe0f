/*
 * Builds TextTranslateData from a Gson JSON object, filling absent keys with defaults so partial
 * payloads still deserialize.
 */
package com.oplus.rensalia.translation.model

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class TextTranslateDataDeserializer : JsonDeserializer<TextTranslateData> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): TextTranslateData {
        // Throws IllegalStateException if the element is not a JSON object.
        val jsonObject = json.asJsonObject
        val sourceText = jsonObject.get("sourceText")?.asString ?: ""
        val translateText = jsonObject.get("translateText")?.asString ?: ""
        // A missing ifSafe falls back to true, matching the constructor default.
        val ifSafe = jsonObject.get("ifSafe")?.asBoolean ?: true
        return TextTranslateData(sourceText, translateText, ifSafe)
    }
}
