/*
 * Sends and receives in-process events through the app's LocalBroadcastManager, where an event is
 * an Intent whose action is the event name, optionally carrying a Bundle of extras. Receivers
 * subscribe with an IntentFilter that matches only that one name. Each method looks up the manager
 * from the application held by CoreApplication.coreApp, so that object must be ready before any
 * call. postEvent defers sendEvent to the main thread, and register and unregister forward to the
 * longer-named methods.
 */
package broadcast

import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.core2.CoreApplication
import com.oplus.scanner.common.utils.ThreadUtils

object BroadcastHelper {

    fun sendEvent(eventName: String, bundle: Bundle? = null) {
        val localBroadcastManager =
            LocalBroadcastManager.getInstance(CoreApplication.coreApp.application)
        val intent = Intent(eventName).apply {
            bundle?.let {
                putExtras(it)
            }
        }
        // Queued send: matching receivers run later on the main looper, not inside this call.
        localBroadcastManager.sendBroadcast(intent)
    }

    fun sendEventSync(eventName: String, bundle: Bundle? = null) {
        val localBroadcastManager =
            LocalBroadcastManager.getInstance(CoreApplication.coreApp.application)
        val intent = Intent(eventName).apply {
            bundle?.let {
                putExtras(it)
            }
        }
        // Blocks and runs every matching receiver on the calling thread before returning.
        localBroadcastManager.sendBroadcastSync(intent)
    }

    fun registerReceiver(eventName: String, receiver: BroadcastReceiver) {
        val localBroadcastManager =
            LocalBroadcastManager.getInstance(CoreApplication.coreApp.application)
        // The filter matches on action only, so the receiver gets every event sent under exactly
        // this name.
        localBroadcastManager.registerReceiver(receiver, IntentFilter(eventName))
    }

    fun unregisterReceiver(receiver: BroadcastReceiver) {
        val localBroadcastManager =
            LocalBroadcastManager.getInstance(CoreApplication.coreApp.application)
        localBroadcastManager.unregisterReceiver(receiver)
    }

    /**
     * Sends the event from the main thread's queue, so it goes out after the work the caller is
     * doing now.
     */
    fun postEvent(eventName: String, bundle: Bundle? = null) {
        ThreadUtils.postToMain { sendEvent(eventName, bundle) }
    }

    // The names other callers register and unregister under.
    fun register(eventName: String, receiver: BroadcastReceiver) = registerReceiver(eventName, receiver)

    fun unregister(receiver: BroadcastReceiver) = unregisterReceiver(receiver)
}
