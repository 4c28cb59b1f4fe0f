// Stand-in for the car (OCar) service's API result callback (its AIDL interface; the car service
// app is not on this machine).
package api

interface ApiResultListener {
    fun onResult(code: Int, result: String, data: android.os.Bundle?)
}
