// Stand-in for the manager of the on-device AI service connection. The service isn't on this
// machine: starting reports a failed connection, and no AI feature is enabled.
package unitcore

import android.content.Context
import com.oplus.rensalia.core.callback.b_2

class AiUnitManager private constructor() {

    fun isInited(): Boolean = false

    fun start(context: Context, callback: b_2?, isSync: Boolean) {
        callback?.onServiceConnectFailed(ERROR_SERVICE_MISSING)
    }

    companion object {
        const val ERROR_SERVICE_MISSING = -1

        @JvmField
        val Instance = AiUnitManager()

        @JvmStatic
        fun isFeatureEnabled(context: Context, feature: String): Boolean = false
    }
}
