// Stand-in for the tracking SDK's stored module settings (outside code): upload address, channel
// and the properties added to each report's head and events.
package com.heytap.nearx.track.internal.storage.data

class ModuleConfig(
    var id: Long = 0,
    var moduleId: Long = 0,
    var url: String = "",
    var channel: String = "",
    var headProperty: String = "",
    var eventProperty: String = ""
)

/** Stand-in for the tracking SDK's record of a module that has tracked (outside code). */
class ModuleIdData(
    var moduleId: Long = 0,
    var createTime: Long = 0,
    var updateTime: Long = 0
)
