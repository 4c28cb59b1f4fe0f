// Stand-in for the tracking SDK's upload accounting row (outside code): how many posts of a time
// span succeeded or failed, and why.
package com.heytap.nearx.track.internal.storage.data

class TrackAccountData(
    var startTime: Long = 0,
    var endTime: Long = 0,
    var failRequestReason: String? = null,
    var postCount: Int = 0,
    var successRequestCount: Int = 0,
    var failRequestCount: Int = 0
)
