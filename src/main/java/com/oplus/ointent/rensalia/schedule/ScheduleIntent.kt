/*
 * Holds a list of schedule fields taken from text and reads or writes them as JSON under the
 * "intentData" key. It also folds the fields into one ScheduleIntentMerge. fromJson builds each
 * entry through ScheduleData.fromJsonObject, while toJson writes the entries on top of the base
 * OIntent JSON. transform walks the list in order, so the order of the list decides which entry
 * wins for each field.
 */
package com.oplus.ointent.rensalia.schedule

import com.oplus.ointent.api.config.IntentFormat
import com.oplus.ointent.api.config.IntentType
import com.oplus.ointent.api.config.OIntent
import com.oplus.ointent.api.utils.IntentLog
import com.oplus.ointent.api.utils.Utils
import org.json.JSONArray
import org.json.JSONObject

/**
 * 一段文本中的日程信息
 *
 */
open class ScheduleIntent(val schedule: List<ScheduleData>) : OIntent(IntentFormat.TEXT, IntentType.SCHEDULE) {

    companion object {

        private const val TAG = "ScheduleIntent"

        @JvmStatic
        fun fromJson(json: String?): ScheduleIntent? {
            try {
                if (!json.isNullOrEmpty()) {
                    val jsonObject = JSONObject(json)
                    val scheduleArr = jsonObject.optJSONArray("intentData")
                    if (scheduleArr != null && scheduleArr.length() > 0) {
                        val scheduleList = arrayListOf<ScheduleData>()
                        for (i in 0 until scheduleArr.length()) {
                            scheduleArr.optJSONObject(i)?.let {
                                val schedule = ScheduleData.fromJsonObject(it)
                                if (schedule != null) {
                                    scheduleList.add(schedule)
                                }
                            }
                        }
                        return ScheduleIntent(scheduleList)
                    }
                }
            } catch (e: Exception) {
                IntentLog.e(TAG, "fromJson $json failed. ${e.message}")
            }
            return null
        }
    }

    /**
     * Adds each entry whose toJson is non-null to the array; an empty list writes an empty
     * "intentData" array.
     */
    override fun toJson(): JSONObject {
        val jsonObject = super.toJson()
        try {
            val jsonArray = JSONArray()
            schedule.forEach {
                val obj = it.toJson()
                if (obj != null) {
                    jsonArray.put(obj)
                }
            }
            jsonObject.putOpt("intentData", jsonArray)
        } catch (e: Throwable) {
            throw e
        }
        return jsonObject
    }

    /**
     * Only the first entry of each name is used, except "attendees", whose values are all joined.
     * end_time is parsed relative to the start timex, so if end_time comes before start_time in
     * the list, startTimeX is still unset at that point.
     */
    fun transform(): ScheduleIntentMerge {
        val merge = ScheduleIntentMerge()
        val keys = arrayListOf<String?>()
        schedule.forEach {
            // 每个字段只取第一次出现的值，参会人员除外
            if (!keys.contains(it.name) || it.name == "attendees") {
                when (it.name) {
                    "start_time" -> {
                        merge.startTime = it.value
                        merge.startTimeX = it.timex
                        merge.startTimeMills = Utils.formatTimeX(it.timex)
                    }
                    "end_time" -> {
                        merge.endTime = it.value
                        merge.endTimeX = it.timex
                        merge.endTimeMills = Utils.formatTimeX(it.timex, merge.startTimeX)
                    }
                    "location" -> {
                        merge.location = it.value
                    }
                    "attendees" -> {
                        if (merge.attendees == null) {
                            merge.attendees = ""
                        }
                        merge.attendees += "${it.value};"
                    }
                    "title" -> {
                        merge.title = it.value
                    }
                }
                // Every handled name is recorded, including unknown names, which match no branch
                // and change nothing.
                keys.add(it.name)
            }
        }
        // Strips the single trailing separator, e.g. attendees "A" then "B" build "A;B;", which
        // becomes "A;B".
        if (merge.attendees?.contains(";") == true) {
            merge.attendees = merge.attendees!!.substring(0, merge.attendees!!.length - 1)
        }
        // Clamps an end that falls before the start, so the result never has endTimeMills below
        // startTimeMills.
        if (merge.endTimeMills < merge.startTimeMills) {
            merge.endTimeMills = merge.startTimeMills
        }
        return merge
    }

}
