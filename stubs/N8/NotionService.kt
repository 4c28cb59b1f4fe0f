// Stand-in for the travel engine's notion service interface under the short name N8.NotionService
// that callers use (its AIDL interface; the travel engine app is not on this machine): a binder of
// this process that implements it is used as is; any other binder has no proxy here.
package N8

import M8.NotionCallback
import android.os.IBinder
import android.os.IInterface
import com.oplus.travelengine.common.entity.Notion

interface NotionService : IInterface {
    fun roam(callback: NotionCallback, notion: Notion)

    object Stub {
        private const val DESCRIPTOR = "com.oplus.travelengine.NotionService"

        @JvmStatic
        fun fromBinder(binder: IBinder?): NotionService? = binder?.queryLocalInterface(DESCRIPTOR) as? NotionService
    }
}
