/*
 * Holds the merged start and end of a schedule found in text, as timex strings and milliseconds,
 * and reads or writes them as JSON on top of TextIntent.
 */
package com.oplus.ointent.rensalia.schedule

import com.oplus.ointent.api.config.IntentType
import com.oplus.ointent.api.config.TextIntent
import com.oplus.ointent.api.utils.IntentLog
import org.json.JSONObject

class ScheduleIntentCompatMerge : TextIntent(IntentType.SCHEDULE_COMPAT) {

    /**
     * Per side, the date and exact-time timex strings and the milliseconds derived from them in
     * ScheduleIntentCompat.computeTmp.
     */
    var startDateTimeX: String? = null
    var startExactTimeX: String? = null
    var startTimeMills: Long = 0
    var endDateTimeX: String? = null
    var endExactTimeX: String? = null
    var endTimeMills: Long = 0
    companion object {

        private const val TAG = "ScheduleIntentCompatMerge"

        @JvmStatic
        fun fromJson(json: String?): ScheduleIntentCompatMerge? {
            try {
                if (!json.isNullOrEmpty()) {
                    val jsonObject = JSONObject(json)
                    val merge = ScheduleIntentCompatMerge()
                    merge.startIndex = jsonObject.getInt("startIndex")
                    merge.endIndex = jsonObject.getInt("endIndex")

                    merge.startDateTimeX = jsonObject.optString("startDateTimeX")
                    merge.startExactTimeX = jsonObject.optString("startExactTimeX")
                    merge.startTimeMills = jsonObject.optLong("startTimeMills")
                    merge.endDateTimeX = jsonObject.optString("endDateTimeX")
                    merge.endExactTimeX = jsonObject.optString("endExactTimeX")
                    merge.endTimeMills = jsonObject.optLong("endTimeMills")
                    return merge
                }
            } catch (e: Exception) {
                IntentLog.e(TAG, "fromJson $json failed. ${e.message}")
            }
            return null
        }
    }

    /**
     * putOpt skips null values, so unset timex fields are left out here and read back by fromJson
     * as "" rather than null.
     */
    override fun toJson(): JSONObject {
        val jsonObject = super.toJson()
        try {
            jsonObject.putOpt("startDateTimeX", startDateTimeX)
            jsonObject.putOpt("startExactTimeX", startExactTimeX)
            jsonObject.putOpt("startTimeMills", startTimeMills)
            jsonObject.putOpt("endDateTimeX", endDateTimeX)
            jsonObject.putOpt("endExactTimeX", endExactTimeX)
            jsonObject.putOpt("endTimeMills", endTimeMills)
        } catch (e: Throwable) {
            throw e
        }
        return jsonObject
    }

}
