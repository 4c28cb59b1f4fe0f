package callbacks

import com.oplus.aiunit.core.FramePackage

/**
 * Told of an AI client request's answers: each callback frame (its type and JSON payload) and an
 * error (code, message, detector's extra message).
 */
interface ClientCallback {
    fun onCallback(rspData: String?, callbackType: String, framePackage: FramePackage?)

    fun onError(errorCode: Int, errorMsg: String?, expends: String?)
}
