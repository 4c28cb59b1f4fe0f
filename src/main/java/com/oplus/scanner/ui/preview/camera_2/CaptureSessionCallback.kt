/*
 * Bridges a capture session's configuration callbacks to a suspended coroutine. When configuration
 * succeeds, it starts the given repeating request on the impl's camera handler and resumes with
 * the session. When configuration fails, it resumes with null, so the waiting caller gets either a
 * usable session or nothing.
 */
package com.oplus.scanner.ui.preview.camera_2

import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CaptureRequest
import com.oplus.scanner.common.utils.LogUtils2
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class CaptureSessionCallback(
    private val continuation: Continuation<CameraCaptureSession?>,
    private val impl: Camera2PreviewImpl,
    private val request: CaptureRequest,
    private val device: CameraDevice
) : CameraCaptureSession.StateCallback() {
    override fun onClosed(session: CameraCaptureSession) {
        LogUtils2.logDebug("Camera2PreviewImpl", "Session closed")
    }

    override fun onConfigureFailed(session: CameraCaptureSession) {
        LogUtils2.logError("Camera2PreviewImpl", RuntimeException("Camera ${device.id} session configuration failed").message)
        // A resume that throws, such as one on an already resumed continuation, is caught and only
        // logged rather than propagated.
        try {
            continuation.resume(null)
        } catch (e: Exception) {
            LogUtils2.logError("Camera2PreviewImpl", "Already resumed: ${e.message}")
        }
    }

    override fun onConfigured(session: CameraCaptureSession) {
        runCatching {
            // The repeating request starts only while the impl still holds a camera device. A
            // failure to start it is logged, and the session is still handed back below.
            if (Camera2PreviewImpl.getCameraDevice(impl) != null) {
                session.setRepeatingRequest(request, null, Camera2PreviewImpl.getCameraHandlerOf(impl))
            }
        }.onFailure {
            LogUtils2.logError("Camera2PreviewImpl", "camera2 exception: ${it.message}")
        }
        continuation.resume(session)
    }
}
