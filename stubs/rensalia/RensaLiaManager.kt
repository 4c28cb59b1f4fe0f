// Stand-in for the AI service SDK's connection manager. The device's AI service is not on this
// machine: a connection succeeds only when a stand-in here can do some detector's work (see
// rensalia.callback.LocalDetectors), and an ability counts as supported only when its detector can.
package rensalia

import android.content.Context
import com.oplus.rensalia.core.callback.b_2
import rensalia.callback.LocalDetectors

class RensaLiaManager private constructor() {

    fun connect(context: Context, callback: b_2?, reconnect: Boolean) {
        if (LocalDetectors.anyAvailable()) {
            callback?.onServiceConnect()
        } else {
            callback?.onServiceConnectFailed(ERROR_SERVICE_MISSING)
        }
    }

    fun initialize(context: Context, callback: b_2?, reconnect: Boolean) = connect(context, callback, reconnect)

    companion object {
        const val ERROR_SERVICE_MISSING = -1

        @JvmField
        val Instance = RensaLiaManager()

        @JvmStatic
        fun isSupportAbilityType(context: Context, name: String): Boolean = LocalDetectors.isAvailable(name)
    }
}
