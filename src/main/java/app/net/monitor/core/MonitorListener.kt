package app.net.monitor.core

import okhttp3.Call

/** Hears how each monitored network call ended. */
interface MonitorListener {
    fun onComplete(call: Call, monitorResult: MonitorResult)

    fun onFailure(call: Call, monitorResult: MonitorResult, ioe: Exception)
}
