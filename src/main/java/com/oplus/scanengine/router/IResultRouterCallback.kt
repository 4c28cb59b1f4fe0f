/*
 * Receives the outcome of routing a scan result: an external jump, success text, an image to save,
 * or a failure.
 */
package com.oplus.scanengine.router

interface IResultRouterCallback {
    fun onJump(action: String, data: String, pkg: String)
    fun onSuccess(result: String?, isMulti: Boolean = false)
    fun onSaveImage(
        result: ByteArray?,
        width: Int?,
        height: Int?,
        isMulti: Boolean
    )
    fun onFail(e: Throwable, action: String?)
}
