/*
 * Declares the engine-side text tracking controller. It receives camera frames, focus offsets and
 * surface sizes, and drives highlighting for a bound SuperTextHost. Factory returns a
 * SuperTextTrackerController.
 */
package app.supertext

import android.content.Context
import com.oplus.supertext.DynamicConfig
import com.oplus.supertext.impl.SuperTextTrackerController

interface TextController {

    fun start()
    fun stop()
    fun isActive(): Boolean
    fun release()

    fun setHost(host: SuperTextHost?)

    /**
     * The default body does nothing, so implementations that don't override it silently ignore
     * regions.
     */
    fun addHighlightRegion(region: Any?, key: String, index: Int, globalIndex: Int) = Unit
    fun clearHighlight()

    /**
     * The focus point on the preview, in view pixels.
     */
    fun setTextOffset(dx: Int, dy: Int)

    /**
     * One camera frame for the engine, with its size.
     */
    fun setText(image: Any?, defaultText: String?, imageHeight: Int, imageWidth: Int)
    fun show()
    fun dismiss()

    fun setListener(listener: TrackerEvent?)

    fun setEditable(editable: Boolean)

    fun setSurfaceSize(width: Int?, height: Int?)

    fun attach(activity: Context)

    fun prepare()

    /**
     * Callers get a TextController without naming the concrete tracker class.
     */
    object Factory {
        fun create(context: Context, mDynamicConfig: DynamicConfig): TextController {
            return SuperTextTrackerController(context, mDynamicConfig)
        }
    }
}
