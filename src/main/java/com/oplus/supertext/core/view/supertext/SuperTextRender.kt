/*
 * Draws the selection overlays and the lift-up scaling of swiped images for a super text view,
 * reading paths and items from the controller's superTextData on every draw. The setters choose
 * which layers draw, and the change shows on the next draw. animateVisibility fades the border,
 * and the background fill when selection is shown, through paint alpha. startScaleAnimation moves
 * mScale between 1.0 and 1.05. Both update listeners call refreshView, so draw runs again each
 * frame.
 */
package com.oplus.supertext.core.view.supertext

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.view.animation.PathInterpolator
import com.oplus.supertext.core.data.ImageItem
import com.oplus.supertext.core.utils.MiscUtils
import com.oplus.supertext.ostatic.ColorRes
import com.oplus.supertext.ostatic.DimenRes
import anim.ShadowInterpolator
import kotlin.math.max

class SuperTextRender(
    private val mContext: Context,
    private val mView: SuperTextView2,
    private val mModel: SuperTextController
) {
    private var mScaleAnimator: ValueAnimator? = null
    private var mKeepBgAlpha = false
    private var mHighlightAnimator: ValueAnimator? = null
    private var mShowAnchors = false
    private var mFadeAnimator: ValueAnimator? = null
    private var mShowSelection = false
    private var mAnimatedState = false
    private var mShowOutline = false
    private val mOutlinePaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)
    private val mBitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)
    private val mBorderPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)
    private val mLinePaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)
    /**
     * Uses the config color when it is non-null, otherwise the resource color; resolved once on
     * first use.
     */
    private val mBackgroundColor: Int by lazy {
        mView.superTextConfig.getBackgroundColor()
            ?: mContext.getColor(ColorRes.backgroundColor)
    }
    /**
     * Starts fully transparent; only the fade paths raise its alpha, and only while mShowSelection
     * is set.
     */
    private val mBackgroundPaint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG).apply {
            style = Paint.Style.FILL
            color = mBackgroundColor
            alpha = 0
        }
    }
    private val mDashPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)
    /**
     * Shared by two fills in draw, which sets its color before each one.
     */
    private val mImageBgPaint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG).apply {
            style = Paint.Style.FILL
        }
    }
    private val mMaskPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)
    private val mP1Paint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG).apply {
            color = Color.RED
            strokeWidth = 2f
            style = Paint.Style.FILL
        }
    }
    private val mP3Paint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG).apply {
            color = Color.BLACK
            strokeWidth = 2f
            style = Paint.Style.FILL
        }
    }
    private val mStrokeColor =
        MiscUtils.getColorWithAlpha(
            mContext
        )
    private val mMinStrokeWidth = mContext.resources.getDimension(DimenRes.minStrokeWidth)
    private var mDuration = 300L
    private val mDashOn = mContext.resources.getDimension(DimenRes.dashOnLength)
    private val mDashOff = mContext.resources.getDimension(DimenRes.dashOffLength)
    private val mTempRect = RectF()
    private val mScaleImageMatrix: Matrix by lazy {
        Matrix()
    }
    private val mBitmapItems = mutableListOf<ImageItem>()
    private var mScale = 1.0f

    init {
        mOutlinePaint.apply {
            color = mStrokeColor
            style = Paint.Style.STROKE
        }
        // Alpha 0 hides the border until animateVisibility raises it toward the stroke color's own
        // alpha.
        mBorderPaint.apply {
            color = mStrokeColor
            alpha = 0
            style = Paint.Style.STROKE
            strokeWidth = mContext.resources.getDimension(DimenRes.borderStrokeWidth)
        }
        mLinePaint.apply {
            color = MiscUtils.getColorWithAlpha(mContext, 77)
        }
        mDashPaint.apply {
            style = Paint.Style.STROKE
            strokeWidth = mContext.resources.getDimension(DimenRes.dashStrokeWidth)
            color = Color.WHITE
            pathEffect = DashPathEffect(floatArrayOf(mDashOn, mDashOff), 0f)
        }
        mMaskPaint.apply {
            style = Paint.Style.FILL
            color = 0x30FFFFFF
        }
    }

    fun reset() {
    }

    /**
     * Scales each target alpha by the animated fraction; for example, a target of 128 at fraction
     * 0.5 gives 64.
     */
    private fun onFadeUpdate(
        backgroundAlpha: Int,
        strokeAlpha: Int,
        animator: ValueAnimator
    ) {
        val alpha = animator.animatedValue as Float
        if (mShowSelection) {
            mBackgroundPaint.alpha = (backgroundAlpha * alpha).toInt()
        }
        mBorderPaint.alpha = (strokeAlpha * alpha).toInt()
        mView.refreshView()
    }

    /**
     * Listeners are removed before cancel so that cancelling fires no late update or end callback.
     */
    private fun cancelHighlightAnimator() {
        mHighlightAnimator?.run {
            removeAllUpdateListeners()
            removeAllListeners()
            cancel()
            mHighlightAnimator = null
        }
    }

    private fun cancelScaleAnimator() {
        mScaleAnimator?.run {
            removeAllUpdateListeners()
            removeAllListeners()
            cancel()
            mScaleAnimator = null
        }
    }

    fun setDuration(duration: Long) {
        mDuration = duration
    }

    fun setShowOutline(showOutline: Boolean) {
        mShowOutline = showOutline
    }

    fun animateVisibility(
        show: Boolean,
        callback: AnimationCallback?,
        animated: Boolean = true
    ) {
        // Shifting the ARGB int right by 24 leaves its alpha byte, for example 0x80FFFFFF gives
        // 128; these are the alphas a full fade reaches.
        val strokeAlpha = (mStrokeColor ushr 24)
        val backgroundAlpha = (mBackgroundColor ushr 24)
        // Without animation, the end state is applied at once and onFadeEnd runs synchronously
        // before returning.
        if (!animated) {
            val alpha = if (show) 1f else 0f
            if (mShowSelection) {
                mBackgroundPaint.alpha = (backgroundAlpha * alpha).toInt()
            }
            mBorderPaint.alpha = (strokeAlpha * alpha).toInt()
            mView.refreshView()
            onFadeEnd(callback, show)
            return
        }

        // A running fade is cancelled first. Android still delivers onAnimationEnd for it, so its
        // callback receives its own show value before the new animator is assigned.
        mFadeAnimator?.let {
            if (it.isRunning) it.cancel()
        }
        val alphaStart = if (show) 0f else 1f
        val alphaEnd = if (show) 1f else 0f
        mFadeAnimator = ValueAnimator.ofFloat(alphaStart, alphaEnd).apply {
            duration = mDuration
            interpolator =
                PathInterpolator(0.3f, 0f, 0.1f, 1f)
            addUpdateListener {
                onFadeUpdate(backgroundAlpha, strokeAlpha, it)
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    onFadeEnd(callback, show)
                }
            })
            start()
        }
    }

    /**
     * Clears the finished animator and records the reached visibility after the callback runs.
     */
    private fun onFadeEnd(callback: AnimationCallback?, complete: Boolean) {
        mFadeAnimator = null
        callback?.onComplete(complete)
        mAnimatedState = complete
    }

    fun isAvailable(): Boolean {
        return true
    }

    fun cancelAnimations() {
        cancelHighlightAnimator()
        cancelScaleAnimator()
    }

    /**
     * Layer order: debug anchors and text-box outline, border, selection background, dashed and
     * tinted unselected boxes, selection mask, swiped lines, then scaled bitmaps on top.
     */
    fun draw(canvas: Canvas) {
        val superTextData = mModel.superTextData
        superTextData?.run {
            if (mShowAnchors) {
                canvas.drawPath(getTextBoxPath(), mOutlinePaint)
                getOcrLineDataList().forEach { ocrLine ->
                    ocrLine.textPointDataList.forEach { p ->
                        canvas.drawCircle(p.topLeft.x, p.topLeft.y, 2f, mP1Paint)
                        canvas.drawCircle(p.bottomRight.x, p.bottomRight.y, 2f, mP3Paint)
                    }
                }
            }
            if (mShowOutline || mShowSelection) {
                getLinePath().apply {
                    // Keeps the border at least mMinStrokeWidth wide, whatever the data suggests.
                    mBorderPaint.strokeWidth = max(getStrokeWidth(), mMinStrokeWidth)
                    canvas.drawPath(this, mBorderPaint)
                }
            }
            if (mShowSelection) {
                canvas.drawPath(getMaskPath(), mBackgroundPaint)
            }
            canvas.drawPath(getUnselectedRectPath(), mDashPaint)
            // The color is set again on every draw because the overlay loop below leaves this
            // paint with a different color.
            canvas.drawPath(getUnselectedRectPath(), mImageBgPaint.apply { color = 0x1A000000 })
            canvas.drawPath(getSelectionPath(), mMaskPaint)
            canvas.drawPath(getSwipedPath(), mLinePaint)
        }
        // Bitmaps are only redrawn while scaled; at exactly 1.0 the normal view content shows
        // instead.
        if (mScale == 1f) return
        mBitmapItems.forEach {
            // Translating to the rect's corner and then scaling about its center maps the
            // origin-based rect to the image rect grown about its center. For example,
            // (100,100,200,200) at 1.05 becomes (97.5,97.5,202.5,202.5).
            mScaleImageMatrix.apply {
                reset()
                postTranslate(it.imageRect.left.toFloat(), it.imageRect.top.toFloat())
                postScale(
                    mScale,
                    mScale,
                    it.imageRect.exactCenterX(),
                    it.imageRect.exactCenterY()
                )
            }.run {
                mapRect(mTempRect, RectF(it.imageRect).apply { offsetTo(0f, 0f) })
            }
            canvas.drawBitmap(it.imageBitmap, it.imageBounds, mTempRect, mBitmapPaint)
            // Overlay alpha comes from the background color's alpha when mKeepBgAlpha is set,
            // otherwise 26.
            val alpha = (if (mKeepBgAlpha) (mBackgroundColor ushr 24) else 26)
            // Overlay alpha fades to zero as the scale returns from 1.05 to 1.0
            canvas.drawRect(mTempRect, mImageBgPaint.apply {
                // Traced through this formula, with alpha 26 a scale of 1.05 gives 0 and 1.025
                // gives about 13. The RGB bits are zero, so the overlay is black.
                color = ((1.05f - mScale) / 0.049999952f * alpha).toInt() shl 24
            })
        }
    }

    /**
     * The swiped images are captured when the animation starts, so items swiped later are not
     * scaled until the next call.
     */
    fun startScaleAnimation(show: Boolean, keepBgAlpha: Boolean) {
        mKeepBgAlpha = keepBgAlpha

        cancelScaleAnimator()
        mBitmapItems.clear()
        mModel.superTextData?.getSwipedItems()?.let {
            it.forEach {
                mBitmapItems.add(it.value)
            }
        }
        // Starting from the current mScale lets a reversed animation continue from where the
        // previous one stopped, without a jump.
        mScaleAnimator = ValueAnimator.ofFloat(mScale, if (show) 1.05f else 1.0f).apply {
            duration = 300
            addUpdateListener { onScaleUpdate(it) }
            interpolator = ShadowInterpolator()
            start()
        }
    }

    private fun onScaleUpdate(animator: ValueAnimator) {
        mScale = animator.animatedValue as Float
        mView.refreshView()
    }

    fun setShowAnchors(showAnchors: Boolean) {
        mShowAnchors = showAnchors
    }

    fun setShowSelection(showSelection: Boolean) {
        mShowSelection = showSelection
    }


    /**
     * onComplete receives the show value passed to animateVisibility, once the fade finishes or at
     * once when not animated.
     */
    interface AnimationCallback {
        fun onComplete(visible: Boolean)
    }

    companion object
}
