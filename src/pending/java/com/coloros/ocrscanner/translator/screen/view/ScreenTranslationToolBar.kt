/*
 * Draws and animates a floating screen-translation toolbar that switches between a full-width
 * panel and a shrunken capsule around one selected mode. The view hosts one inflated child. It
 * measures that child to a fixed size, lays it out, and draws it itself inside onDraw. The rounded
 * background, border and clipping come from one shape whose left and right edges, corner radius
 * and translationX are the only geometry that changes. Taps are passed in from outside through the
 * handle…Click methods. These hit-test a child, then either animate the free/full selection colors
 * or reverse the capsule, while expand(false) collapses the panel into the capsule. Each
 * transition reports to a ToolBarListener, and selection and capsule state are mirrored in
 * NavigationBarState so applyConfig can rebuild them whenever onSizeChanged reinitializes the
 * view.
 */
package com.coloros.ocrscanner.translator.screen.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.PathInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.coloros.ocrscanner.R
import com.coloros.ocrscanner.translator.screen.NavigationBarState
import com.coloros.ocrscanner.translator.screen.utils.DimenUtils
import com.coloros.ocrscanner.translator.screen.utils.ToastUtils
import com.coloros.ocrscanner.utils.AppLog
import com.coloros.ocrscanner.utils.DeviceUtil
import com.coloros.ocrscanner.utils.ScreenUtils
import com.coloros.ocrscanner.utils.StatisticsUtils
import com.coloros.ocrscanner.utils.SystemUtils

class ScreenTranslationToolBar : ViewGroup {

    private var freeTextView: TextView? = null
    private var fullTextView: TextView? = null
    private var dividerIcon: ImageView? = null
    private var languageLayout: LinearLayout? = null
    private var fromTextView: TextView? = null
    private var toTextView: TextView? = null
    private var exitIcon: ImageView? = null

    /**
     * At most one of freeSelected and fullSelected is true after updateSelection or applyConfig,
     * and animateResetColors clears both on its last frame.
     */
    private var freeSelected = false
    private var fullSelected = false
    private var clickListener: ToolBarListener? = null
    /**
     * animatingCapsule guards the capsule/panel shape animations and animating guards the color
     * animations; autoToCapsule refuses to start while either runs, but autoToPanel checks only
     * animatingCapsule.
     */
    private var animatingCapsule = false
    private var animating = false

