/*
 * Holds one sourced entity with a name, source, optional timex and value; clone copies these from
 * the NLU model's SourcedEntity, and the other methods convert it to and from JSON. Serialisation
 * leaves timex out when it is null, and the parsers turn an absent timex back into null. Any other
 * missing key or bad JSON makes the parsers return null instead of throwing.
 */
package com.oplus.ointent.rensalia.schedule

import ai.nlu.model.SourcedEntity
import org.json.JSONException
import org.json.JSONObject

class ScheduleData {
    var name = ""
    var source = ""
    var timex: String? = null
    var value = ""

    fun toJson(): JSONObject? {
        return try {
            val jsonObject = JSONObject()
            jsonObject.put("name", name)
            jsonObject.put("source", source)
            // Leaving the key out, rather than writing null, is what lets fromJsonObject restore
            // null.
            if (timex != null) {
                jsonObject.put("timex", timex)
            }
            // put returns the JSONObject itself, so it becomes the value of the try.
            jsonObject.put("value", value)
        } catch (e: JSONException) {
            null
        }
    }

    override fun toString(): String {
        // A serialisation failure prints as "null" rather than throwing.
        return toJson()?.toString() ?: "null"
    }

    companion object {
        @JvmStatic
        fun fromJsonObject(jsonObject: JSONObject?): ScheduleData? {
            jsonObject ?: return null
            return try {
                val scheduleData = ScheduleData()
                scheduleData.name = jsonObject.getString("name")
                scheduleData.source = jsonObject.getString("source")
                // A missing timex is not an error; it only leaves the field null.
                scheduleData.timex = try {
                    jsonObject.getString("timex")
                } catch (e: JSONException) {
                    null
                }
                scheduleData.value = jsonObject.getString("value")
                scheduleData
            } catch (e: JSONException) {
                null
            }
        }

        @JvmStatic
        fun fromJson(json: String?): ScheduleData? =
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
        fun clone(item: SourcedEntity): ScheduleData {
            val scheduleData = ScheduleData()
            scheduleData.name = item.name
            scheduleData.source = item.source
            scheduleData.timex = item.timex
            scheduleData.value = item.value
            return scheduleData
        }
    }
}
