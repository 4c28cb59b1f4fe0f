package app.net.monitor.core

import android.os.SystemClock
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import okhttp3.Call
import okhttp3.EventListener
import okhttp3.Protocol

/**
 * An OkHttp call's event listener that times its phases and reports the result to [listener] when
 * the call ends or fails; with [enabled] false nothing is reported.
 */
class MonitorEventListener(private val listener: MonitorListener, private val enabled: Boolean) : EventListener() {
    private var callStart = 0L
    private var dnsStart = 0L
    private var dnsMillis = 0L
    private var connectStart = 0L
    private var connectMillis = 0L

    override fun callStart(call: Call) {
        callStart = SystemClock.elapsedRealtime()
    }

    override fun dnsStart(call: Call, domainName: String) {
        dnsStart = SystemClock.elapsedRealtime()
    }

    override fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) {
        dnsMillis = SystemClock.elapsedRealtime() - dnsStart
    }

    override fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {
        connectStart = SystemClock.elapsedRealtime()
    }

    override fun connectEnd(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy, protocol: Protocol?) {
        connectMillis = SystemClock.elapsedRealtime() - connectStart
    }

    override fun callEnd(call: Call) {
        if (enabled) listener.onComplete(call, result(call))
    }

    override fun callFailed(call: Call, ioe: IOException) {
        if (enabled) listener.onFailure(call, result(call), ioe)
    }

    private fun result(call: Call) = MonitorResult(
        call.request().url.toString(), dnsMillis, connectMillis, SystemClock.elapsedRealtime() - callStart
    )
}
