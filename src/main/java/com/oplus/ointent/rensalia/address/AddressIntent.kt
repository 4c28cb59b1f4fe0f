/*
 * Address intent that carries the special type of a detected address and converts to and from
 * JSON.
 */
package com.oplus.ointent.rensalia.address

import com.oplus.ointent.api.config.IntentType
import com.oplus.ointent.api.config.TextIntent
import com.oplus.ointent.api.utils.IntentLog
import org.json.JSONObject

class AddressIntent : TextIntent(IntentType.ADDRESS) {

    companion object {
        private const val TAG = "AddressIntent"

        @JvmStatic
        fun fromJson(json: String?): TextIntent? {
            if (json.isNullOrEmpty()) {
                return null
            }

            return try {
                val jsonObject = JSONObject(json)
                val addressIntent = AddressIntent()
                // startIndex, endIndex and text are required, so a missing one throws and yields
                // null; specType uses optString, so its absence does not fail parsing.
                addressIntent.startIndex = jsonObject.getInt("startIndex")
                addressIntent.endIndex = jsonObject.getInt("endIndex")
                addressIntent.text = jsonObject.getString("text")
                addressIntent.specType = jsonObject.optString("specType")

                addressIntent
            } catch (e: Exception) {
                IntentLog.e(TAG, "fromJson $json failed. ${e.message}")
                null
            }
        }

    }

    /**
     * 地址关联的特殊类型
     */
    var specType: String = ""

    override fun toJson(): JSONObject {
        val jsonObject = super.toJson()
        // specType is a non-null String, so putOpt always writes it.
        jsonObject.putOpt("specType", specType)

        return jsonObject
    }

}
