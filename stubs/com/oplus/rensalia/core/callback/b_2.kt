// Stand-in for the on-device AI service SDK's connection callback (service connected,
// disconnected, connection failed).
package com.oplus.rensalia.core.callback

interface b_2 {
    fun onServiceConnect()

    fun onServiceDisconnect() {
    }

    fun onServiceConnectFailed(errorCode: Int)
}
