// Stand-in for the travel engine's notion result callback under the short name M8.NotionCallback
// that callers use (its AIDL interface; the travel engine app is not on this machine).
package M8

import android.os.Binder

interface NotionCallback {
    fun onResult(status: Int)

    abstract class Stub : Binder(), NotionCallback
}
