// Stand-in for the car (OCar) service's result callback under the short name M8.OCarCallback that
// callers use (its AIDL interface; the car service app is not on this machine).
package M8

import android.os.Binder
import android.os.Bundle

interface OCarCallback {
    fun onResult(code: Int, result: String?, extra: Bundle?)

    abstract class Stub : Binder(), OCarCallback
}
