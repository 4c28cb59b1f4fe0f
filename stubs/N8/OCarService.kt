// Stand-in for the car (OCar) service interface under the short name N8.OCarService that callers use
// (its AIDL interface; the car service app is not on this machine): a binder of this process that
// implements it is used as is; any other binder has no proxy here, so no service is found.
package N8

import M8.OCarCallback
import android.os.Bundle
import android.os.IBinder
import android.os.IInterface
import availability.AvailabilityListener

interface OCarService : IInterface {
    fun calNavigation(listener: AvailabilityListener)

    fun quickNavigation(listener: AvailabilityListener)

    fun addressToCar(listener: AvailabilityListener)

    fun addressCollect(listener: AvailabilityListener)

    fun callApi(apiName: String, bundle: Bundle, callback: OCarCallback)

    object Stub {
        private const val DESCRIPTOR = "com.oplus.ocar.OCarService"

        @JvmStatic
        fun fromBinder(binder: IBinder?): OCarService? = binder?.queryLocalInterface(DESCRIPTOR) as? OCarService
    }
}
