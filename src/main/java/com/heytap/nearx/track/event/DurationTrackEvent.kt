/*
 * Gathers key-value pairs into a JSON object and can time a span that begins at start(). commit()
 * writes the elapsed milliseconds under $duration, then on a worker thread fetches NTP time and
 * hands a TrackRecord to TrackRecordManager. The builder methods return this cast to T so that
 * calls can chain.
 */
package com.heytap.nearx.track.event

import android.os.SystemClock
import com.heytap.nearx.track.TrackContext
import com.heytap.nearx.track.internal.common.ntp.NtpManager
import com.heytap.nearx.track.internal.extension.jsonObjectToMap
import com.heytap.nearx.track.internal.extension.runOnWorker
import com.heytap.nearx.track.internal.record.TrackRecord
import com.heytap.nearx.track.internal.record.TrackRecordManager
import com.heytap.nearx.track.internal.utils.TrackParseUtil
import org.json.JSONObject
import com.heytap.nearx.track.TrackTarget

/**
 * 携带时长的事件打点
 */
open class DurationTrackEvent<T : ITrackEvent>(
    private val eventType: String,
    private val eventId: String
) : ITrackEvent {
    companion object {
        const val DURATION = "\$duration"
    }

    private var startTime: Long? = null

    private val jsonData = JSONObject()

    /**
     * Uses elapsedRealtime, so changes to the wall clock don't distort the span. Without start()
     * the result is 0. For example, a start at 1000 ms and a commit at 3500 ms give 2500.
     */
    private fun getDuration() = startTime?.let {
        SystemClock.elapsedRealtime() - it
    } ?: 0L

    override fun put(key: String, value: Any?): T {
        jsonData.put(key, value)
        return this as T
    }

    override fun bindTarget(target: TrackTarget): T {
        TrackParseUtil.putAnnotatedFields(target, jsonData)
        return this as T
    }

    override fun commit(context: TrackContext) {
        // The duration is taken on the calling thread before the worker hop, so the delay of the
        // NTP lookup isn't counted.
        jsonData.put(DURATION, getDuration())
        runOnWorker {
            NtpManager.requestNtpTime { ntpTime ->
                TrackRecordManager.trackOne(context, TrackRecord(eventType, eventId, ntpTime, jsonData.jsonObjectToMap()))
            }
        }
    }

    override fun start(): T {
        startTime = SystemClock.elapsedRealtime()
        return this as T
    }
}
