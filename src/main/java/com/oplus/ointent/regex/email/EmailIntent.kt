/*
 * Carries one detected address with its normalised value and converts it to and from JSON,
 * extending TextIntent.
 */
package com.oplus.ointent.regex.email

import com.oplus.ointent.api.config.IntentType
import com.oplus.ointent.api.config.TextIntent
import com.oplus.ointent.api.utils.IntentLog
import org.json.JSONObject

internal class EmailIntent: TextIntent(IntentType.EMAIL){
    companion object {
        private const val TAG = "EmailIntent"
        @JvmStatic
        fun fromJson(json: String?): EmailIntent? {
            if (json.isNullOrEmpty()) {
                return null
            }
            try {
                val jsonObj = JSONObject(json)
                return EmailIntent().apply {
                    startIndex = jsonObj.getInt("startIndex")
                    endIndex = jsonObj.getInt("endIndex")
                    text = jsonObj.getString("text")
                    value = jsonObj.getString("value")
                }
            } catch (e: Exception) {
                IntentLog.e(TAG,"fromJson $json failed. ${e.message}")
                return null
            }
        }
    }

    var value: String = ""

    /**
     * Adds value to the base JSON so that fromJson can read it back.
     */
    override fun toJson(): JSONObject {
        val json = super.toJson()
        json.putOpt("value",value)
        return json
    }

}
