// Stand-in for the tracking SDK's network-time source (outside code; no time server is asked):
// answers the device's clock.
package com.heytap.nearx.track.internal.common.ntp

object NtpManager {
    fun requestNtpTime(callback: (Long) -> Unit) = callback(System.currentTimeMillis())
}
