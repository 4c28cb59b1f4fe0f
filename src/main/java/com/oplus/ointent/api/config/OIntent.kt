/*
 * Base intent carrying a format and a type. toJson writes both enum names under fixed keys,
 * subclasses add their fields to that object, and toString prints the resulting JSON.
 */
package com.oplus.ointent.api.config

import org.json.JSONObject

/**
 * 意图基类，包含意图格式和意图类型，可转换为JSON。
 */
open class OIntent(val intentFormat: IntentFormat, open val intentType: IntentType) {
    companion object {
        const val KEY_INTENT_FORMAT = "intentFormat"
        const val KEY_INTENT_TYPE = "intentType"
        const val KEY_INTENT_DATA = "intentData"
    }
    open fun toJson(): JSONObject {
        val json = JSONObject()
        json.putOpt(KEY_INTENT_FORMAT, intentFormat.name)
        json.putOpt(KEY_INTENT_TYPE, intentType.name)
        return json
    }

    override fun toString(): String {
        return toJson().toString()
    }
}
