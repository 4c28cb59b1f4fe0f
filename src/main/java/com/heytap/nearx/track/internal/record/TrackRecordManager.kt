/*
 * Turns tracked event records into storage beans, saves them in the module's database, then
 * decides whether to start an upload. Both companion entry points pass records to track. track
 * runs them through the context's event filter, fetches the module config, builds one bean per
 * record and inserts the batch. The insert callback starts the upload directly in the main
 * process; any other process passes the count and realtime flag to the content provider instead.
 */
package com.heytap.nearx.track.internal.record

import android.content.ContentValues
import android.net.Uri
import com.heytap.nearx.track.TrackContext
import com.heytap.nearx.track.internal.cloudctrl.EventLevel
import com.heytap.nearx.track.internal.common.OverdueDataHelper
import com.heytap.nearx.track.internal.common.TimeoutObserver
import com.heytap.nearx.track.internal.common.content.GlobalConfigHelper
import com.heytap.nearx.track.internal.extension.logW
import com.heytap.nearx.track.internal.storage.TrackDbManager
import com.heytap.nearx.track.internal.storage.data.ModuleConfig
import com.heytap.nearx.track.internal.storage.data.TrackCoreAllNetBean
import com.heytap.nearx.track.internal.storage.data.TrackCoreWifiBean
import com.heytap.nearx.track.internal.storage.data.TrackNotCoreBean
import com.heytap.nearx.track.internal.storage.data.TrackRealTimeBean
import com.heytap.nearx.track.internal.storage.db.TrackProviderKey
import com.heytap.nearx.track.internal.upload.TrackUploadManager
import com.heytap.nearx.track.internal.utils.NetworkUtil
import com.heytap.nearx.track.internal.utils.PhoneMsgUtil
import com.heytap.nearx.track.internal.utils.ProcessUtil
import com.heytap.nearx.track.internal.storage.data.TrackBean

/**
 * @description 事件存储管理
 */
class TrackRecordManager private constructor(){
    /**
     * Taken from the global context when the single instance is built; only updateProvider uses
     * it.
     */
    private val contentResolver = GlobalConfigHelper.getContext().contentResolver

    companion object {
        const val TAG = "TrackRecordManager"

        /**
         * Both entry points share this one lazily created instance; Kotlin's default lazy is
         * synchronized, so it is built once.
         */
        private val instance by lazy { TrackRecordManager() }

        fun trackOne(trackContext: TrackContext, trackBean: TrackRecord) {
            // Wraps the single record in a one-element mutable list so it follows exactly the same
            // path as trackList.
            instance.track(trackContext, mutableListOf(trackBean))
        }

        fun trackList(trackContext: TrackContext, trackBeanList: MutableList<TrackRecord>) {
            instance.track(trackContext, trackBeanList)
        }
    }

    private fun buildTrackBean(
        trackData: TrackRecord,
        moduleConfig: ModuleConfig?,
        eventLevel: EventLevel
    ): TrackBean {
        // The event level picks the bean subclass. Because this when is used as an expression over
        // the four levels, a new EventLevel value will not compile until it gets a branch here.
        val trackBean = when (eventLevel) {
            EventLevel.REALTIME_DATA -> TrackRealTimeBean()
            EventLevel.CORE_DATA -> TrackCoreAllNetBean()
            EventLevel.SUB_CORE_DATA -> TrackCoreWifiBean()
            EventLevel.NO_CORE_DATA -> TrackNotCoreBean()
        }
        trackBean.apply {
            eventType = trackData.eventType
            eventId = trackData.eventId
            eventTime = trackData.eventTime
            eventCount = trackData.eventCount
            // The app version and network access are read when the bean is built, not taken from
            // the record.
            appVersion = PhoneMsgUtil.getAppVersion().toString()
            access = NetworkUtil.getAccess(GlobalConfigHelper.getContext())
            sequenceId = trackData.sequenceId
            // Every new bean starts with zero upload attempts.
            uploadTryCount = 0
            sessionId = trackData.sessionId
            eventInfo = trackData.eventInfo
            // With no module config, the extra field is an empty string rather than null.
            eventExtField = moduleConfig?.eventProperty ?: ""
        }
        return trackBean
    }

    private fun updateProvider(
        moduleId: String,
        method: String,
        contentValues: ContentValues
    ) {
        // For module 7 and method startUpload, this gives the base URI followed by /7/startUpload.
        val uri = "${TrackProviderKey.getBaseUri()}/${moduleId}/${method}"
        contentResolver.update(Uri.parse(uri), contentValues, null, null)
    }

    private fun track(trackContext: TrackContext, trackBeanList: MutableList<TrackRecord>) {
        val moduleId = trackContext.moduleId

        trackContext.eventRuleService.filterEvent(object : TimeoutObserver<MutableList<TrackRecord>>(trackBeanList) {
            override fun onData(data: MutableList<TrackRecord>?) {
                // If the filter leaves nothing, nothing is stored or uploaded.
                if (data.isNullOrEmpty()) {
                    return
                }
                // Set while mapping the records and read later inside the insert callback, so it
                // must be declared outside both lambdas.
                var isContainRealtime = false
                trackContext.fetchConfig { config ->
                    val trackData = data.map { trackData ->
                        buildTrackBean(trackData, config, trackData.eventLevel).apply {
                            if (this is TrackRealTimeBean) {
                                isContainRealtime = true
                            }
                        }
                    }.toList()

                    logW(
                        "moduleId=[$moduleId], trackData=[$trackData], size=[${trackData.size}]",
                        "TrackRecord"
                    )
                    TrackDbManager.instance.getTrackDataDb(moduleId)
                        .insertBeanList(trackData) { trackNum ->
                            if (ProcessUtil.isMainProcess) {
                                // A realtime record triggers an early upload of this module only
                                // when the rule check returns false; when it returns true, the
                                // full upload already runs.
                                if (trackContext.recordAndCheckRule(trackNum)) {
                                    //del overdue data when uploading
                                    OverdueDataHelper.clearOverdueData()
                                    trackContext.upload()
                                } else if (isContainRealtime) {
                                    logW(
                                        "moduleId=[$moduleId], realTimeData, upload soon",
                                        "RealTimeDataReceiver"
                                    )
                                    TrackUploadManager.upload(listOf(moduleId))
                                }
                            } else {
                                // not the main process: hand the upload over through the provider
                                val startUploadContent = ContentValues().apply {
                                    // These keys are the only way the count and realtime flag
                                    // reach the provider side.
                                    put("TrackNum", trackNum)
                                    put("isContainRealtime", isContainRealtime)
                                }
                                updateProvider(moduleId.toString(), "startUpload", startUploadContent)
                            }
                        }
                }
            }
        })
    }
}
