// Stand-in for the tracking SDK's stored event (outside code): one row of an event table.
package com.heytap.nearx.track.internal.storage.data

open class TrackBean {
    var id: Long = 0
    var eventType: String = ""
    var eventId: String = ""
    var eventTime: Long = 0
    var eventCount: Long = 1
    var appVersion: String = ""
    var access: String = ""
    var sequenceId: String = ""
    var uploadTryCount: Int = 0
    var sessionId: Long = 0
    var eventInfo: String = ""
    var eventExtField: String = ""
}

/** An event to send at once. */
class TrackRealTimeBean : TrackBean()

/** A core event, sent on any network. */
class TrackCoreAllNetBean : TrackBean()

/** A core event, sent on Wi-Fi. */
class TrackCoreWifiBean : TrackBean()

/** An event that is not core data. */
class TrackNotCoreBean : TrackBean()
