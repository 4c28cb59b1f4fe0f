/*
 * Gives each OkHttp call a new MonitorEventListener built around a listener that ignores both
 * completion and failure results, so call metrics are collected but never reported on.
 */
package app.net.monitor

import app.net.monitor.core.MonitorEventListener
import app.net.monitor.core.MonitorListener
import app.net.monitor.core.MonitorResult
import okhttp3.Call
import okhttp3.EventListener

class MonitorEventListenerFactory : EventListener.Factory {
    override fun create(call: Call): EventListener {
        // A new listener object is created for each call.
        return MonitorEventListener(NoopMonitorListener(), true)
    }

    /**
     * Implements [MonitorListener] interface and does nothing on event.
     */
    private class NoopMonitorListener : MonitorListener {
        /**
         * Both callbacks discard their results.
         */
        override fun onComplete(call: Call, monitorResult: MonitorResult) {}
        override fun onFailure(call: Call, monitorResult: MonitorResult, ioe: Exception) {}
    }
}
