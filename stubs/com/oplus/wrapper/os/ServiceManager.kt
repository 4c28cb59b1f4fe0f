// Stand-in for the OS extension com.oplus.wrapper.os.ServiceManager: Android's own service registry.
package com.oplus.wrapper.os

import android.os.IBinder

object ServiceManager {
    @JvmStatic
    fun getService(name: String): IBinder? = android.os.ServiceManager.getService(name)

    @JvmStatic
    fun checkService(name: String): IBinder? = android.os.ServiceManager.checkService(name)
}
