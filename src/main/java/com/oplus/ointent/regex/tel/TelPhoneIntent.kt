/*
 * Carries a phone-number match found in text and converts it to and from JSON. toJson adds value
 * and specType to the base object, and fromJson rebuilds an instance from that same shape,
 * returning null on empty input or any parse failure.
 */
package com.oplus.ointent.regex.tel

import com.oplus.ointent.api.config.IntentType
import com.oplus.ointent.api.config.TextIntent
import com.oplus.ointent.api.utils.IntentLog
import org.json.JSONObject

class TelPhoneIntent : TextIntent(IntentType.PHONE) {

    /**
     * Required by fromJson: a JSON object without this key makes getString throw, so the whole
     * parse returns null.
     */
    var value: String = ""

    /**
     * Optional on read: optString gives an empty string when the key is absent.
     */
    var specType: String = ""


    override fun toJson(): JSONObject {
        return super.toJson().apply {
            putOpt("value", value)
            putOpt("specType", specType)
        }

    }


    companion object {
        private const val TAG = "TelPhoneIntent"

        @JvmStatic
        fun fromJson(json: String?): TelPhoneIntent? {
            if (json.isNullOrEmpty()) {
                return null
            }
            try {
                val jsonObject = JSONObject(json)
                val intent = TelPhoneIntent()
                // The type is always PHONE and is never read from the JSON. startIndex, endIndex,
                // text and value must all be present, or the catch below is reached.
                intent.startIndex = jsonObject.getInt("startIndex")
                intent.endIndex = jsonObject.getInt("endIndex")
                intent.text = jsonObject.getString("text")
                intent.value = jsonObject.getString("value")
                intent.specType = jsonObject.optString("specType")
                return intent
            } catch (e: Exception) {
                IntentLog.e("TelPhoneIntent","fromJson $json failed. ${e.message}")
            }
            return null
        }
    }


}
