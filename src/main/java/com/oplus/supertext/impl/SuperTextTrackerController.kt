/*
 * Runs a text engine over camera frames, tracks a text region on screen and turns a selected
 * region into recognized text for a host view. setText sends a frame to the engine with
 * resultCallback. onFrame builds trackedBox, then moves to the main thread, where processFrame
 * checks the engine and the box size and onTracked stores the frame, styles the view and
 * recomputes textAngle. clearHighlight disables the engine and runs selectTrackedText on a work
 * thread. That method decodes the stored frame, rectifies the selected box, draws the warped
 * bitmap and then posts the OCR result to the main thread. Almost every call does nothing while
 * engine is null, so start must run before any other call.
 */
package com.oplus.supertext.impl

import org.opencv.core.RotatedRect
import callback.ResultCallback
import android.content.Context
import android.graphics.PointF
import android.graphics.Rect
import app.resids.primary.StringIds
import app.supertext.SuperTextHost
import app.supertext.TextController
import app.supertext.TrackerEvent
import com.oplus.imageengine.engine.SuperTextEngine
import com.oplus.supertext.DynamicConfig
import com.oplus.supertext.core.data.ScannerState
import com.oplus.supertext.core.utils.BitmapSaver
import com.oplus.supertext.core.utils.FloatArrayUtils
import com.oplus.supertext.core.utils.GeometryUtils
import com.oplus.supertext.core.utils.ImageUtils2
import com.oplus.supertext.core.utils.SuperTextLog
import com.oplus.supertext.core.utils.ThreadUtils2
import cvutils.CvUtils
import cvutils.ImageDecoder
import adapter.AdapterContainer
import ocr.wrap.BitmapInfo
import ocr.wrap.FrameSize
import ocr.wrap.OcrResultWrap
import tracking.TrackedBoxBuilder

