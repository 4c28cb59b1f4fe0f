// Stand-in for the travel engine SDK's status codes and their messages (the SDK is not served here).
package P8

object ErrorCodes {
    @JvmStatic
    fun message(code: Int): String = when (code) {
        0 -> "success"
        4 -> "car not supported"
        99 -> "navigation app not ready on the car"
        -1000 -> "service connection failed"
        -1002 -> "feature unavailable"
        -1004 -> "service not found"
        else -> "error $code"
    }
}
