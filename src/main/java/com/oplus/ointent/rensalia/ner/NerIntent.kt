/*
 * Carries a named entity whose label the NER detector did not map to a built-in intent type, and
 * keeps that raw label in specType. toJson adds specType to the parent's JSON, and fromJson
 * rebuilds the entity from that JSON, returning null for null, empty or malformed input.
 */
package com.oplus.ointent.rensalia.ner

import com.oplus.ointent.api.config.IntentType
import com.oplus.ointent.api.config.TextIntent
import com.oplus.ointent.api.utils.IntentLog
import org.json.JSONObject

class NerIntent() : TextIntent(IntentType.NER) {
    var specType = ""

    override fun toJson(): JSONObject {
        return super.toJson().apply {
            putOpt("specType", specType)
        }
    }

    companion object {
        private const val TAG = "NerIntent"

        @JvmStatic
        fun fromJson(json: String?): TextIntent? {
            json?.let {
                if (it.isEmpty()) return null
                try {
                    val jsonObject = JSONObject(json)
                    val entity = NerIntent()
                    entity.startIndex = jsonObject.getInt("startIndex")
                    entity.endIndex = jsonObject.getInt("endIndex")
                    entity.text = jsonObject.getString("text")
                    // optString gives an empty string when specType is absent, so only the index
                    // and text keys are required.
                    entity.specType = jsonObject.optString("specType")
                    return entity
                } catch (e: Exception) {
                    IntentLog.e(TAG, "fromJson $json failed. ${e.message}")
                }
            }
            return null
        }
    }
}
