package app.supertext

import adapter.AdapterContainer
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import box.BoxRect
import com.oplus.supertext.DynamicConfig
import com.oplus.supertext.impl.SuperTextViewControllerImpl
import ocr.wrap.OcrResultWrap
import supertext.floating.ExtractionIconController
import supertext.floating.TrackerPanelController

interface SuperTextHost {

    // =========================================================================
    // View lifecycle
    // =========================================================================

    fun isAttached(): Boolean

    fun detach()
    fun release()

    // =========================================================================
    // Component access
    // =========================================================================

    fun getTextStyle(): ExtractionIconController
    fun getTextLayout(): TrackerPanelController

    // =========================================================================
    // Controller binding
    // =========================================================================

    fun setController(controller: TextController)
    /**
     * This returns the controller bound through setController.
     */
    fun getController(): TextController

    // =========================================================================
    // Rendering state
    // =========================================================================

    fun isRendering(): Boolean
    fun setDrawingState(isDrawing: Boolean, useCallbackColor: Int)

    // =========================================================================
    // Tracking & display
    // =========================================================================

    fun setHighlightEnabled(enabled: Boolean)
    /**
     * Kotlin implementations inherit this default scale of 1.0 and may not declare their own. Java
     * callers must pass it explicitly.
     */
    fun trackedRect(box: BoxRect, result: OcrResultWrap, scale: Float = 1.0f)
    fun invalidateView()

    fun updateDisplay(result: OcrResultWrap, isLandscape: Boolean)

    fun updateFrame(box: BoxRect, bitmap: Bitmap, width: Int, height: Int, rotation: Int, scale: Float)

    /**
     * Either offset may be null, matching TextController.setTextOffset.
     */
    fun updateTextOffset(dx: Int?, dy: Int?)

    // =========================================================================
    // Geometry accessors
    // =========================================================================

    fun getVisibleRect(): Rect
    fun getTrackedRect(): Rect

    object HostFactory {
        fun create(
            context: Context,
            decorView: ViewGroup,
            view: View?,
            listener: SuperTextHostListener?,
            adapterContainer: AdapterContainer,
            dynamicConfig: DynamicConfig,
        ): SuperTextHost {
            // This always builds SuperTextViewControllerImpl. The view and listener may be null,
            // and the other arguments are passed through unchanged.
            return SuperTextViewControllerImpl(context, decorView, view, listener, adapterContainer, dynamicConfig)
        }
    }
}