    /**
     * Created only in applyConfig, so onDraw, which dereferences it with !!, relies on
     * onSizeChanged having run first.
     */
    private var strokeRect: RectF? = null
    /**
     * Set to true on the last capsule frame or when applyConfig restores a capsule, and set to
     * false on the last panel frame; outside code can read it but not write it.
     */
    var mIsCapsule = false
        private set
    /**
     * The single inflated child; it is laid out over the whole view and drawn by hand in onDraw,
     * because dispatchDraw draws nothing.
     */
    private var contentView: View? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)

    fun setFromLanguage(fromLanguage: String?) {
        // Stored as well as shown, so initView can reapply it after the text views are looked up
        // again on a size change.
        this.fromLanguage = fromLanguage
        fromTextView?.text = fromLanguage
    }

    fun setToLanguage(toLanguage: String?) {
        this.toLanguage = toLanguage
        toTextView?.text = toLanguage
    }

    // capsule color
    private var colorOrigin = ContextCompat.getColor(context, R.color.toolbar_bg_origin)
    private var colorScaled = ContextCompat.getColor(context, R.color.toolbar_bg_scaled)
    private var colorStroke = ContextCompat.getColor(context, R.color.toolbar_bg_stroke)
    /**
     * Fill color used in onDraw; the color animators move it between colorOrigin for the panel and
     * colorScaled for the capsule.
     */
    private var backgroundColor = colorOrigin
    private var fromLanguage: String? = null
    private var toLanguage: String? = null
    /**
     * Current shape in view coordinates: applyConfig fixes top and bottom, and the layout methods
     * move only left and right.
     */
    private val bounds = RectF()
    private val clipBounds = RectF()

    private var maxWidth = DimenUtils.getDimension(R.dimen.dp_328)
    private var collapsedHeight = DimenUtils.getDimension(R.dimen.dp_50)
    private var baseRadius = DimenUtils.getDimension(R.dimen.dp_50)
    private var expandedRadius = DimenUtils.getDimension(R.dimen.dp_67)
    /**
     * Ranges from baseRadius in panel form to expandedRadius in capsule form.
     */
    private var cornerRadius = baseRadius
    /**
     * Computed while cornerRadius still equals baseRadius, so it holds expandedRadius -
     * baseRadius.
     */
    private var radiusDelta = expandedRadius - cornerRadius
    private var strokeWidth = DimenUtils.getDimension(R.dimen.dp_0_67)
    /**
     * These distances are how far each capsule edge moves in, and how far the view slides, at
     * capsule fraction 1; see layoutCapsule.
     */
    private var freeSlideOffset = DimenUtils.getDimension(R.dimen.dp_224)
    private var freeTextOffset = DimenUtils.getDimension(R.dimen.dp_86)
    private var fullSlideOffset = DimenUtils.getDimension(R.dimen.dp_138)
    private var freeTranslation = DimenUtils.getDimension(R.dimen.dp_112)
    private var fullTranslation = DimenUtils.getDimension(R.dimen.dp_26)
    private var animDuration = 360L

    /**
     * With DST_ATOP, the result keeps the fill's alpha, so any layer pixel outside the rounded
     * fill becomes transparent, which clips the border and content to the shape.
     */
    private val xferMode = PorterDuffXfermode(PorterDuff.Mode.DST_ATOP)
    private val argbEvaluator = ArgbEvaluator()

    /**
     * Constructor.
     *
     * @param context param
     */
    constructor(context: Context) : super(context) {
        AppLog.d(TAG, "toolbar create")
        // A ViewGroup skips onDraw by default; this flag must be cleared because all painting,
        // children included, happens in onDraw.
        setWillNotDraw(false)
    }

    /**
     * Constructor.
     *
     * @param context param
     * @param attributes param
     */
    constructor(context: Context, attributes: AttributeSet) : super(context, attributes) {
        AppLog.d(TAG, "toolbar create")
        setWillNotDraw(false)
    }

    /**
     * Constructor.
     *
     * @param context param
     * @param attributeSet param
     * @param defStyleAttr param
     */
    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(
        context, attributeSet, defStyleAttr
    ) {
        AppLog.d(TAG, "toolbar create")
        setWillNotDraw(false)
    }

    /**
     * Returns null when the vector cannot be created; the label then gets no icon.
     */
    private fun loadTintedDrawable(drawableRes: Int, color: Int): Drawable? {
        val drawable = VectorDrawableCompat.create(resources, drawableRes, context.theme)
        drawable?.setTint(color)
        return drawable
    }

    /**
     * Rebuilds the look from NavigationBarState without animating. Both labels start white. Then
     * selectMode 1 restores free and 2 restores full, either as the finished capsule or as the
     * full-width panel. Any other selectMode leaves only the reset bounds and white labels.
     */
    private fun applyConfig() {
        // Top and bottom are fixed here; animations later change only left and right.
        bounds.set(
            0f,
            DimenUtils.getDimension(R.dimen.dp_1).toFloat(),
            maxWidth,
            collapsedHeight - DimenUtils.getDimension(R.dimen.dp_0_2)
        )
        applyFreeColor(context.getColor(R.color.toolbar_white))
        applyFullColor(context.getColor(R.color.toolbar_white))
        if (1 == NavigationBarState.selectMode) {
            AppLog.d(TAG, "toolbar, onConfigChange, choose free")
            fullSelected = false
            freeSelected = true
            applyFreeColor(
                context.getColor(R.color.toolbar_selected)
            )
            if (NavigationBarState.isCapsule) {
                clickListener?.onSelectionPreview(true)
                backgroundColor = colorScaled
                // Fraction 1 jumps straight to the final capsule geometry, and alpha 0 hides the
                // unselected label, the divider, the language chooser and the exit icon.
                layoutCapsule(true, bounds.left, bounds.right, 1f, translationX, 0.0f)
                mIsCapsule = true
                clickListener?.onCapsuleChanged(false)
            } else {
                // Alpha 1 and fraction 1 give full width, baseRadius corners and translationX 0.
                layoutPanel(
                    true,
                    1f,
                    0f,
                    maxWidth.toFloat(),
                    1f,
                    translationX
                )
            }
        }
        if (2 == NavigationBarState.selectMode) {
            AppLog.d(TAG, "toolbar, onConfigChange, choose full")
            fullSelected = true
            freeSelected = false
            applyFullColor(
                context.getColor(R.color.toolbar_selected)
            )
            if (NavigationBarState.isCapsule) {
                clickListener?.onSelectionPreview(false)
                backgroundColor = colorScaled
                layoutCapsule(false, bounds.left, bounds.right, 1f, translationX, 0.0f)
                mIsCapsule = true
                clickListener?.onCapsuleChanged(false)
            } else {
                layoutPanel(
                    false,
                    1f,
                    0f,
                    maxWidth.toFloat(),
                    1f,
                    translationX
                )
            }
        }
        strokeRect = RectF()
    }

    /**
     * Runs on every size change: it looks up the views inside the content child, reapplies the
     * stored language names, then restores state through applyConfig.
     */
    private fun initView() {
        AppLog.d(TAG, "initView()")
        contentView = getChildAt(0)
        freeTextView = findViewById<TextView>(R.id.toolbar_text_free)
        fullTextView = findViewById<TextView>(R.id.toolbar_text_full)
        dividerIcon = findViewById<ImageView>(R.id.toolbar_icon_divider)
        languageLayout = findViewById<LinearLayout>(R.id.toolbar_language_choose)

        fromTextView = findViewById<TextView>(R.id.toolbar_language_from)
        fromTextView?.text = fromLanguage
        toTextView = findViewById<TextView>(R.id.toolbar_language_to)
        toTextView?.text = toLanguage
        exitIcon = findViewById<ImageView>(R.id.toolbar_exit)
        applyConfig()
    }

    /**
     * Animates a tap on a mode label in panel form. startColor fades from white_alpha100 to the
     * selected color and endColor does the reverse. A tapped label that was selected fades out;
     * otherwise it fades in and any other selected label fades out. Flags flip and the listener is
     * told only on the frame whose value is exactly 1.
     */
    private fun animateExpand(isFree: Boolean) {
        if (animating) {
            return
        }
        animating = true
        val expandAnim = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = animDuration
            interpolator = PathInterpolator(0.3f, 0.0f, 0.1f, 1.0f)
            addUpdateListener { animation: ValueAnimator ->
                val progress = animation.animatedValue as Float
                val startColor = argbEvaluator.evaluate(
                    progress,
                    context.getColor(R.color.white_alpha100),
                    context.getColor(R.color.toolbar_selected)
                ) as Int
                val endColor = argbEvaluator.evaluate(
                    progress,
                    context.getColor(R.color.toolbar_selected),
                    context.getColor(R.color.white_alpha100)
                ) as Int
                if (isFree) {
                    if (freeSelected) {
                        applyFreeColor(endColor)
                    } else {
                        applyFreeColor(startColor)
                        if (fullSelected) {
                            applyFullColor(endColor)
                        }
                    }
                } else {
                    if (fullSelected) {
                        applyFullColor(endColor)
                    } else {
                        applyFullColor(startColor)
                        if (freeSelected) {
                            applyFreeColor(endColor)
                        }
                    }
                }
                // The selection flags change only here, after the colors finish, and any tap
                // during the animation is dropped by the animating guard.
                if (progress == 1.0f) {
                    updateSelection(isFree)
                    if (isFree) {
                        clickListener?.onFreeSelectionChanged(freeSelected)
                    } else {
                        clickListener?.onFullSelectionChanged(fullSelected)
                    }
                    animating = false
                }
            }
        }
        expandAnim.start()
    }

    /**
     * getHitRect returns the child's rect in its parent's coordinates, so the event must be in
     * that same coordinate space.
     */
    private fun isTouchInside(view: View, event: MotionEvent): Boolean {
        val bounds = Rect()
        view.getHitRect(bounds)
        return bounds.contains(event.x.toInt(), event.y.toInt())
    }

    /**
     * Places the shape for a capsule fraction from 0 to 1. The resolved layoutDirection is 0 for
     * LTR and 1 for RTL, so one branch always replaces the left edge, right edge and translation.
     * Example, LTR free with maxWidth 328, freeSlideOffset 224, strokeWidth 1, freeTranslation 112
     * and fraction 0.5: right = 328 - 112 - 1 = 215, translationX = 56.
     */
    private fun layoutCapsule(
        focus: Boolean,
        left: Float,
        right: Float,
        fraction: Float,
        originXValue: Float,
        originAlpha: Float
    ) {
        var leftValue = left
        var rightValue = right
        var translationValue = originXValue
        var alphaValue = originAlpha
        if (focus) {
            if (0 == layoutDirection) {
                leftValue = 0f
                rightValue = maxWidth - freeSlideOffset * fraction - strokeWidth
                translationValue = freeTranslation * fraction
            }
            if (1 == layoutDirection) {
                leftValue = freeSlideOffset * fraction + strokeWidth
                rightValue = maxWidth.toFloat()
                translationValue = -freeTranslation * fraction
            }
            fullTextView?.alpha = alphaValue
        } else {
            if (0 == layoutDirection) {
                leftValue = freeTextOffset * fraction
                rightValue = maxWidth - fullSlideOffset * fraction - strokeWidth
                translationValue = fullTranslation * fraction
            }
            if (1 == layoutDirection) {
                leftValue = fullSlideOffset * fraction + strokeWidth
                rightValue = maxWidth - freeTextOffset * fraction
                translationValue = -fullTranslation * fraction
            }
            freeTextView?.alpha = alphaValue
        }
        bounds.set(leftValue, bounds.top, rightValue, bounds.bottom)
        // Grows from baseRadius at fraction 0 to expandedRadius at fraction 1.
        cornerRadius = baseRadius + radiusDelta * fraction
        translationX = translationValue
        dividerIcon?.alpha = alphaValue
        languageLayout?.alpha = alphaValue
        exitIcon?.alpha = alphaValue
    }

    private fun setPaint(color: Int, style: Paint.Style) {
        paint.color = color
        paint.style = style
    }

    /**
     * Reverses layoutCapsule. The caller supplies the interpolated edges. The fraction brings the
     * corner radius from expandedRadius back to baseRadius and translationX from translation to 0.
     * Example: translation 112 at fraction 0.25 gives translationX 84.
     */
    private fun layoutPanel(
        focus: Boolean,
        alpha: Float,
        left: Float,
        right: Float,
        fraction: Float,
        translation: Float
    ) {
        if (focus) {
            fullTextView?.alpha = alpha
        } else {
            freeTextView?.alpha = alpha
        }
        bounds.set(left, bounds.top, right, bounds.bottom)
        cornerRadius = expandedRadius - radiusDelta * fraction
        translationX = translation * (1 - fraction)
        dividerIcon?.alpha = alpha
        languageLayout?.alpha = alpha
        exitIcon?.alpha = alpha
    }

    /**
     * Backs the view with a hardware layer only while the animator runs, and drops the layer when
     * it ends.
     */
    private fun addLayerListener(animator: ValueAnimator) {
        animator.addListener(
            object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator, isReverse: Boolean) {
                    setLayerType(LAYER_TYPE_NONE, null)
                }

                override fun onAnimationStart(animation: Animator) {
                    setLayerType(LAYER_TYPE_HARDWARE, null)
                }
            }
        )
    }

    /**
     * The window's screen rectangle: centered horizontally with integer division and placed at the
     * window's y. Example: screen width 1080 and params.width 984 give left 48. layoutParams must
     * be WindowManager.LayoutParams or the cast throws, and a non-positive screen size yields an
     * empty rect.
     */
    private val toolBarLocation: RectF
        get() {
            if (ScreenUtils.getScreenWidth() <= 0 || ScreenUtils.getScreenHeight() <= 0) {
                return RectF()
            }
            val params = layoutParams as WindowManager.LayoutParams
            val leftValue = (ScreenUtils.getScreenWidth() - params.width) / 2
            val topValue = params.y
            return RectF(
                leftValue.toFloat(),
                topValue.toFloat(),
                (leftValue + params.width).toFloat(),
                (topValue + params.height).toFloat()
            )
        }

    /**
     * Collapses the panel into a capsule around the chosen mode. A 0 to 1 shape animator drives
     * layoutCapsule, fading the other controls as 1 - fraction. A parallel animator moves the fill
     * from colorOrigin to colorScaled. State is committed on the last shape frame and copied to
     * NavigationBarState for applyConfig.
     */
    private fun autoToCapsule(focus: Boolean) {
        AppLog.d(TAG, "autoToCapsule()")
        if (animatingCapsule || animating) {
            return
        }
        animatingCapsule = true
        // The listener learns the chosen mode before any frame runs.
        clickListener?.onSelectionPreview(focus)

        // capsule 形状变化
        val capsuleAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = animDuration
            interpolator = PathInterpolator(0.3f, 0.0f, 0.1f, 1.0f)
            addUpdateListener { animation: ValueAnimator ->
                val fraction = animation.animatedValue as Float
                // layoutCapsule overwrites the passed edges and translation for either layout
                // direction, so feeding the current values back in each frame does not accumulate.
                layoutCapsule(
                    focus, bounds.left, bounds.right, fraction, translationX, 1 - fraction
                )
                if (fraction == 1.0f) {
                    mIsCapsule = true
                    animatingCapsule = false
                    NavigationBarState.isCapsule = mIsCapsule
                    clickListener?.onCapsuleChanged(false)
                } else {
                    invalidate()
                }
            }
        }
        // capsule 背景渐变
        val colorAnimator = ValueAnimator.ofArgb(colorOrigin, colorScaled).apply {
            duration = animDuration
            interpolator = PathInterpolator(0.3f, 0.0f, 0.1f, 1.0f)
            addLayerListener(this)
            addUpdateListener { animation: ValueAnimator ->
                backgroundColor = animation.animatedValue as Int
            }
        }
        val set = AnimatorSet()
        // Both animators share duration and interpolator, so shape and color stay in step.
        set.play(colorAnimator).with(capsuleAnimator)
        set.start()
    }

    /**
     * Expands the capsule back to full width. The edges captured at the start move linearly to 0
     * and maxWidth, and the controls fade in with the fraction. Example: start 86, end 190,
     * maxWidth 328 and fraction 0.5 give left 43 and right 259. onCapsuleChanged(true) fires from
     * the end listener, after the last frame has cleared mIsCapsule.
     */
    private fun autoToPanel(focus: Boolean) {
        AppLog.d(TAG, "autoToPanel()")
        if (animatingCapsule) {
            return
        }
        animatingCapsule = true
        // Captured once, so every frame interpolates from the capsule's original edges rather than
        // from the moving bounds.
        val start = bounds.left
        val end = bounds.right
        val initTranslation = translationX

        // capsule 形状变化
        val capsuleAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = animDuration
            interpolator = PathInterpolator(0.3f, 0.0f, 0.1f, 1.0f)
            addUpdateListener { animation: ValueAnimator ->
                val fraction = animation.animatedValue as Float
                val tmpStart = start * (1 - fraction)
                val tmpEnd = end + (maxWidth - end) * fraction
                layoutPanel(focus, fraction, tmpStart, tmpEnd, fraction, initTranslation)
                if (fraction != 1.0f) {
                    invalidate()
                } else {
                    mIsCapsule = false
                    animatingCapsule = false
                    NavigationBarState.isCapsule = mIsCapsule
                }
            }
            addListener(
                object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        AppLog.d(TAG, "onAnimationEnd: ")
                        clickListener?.onCapsuleChanged(true)
                    }
                }
            )
        }
        // panel 背景变化
        val colorAnimator = ValueAnimator.ofArgb(colorScaled, colorOrigin).apply {
            duration = animDuration
            interpolator = PathInterpolator(0.3f, 0.0f, 0.1f, 1.0f)
            addLayerListener(this)
            addUpdateListener { animation: ValueAnimator ->
                backgroundColor = animation.animatedValue as Int
            }
        }
        val set = AnimatorSet()
        set.play(colorAnimator).with(capsuleAnimator)
        set.start()
    }

    /**
     * Sets the label color and a freshly tinted icon on the label's start side: right when
     * layoutDirection is 1 (RTL), left otherwise. This runs on every frame of the color
     * animations.
     */
    private fun applyFreeColor(color: Int) {
        freeTextView?.setTextColor(color)
        val freeIcon = loadTintedDrawable(R.drawable.ic_trans_free, color)
        if (1 == layoutDirection) {
            freeTextView?.setCompoundDrawablesWithIntrinsicBounds(null, null, freeIcon, null)
        } else {
            freeTextView?.setCompoundDrawablesWithIntrinsicBounds(freeIcon, null, null, null)
        }
    }

    private fun applyFullColor(color: Int) {
        fullTextView?.setTextColor(color)
        val fullIcon = loadTintedDrawable(R.drawable.ic_trans_full, color)
        if (1 == layoutDirection) {
            fullTextView?.setCompoundDrawablesWithIntrinsicBounds(null, null, fullIcon, null)
        } else {
            fullTextView?.setCompoundDrawablesWithIntrinsicBounds(fullIcon, null, null, null)
        }
    }

    /**
     * Tapping the selected mode clears it; tapping the other mode selects it and clears the
     * previous one, so both are never true together.
     */
    private fun updateSelection(isFree: Boolean) {
        if (isFree) {
            if (freeSelected) {
                freeSelected = false
            } else {
                freeSelected = true
                if (fullSelected) {
                    fullSelected = false
                }
            }
        } else {
            if (fullSelected) {
                fullSelected = false
            } else {
                fullSelected = true
                if (freeSelected) {
                    freeSelected = false
                }
            }
        }
    }

    /**
     * Fades the selected labels to white and clears both flags on the final frame. It shares the
     * animating guard with animateExpand, so nothing happens while a selection animation runs.
     */
    private fun animateResetColors() {
        if (animating) {
            return
        }
        animating = true
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = animDuration
            interpolator = PathInterpolator(0.3f, 0.0f, 0.1f, 1.0f)
            addUpdateListener { animation: ValueAnimator ->
                val fraction = animation.animatedValue as Float
                val endColor = argbEvaluator.evaluate(
                    fraction,
                    context.getColor(R.color.toolbar_selected),
                    context.getColor(R.color.white_alpha100)
                ) as Int
                if (freeSelected) {
                    applyFreeColor(endColor)
                }
                if (fullSelected) {
                    applyFullColor(endColor)
                }
                if (fraction == 1.0f) {
                    freeSelected = false
                    fullSelected = false
                    animating = false
                }
            }
        }.start()
    }

    /**
     * get full selected
     * @return true if full selected
     */
    fun isFullSelected(): Boolean {
        return fullSelected
    }

    /**
     * reset view.
     */
    fun resetView() {
        AppLog.d(TAG, "reset toolbar")
        animateResetColors()
        if (mIsCapsule) {
            // freeSelected still holds its value before the reset here, because animateResetColors
            // clears the flags only on its last frame.
            autoToPanel(freeSelected)
        }
    }

    /**
     * getLocation.
     *
     * @return RectF
     */
    fun getLocation(): RectF {
        return toolBarLocation
    }

    /**
     * Paints into an offscreen layer limited to bounds: first the border, inset by half the stroke
     * width so it stays inside, then the content, then the fill composited beneath them.
     */
    override fun onDraw(canvas: Canvas) {
        clipBounds.set(bounds.left, bounds.top, bounds.right, bounds.bottom)
        val saveCount = canvas.saveLayer(
            clipBounds.left, clipBounds.top, clipBounds.right, clipBounds.bottom, null
        )

        // border
        setPaint(colorStroke, Paint.Style.STROKE)
        val halfStroke = strokeWidth / 2
        strokeRect!!.set(
            bounds.left + halfStroke, bounds.top + halfStroke,
            bounds.right - halfStroke, bounds.bottom - halfStroke
        )
        canvas.drawRoundRect(strokeRect!!, cornerRadius, cornerRadius, paint)

        // content
        contentView?.draw(canvas)

        // background, drawn only behind what is already on the layer
        paint.xfermode = xferMode
        setPaint(backgroundColor, Paint.Style.FILL)
        canvas.drawRoundRect(clipBounds, cornerRadius, cornerRadius, paint)
        paint.xfermode = null
        canvas.restoreToCount(saveCount)
    }

    override fun onLayout(p0: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // The content child receives this view's own layout bounds unchanged.
        contentView?.layout(left, top, right, bottom)
    }

    /**
     * Children are measured with the incoming specs, but the view always reports maxWidth by
     * collapsedHeight.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val count = childCount
        for (i in 0 until count) {
            val child = getChildAt(i)
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
        }
        setMeasuredDimension(maxWidth.toInt(), collapsedHeight.toInt())
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        AppLog.d(TAG, "onSizeChanged()")
        paint.strokeWidth = strokeWidth
        // Child references, strokeRect and the restored state are first set up here and are
        // rebuilt on every later size change.
        initView()
    }

    /**
     * setOnClickEvent.
     *
     * @param clickEvent ToolBarListener
     */
    fun setOnClickEvent(clickEvent: ToolBarListener) {
        clickListener = clickEvent
    }

    /**
     * click capsule.
     */
    fun clickCapsule() {
        AppLog.d(TAG, "clickCapsule: ")
        autoToPanel(freeSelected)
        // The event name reflects freeSelected at the time of the tap; autoToPanel does not change
        // the flags.
        StatisticsUtils.onEvent(context, if (freeSelected) "capsule_free" else "capsule_full")
    }

    fun handleExitClick(e: MotionEvent) {
        // The !! requires initView to have run. Exit and language taps use isFastClick's default
        // interval; mode taps use CLICK_DEBOUNCE_MS.
        if (!isTouchInside(exitIcon!!, e)) return
        AppLog.d(TAG, "clickExit: ")
        if (DeviceUtil.isFastClick()) {
            return
        }
        clickListener?.onExitClick()
    }

    fun handleFreeClick(e: MotionEvent) {
        if (!isTouchInside(freeTextView!!, e)) return
        AppLog.d(TAG, "click free")
        if (DeviceUtil.isFastClick(CLICK_DEBOUNCE_MS)) {
            return
        }
        // In capsule form, a tap on either mode label expands the panel with that label in focus
        // instead of toggling the selection.
        if (mIsCapsule) {
            autoToPanel(true)
        } else {
            animateExpand(true)
        }
    }

    fun handleFullClick(e: MotionEvent) {
        if (!isTouchInside(fullTextView!!, e)) return
        AppLog.d(TAG, "click full")
        if (DeviceUtil.isFastClick(CLICK_DEBOUNCE_MS)) {
            return
        }
        if (mIsCapsule) {
            autoToPanel(false)
        } else {
            // When full translation is unavailable, a toast is shown and the selection stays
            // unchanged.
            if (DimenUtils.isInAppBlackList() || SystemUtils.isFullTranslationBlocked() ||
                NavigationBarState.isFullTranslateDisabled
            ) {
                AppLog.d(TAG, "in app black list, return and reset view")
                ToastUtils.showToast(R.string.screen_error_not_support_full, false)
            } else {
                animateExpand(false)
            }
        }
    }

    fun handleLanguageClick(e: MotionEvent) {
        if (!isTouchInside(languageLayout!!, e)) return
        AppLog.d(TAG, "clickLanguage: ")
        if (DeviceUtil.isFastClick()) {
            return
        }
        clickListener?.onLanguageClick()
    }

    /**
     * expand.
     *
     * @param expand to expand or not
     */
    fun expand(expand: Boolean) {
        AppLog.d(
            TAG, "expand(), open: " + expand + ", mIsCapsule: " + mIsCapsule
            + ", mIsFreeSelected: " + freeSelected + ", mIsFullSelected: " + fullSelected
        )
        // Expanding acts only from the capsule. Collapsing happens only when a mode is selected,
        // and the capsule forms around free if free is selected, otherwise around full.
        if (expand) {
            if (mIsCapsule) {
                autoToPanel(freeSelected)
            }
        } else {
            if (!mIsCapsule && (freeSelected || fullSelected)) {
                autoToCapsule(freeSelected)
            }
        }
    }

    /**
     * The framework pass draws no children; onDraw draws contentView itself, so the content lands
     * in the layer before the fill.
     */
    override fun dispatchDraw(canvas: Canvas?) {}

    /**
     * Children show their pressed state at once, without the delay used for scrolling containers.
     */
    override fun shouldDelayChildPressedState(): Boolean {
        return false
    }

    /**
     * listener.
     */
    interface ToolBarListener {
        /**
         * on Selection Preview.
         *
         * @param focusFree focusFree param
         */
        fun onSelectionPreview(focusFree: Boolean)

        /**
         * on Free Selection Changed.
         *
         * @param selected selected param
         */
        fun onFreeSelectionChanged(selected: Boolean)

        /**
         * on Full Selection Changed.
         *
         * @param selected selected param
         */
        fun onFullSelectionChanged(selected: Boolean)

        /**
         * on Exit Click.
         */
        fun onExitClick()

        /**
         * on Capsule Changed.
         *
         * @param isCapsule isCapsule param
         */
        fun onCapsuleChanged(isCapsule: Boolean)

        /**
         * on Language Click.
         */
        fun onLanguageClick()
    }

    companion object {
        private const val TAG = "ScreenTranslationToolBar"
        /**
         * Debounce window for taps on the free and full labels.
         */
        private const val CLICK_DEBOUNCE_MS = 500L
    }
}
