package com.oplus.docscanner.ui.document.extract.loading

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import app.log.DocScannerLog

/**
 * Full-screen transition overlay for document extract loading.
 *
 * Animation sequence:
 * 1. Capture ImageView bitmap and zoom out (scale 1→0.9) smoothly while the background darkens.
 * 2. Notify the caller through a callback once the scale animation has ended.
 * 3. Use the cached bitmap directly during onDraw and apply the scale there.
 *
 * @param context The context.
 * @param attrs The attribute set.
 */
class DocExtractLoadingTransitionView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    /**
     * Bitmap for animation rendering.
     */
    private var sharedBitmap: Bitmap? = null

    /**
     * Record the original coordinates & dimensions of the picture relative to the screen.
     */
    var originalImageViewBounds: RectF? = null
        private set

    /**
     * Background masker alpha (darken).
     */
    private var overlayAlpha: Float = 0f

    /**
     * bitmap scaling ratio (1.0 → 0.9).
     */
    private var currentScale: Float = 1f

    private val bitmapPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { alpha = 255 }
    private val overlayPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        // Keeps the system's force-dark pass from recoloring the overlay and the captured picture.
        isForceDarkAllowed = false
    }

    /**
     * Captures a bitmap of the given ImageView for shared-element animation.
     */
    private fun captureBitmap(view: ImageView): Bitmap {
        // The drawing cache exists only while enabled, so the bitmap is created from it before the
        // cache is disabled.
        view.isDrawingCacheEnabled = true
        view.buildDrawingCache()
        val bitmap = Bitmap.createBitmap(view.drawingCache)
        view.isDrawingCacheEnabled = false
        return bitmap
    }

    /**
     * Releases the current shared-element bitmap.
     */
    private fun recycleBitmap() {
        sharedBitmap?.let { bitmap ->
            if (!bitmap.isRecycled) {
                bitmap.recycle()
                DocScannerLog.debug(TAG, "Bitmap recycled")
            }
        }
        sharedBitmap = null
    }

    /**
     * Starts the transition animation.
     *
     * @param durationMs   animation duration in milliseconds
     * @param onAnimationEnd callback invoked when animation completes
     */
    fun startTransition(durationMs: Long, onAnimationEnd: () -> Unit) {
        // reset
        overlayAlpha = 0f
        currentScale = 1f

        // background fade
        val fadeAnimator = ObjectAnimator.ofFloat(this, "overlayAlpha", 0f, 1f).apply {
            duration = durationMs
        }

        // picture shrinking animation
        val scaleAnimator = ObjectAnimator.ofFloat(this, "currentScale", 1f, 0.9f).apply {
            duration = durationMs
        }

        fadeAnimator.start()
        scaleAnimator.start()

        // Only notify the owner when animation is finished.
        scaleAnimator.addListener(AnimationEndListener(onAnimationEnd))
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // After detach sharedBitmap is null, so any later draw paints only the overlay until
        // setSharedElement is called again.
        recycleBitmap()
        DocScannerLog.debug(TAG, "onDetachedFromWindow: Bitmap released")
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        // 1. draw the darkening layer
        overlayPaint.alpha = (overlayAlpha * 255).toInt()
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), overlayPaint)

        // 2. Draw the picture around the center of the original bounds
        val bitmap = sharedBitmap ?: return
        // The darkening layer is already drawn. If there is no bitmap, no bounds, or a recycled
        // bitmap, only the overlay shows.
        val bounds = originalImageViewBounds ?: return
        if (bitmap.isRecycled) return
        val saveCount = canvas.save()
        try {
            // center point calculation
            val cx = bounds.centerX()
            val cy = bounds.centerY()

            // Scale width and height and calculate the top-left/bottom-right points
            val halfW = (bounds.width() * currentScale) / 2f
            val halfH = (bounds.height() * currentScale) / 2f
            // Example: 400×600 bounds at scale 0.9 give a 360×540 rect with the same center, inset
            // 20 px horizontally and 30 px vertically.
            val left = cx - halfW
            val top = cy - halfH
            val right = cx + halfW
            val bottom = cy + halfH

            // draw the scaled bitmap
            canvas.drawBitmap(bitmap, null, RectF(left, top, right, bottom), bitmapPaint)
        } finally {
            // Forcefully roll back to the initial state and prevent subsequent drawing from escaping.
            canvas.restoreToCount(saveCount)
        }
    }

    fun setCurrentScale(currentScale: Float) {
        this.currentScale = currentScale
        invalidate()
    }

    fun setOverlayAlpha(overlayAlpha: Float) {
        this.overlayAlpha = overlayAlpha
        invalidate()
    }

    /**
     * Set up shared elements (ImageView).
     * Automatically release the old bitmap and capture a new one.
     */
    fun setSharedElement(sharedElement: ImageView) {
        // free before
        recycleBitmap()

        // grab new bitmap
        sharedBitmap = captureBitmap(sharedElement)

        // Calculate screen coordinates
        val location = IntArray(2)
        sharedElement.getLocationOnScreen(location)
        // These bounds are screen coordinates, but onDraw draws in this view's own coordinates.
        // The picture lines up with the source only while this view's origin is at the screen
        // origin.
        originalImageViewBounds = RectF(
            location[0].toFloat(),
            location[1].toFloat(),
            location[0].toFloat() + sharedElement.width,
            location[1].toFloat() + sharedElement.height
        )

        // Ask for redrawing.
        invalidate()
        val rect = originalImageViewBounds
        val w = sharedElement.width
        val h = sharedElement.height
        DocScannerLog.debug(TAG, "setSharedElement: bounds=$rect, width=$w, height=$h")
    }

    /**
     * Animation end listener helper.
     */
    class AnimationEndListener(private val onAnimationEnd: () -> Unit) : AnimatorListenerAdapter() {
        /**
         * AnimatorListenerAdapter also reaches onAnimationEnd after cancel(), so the callback runs
         * on cancellation as well.
         */
        override fun onAnimationEnd(animation: Animator) {
            onAnimationEnd.invoke()
        }
    }

    companion object {
        private const val TAG = "DocExtractLoadingTransitionView"
    }
}
