package capture

/**
 * A preview registered with CaptureDispatcher: it takes the photo for requestCapture and follows the
 * dispatcher's start/stop/pause/release/rotate calls.
 */
interface CaptureListener {
    fun requestCapture(captureCallback: CaptureCallback)

    fun start() {}

    fun stop() {}

    fun pause() {}

    fun release() {}

    fun rotate(degree: Int) {}
}
