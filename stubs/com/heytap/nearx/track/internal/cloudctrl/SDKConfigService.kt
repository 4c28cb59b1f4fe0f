// Stand-in for the tracking SDK's cloud-controlled settings (outside code; no config server is
// reached): the SDK's default upload, timeout and expiry rules.
package com.heytap.nearx.track.internal.cloudctrl

class SDKConfigService private constructor() {

    fun getUploadIntervalTime(): Long = 2 * 60 * 1000L

    fun getUploadIntervalCount(): Int = 100

    fun getRequestTimeout(): Long = 30 * 1000L

    fun getNotCoreExpireTime(): Long = 2 * 24 * 60 * 60 * 1000L

    fun getOverdueDays(): Int = 7

    companion object {
        val instance: SDKConfigService by lazy { SDKConfigService() }
    }
}
