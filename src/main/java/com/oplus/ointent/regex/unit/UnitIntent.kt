/*
 * Holds a number and its unit found in text, for whichever IntentType the caller gives, and
 * round-trips it through JSON. Unlike the phone intent, fromJson reads the type back from the
 * "intentType" key, so that key must hold the exact name of an IntentType constant. Any missing
 * required key, bad number or unknown type name throws inside the try, is logged, and yields null.
 */
package com.oplus.ointent.regex.unit

import com.oplus.ointent.api.config.IntentType
import com.oplus.ointent.api.config.TextIntent
import com.oplus.ointent.api.utils.IntentLog
import org.json.JSONObject

/**
 * The type is passed straight to TextIntent, so one class serves several unit kinds.
 */
class UnitIntent(type: IntentType): TextIntent(type) {

    /**
     * 数字
     */
    var value: Double = 0.0


    /**
     * 后面单位的符号. 默认无单位
     */
    var symbol: String = ""

    /**
     * 内部的后面单位的符号, 默认无单位
     */
    var calSymbol: String = ""

    /**
     * 在map中存在
     */
    var isInMap: Boolean = true


    override fun toJson(): JSONObject {
        return super.toJson().apply {
            putOpt("value", value)
            putOpt("symbol", symbol)
            putOpt("calSymbol", calSymbol)
            putOpt("isInMap", isInMap)
        }

    }


    companion object {
        private const val TAG = "UnitIntent"

        @JvmStatic
        fun fromJson(json: String?): UnitIntent? {
            if (json.isNullOrEmpty()) {
                return null
            }
            try {
                val jsonObject = JSONObject(json)
                // IntentType.valueOf throws for an unknown or differently cased name, so that JSON
                // gives null.
                val intent = UnitIntent(IntentType.valueOf(jsonObject.getString("intentType")))
                intent.startIndex = jsonObject.getInt("startIndex")
                intent.endIndex = jsonObject.getInt("endIndex")
                intent.text = jsonObject.getString("text")
                // Required: getDouble throws when the key is missing or not numeric.
                intent.value = jsonObject.getDouble("value")
                // optString returns an empty string when the key is absent, which matches the
                // no-unit default.
                intent.symbol = jsonObject.optString("symbol")
                intent.calSymbol = jsonObject.optString("calSymbol")
                // optBoolean defaults to false, unlike the field's default of true, so JSON
                // without isInMap comes back as false.
                intent.isInMap = jsonObject.optBoolean("isInMap")
                return intent
            } catch (e: Exception) {
                IntentLog.e("UnitIntent","fromJson $json failed. ${e.message}")
            }
            return null
        }
    }

}
