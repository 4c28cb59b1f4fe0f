/*
 * Lays a scan image over a given FrameLayout and animates it: a repeating vertical sweep across a
 * target rectangle, plus a fade in or out. Callers use updateVisibility, which launches a
 * main-thread coroutine per request and runs show or hide under a mutex, one at a time. Show and
 * hide share the view's visibility, its attached animation, the current sweep and the reused hide
 * fade. Show checks the view's visibility and attached animation to decide whether to restart the
 * sweep. Hide clears them so that the next show starts a fresh sweep.
 */
package com.oplus.scanner.screentrans.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.PathInterpolator
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView

import dimens.Dimens
import images.Drawables

import com.oplus.scanner.common.utils.LogUtils2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The image is added to rootView as soon as this is constructed; removeFromParent detaches it
 * again.
 */
class ScreenTranslationScanHolder(context: Context, rootView: FrameLayout) {

    /**
     * Starts fully transparent with zero width, so nothing shows until show sets a width from the
     * params and raises the alpha.
     */
    private val imageView = AppCompatImageView(context).apply {
        alpha = 0f
        setImageResource(Drawables.scanImage)
        scaleType = ImageView.ScaleType.FIT_XY
        adjustViewBounds = true
        layoutParams = FrameLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.START)
    }
    /**
     * Hide fade, built on the first animated hide and reused afterwards; show cancels it before
     * showing.
     */
    private var alphaAnimator: ValueAnimator? = null
    /**
     * Current sweep; hide cancels it, and show replaces it when it restarts the sweep.
     */
    private var translateAnimation: TranslateAnimation? = null

    // Serializes show and hide requests.
    private val mutex: Mutex = Mutex()

    init {
        rootView.addView(imageView)
    }

    /**
     * Returns at once; the change happens later on the main thread. Hide ignores params, and show
     * falls back to ScreenTranslationFullParams.create when they are null.
     */
    fun updateVisibility(
        isShow: Boolean,
        withAnim: Boolean,
        params: ScreenTranslationFullParams? = null,
    ) {
        LogUtils2.debug(TAG, "isShow $isShow withAnim $withAnim")
        // A coroutine on Main lets callers on any thread touch the view. The mutex keeps one
        // request's show or hide from interleaving with another's.
        CoroutineScope(Dispatchers.Main).launch {
            mutex.withLock {
                if (isShow) {
                    show(withAnim, params)
                } else {
                    hide(withAnim, params)
                }
            }
        }
    }

    fun removeFromParent() {
        // Does nothing when the image is not attached.
        imageView.parent?.let { (it as ViewGroup).removeView(imageView) }
    }

    private fun hide(
        withAnim: Boolean,
        params: ScreenTranslationFullParams?,
    ) {
        if (withAnim) {
            if (alphaAnimator == null) {
                // Always fades from full opacity to zero over 500 ms, whatever the current alpha
                // is.
                alphaAnimator = ValueAnimator.ofFloat(1f, 0f).apply {
                    duration = 500
                    interpolator = ScreenTranslationScanHolder.interpolator
                    addUpdateListener(this@ScreenTranslationScanHolder::onHideAlphaUpdate)
                    addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            imageView.visibility = View.GONE
                            translateAnimation?.cancel()
                            imageView.animation = null
                            LogUtils2.debug(TAG,"onAnimationEnd GONE $imageView")
                        }
                    })
                }
            }
            // An animated hide that is already fading is left running rather than restarted.
            if (alphaAnimator?.isRunning != true) {
                alphaAnimator?.start()
            }
        } else {
            // An instant hide leaves the alpha as it is; the next show sets it again.
            imageView.visibility = View.GONE
            imageView.animation = null
            translateAnimation?.cancel()
        }
    }

    private fun onHideAlphaUpdate(it: ValueAnimator) {
        imageView.alpha = it.animatedValue as Float
    }

    private fun show(
        withAnim: Boolean,
        params: ScreenTranslationFullParams?,
    ) {
        val p: ScreenTranslationFullParams = params ?: ScreenTranslationFullParams.create(imageView.context)
        val layoutParams = imageView.layoutParams as FrameLayout.LayoutParams
        layoutParams.width = p.width()
        // In right-to-left layouts, the image is anchored top-end with an end margin, so it
        // mirrors the left-to-right placement.
        if (imageView.context.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            layoutParams.gravity = Gravity.TOP or Gravity.END
            layoutParams.marginEnd = p.margin()
        } else {
            layoutParams.gravity = Gravity.TOP or Gravity.START
            layoutParams.marginStart = p.margin()
        }
        // Reassigning the layout params requests a new layout, so the width, gravity and margin
        // changes take effect.
        imageView.layoutParams = imageView.layoutParams
        // A hide fade still running is stopped first; its end listener hides the view and detaches
        // the sweep, so the steps below show the image again.
        alphaAnimator?.cancel()
        // The sweep restarts only when the view is hidden or has no animation, so a show during a
        // running sweep keeps it going without jumping.
        if (imageView.visibility != View.VISIBLE || imageView.animation == null) {
            imageView.visibility = View.VISIBLE
            // Sweep runs from the rect top minus the scanTopOffset dimension down to the rect
            // bottom; for example, top 200 with offset 40 gives Y from 160 to the bottom.
            val transY = p.rect().top - imageView.context.resources.getDimension(Dimens.scanTopOffset)
            translateAnimation = TranslateAnimation(
                Animation.ABSOLUTE,
                0F,
                Animation.ABSOLUTE,
                0F,
                Animation.ABSOLUTE,
                transY,
                Animation.ABSOLUTE,
                p.rect().bottom.toFloat(),
            ).apply {
                // Each pass takes 2.5 s and repeats indefinitely, starting again from the top each
                // time.
                duration = 2500
                repeatCount = Animation.INFINITE
            }
            imageView.animation = translateAnimation
            translateAnimation?.start()
        }
        if (withAnim) {
            // A new fade from 0 to 1 is made for every animated show, so the image fades in from
            // transparent whatever its alpha was.
            ValueAnimator.ofFloat(0f, 1f).apply {
                duration = 500
                interpolator = ScreenTranslationScanHolder.interpolator
                addUpdateListener(this@ScreenTranslationScanHolder::onShowAlphaUpdate)
            }.start()
        } else {
            imageView.alpha = 1F
        }
    }

    private fun onShowAlphaUpdate(it: ValueAnimator) {
        imageView.alpha = it.animatedValue as Float
    }

    companion object {
        private const val TAG = "ScreenTranslationScanHolder"
        /**
         * Cubic curve with control points (0.3, 0) and (0.1, 1), shared by both fades: it eases in
         * and slows strongly toward the end.
         */
        private val interpolator = PathInterpolator(.3f, 0f, .1f, 1f)
    }
}
