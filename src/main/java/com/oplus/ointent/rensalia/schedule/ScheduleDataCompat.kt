/*
 * Schedule intent that extends TextIntent with specType, timex and normalizeText; toJson appends
 * these three fields to the parent's JSON, and fromJson rebuilds an instance from such JSON. The
 * startIndex, endIndex and text keys are required, while the three extra keys fall back to empty
 * strings.
 */
package com.oplus.ointent.rensalia.schedule

import com.oplus.ointent.api.config.IntentType
import com.oplus.ointent.api.config.TextIntent
import com.oplus.ointent.api.utils.IntentLog
import org.json.JSONObject

class ScheduleDataCompat() : TextIntent(IntentType.SCHEDULE) {
    var specType = ""
    var timex = ""
    var normalizeText: String = ""

    override fun toJson(): JSONObject {
        return super.toJson().apply {
            putOpt("specType", specType)
            putOpt("timex", timex)
            putOpt("normalizeText", normalizeText)
        }
    }

    companion object {
        private const val TAG = "ScheduleDataCompat"

        @JvmStatic
        fun fromJson(json: String?): ScheduleDataCompat? {
            json?.let {
                // Empty input returns null at once, without logging.
                if (it.isEmpty()) return null
                try {
                    val jsonObject = JSONObject(json)
                    val entity = ScheduleDataCompat()
                    entity.startIndex = jsonObject.getInt("startIndex")
                    entity.endIndex = jsonObject.getInt("endIndex")
                    entity.text = jsonObject.getString("text")
                    entity.specType = jsonObject.optString("specType")
                    entity.timex = jsonObject.optString("timex")
                    entity.normalizeText = jsonObject.optString("normalizeText")
                    return entity
                } catch (e: Exception) {
                    IntentLog.e(TAG, "fromJson $json failed. ${e.message}")
                }
            }

            return null
        }
    }
}
