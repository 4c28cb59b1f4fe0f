/*
 * Carries one detected book title, adding the bare name to the TextIntent fields and converting
 * them to and from JSON.
 */
package com.oplus.ointent.regex.book

import com.oplus.ointent.api.config.IntentType
import com.oplus.ointent.api.config.TextIntent
import com.oplus.ointent.api.utils.IntentLog
import org.json.JSONObject

internal class BookIntent: TextIntent(IntentType.BOOK){
    companion object {
        private const val TAG = "BookIntent"
        @JvmStatic
        fun fromJson(json: String?): BookIntent? {
            if (json.isNullOrEmpty()) {
                return null
            }
            try {
                val jsonObj = JSONObject(json)
                return BookIntent().apply {
                    startIndex = jsonObj.getInt("startIndex")
                    endIndex = jsonObj.getInt("endIndex")
                    text = jsonObj.getString("text")
                    name = jsonObj.getString("name")
                }
            } catch (e: Exception) {
                IntentLog.e(TAG,"fromJson $json failed. ${e.message}")
                return null
            }
        }
    }

    var name: String = ""

    override fun toJson(): JSONObject {
        val json = super.toJson()
        json.putOpt("name",name)
        return json
    }

}
