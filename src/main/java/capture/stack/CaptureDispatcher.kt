/*
 * Forwards each capture command to every registered listener, in the order the listeners were
 * added, through one shared singleton list. Adding a listener that is already present is ignored,
 * so each listener receives a given command once.
 */
package capture.stack

import capture.CaptureCallback
import capture.CaptureListener

object CaptureDispatcher {

    private val captures = ArrayList<CaptureListener>()

    fun start() {
        captures.forEach {
            it.start()
        }
    }

    fun stop() {
        captures.forEach {
            it.stop()
        }
    }

    fun addCapture(capture: CaptureListener) {
        if (!captures.contains(capture)) {
            captures.add(capture)
        }
    }

    fun pause() {
        captures.forEach {
            it.pause()
        }
    }

    fun requestCapture(captureCallback: CaptureCallback) {
        // With no listeners the callback hears onNoCaptures; the loop below then runs zero times,
        // so nothing else is called.
        if (captures.isEmpty()) {
            captureCallback.onNoCaptures()
        }
        captures.forEach {
            it.requestCapture(captureCallback)
        }
    }

    fun release() {
        captures.forEach {
            it.release()
        }
    }

    fun removeCapture(capture: CaptureListener) {
        if (captures.contains(capture)) {
            captures.remove(capture)
        }
    }

    fun rotate(degree: Int) {
        captures.forEach {
            it.rotate(degree)
        }
    }
}
