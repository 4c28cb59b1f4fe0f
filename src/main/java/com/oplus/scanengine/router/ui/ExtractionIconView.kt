/*
 * Draws a circular button whose fill color can be animated, with a bitmap drawn over the middle of
 * it. The bitmap is rendered once, from a vector drawable. setIconClicked fades the fill between
 * the disabled and enabled colors. setIconDisplay fades the view's alpha in or out, and visibility
 * follows alpha between GONE and VISIBLE. onMeasure computes the size of the circle and the icon
 * rectangle that onDraw uses, and touches are swallowed unless the view is fully shown and idle.
 */
package com.oplus.scanengine.router.ui

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.VectorDrawable
import android.view.MotionEvent
import android.view.View
import android.view.animation.PathInterpolator
import com.oplus.scanengine.router.ResourceIds

@SuppressLint("UseCompatLoadingForDrawables")
@Suppress("MagicNumber")
class ExtractionIconView(context: Context): View(context) {
    companion object {
        const val COLOR_ENABLE: Int = -0xd2bf17
        const val COLOR_DISABLE: Int = 0x4d000000
        private const val ANIM_TIME = 250L
        private const val EXTRACTION_VIEW_SIZE = 36f
    }

    private val mPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)
    private var mColor = COLOR_DISABLE
    private var mWidth = 0f
    private var mHeight = 0f
    private var mDisplayAnim: ValueAnimator? = null
    private var mSrcRect: Rect = Rect()
    private var mDstRect: Rect = Rect()
    private var mColorAnim: ValueAnimator? = null
    private var mShowWith = dp2px(context, EXTRACTION_VIEW_SIZE)
    private var mShowHeight = dp2px(context, EXTRACTION_VIEW_SIZE)
    private val mAppearPathInterpolator = PathInterpolator(0.33f, 0.00f, 0.67f, 1f)
    private val mDisAppearPathInterpolator = PathInterpolator(0.17f, 0.00f, 0.67f, 1f)
    private var mBitmap: Bitmap?

    init {
        // The cast throws ClassCastException if this resource is any drawable type other than
        // VectorDrawable.
        val drawable = context.getDrawable(ResourceIds.drawable.ai_scene_hint_qr_code)
        mBitmap = toBitmapDrawable(drawable as VectorDrawable)
        // The source rectangle covers the whole bitmap, so drawBitmap scales it into mDstRect.
        mSrcRect.set(0, 0, mBitmap!!.width, mBitmap!!.height)
        // The view starts hidden at alpha 0, so the first setIconDisplay(true) builds a 0 to 1
        // fade.
        visibility = GONE
        alpha = 0f
    }

    private fun colorAnimator(from: Int, to: Int) {
        // A reversal mid-animation starts from the given from color rather than the current one,
        // so the fill jumps before fading.
        if (null != mColorAnim && mColorAnim!!.isRunning) {
            mColorAnim!!.cancel()
        }

        val valueAnimator = ValueAnimator.ofObject(ArgbEvaluator(), from, to).apply {
            interpolator = PathInterpolator(0.3f, 0f, 0.1f, 1f)
            duration = ANIM_TIME
            addUpdateListener { animator ->
                mColor = animator.animatedValue as Int
                invalidate()
            }
        }
        valueAnimator.start()
        mColorAnim = valueAnimator
    }

    private fun isClickEnable(): Boolean {
        // Alpha must be exactly 1, so a partly faded view rejects touches.
        if (alpha != 1.0f || visibility != VISIBLE) {
            return false
        }
        if (null != mColorAnim && mColorAnim!!.isRunning) {
            return false
        }
        if (null != mDisplayAnim && mDisplayAnim!!.isRunning) {
            return false
        }
        return true
    }

    private fun toBitmapDrawable(drawable : VectorDrawable) : Bitmap{
        // The bitmap is created at the drawable's intrinsic pixel size, and scaling to the view
        // happens only when it is drawn.
        val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth,drawable.intrinsicHeight,Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.apply {
            setBounds(0,0,canvas.width,canvas.height)
        }
        drawable.draw(canvas)
        return bitmap
    }

    fun dp2px(context : Context , dpValue : Float) :Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 rounds to the nearest pixel: 36dp at density 2.625 is 94.5, plus 0.5 gives
        // 95.
        return (dpValue*scale +0.5f).toInt()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The circle is painted with the full ARGB value, so the disabled color's own alpha makes
        // the fill translucent.
        mPaint.color = mColor
        canvas.drawCircle(mWidth / 2, mHeight / 2, minOf(mWidth,mHeight) / 2, mPaint)
        // The alpha is reset so the bitmap draws opaque, and the next onDraw sets the color again.
        mPaint.alpha = 0xff
        mBitmap?.let {
            canvas.drawBitmap(it,mSrcRect,mDstRect,mPaint)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        mWidth = measuredWidth.toFloat()
        mHeight = measuredHeight.toFloat()
        // The icon is drawn in the central two thirds of the view
        mDstRect.set(0,0,mWidth.toInt(),mHeight.toInt())
        // Each side is inset by a sixth: a 108px view gives the rectangle 18..90, which is 72px
        // wide.
        mDstRect.inset(mDstRect.width() / 6 , mDstRect.height() / 6)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning true consumes the event, so it reaches neither click handling nor the parent.
        if (!isClickEnable()) {
            return true
        }
        return super.onTouchEvent(event)
    }

    fun setIconClicked(isClicked: Boolean) {
        if (isClicked) {
            colorAnimator(COLOR_DISABLE, COLOR_ENABLE)
        } else {
            colorAnimator(COLOR_ENABLE, COLOR_DISABLE)
        }
    }

    fun setIconDisplay(isDisplay: Boolean) {
        // A call made while a fade is running is dropped, not queued, so a hide requested during a
        // show is lost.
        if (null != mDisplayAnim && mDisplayAnim!!.isRunning) {
            return
        }

        mDisplayAnim = if (isDisplay) {
            // No animator is built when alpha already equals the target, which leaves the view
            // untouched.
            if (alpha != 1.0f) {
                ValueAnimator.ofFloat(0f, 1f)
            } else {
                null
            }

        } else {
            if (alpha != 0.0f) {
                ValueAnimator.ofFloat(1f, 0f)
            } else {
                null
            }
        }

        if (null != mDisplayAnim) {
            mDisplayAnim!!.interpolator = if (isDisplay) mAppearPathInterpolator else mDisAppearPathInterpolator
            mDisplayAnim?.apply {
                duration = ANIM_TIME
                addUpdateListener {
                    alpha = it.animatedValue as Float
                    // The view turns VISIBLE on the first non-zero frame of a fade-in, and GONE
                    // only at exactly zero.
                    visibility = if (alpha == 0f) GONE else VISIBLE
                }
            }?.start()
        }
    }
}
