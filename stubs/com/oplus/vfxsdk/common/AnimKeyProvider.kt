// Stand-in for the effects engine's AnimKeyProvider: what the engine reads of one key frame.
package com.oplus.vfxsdk.common

interface AnimKeyProvider {
    val time: Float
    var value: Float
    val type: String
    var cacheValue: Float
}
