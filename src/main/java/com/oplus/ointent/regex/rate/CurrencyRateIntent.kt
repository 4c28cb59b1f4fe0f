/*
 * Carries one detected currency amount and turns it to and from JSON. toJson adds value, region,
 * both names and code to the base object, and fromJson reads the same keys back into a new
 * instance.
 */
package com.oplus.ointent.regex.rate

import com.oplus.ointent.api.config.IntentType
import com.oplus.ointent.api.config.TextIntent
import com.oplus.ointent.api.utils.IntentLog

import org.json.JSONObject

class CurrencyRateIntent : TextIntent(IntentType.CURRENCY_RATE) {
    companion object {
        private val TAG = "CurrencyRateIntent"

        @JvmStatic
        fun fromJson(value: String?): TextIntent? {
            if (value.isNullOrEmpty()) return null
            return try {
                val jsonObject = JSONObject(value)
                CurrencyRateIntent().apply {
                    startIndex = jsonObject.getInt("startIndex");
                    endIndex = jsonObject.getInt("endIndex");
                    text = jsonObject.getString("text");

                    this.value = jsonObject.getDouble("value")
                    region = jsonObject.optString("region")
                    nameCN = jsonObject.optString("nameCN")
                    nameEN = jsonObject.optString("nameEN")
                    code = jsonObject.getString("code")
                }
            } catch (e: Exception) {
                IntentLog.e(TAG, "fromJson ${value} failed. ${e.message}")
                null
            }
        }
    }

    /**
     * value holds the parsed amount with the unit factor already applied.
     */
    var value: Double = 0.toDouble()
    var region = ""
    var nameCN = ""
    var nameEN = ""
    var code = ""

    override fun toJson(): JSONObject {
        val jsonObject = super.toJson()
        jsonObject.put("value", value)
        jsonObject.putOpt("region", region)
        jsonObject.putOpt("nameCN", nameCN)
        jsonObject.putOpt("nameEN", nameEN)
        jsonObject.putOpt("code", code)
        return jsonObject
    }
}
