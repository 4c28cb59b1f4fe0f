// Stand-in for the native engine's process callback (device library not on this machine).
package com.oplus.imageengine.tracking

fun interface ProcessCallback2 {
    fun onProcess(code: Int)
}
