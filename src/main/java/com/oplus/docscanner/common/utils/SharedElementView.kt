/*
 * Draws a captured copy of an ImageView over a tinted background so it can be animated as a shared
 * element. setSharedElement snapshots the view's pixels and on-screen bounds and loads the
 * background colour. onDraw then paints the background at overlayAlpha and the snapshot scaled by
 * currentScale about the centre of those bounds at previewImageAlpha. The enter and exit
 * animations drive those three values through ObjectAnimator, which reaches them by property name
 * through the public setters. The view recycles its snapshot when a new element is set and when it
 * is detached.
 */
package com.oplus.docscanner.common.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.PathInterpolator
import android.widget.ImageView
import androidx.core.content.ContextCompat
import app.log.DocScannerLog
import res.ColorResources

class SharedElementView(
    context: Context, attrs: AttributeSet? = null
) : View(context, attrs) {

    /**
     * Whatever bitmap this holds is recycled when replaced through setSharedElement or when the
     * view is detached, so a bitmap assigned from outside must not be used elsewhere afterwards.
     */
    var sharedElementBitmap: Bitmap? = null


    /**
     * These are screen coordinates drawn directly on this view's canvas, so the snapshot lines up
     * with the source only when this view's origin sits at the screen origin.
     */
    var originalImageViewBounds: RectF? = null
        private set

    private var backgroundColor = Color.BLACK // 默认背景色
    private var cornerRadius = 0f

    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val imagePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Multiplies the drawn snapshot's size around the centre of originalImageViewBounds; 1 draws
     * it at its captured size.
     */
    private var currentScale: Float = 1f

    /**
     * Background opacity from 0 to 1, multiplied by 255 in onDraw, so 0.5 gives alpha 127.
     */
    private var overlayAlpha: Float = 0f

    private var previewImageAlpha: Float = 1f

    init {
        // Stops the system's automatic dark theming from recolouring the snapshot and the
        // background.
        setForceDarkAllowed(false)
    }

    fun setCornerRadius(radius: Float) {
        cornerRadius = radius
        invalidate()
    }

    /**
     * These setter names must match the property names the animators use (currentScale,
     * overlayAlpha, previewImageAlpha), or the animations stop updating.
     */
    fun setCurrentScale(scale: Float) {
        currentScale = scale
        invalidate()
    }

    fun setOverlayAlpha(alpha: Float) {
        overlayAlpha = alpha
        invalidate() // 触发绘制
    }

    fun setPreviewImageAlpha(alpha: Float) {
        previewImageAlpha = alpha
        invalidate() // 触发绘制
    }

    // --- Animation Methods ---
    fun playEnterAnimation(duration: Long, onAnimationEnd: () -> Unit) {
        // 初始状态
        currentScale = 1.0f
        // Fields are set directly without invalidate because the animators start immediately and
        // redraw through the setters on every frame.
        overlayAlpha = 0f
        previewImageAlpha = 1f

        val alphaAnim = ObjectAnimator.ofFloat(this, "overlayAlpha", 0f, 1f).apply {
            setDuration(duration)


        }

        val scaleAnim = ObjectAnimator.ofFloat(this, "currentScale", 1f, 1.02f).apply {
            setDuration(duration)
        }


        alphaAnim.start()
        scaleAnim.start()
        // The completion callback is tied to the scale animator, which runs for the same duration
        // as the fade-in.
        scaleAnim.addListener(ShowEndListener {
            onAnimationEnd()
        })
    }

    fun playExitAnimation(duration: Long, onAnimationEnd: () -> Unit) {
        // 终止状态
        val alpha = ObjectAnimator.ofFloat(this, "overlayAlpha", 1f, 0f).apply {
            setDuration(duration)
        }

        // A second control point with y 1.55 lets the interpolated fraction pass 1 before ending
        // at 1, so the scale dips below 0.85 and then settles there.
        val scaleInterpolator = PathInterpolator(0.51f, 0f, 0.75f, 1.55f)
        val scaleAnim = ObjectAnimator.ofFloat(this, "currentScale", 1.02f, 0.85f).apply {
            setDuration(duration)
            interpolator = scaleInterpolator
        }

        val alphaInterpolator = PathInterpolator(0.51f, 0f, 0.75f, 0.87f)
        val contentAlpha = ObjectAnimator.ofFloat(this, "previewImageAlpha", 1f, 0f).apply {
            setDuration(duration)
            interpolator = alphaInterpolator
        }

        alpha.start()
        // 启动第三个动画
        contentAlpha.start()
        scaleAnim.start()


        // Only the background fade reports completion; all three animators share one duration and
        // their interpolators all end at 1.
        alpha.addListener(HideEndListener {
            onAnimationEnd()
        })
    }

    // 从窗口移除时回收资源
    override fun onDetachedFromWindow() {
        // With the snapshot gone, a redraw after reattaching shows only the background until
        // setSharedElement is called again.
        super.onDetachedFromWindow()
        releaseBitmap()
        DocScannerLog.debug("CustomSharedElementView", "onDetachedFromWindow: Bitmap released")
    }

    fun setSharedElement(sharedElement: ImageView) {
        // Releasing first recycles the previous snapshot before it is replaced.
        releaseBitmap()
        this.sharedElementBitmap = captureView(sharedElement)
        val location = IntArray(2)
        // Bounds are taken once here, so later movement of the source view is not followed.
        sharedElement.getLocationOnScreen(location) // 获取目标在屏幕的位置
        originalImageViewBounds =
            RectF(
                location[0].toFloat(),
                location[1].toFloat(),
                location[0].toFloat() + sharedElement.width,
                location[1].toFloat() + sharedElement.height
            )
        backgroundColor = loadBackgroundColor(context)

        invalidate()
    }

    private fun captureView(view: ImageView): Bitmap {
        // The drawing cache is turned on only for the capture, and the kept bitmap is created from
        // it before caching is switched off again.
        view.isDrawingCacheEnabled = true
        view.buildDrawingCache()
        val bitmap = Bitmap.createBitmap(view.drawingCache)
        view.isDrawingCacheEnabled = false
        return bitmap
    }

    private fun loadBackgroundColor(context: Context): Int {
        return try {
            // Any failure, including an Error, falls back to black.
            ContextCompat.getColor(context, ColorResources.document_background_color)
        } catch (e: Throwable) {
            DocScannerLog.error("CustomSharedElementView", "Failed to get document_background_color from resources: ${e.message}")
            Color.BLACK
        }
    }

    private fun releaseBitmap() {
        sharedElementBitmap?.let { bitmap ->
            if (!bitmap.isRecycled) {
                bitmap.recycle()
                DocScannerLog.debug("CustomSharedElementView", "Bitmap recycled")
            }
            sharedElementBitmap = null
        }
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        DocScannerLog.debug("CustomSharedElementView", "onDraw")
        backgroundPaint.color = backgroundColor
        backgroundPaint.alpha = (overlayAlpha * 255).toInt()
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), backgroundPaint)


        // The background is drawn before these checks, so the tint still animates when there is no
        // snapshot or no bounds.
        val bitmap = sharedElementBitmap ?: return
        val targetRect = originalImageViewBounds ?: return

        val saveCount = canvas.save()

        try {
            val cx = targetRect.centerX()
            val cy = targetRect.centerY()
            val scaledWidth = targetRect.width() * currentScale
            val scaledHeight = targetRect.height() * currentScale
            val halfW = scaledWidth / 2f
            val halfH = scaledHeight / 2f
            // For example, bounds (50,50)-(150,250) at scale 1.02 give centre (100,150) and size
            // 102x204, so destRect is (49,48)-(151,252).
            val destRect = RectF(cx - halfW, cy - halfH, cx + halfW, cy + halfH)

            imagePaint.alpha = (previewImageAlpha * 255).toInt()
            // A null source rect stretches the whole snapshot into destRect.
            canvas.drawBitmap(bitmap, null, destRect, imagePaint)
        } finally {
            canvas.restoreToCount(saveCount)
        }
    }

    /**
     * Both listeners only forward onAnimationEnd, and cancelling an animator also ends it, so the
     * callback runs on cancel too.
     */
    private class ShowEndListener(private val callback: () -> Unit) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            callback()
        }
    }

    private class HideEndListener(private val callback: () -> Unit) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            callback()
        }
    }

    companion object
}
