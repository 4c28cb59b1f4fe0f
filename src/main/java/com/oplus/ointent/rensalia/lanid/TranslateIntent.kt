/*
 * Translate intent holding the original text and its source and target languages, serialized to
 * JSON by enum name.
 */
package com.oplus.ointent.rensalia.lanid

import com.oplus.ointent.api.config.IntentFormat
import com.oplus.ointent.api.config.IntentType
import com.oplus.ointent.api.config.OIntent
import com.oplus.ointent.api.utils.IntentLog
import org.json.JSONObject

/**
 * 本地语言检测和翻译结果
 * @param text 原始文本
 * @param local 本地的语种
 * @param target 翻译的目标语种
 */
class TranslateIntent(
    val text: String,
    val local: IntentLanguage,
    val target: IntentLanguage) : OIntent(IntentFormat.TEXT, IntentType.TRANSLATE) {

    companion object {
        private const val TAG = "TranslateIntent"

        @JvmStatic
        fun fromJson(json: String?): TranslateIntent? {
            if (json.isNullOrEmpty()) {
                return null
            }

            return try {
                val jsonObject = JSONObject(json)
                val text = jsonObject.getString("text")
                // valueOf expects the enum name, such as ZH, which is what toJson writes, not the
                // lower-case code; an unknown name throws and, like a missing field, ends in null.
                val local = IntentLanguage.valueOf(jsonObject.getString("local"))
                val target = IntentLanguage.valueOf(jsonObject.getString("target"))

                TranslateIntent(text, local, target)
            } catch (e: Exception) {
                IntentLog.e(TAG, "fromJson $json failed. ${e.message}")
                null
            }
        }
    }

    override fun toJson(): JSONObject {
        // Adds text and both language names on top of the base intent's JSON, using the keys
        // fromJson reads.
        val jsonObject = super.toJson()
        jsonObject.put("text", text)
        jsonObject.put("local", local.name)
        jsonObject.put("target", target.name)

        return jsonObject
    }

}
