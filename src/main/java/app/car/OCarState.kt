/*
 * Reports car-connection state by combining a global settings flag with a running mode fetched
 * through a content-provider call. The cast and fusion checks each read the flag and query the
 * mode separately. So isCarConnected may call the provider twice.
 */
package app.car

import android.content.ContentProviderClient
import android.content.Context
import android.net.Uri
import app.settings.SettingsCompat
import app.util.Logger

object OCarState {
    private const val TAG = "OCarState"

    private val entryUri = Uri.parse("content://com.oplus.ocar.OCarEntryProvider")

    /**
     * Returns -1 if no provider client is available or the call throws. It returns null if the
     * call yields no bundle, and otherwise the bundle's "mode" (0 if the key is absent).
     */
    private fun Context.queryRunningMode(): Int? {
        var client: ContentProviderClient? = null
        var value: Int? = null
        try {
            // The client only confirms the provider exists, since the call goes through
            // contentResolver. The finally block releases it on every path.
            client = contentResolver.acquireContentProviderClient(entryUri)
            if (client != null) {
                val bundle = contentResolver.call(entryUri, "getRunningMode", null, null)
                val mode = bundle?.getInt("mode")
                value = mode
            } else {
                Logger.i(TAG, "acquireContentProviderClient is null.")
                value = -1
            }
        } catch (t: Throwable) {
            Logger.e(TAG, "getRunningMode error : ${t.message}")
            value = -1
        } finally {
            client?.close()
        }
        return value
    }

    @JvmStatic
    fun isCarConnected(context: Context): Boolean {
        val connected = isInCarCast(context) || isInFusionMode(context)
        Logger.d(TAG, "isCarConnected $connected")
        return connected
    }

    /**
     * 判断车载是否正在共享UI模式，不能区分是否有线
     */
    @JvmStatic
    fun isInCarCast(context: Context): Boolean {
        var inCastMode = false
        if (SettingsCompat.Global.getInt(context.contentResolver, "o_car_connection_state", 0) == 1) {
            // car connected
            val mode = context.queryRunningMode()
            mode?.let {
                // A mode of 1001 counts as cast mode. The -1 and null failure values never match.
                inCastMode = it == 1001
            }
        }
        Logger.d(TAG, "isInCarCast $inCastMode")
        return inCastMode
    }

    /**
     * 判断车载是否正在融合模式，不能区分是否有线
     */
    @JvmStatic
    fun isInFusionMode(context: Context): Boolean {
        var inFusionMode = false
        if (SettingsCompat.Global.getInt(context.contentResolver, "o_car_connection_state", 0) == 1) {
            // car connected
            val mode = context.queryRunningMode()
            mode?.let {
                // Only mode 1003 counts as fusion mode. With the settings flag unset, the provider
                // is not queried at all.
                inFusionMode = it == 1003
            }
        }
        Logger.d(TAG, "isInFusionMode $inFusionMode")
        return inFusionMode
    }

    @JvmStatic
    fun isSupportNaviHandoff(context: Context): Boolean {
        // A null bundle or a thrown call both end as false. The log in also runs before the elvis,
        // so it can print null.
        return try {
            val bundle = context.contentResolver.call(entryUri, "isSupportNaviHandoff", null, null)
            bundle?.getBoolean("supportNaviHandoff")
        } catch (t: Throwable) {
            Logger.e(TAG, "isSupportNavi error : ${t.message}")
            false
        }.also {
            Logger.d(TAG, "isSupport $it")
        } ?: false
    }
}
