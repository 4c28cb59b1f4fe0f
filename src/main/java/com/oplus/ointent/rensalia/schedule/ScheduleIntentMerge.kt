/*
 * Carries a text-format schedule intent with its start and end times, title, location and
 * attendees. toJson adds these fields to the base object from OIntent, and fromJson reads the same
 * camelCase keys back. Missing keys come back as empty strings and 0 for the millisecond fields. A
 * null string is left out by putOpt, so after a round trip it returns as "" rather than null.
 */
package com.oplus.ointent.rensalia.schedule

import com.oplus.ointent.api.config.IntentFormat
import com.oplus.ointent.api.config.IntentType
import com.oplus.ointent.api.config.OIntent
import com.oplus.ointent.api.utils.IntentLog
import org.json.JSONObject

/**
 * 日程意图合并
 */
class ScheduleIntentMerge: OIntent(IntentFormat.TEXT, IntentType.SCHEDULE) {

    companion object {
        private const val TAG = "ScheduleIntentMerge"

        /**
         * These snake_case names differ from the camelCase keys used by toJson and fromJson.
         */
        const val NAME_START_TIME = "start_time"
        const val NAME_TITLE = "title"
        const val NAME_LOCATION = "location"
        const val NAME_END_TIME = "end_time"
        const val NAME_ATTENDEES = "attendees"

        @JvmStatic
        fun fromJson(json: String?): ScheduleIntentMerge? {
            // Null or empty text returns null without logging anything.
            if (json.isNullOrEmpty()) {
                return null
            }
            try {
                // Malformed JSON throws at this point. The exception is caught and logged, and the
                // method returns null.
                val jsonObj = JSONObject(json)
                return ScheduleIntentMerge().apply {
                    startTime = jsonObj.optString("startTime")
                    startTimeX = jsonObj.optString("startTimeX")
                    // optLong gives 0 when the key is missing or holds a non-numeric value. A
                    // numeric string is converted to a number.
                    startTimeMills = jsonObj.optLong("startTimeMills")
                    title = jsonObj.optString("title")
                    location = jsonObj.optString("location")
                    endTime = jsonObj.optString("endTime")
                    endTimeX = jsonObj.optString("endTimeX")
                    endTimeMills = jsonObj.optLong("endTimeMills")
                    attendees = jsonObj.optString("attendees")
                }
            } catch (e:Exception) {
                IntentLog.e(TAG, "fromJson $json failed. ${e.message}")
            }
            return null
        }
    }

    /**
     * 开始时间
     */
    var startTime:String? = null
    /**
     * 开始时间
     */
    var startTimeX:String? = null
    /**
     * 开始时间戳，单位毫秒
     */
    var startTimeMills:Long = 0
    var title:String? = null
    var location:String? = null
    var endTime:String? = null
    var endTimeX:String? = null
    var endTimeMills:Long = 0
    var attendees:String? = null

    override fun toJson(): JSONObject {
        val jsonObject = super.toJson()
        jsonObject.putOpt("startTime", startTime)
        jsonObject.putOpt("startTimeX", startTimeX)
        // The longs are always written, including 0 when no time was set.
        jsonObject.putOpt("startTimeMills", startTimeMills)
        jsonObject.putOpt("title", title)
        jsonObject.putOpt("location", location)
        jsonObject.putOpt("endTime", endTime)
        jsonObject.putOpt("endTimeX", endTimeX)
        jsonObject.putOpt("endTimeMills", endTimeMills)
        jsonObject.putOpt("attendees", attendees)
        return jsonObject
    }
}
