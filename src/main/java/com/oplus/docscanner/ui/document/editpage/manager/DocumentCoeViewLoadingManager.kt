package com.oplus.docscanner.ui.document.editpage.manager

import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.ColorSpace
import android.graphics.RectF
import android.util.Size
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import app.log.DocScannerLog

/**
 * The loading effect shown over a page while an algorithm works on it: the page picture is laid
 * over the bound container and pulses until the loading stops. One manager serves one container
 * at a time; bindContainer moves it, destroyCoeView releases it.
 */
class DocumentCoeViewLoadingManager {

    companion object {
        private const val TAG = "DocumentCoeViewLoadingManager"
        private const val MAX_SIDE = 1080
        private const val PULSE_MILLIS = 800L
        private const val MIN_ALPHA = 0.4f

        /** The size the effect draws the page at: the page size, its longer side kept to 1080. */
        @JvmStatic
        fun getScaledMap(width: Int, height: Int): Size {
            val longer = maxOf(width, height)
            if (longer <= MAX_SIDE || longer == 0) return Size(width, height)
            val scale = MAX_SIDE.toFloat() / longer
            return Size((width * scale).toInt(), (height * scale).toInt())
        }
    }

    private var container: ViewGroup? = null
    private var overlay: ImageView? = null
    private var animator: ValueAnimator? = null
    private var lastBitmap: Bitmap? = null
    private var colorSpace: ColorSpace? = null
    private var onEnd: (() -> Unit)? = null

    fun initCoeView(containerView: View, colorSpace: ColorSpace?) {
        this.colorSpace = colorSpace
        bindContainer(containerView)
    }

    fun bindContainer(containerView: View) {
        val group = containerView as? ViewGroup ?: return
        if (container === group) return
        unbindContainer()
        container = group
    }

    fun unbindContainer() {
        overlay?.let { container?.removeView(it) }
        overlay = null
        container = null
    }

    /** Shows [bitmap] at [scaleSize] in the middle of the container and starts the pulse. */
    fun startCoeViewLoading(bitmap: Bitmap, scaleSize: Size, colorSpace: ColorSpace?) {
        this.colorSpace = colorSpace ?: this.colorSpace
        val group = container ?: return
        val view = showOverlay(group, bitmap)
        view.layoutParams = FrameLayout.LayoutParams(scaleSize.width, scaleSize.height).apply {
            gravity = android.view.Gravity.CENTER
        }
        pulse(view)
    }

    /** Shows [bmp] over [targetRect] of the container; [onHideViewsCallback] runs once it stands. */
    fun startLoadingAnimation(
        bmp: Bitmap,
        targetRect: RectF,
        onHideViewsCallback: () -> Unit,
        onEndCallback: () -> Unit
    ) {
        val group = container ?: return
        onEnd = onEndCallback
        val view = showOverlay(group, bmp)
        view.layoutParams = ViewGroup.MarginLayoutParams(targetRect.width().toInt(), targetRect.height().toInt())
        view.x = targetRect.left
        view.y = targetRect.top
        onHideViewsCallback()
        pulse(view)
    }

    fun stopCoeViewLoading() {
        animator?.cancel()
        animator = null
        overlay?.visibility = View.GONE
    }

    /** Stops the pulse, takes the picture away and runs the end callback of the animation. */
    fun stopLoadingAnimation() {
        stopCoeViewLoading()
        overlay?.let { container?.removeView(it) }
        overlay = null
        val end = onEnd
        onEnd = null
        end?.invoke()
    }

    fun recycleLastCoeBitmap() {
        overlay?.setImageBitmap(null)
        lastBitmap = null
    }

    fun destroyCoeView() {
        animator?.cancel()
        animator = null
        onEnd = null
        recycleLastCoeBitmap()
        unbindContainer()
    }

    private fun showOverlay(group: ViewGroup, bitmap: Bitmap): ImageView {
        val view = overlay ?: ImageView(group.context).also {
            it.scaleType = ImageView.ScaleType.FIT_CENTER
            group.addView(it)
            overlay = it
        }
        lastBitmap = bitmap
        view.setImageBitmap(bitmap)
        view.visibility = View.VISIBLE
        DocScannerLog.debug(TAG, "loading over ${bitmap.width}x${bitmap.height}")
        return view
    }

    private fun pulse(view: View) {
        animator?.cancel()
        animator = ValueAnimator.ofFloat(1f, MIN_ALPHA).apply {
            duration = PULSE_MILLIS
            repeatMode = ValueAnimator.REVERSE
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener { view.alpha = it.animatedValue as Float }
            start()
        }
    }
}
