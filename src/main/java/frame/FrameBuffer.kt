/*
 * Holds a reusable copy of the latest NV21 frame, but only while enabled. update copies each frame
 * into a buffer that is reallocated when the byte length changes. Disabling releases the buffer,
 * so toFrame returns null until a frame arrives after re-enabling.
 */
package frame

import nv21.Nv21Data

class FrameBuffer {

    private var width = 0
    private var height = 0
    private var data: ByteArray? = null

    @Volatile
    private var enabled = false

    private fun ensureCapacity(capacity: Int) {
        val target = data
        if (!enabled) return
        if (target == null || target.size != capacity) {
            data = ByteArray(capacity)
        }
    }

    fun toFrame() = if (enabled) {
        data?.let { Nv21Data(it, width, height) }
    } else null

    fun update(frameNv21: Nv21Data) {
        if (enabled) {
            width = frameNv21.width
            height = frameNv21.height
            ensureCapacity(frameNv21.nv21.size)
            data?.let { target ->
                System.arraycopy(frameNv21.nv21, 0, target, 0, frameNv21.nv21.size)
            }
        }
    }

    fun setEnabled(enable: Boolean) {
        enabled = enable
        if (!enable) {
            data = null
        }
    }
}
