// Stand-in for the tracking SDK's reader of a cloud rule's JSON text (outside code).
package com.heytap.nearx.track.internal.common

import org.json.JSONObject

class BlackListParser private constructor(text: String) : JSONObject(text) {

    fun getFloat(name: String): Float = getDouble(name).toFloat()

    companion object {
        fun parse(text: String): BlackListParser = BlackListParser(text)
    }
}
