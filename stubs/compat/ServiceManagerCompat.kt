// Stand-in for the vendor compat library's ServiceManagerCompat: looks the service up in Android's own registry.
package compat

import android.os.IBinder

object ServiceManagerCompat {
    @JvmStatic
    fun getService(name: String): IBinder? = android.os.ServiceManager.getService(name)
}
