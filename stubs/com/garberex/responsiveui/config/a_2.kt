// Stand-in for the UI kit's responsive UI config manager (short name a_2): works out the UIConfig from the current configuration.
package com.garberex.responsiveui.config

import android.content.Context
import android.os.Looper
import androidx.lifecycle.MutableLiveData

open class a_2 protected constructor(context: Context) {

    /** LiveData whose value is read with the kit's short name. */
    class Data<T> : MutableLiveData<T>() {
        private var current: T? = null

        /** Sets the value at once on any thread; observers hear of it on the main thread. */
        fun update(value: T) {
            current = value
            if (Looper.myLooper() == Looper.getMainLooper()) setValue(value) else postValue(value)
        }

        override fun getValue(): T? = current

        fun e(): T? = current
    }

    protected val statusData = Data<UIConfig.Status>()
    protected val configData = Data<UIConfig>()

    init {
        f(context)
    }

    /** Re-reads the configuration. */
    fun f(context: Context) {
        val config = context.resources.configuration
        val width = config.screenWidthDp
        val type = when {
            width < 600 -> UIConfig.WindowType.SMALL
            width < 840 -> UIConfig.WindowType.MEDIUM
            else -> UIConfig.WindowType.LARGE
        }
        val status = if (width == 0) UIConfig.Status.UNKNOWN
        else if (type == UIConfig.WindowType.SMALL) UIConfig.Status.FOLD else UIConfig.Status.UNFOLD
        statusData.update(status)
        configData.update(UIConfig(status, type))
    }

    fun n(): Data<UIConfig.Status> = statusData
    fun m(): Data<UIConfig> = configData

    companion object {
        @JvmStatic
        fun p(context: Context): a_2 = a_2(context)
    }
}
