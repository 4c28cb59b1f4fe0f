package com.oplus.scanengine.http

/**
 * The code and body of an HTTP answer. The provider's selection arguments carry it as an array
 * (asArray / withArray).
 */
class NetResponse(val responseCode: String, val responseBody: String) {

    fun asArray(): Array<String> = arrayOf(responseCode, responseBody)

    override fun toString(): String = "NetResponse(code=$responseCode, body length=${responseBody.length})"

    companion object {
        @JvmStatic
        fun withArray(array: Array<out String>?): NetResponse? {
            if (array == null || array.size < 2) {
                return null
            }
            return NetResponse(array[0], array[1])
        }
    }
}
