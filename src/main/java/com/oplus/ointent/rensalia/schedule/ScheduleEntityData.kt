/*
 * Holds a temporal entity: an offset, a length, a timex expression, that timex converted to
 * milliseconds, a type, a value and an original value. clone copies it from the NLU model's
 * TemporalEntity and computes timeMills through Utils.formatTimeX. toJson and fromJsonObject map
 * the same fields to JSON keys, storing valueOri under value_ori.
 */
package com.oplus.ointent.rensalia.schedule

import com.oplus.ointent.api.utils.Utils
import ai.nlu.model.TemporalEntity
import org.json.JSONException
import org.json.JSONObject

class ScheduleEntityData {
    var length = 0
    var offset = 0
    var timex = ""
    var timeMills = 0L
    var type = ""
    var value = ""
    var valueOri = ""

    fun toJson(): JSONObject? {
        return try {
            val jsonObject = JSONObject()
            jsonObject.put("length", length)
            jsonObject.put("offset", offset)
            jsonObject.put("timex", timex)
            // timeMills is a non-null Long, so putOpt always writes it.
            jsonObject.putOpt("timeMills", timeMills)
            jsonObject.put("type", type)
            jsonObject.put("value", value)
            jsonObject.put("value_ori", valueOri)
        } catch (e: JSONException) {
            null
        }
    }

    override fun toString(): String {
        return toJson()?.toString() ?: "null"
    }

    companion object {
        @JvmStatic
        fun fromJsonObject(jsonObject: JSONObject?): ScheduleEntityData? {
            jsonObject ?: return null
            return try {
                val scheduleEntityData = ScheduleEntityData()
                scheduleEntityData.length = jsonObject.getInt("length")
                scheduleEntityData.offset = jsonObject.getInt("offset")
                scheduleEntityData.timex = jsonObject.getString("timex")
                // optLong yields 0 when timeMills is absent, so the key is optional, unlike
                // length, offset, timex, type and value.
                scheduleEntityData.timeMills = jsonObject.optLong("timeMills")
                scheduleEntityData.type = jsonObject.getString("type")
                scheduleEntityData.value = jsonObject.getString("value")
                // When value_ori is missing, valueOri falls back to value, so JSON without that
                // key still parses.
                scheduleEntityData.valueOri = try {
                    jsonObject.getString("value_ori")
                } catch (e: JSONException) {
                    scheduleEntityData.value
                }
                scheduleEntityData
            } catch (e: JSONException) {
                null
            }
        }

        @JvmStatic
        fun fromJson(json: String?): ScheduleEntityData? =
            if (json.isNullOrEmpty()) {
                null
            } else {
                try {
                    fromJsonObject(JSONObject(json))
                } catch (e: JSONException) {
                    null
                }
            }

        @JvmStatic
        fun clone(item: TemporalEntity): ScheduleEntityData {
            val scheduleEntityData = ScheduleEntityData()
            scheduleEntityData.length = item.length
            scheduleEntityData.offset = item.offset
            scheduleEntityData.timex = item.timex
            // timeMills is not copied; it is derived from the timex string through
            // Utils.formatTimeX.
            scheduleEntityData.timeMills = Utils.formatTimeX(item.timex)
            scheduleEntityData.type = item.type
            scheduleEntityData.value = item.value
            scheduleEntityData.valueOri = item.valueOri
            return scheduleEntityData
        }
    }
}
