/*
 * Keeps one process-wide registry of activities keyed by string, plus a list of lifecycle
 * callbacks, and creates both collections lazily on first use. Unregistering any key also calls
 * release on every stored callback, whichever key was removed.
 */
package capture.stack

import androidx.appcompat.app.AppCompatActivity
import com.oplus.scanner.common.utils.LogUtils2
import lifecycle.ActivityLifecycleCallback

class ActivityStack private constructor() {
    companion object {
        private const val TAG = "ActivityStack"

        /**
         * Created eagerly when the companion loads, so getInstance always returns this same
         * object.
         */
        private val instance: ActivityStack = ActivityStack()

        @JvmStatic
        fun getInstance(): ActivityStack = instance
    }

    /**
     * Stays null until the first register call, so readers must handle null.
     */
    var activityMap: HashMap<String, AppCompatActivity>? = null
        private set
    private var lifecycles: ArrayList<ActivityLifecycleCallback>? = null

    fun register(key: String, activity: AppCompatActivity) {
        if (activityMap == null) {
            LogUtils2.logDebug(TAG, "create hashMap stack")
            activityMap = HashMap()
        }
        LogUtils2.logDebug(TAG, "register key: $key")
        activityMap!![key] = activity
    }

    fun addLifecycle(lifecycle: ActivityLifecycleCallback) {
        if (lifecycles == null) {
            lifecycles = ArrayList()
        }
        lifecycles!!.add(lifecycle)
    }

    fun unregister(key: String) {
        activityMap?.let {
            LogUtils2.logDebug(TAG, "unRegister key: $key")
            activityMap!!.remove(key)
        }

        if (lifecycles != null) {
            for (i in 0 until lifecycles!!.size) {
                lifecycles!![i].release()
            }
        }
    }

    fun removeLifecycle(lifecycle: ActivityLifecycleCallback) {
        if (lifecycles == null) {
            lifecycles = ArrayList()
        }
        lifecycles!!.remove(lifecycle)
    }

}
