package capture

import android.graphics.Bitmap

/**
 * Result of one capture request handed to CaptureDispatcher.requestCapture: the shutter side overrides
 * onCaptureStart/onCaptureFail/onCapture, the preview that takes the photo reports through
 * onStart/onFailed/onSuccess (onCaptured). With no preview registered the dispatcher calls onNoCaptures,
 * which fails the request.
 */
abstract class CaptureCallback {
    open fun onCaptureStart() {}

    open fun onCaptureFail() {}

    open fun onCapture(bitmap: Bitmap) {}

    open fun onNoCaptures() = onCaptureFail()

    fun onStart() = onCaptureStart()

    fun onFailed() = onCaptureFail()

    fun onSuccess(bitmap: Bitmap) = onCapture(bitmap)

    fun onCaptured(bitmap: Bitmap) = onCapture(bitmap)
}
