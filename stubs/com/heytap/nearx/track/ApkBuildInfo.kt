// Stand-in for the tracking SDK's build information of the host app (outside code): the values
// that the SDK would put in its report heads.
package com.heytap.nearx.track

open class ApkBuildInfo(
    val channel: String = "",
    val region: String = ""
)
