/*
 * Holds the latest camera frame and the subjects detected in it, so a detected frame can be read
 * back later. storeFrame copies each frame into one reused buffer, but only while enabled. frame
 * reads that buffer back, and setSubjects replaces the subject list wholesale.
 */
package app.cache

import app.scanner.result.Nv21Data
import com.oplus.scanner.common.base.datas.SubjectInfo
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Frame and detected subject cache for stick capture.
 */
class FrameSubjectCache {
    @Volatile
    var enabled: Boolean = false
        set(value) {
            field = value
            // Turning the cache off frees the buffer, so frame returns null until a frame is
            // stored after re-enabling.
            if (!value) frameData = null
        }
    private var frameData: ByteArray? = null
    private var frameWidth: Int = 0
    private var frameHeight: Int = 0
    val subjects = CopyOnWriteArrayList<SubjectInfo>()

    val frame: Nv21Data?
        get() = if (enabled) {
            frameData?.let { Nv21Data(it, frameWidth, frameHeight, null) }
        } else null

    private fun ensureBufferSize(size: Int) {
        if (!enabled) return
        // Reallocates only when the frame size changes; frames of the same size overwrite the
        // existing buffer.
        if (frameData == null || frameData!!.size != size) {
            frameData = ByteArray(size)
        }
    }

    fun findSubject(index: Int): SubjectInfo? {
        return subjects.firstOrNull { it.subjectIndex == index }
    }

    fun clear() {
        frameData = null
        subjects.clear()
    }

    fun setSubjects(subjectInfo: List<SubjectInfo>) {
        subjects.clear()
        subjects.addAll(subjectInfo)
    }

    fun storeFrame(frameNv21: Nv21Data) {
        if (!enabled) return
        frameWidth = frameNv21.width
        frameHeight = frameNv21.height
        ensureBufferSize(frameNv21.nv21.size)
        frameNv21.nv21.let { src ->
            frameData?.let { System.arraycopy(src, 0, it, 0, src.size) }
        }
    }
}
