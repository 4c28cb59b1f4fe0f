// Stand-ins for the tracking SDK's cloud rule configs (outside code): per-event black lists and
// levels, and the white list of views whose operations are tracked.
package com.heytap.nearx.track.internal.cloudctrl.dao

import com.heytap.nearx.cloudconfig.observable.Observable

class EventConfig(
    val eventType: String = "",
    val eventId: String = "",
    val blackListMsg: String = "",
    val eventLevel: Int = 1
)

class WhiteListEntity(
    val viewId: String = "",
    val operationId: String = "",
    val eventId: String = "",
    val eventType: String = "",
    val extend: String = ""
)

interface EventConfigDao {
    fun getEventConfigs(defaultConfigs: List<EventConfig>): Observable<List<EventConfig>>
}

interface WhiteListDao {
    fun queryWhiteList(viewId: String, operationId: String, defaultEntity: WhiteListEntity): Observable<WhiteListEntity>
}
