/*
 * Defines the view-side host that draws the text-extraction overlay. It owns the floating
 * extraction icon and tracker panel, renders OCR results and bitmaps inside rotated boxes, and
 * reports its visible and tracked rectangles. It is paired with a TextController: the host holds
 * it through controller, and the controller receives the host through setHost, so either side can
 * be unlinked by passing null. HostFactory hides the concrete implementation behind the interface.
 */
package app.supertext

import adapter.AdapterContainer
import assist.SuperTextLayoutListener
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import org.opencv.core.RotatedRect
import com.oplus.supertext.DynamicConfig
import com.oplus.supertext.impl.SuperTextViewControllerImpl
import ocr.wrap.OcrResultWrap
import supertext.floating.ExtractionIconController
import supertext.floating.TrackerPanelController

interface SuperTextHost {

    // =========================================================================
    // View lifecycle
    // =========================================================================

    val isAttached: Boolean

    fun detach()
    fun release()

    // =========================================================================
    // Component access
    // =========================================================================

    val extractionIconController: ExtractionIconController
    val trackerPanelController: TrackerPanelController

    // =========================================================================
    // Controller binding
    // =========================================================================

    /**
     * The controller bound by SuperTextController; null until then.
     */
    var controller: TextController?

    // =========================================================================
    // Rendering state
    // =========================================================================

    val isRendering: Boolean
    fun setDrawingState(isDrawing: Boolean, useCallbackColor: Int)

    // =========================================================================
    // Tracking & display
    // =========================================================================

    fun setHighlightEnabled(enabled: Boolean)
    /**
     * The 1.0f default is fixed by the interface, since overrides cannot declare their own
     * defaults. Java callers get no overload and must pass scale.
     */
    fun applyStyle(box: RotatedRect?, result: OcrResultWrap?, scale: Float = 1.0f)
    fun invalidateView()

    fun updateDisplay(result: OcrResultWrap?, isLandscape: Boolean)

    fun drawBitmap(box: RotatedRect?, bitmap: Bitmap?, width: Int, height: Int, textOrientation: Int, textAngle: Float)

    /**
     * Either offset may be null, matching TextController.setSurfaceSize.
     */
    fun setViewSize(dx: Int?, dy: Int?)

    // =========================================================================
    // Geometry accessors
    // =========================================================================

    val visibleRect: Rect
    val trackedRect: Rect

    /**
     * This is the only place that names SuperTextViewControllerImpl, so callers depend on the
     * interface alone.
     */
    object HostFactory {
        fun create(
            context: Context,
            decorView: ViewGroup,
            view: View?,
            listener: SuperTextLayoutListener?,
            adapterContainer: AdapterContainer,
            dynamicConfig: DynamicConfig,
        ): SuperTextHost {
            // All arguments, including the nullable view and listener, are passed through
            // unchanged in the same order.
            return SuperTextViewControllerImpl(context, decorView, view, listener, adapterContainer, dynamicConfig)
        }
    }
}
