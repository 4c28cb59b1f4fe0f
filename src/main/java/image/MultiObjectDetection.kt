/*
 * Detector whose name defaults to "multi_object_detection". It keeps the default input slot,
 * returns an ObjectDetectionParser bound to itself as output, and uses a fixed four-entry memory
 * pool.
 */
package image

import android.content.Context

import com.oplus.aiunit.core.base.Detector2
import com.oplus.aiunit.core.base.InputSlot

import airesult.ObjectDetectionParser

class MultiObjectDetection constructor(
    context: Context,
    name: String = "multi_object_detection"
) : Detector2<InputSlot, ObjectDetectionParser>(context, name) {
    override fun getConfigMemoryPool(): IntArray {
        return intArrayOf(3072, 3072, 4096, 4096)
    }

    override fun createOutputSlot(): ObjectDetectionParser {
        return ObjectDetectionParser(this)
    }

    companion object
}
