// Stand-in for the travel engine's service provider interface (its AIDL interface; the travel engine
// app is not on this machine): it hands out the binder of one of its services by type.
package remote

import android.os.IBinder
import android.os.IInterface

interface ServiceProvider : IInterface {
    fun queryService(packageName: String, type: Int): IBinder?

    object Stub {
        private const val DESCRIPTOR = "com.oplus.travelengine.ServiceProvider"

        @JvmStatic
        fun fromBinder(binder: IBinder?): ServiceProvider? = binder?.queryLocalInterface(DESCRIPTOR) as? ServiceProvider
    }
}