class SuperTextTrackerController(
    private val context: Context,
    private val config: DynamicConfig,
) : TextController {

    /**
     * Fields from imageData through ocrResult hold the last accepted frame; onTracked writes them
     * on the main thread and selectTrackedText reads them on a work thread.
     */
    private var imageData: ByteArray? = null
    private var width: Int? = null
    private var height: Int? = null
    private var ocrResult: OcrResultWrap? = null
    private var renderBox: RotatedRect? = null
    private var trackedBox: RotatedRect? = null
    private var resultType = 0
    private var viewWidth: Int? = null
    private var viewHeight: Int? = null
    private var view: SuperTextHost? = null
    private var engine: SuperTextEngine? = null
    private var engineListener: AdapterContainer? = null
    private var textAngle: Float = 0.0f
    private var focusRect: Rect? = null
    /**
     * Minimum side length in pixels, read from a dimension resource; isTrackingValid rejects
     * tracked boxes narrower or shorter than this.
     */
    private val minSize = context.resources.getDimension(StringIds.labelEight).toDouble()
    private var debugEnabled = config.isDebugEnabled
    /**
     * Scratch corner points that updateTextAngle refills for each OCR item instead of allocating
     * new ones, so only one call may use them at a time.
     */
    private val corners = arrayOf(PointF(), PointF(), PointF(), PointF())

    private val resultCallback: ResultCallback =
        ResultCallback { imageData, imageWidth, imageHeight, imageOffsetY, box, ocrResult, timestamp ->
            onFrame(imageData, imageWidth, imageHeight, imageOffsetY, box, ocrResult, timestamp)
        }

    private fun onTracked(
        data: ByteArray?,
        width: Int?,
        height: Int?,
        trackedOffsetY: Float,
        renderRect: RotatedRect?,
        ocrResult: OcrResultWrap?,
    ) {
        // On incomplete input the stored frame fields are left as they were and only the view
        // styling is cleared.
        if (data == null || renderRect == null || ocrResult == null) {
            SuperTextLog.error("detect_tracker", "onTracked renderRect=null ocrResult= null")
            view?.applyStyle(null, null)
            return
        }
        imageData = data
        this.width = width
        this.height = height
        renderBox = renderRect
        this.ocrResult = ocrResult
        resultType = ocrResult.angle
        // Styles the view with trackedBox, which onFrame built from renderRect and the offset
        // before this call was posted, not with the raw renderRect.
        view?.applyStyle(trackedBox, ocrResult, trackedOffsetY)
        updateTextAngle(ocrResult)
    }

    private fun postUpdate(shouldRelease: Boolean) {
        ThreadUtils2.runOnMainThread { updateView(shouldRelease) }
    }

    private fun updateView(shouldRelease: Boolean) {
        view?.updateDisplay(null, shouldRelease)
    }

    private fun selectTrackedText() {
        SuperTextLog.debug("SuperTextTrackerController", "selectTrackedText start")
        val startTime = System.currentTimeMillis()
        // Each shared field is read once into a local, so the null checks below and all later uses
        // see the same references even if a new frame replaces the fields meanwhile.
        val dataCopy = imageData
        val imageWidth = width ?: 0
        val imageHeight = height ?: 0
        val renderWrap = ocrResult
        val selectedBox = renderBox
        val renderedBox = trackedBox

        if (dataCopy == null || renderWrap == null || renderWrap.isEmpty || renderedBox == null || selectedBox == null) {
            SuperTextLog.error("SuperTextTrackerController", "data is invalidate， return")
            // dismiss re-enables the engine, undoing the disable done by clearHighlight, so frames
            // flow again.
            dismiss()
            postUpdate(false)
            return
        }

        // In the idle scanner state width and height are passed swapped and the bitmap is then
        // turned 90 degrees; in the done state it is turned 180 degrees; otherwise it is used as
        // decoded.
        var bitmap = dataCopy?.let {
            if (ScannerState.INSTANCE.isIdle()) {
                ImageDecoder.decode(context, it, imageHeight, imageWidth)
            } else {
                ImageDecoder.decode(context, it, imageWidth, imageHeight)
            }
        }
        bitmap = when {
            bitmap != null && ScannerState.INSTANCE.isIdle() -> ImageUtils2.rotateBitmap(bitmap, 90, true)
            bitmap != null && ScannerState.INSTANCE.isDone() -> ImageUtils2.rotateBitmap(bitmap, 180, true)
            else -> bitmap
        }

        // A value of -1 means no orientation was found; the fallback below then replaces it.
        var orientation = -1
        var textOrientationJson: String? = null
        engine?.run {
            val textOrientationResult = recognizeText(bitmap, renderWrap.ocrResultJson)
            orientation = textOrientationResult?.angle ?: -1
            // If serialization fails the JSON stays null, and the final recognition falls back to
            // the render result's JSON.
            textOrientationJson = try {
                textOrientationResult?.toJsonString()
            } catch (e: Exception) {
                SuperTextLog.error("SuperTextTrackerController", "textOrientationResult toJson error:$e")
                null
            }
        }

        // Without a detected orientation, derive it from the recognized characters
        var resultWrap: OcrResultWrap? = null
        if (orientation < 0) {
            // This first recognition pass uses false as its flag; its result is kept so the
            // selection step below can reuse it instead of recognizing a second time.
            resultWrap = engine?.recognizeBitmap(bitmap, renderWrap.ocrResultJson, false)
            resultWrap?.let { orientation = getTextOrientation(it) }
        }

        // Maps the selected box to pixel points in the rotated bitmap, using the orientation and
        // the render result's longest rect.
        val highLightPoints = CvUtils.rectToPixelCoords(selectedBox, bitmap, orientation, renderWrap.longestRect)
        SuperTextLog.debug("SuperTextTrackerController", "textAngle = $textAngle, textOrientation = $orientation")

        val bitmapInfo = CvUtils.rectifyBySpecifiedPoints(bitmap, highLightPoints, 0.0001f)
        val warpedBitmap = bitmapInfo?.resultBitmap
        if (bitmapInfo == null || warpedBitmap == null || warpedBitmap.isRecycled) {
            SuperTextLog.error("SuperTextTrackerController", "bitmapInfo is invalidate， return")
            dismiss()
            postUpdate(true)
            return
        }

        // The rectified bitmap is drawn before the selection OCR finishes, so the user sees the
        // image first and the text follows in a later main-thread post.
        ThreadUtils2.runOnMainThread {
            applyDetectResult(renderedBox, bitmapInfo, imageWidth, imageHeight, orientation)
        }

        // Reuses resultWrap when the fallback already ran; otherwise it recognizes with the
        // orientation JSON if there is one, or else the render JSON, with the flag set to true.
        val selectResultWrap = resultWrap ?: engine?.recognizeBitmap(bitmap, textOrientationJson ?: renderWrap.ocrResultJson, true)
        selectResultWrap?.removeCharactersOutOfRect(selectedBox)
        getTextLength(selectResultWrap)
        SuperTextLog.debug("SuperTextTrackerController", "selected ocr time = ${System.currentTimeMillis() - startTime}ms")

        val matrix = bitmapInfo.transformMatrix
        if (selectResultWrap == null || selectResultWrap.isEmpty || matrix == null) {
            SuperTextLog.error("SuperTextTrackerController", "ocr result is invalidate， return")
            postUpdate(true)
            return
        }

        // Android Matrix.getValues fills nine row-major floats; they are widened to doubles and
        // passed to warp together with the rectification transform.
        val matrixValues = FloatArray(9)
        matrix.getValues(matrixValues)
        selectResultWrap.warp(FloatArrayUtils.toDoubleArray(matrixValues))
        if (debugEnabled && bitmap != null) {
            BitmapSaver.saveDynamicContent(context, bitmap, warpedBitmap, renderWrap.ocrResultJson, selectResultWrap.ocrResultJson)
        }
        SuperTextLog.debug("SuperTextTrackerController", "selected all time = ${System.currentTimeMillis() - startTime}ms")
        ThreadUtils2.runOnMainThread { applyOcrResult(selectResultWrap) }
    }

    private fun applyDetectResult(box: RotatedRect, bitmapInfo: BitmapInfo, imageWidth: Int, imageHeight: Int, orientation: Int) {
        view?.setViewSize(viewWidth, viewHeight)
        view?.drawBitmap(box, bitmapInfo.resultBitmap, imageWidth, imageHeight, orientation, textAngle)
    }

    private fun applyOcrResult(ocrResultWrap: OcrResultWrap?) {
        view?.updateDisplay(ocrResultWrap, true)
    }

    /**
     * Joins the item texts and appends a newline after each item marked end-of-line. For example,
     * "ab" marked end-of-line followed by "c" gives "ab\nc", so the method returns 4.
     */
    private fun getTextLength(ocrResultWrap: OcrResultWrap?): Int {
        val textBuilder = StringBuilder()
        ocrResultWrap?.itemWraps?.forEach {
            textBuilder.append(it.ocrItem.text)
            if (it.ocrItem.isEndOfLine == 1) {
                textBuilder.append("\n")
            }
        }
        return textBuilder.length
    }

    /**
     * Weights each angle by total character count, not item count. Ties resolve in the order 90,
     * 180, 270 and then 0: counts of 5 at 0 and 5 at 90 give 90. With no items every count is 0,
     * so the 90 branch matches first.
     */
    private fun getTextOrientation(ocrResult: OcrResultWrap): Int {
        var angle0Count = 0
        var angle90Count = 0
        var angle180Count = 0
        var angle270Count = 0
        ocrResult.ocrResult?.items?.forEach {
            when (it.angle) {
                0 -> angle0Count += it.text.length
                90 -> angle90Count += it.text.length
                180 -> angle180Count += it.text.length
                270 -> angle270Count += it.text.length
            }
        }

        val maxCount = maxOf(angle0Count, angle90Count, angle180Count, angle270Count)
        return when (maxCount) {
            angle90Count -> 90
            angle180Count -> 180
            angle270Count -> 270
            else -> 0
        }
    }

    /**
     * A missing tracked box counts as invalid; a box passes only when both of its sides reach
     * minSize.
     */
    private fun isTrackingValid(): Boolean {
        val box = trackedBox ?: return false
        return box.size.width >= minSize &&
            box.size.height >= minSize
    }

    private fun onFrame(
        data: ByteArray?,
        width: Int,
        height: Int,
        trackedOffsetY: Float,
        renderRect: RotatedRect?,
        ocrResult: OcrResultWrap?,
        timestamp: Long,
    ) {
        // trackedBox is assigned on the calling thread before the post, so the posted processFrame
        // reads whichever box was built most recently.
        trackedBox = TrackedBoxBuilder.build(renderRect, trackedOffsetY)
        ThreadUtils2.runOnMainThread {
            processFrame(renderRect, data, width, height, trackedOffsetY, ocrResult)
        }
    }

    private fun processFrame(
        renderRect: RotatedRect?,
        data: ByteArray?,
        width: Int,
        height: Int,
        trackedOffsetY: Float,
        ocrResult: OcrResultWrap?,
    ) {
        // Frames are dropped while the engine is missing or disabled, for example while
        // clearHighlight's selection is running.
        if (engine == null || engine?.isEnabled() != true) {
            return
        }
        // A null renderRect skips the size check and reaches onTracked, which clears the styling
        // for it.
        if (renderRect != null && !isTrackingValid()) {
            view?.applyStyle(null, null)
            return
        }
        onTracked(data, width, height, trackedOffsetY, renderRect, ocrResult)
    }

    /**
     * Each item's rect holds x,y pairs for four corners, read in order into corners. The angle is
     * measured along the longer of the two edges that leave corner 0. Positive and negative angles
     * are averaged separately, and the larger group wins; an equal split goes to the negative
     * group. For example, 10, 20 and -5 give 15, and 10 and -4 give -4. An empty result leaves
     * textAngle unchanged.
     */
    private fun updateTextAngle(renderWrap: OcrResultWrap?) {
        if (renderWrap == null) {
            return
        }
        var positiveAngleCount = 0
        var negativeAngleCount = 0
        var positiveAngleSum = 0.0
        var negativeAngleSum = 0.0

        renderWrap.ocrResult?.items?.forEach { item ->
            var cornerIndex = 0
            corners.forEach { corner ->
                corner.set(item.rect[cornerIndex++].toFloat(), item.rect[cornerIndex++].toFloat())
            }
            // Measure the angle along the longer edge of the item's quadrilateral
            val angle = if (GeometryUtils.distance(corners[0], corners[1]) > GeometryUtils.distance(corners[0], corners[3])) {
                GeometryUtils.angleDegrees(corners[0], corners[1]).toDouble()
            } else {
                GeometryUtils.angleDegrees(corners[0], corners[3]).toDouble()
            }
            if (angle >= 0) {
                positiveAngleSum += angle
                positiveAngleCount++
            } else {
                negativeAngleSum += angle
                negativeAngleCount++
            }
        }

        textAngle = when {
            positiveAngleCount > negativeAngleCount -> (positiveAngleSum / positiveAngleCount).toFloat()
            negativeAngleCount != 0 -> (negativeAngleSum / negativeAngleCount).toFloat()
            else -> 0.0f
        }
    }

    override fun setSurfaceSize(surfaceWidth: Int?, surfaceHeight: Int?) {
        viewWidth = surfaceWidth
        viewHeight = surfaceHeight
    }

    /**
     * Destroys any previous engine before creating a new one, so a repeated start never leaves two
     * engines registered.
     */
    override fun start() {
        engine?.destroy()
        val newEngine = SuperTextEngine(config)
        engine = newEngine
        engineListener?.onEngineStart()
        newEngine.initialize(context, debugEnabled, null)
    }

    override fun stop() {
        engine?.unregisterSensor()
    }

    override fun isActive(): Boolean {
        return engine?.isEnabled() == true
    }

    override fun attach(context: Context) {
        engine?.registerSensor(context)
    }

    override fun prepare() {
        engine?.prepare()
    }

    override fun setListener(listener: TrackerEvent?) = Unit

    /**
     * Converts view offsets to image coordinates. Without focusRect the scale is the ratio of the
     * shorter sides: a 1080x2000 preview over a 720x1280 image gives 1.5, so offset (300, 600)
     * becomes focus (200, 400). With focusRect only the widths are compared. Width and height
     * default to 1.0 when unknown or zero.
     */
    override fun setTextOffset(textOffsetX: Int, textOffsetY: Int) {
        var scaleSize = 1.0f
        val previewRect = view?.visibleRect
        val imageWidth = width
        val imageHeight = height
        if (previewRect != null && imageWidth != null && imageHeight != null && imageWidth != 0 && imageHeight != 0) {
            scaleSize = if (focusRect == null) {
                minOf(previewRect.width(), previewRect.height()) * 1.0f / minOf(imageWidth, imageHeight)
            } else {
                previewRect.width() * 1.0f / imageWidth
            }
        }
        SuperTextLog.verbose("SuperTextTrackerController", "scaleSize: $scaleSize")
        val previewRect2 = view?.visibleRect ?: Rect()
        SuperTextLog.verbose(
            "SuperTextTrackerController",
            "previewRect: ${previewRect2.left}, ${previewRect2.top}, ${previewRect2.right}, ${previewRect2.bottom}",
        )
        val previewWidth = previewRect2.width()
        val previewHeight = previewRect2.height()
        // Enum constants are singletons, so the identity comparison behaves like equality here.
        val shouldConvertFocus = config.isLandScape && config.isLargeScreen && config.orientation !== DynamicConfig.Orientation.ORIENTATION_0
        if (shouldConvertFocus) {
            when (config.orientation) {
                // At 90 degrees the axes are swapped and y is mirrored against the preview height;
                // at 270 degrees x is mirrored against the preview width.
                DynamicConfig.Orientation.ORIENTATION_90 -> {
                    engine?.setFocus(
                        (previewHeight - textOffsetY) / scaleSize.toDouble(),
                        textOffsetX / scaleSize.toDouble(),
                    )
                }

                DynamicConfig.Orientation.ORIENTATION_270 -> {
                    engine?.setFocus(
                        textOffsetY / scaleSize.toDouble(),
                        (previewWidth - textOffsetX) / scaleSize.toDouble(),
                    )
                }

                else -> {
                    SuperTextLog.verbose("SuperTextTrackerController", "setFocusPoint skip")
                }
            }
        } else {
            engine?.setFocus(
                textOffsetX / scaleSize.toDouble(),
                textOffsetY / scaleSize.toDouble(),
            )
        }
    }

    /**
     * Does nothing while an attached view exists. Otherwise it stores the frame size, swapping
     * width and height unless the scanner is idle, for later use by selectTrackedText and
     * setTextOffset.
     */
    override fun setText(image: Any?, defaultText: String?, imageHeight: Int, imageWidth: Int) {
        val currentView = view
        if (currentView != null && currentView.isAttached) {
            return
        }
        focusRect?.let { engine?.setClipRect(it) }
        engine?.let { currentEngine ->
            val frameSize = FrameSize()
            if (ScannerState.INSTANCE.isIdle()) {
                frameSize.width = imageWidth
                frameSize.height = imageHeight
            } else {
                frameSize.width = imageHeight
                frameSize.height = imageWidth
            }
            width = frameSize.width
            height = frameSize.height
            currentEngine.processFrame(image, resultCallback, frameSize, view?.visibleRect ?: Rect(), defaultText ?: "")
        }
    }

    override fun setHost(host: SuperTextHost?) {
        view = host
    }

    override fun dismiss() {
        engine?.setEnabled(true)
    }

    override fun show() {
        engine?.setEnabled(false)
    }

    /**
     * Disables the engine so processFrame drops new frames, then selects the text from the last
     * stored frame off the main thread.
     */
    override fun clearHighlight() {
        show()
        ThreadUtils2.runOnWorkThread { selectTrackedText() }
    }

    override fun setEditable(editable: Boolean) {
        engine?.setReuseBuffers(editable)
    }

    /**
     * After release every engine-backed call does nothing until start creates a new engine.
     */
    override fun release() {
        engine?.destroy()
        engine = null
    }

    companion object
}
