/*
 * Holds date and exact-time entities found in a text and reads or writes them as JSON under
 * "intentData". It also turns them into one ScheduleIntentCompatMerge with a start, an end and the
 * slice of the input text they cover. transform picks start and end entities of each type, then
 * lets the end reuse the start when only one was found. It calls computeTmp once for each side to
 * join the timex strings, compute milliseconds and find a character span. Both spans are then
 * widened into one inclusive range that cuts the text.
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
open class ScheduleIntentCompat(val schedule: List<ScheduleEntityData>) : OIntent(IntentFormat.TEXT, IntentType.SCHEDULE_COMPAT) {

    companion object {

        private const val TAG = "ScheduleIntentCompat"

        @JvmStatic
        fun fromJson(json: String?): ScheduleIntentCompat? {
            try {
                if (!json.isNullOrEmpty()) {
                    val jsonObject = JSONObject(json)
                    val scheduleArr = jsonObject.optJSONArray("intentData")
                    if (scheduleArr != null && scheduleArr.length() > 0) {
                        val scheduleList = arrayListOf<ScheduleEntityData>()
                        for (i in 0 until scheduleArr.length()) {
                            scheduleArr.optJSONObject(i)?.let {
                                val schedule = ScheduleEntityData.fromJsonObject(it)
                                if (schedule != null) {
                                    scheduleList.add(schedule)
                                }
                            }
                        }
                        return ScheduleIntentCompat(scheduleList)
                    }
                }
            } catch (e: Exception) {
                IntentLog.e(TAG, "fromJson $json failed. ${e.message}")
            }
            return null
        }
    }

    /**
     * Writes every entry whose toJson is non-null; an empty list gives an empty array.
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
     * inputText must be the text the entity offsets refer to, or substring may throw.
     */
    fun transform(inputText: String): ScheduleIntentCompatMerge {
        val merge = ScheduleIntentCompatMerge()

        //取第一个timex元素
        var startDate: ScheduleEntityData? = null
        var startExact: ScheduleEntityData? = null
        //取第二个timex元素
        var endDate: ScheduleEntityData? = null
        var endExact: ScheduleEntityData? = null

        // The first "date" and the first "exact_time" become the start. Each later one of the same
        // type overwrites the end, and the scan stops once all four are set. Other types are
        // ignored.
        for (schedule in schedule) {
            when (schedule.type) {
                "date" -> {
                    if (startDate == null) {
                        startDate = schedule
                    } else {
                        endDate = schedule
                    }
                }
                "exact_time" -> {
                    if (startExact == null) {
                        startExact = schedule
                    } else {
                        endExact = schedule
                    }
                }
            }
            if (startDate != null && startExact != null && endDate != null && endExact != null) {
                break
            }
        }

        // With a single entity of a type, start and end share it, so one date and one time give
        // equal start and end values.
        if (endDate == null) {
            endDate = startDate
        }

        if (endExact == null) {
            endExact = startExact
        }

        val startResult = computeTmp(startDate, startExact)
        val endResult = computeTmp(endDate, endExact)
        merge.startDateTimeX = startResult.dateTimeX
        merge.startExactTimeX = startResult.exactTimeX
        merge.startTimeMills = startResult.timeMills
        merge.endDateTimeX = endResult.dateTimeX
        merge.endExactTimeX = endResult.exactTimeX
        merge.endTimeMills = endResult.timeMills
        // Seeds the range from the start side's first index and the end side's last index. The
        // loop then takes the minimum and maximum of all four indices, e.g. spans 5..8 and 12..15
        // give 5..15.
        merge.startIndex = startResult.startIndex
        merge.endIndex = endResult.endIndex
        val list = arrayOf(
            startResult.startIndex, startResult.endIndex,
            endResult.startIndex, endResult.endIndex
        )
        for (m in list) {
            if (merge.startIndex > m) {
                merge.startIndex = m
            }
            if (merge.endIndex < m) {
                merge.endIndex = m
            }
        }
        // endIndex is inclusive, hence the +1. With no date or time entity, both indices stay 0
        // and the text is empty.
        merge.text = if (startDate == null && startExact == null) "" else inputText.substring(merge.startIndex, merge.endIndex + 1)
        return merge
    }

    /**
     * Handles three cases. With a date and a time, "|Date" is dropped from the date timex and
     * "TimeX|" from the time timex, the two are joined, and the span covers both entities. With
     * only a date, the span is the date's. With only a time, the span is the time's and dateTimeX
     * stays null. With neither, the indices stay 0 and formatTimeX gets an empty string.
     */
    private fun computeTmp(startDate: ScheduleEntityData?, startExact: ScheduleEntityData?): ScheduleTmp {
        val tmp = ScheduleTmp()
        var dateTimeX = startDate?.timex
        if (!dateTimeX.isNullOrEmpty()) {
            tmp.dateTimeX = startDate?.timex
            val exactTimeX = startExact?.timex ?: ""
            if (exactTimeX.isNotEmpty()) {
                tmp.exactTimeX = exactTimeX
                dateTimeX = (startDate?.timex?.replace("|Date", "") ?: "") + exactTimeX.replace("TimeX|", "")
                // Span example: a date at offset 3 with length 2 covers 3..4, a time at offset 6
                // with length 4 covers 6..9, so the span is 3..9.
                val start = if (startDate!!.offset < startExact!!.offset) startDate.offset else startExact.offset
                val end = if (startDate.offset + startDate.length < startExact.offset + startExact.length) {
                    startExact.offset + startExact.length - 1
                } else {
                    startDate.offset + startDate.length - 1
                }
                tmp.startIndex = start
                tmp.endIndex = end
            } else {
                tmp.startIndex = startDate!!.offset
                tmp.endIndex = startDate.offset + startDate.length - 1
            }
        } else {
            dateTimeX = startExact?.timex ?: ""
            if (dateTimeX.isNotEmpty()) {
                tmp.startIndex = startExact!!.offset
                tmp.endIndex = startExact.offset + startExact.length - 1
                tmp.exactTimeX = startExact.timex
            }
        }
        tmp.timeMills = Utils.formatTimeX(dateTimeX)
        return tmp
    }

    /**
     * One side's result; startIndex and endIndex are inclusive character positions and default to
     * 0.
     */
    class ScheduleTmp {
        var dateTimeX: String? = null
        var exactTimeX: String? = null
        var timeMills: Long = 0
        var startIndex: Int = 0
        var endIndex: Int = 0
    }
}
