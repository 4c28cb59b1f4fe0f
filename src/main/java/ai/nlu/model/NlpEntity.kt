/*
 * Parses a JSON text into a language tag and confidence pair, returning null on empty input and
 * logging before returning null on any parse failure.
 */
package ai.nlu.model

import com.oplus.aiunit.core.utils.AILog
import org.json.JSONObject

class NlpEntity {
    var languageTag = ""
    var confidence = 0.0

    companion object {
        fun fromJson(string: String?): NlpEntity? {
            if (string.isNullOrEmpty()) {
                return null
            }
            val entity: NlpEntity
            try {
                val json = JSONObject(string)
                entity = NlpEntity()
                // Both keys are required: getString or getDouble throws when one is absent, which
                // lands in the catch.
                entity.languageTag = json.getString("languageTag")
                entity.confidence = json.getDouble("confidence")
            } catch (e: Exception) {
                AILog.c("NlpEntity", "fromJson " + string + " failed. " + e.message)
                return null
            }
            return entity
        }
    }
}
