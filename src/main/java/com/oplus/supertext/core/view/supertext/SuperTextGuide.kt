/*
 * Draws and animates a one-time guide over a text selection: a translucent quadrilateral that
 * sweeps across the text, a bubble of layered circles with a gradient trail, and two handle
 * markers with guide lines. show() reads up to two corner sets from the controller's data.
 * animateBubble() then adds animator sets to an AnimatorChain, which runs them one after another.
 * Each update listener writes into the shared GuideState and GuideResources fields and invalidates
 * the view, and draw() renders only from that shared state. Once the final fade-out ends or hide()
 * runs, the guide is dismissed and parent clipping is restored.
 */
package com.oplus.supertext.core.view.supertext

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Shader
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.view.animation.PathInterpolator

import com.oplus.supertext.core.data.SuperTextData
import com.oplus.supertext.core.data.TextPointData
import com.oplus.supertext.ostatic.ColorRes
import com.oplus.supertext.ostatic.DimenRes
import com.oplus.supertext.ostatic.ExtraAttrs

import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.tan

import com.garberex.appcompat.theme.b_2

/**
 * Takes the controller, which supplies the matrix and selection data, and the view, which is
 * measured and invalidated and whose parent's clipping is toggled.
 */
class SuperTextGuide(private val mModel: SuperTextController, val mView: View) {
    /**
     * Set when the fade-out finishes or hide() runs. Afterwards draw() draws nothing and show()
     * returns at once, and no shown code clears it again.
     */
    private var dismissed = false
    private var callback: SuperTextCallback? = null
    /**
     * Created by the first animateBubble() call that has start data. It stays null when the
     * controller gives no start points, so start() and cancel() then do nothing.
     */
    private var animators: AnimatorChain? = null

    // --- 1. Resources ---
    // Holds colors, dimensions and styling constants
    private val resource = GuideResources(mView.context)

    // --- 2. State ---
    // Holds calculated geometry, animation progress, and opacity
    private val state = GuideState(resource)

    // --- Paints ---
    private val shadowPaint = Paint(Paint.DITHER_FLAG or Paint.ANTI_ALIAS_FLAG)
        .apply { color = resource.primaryColor }

    /**
     * Paints the gradient trail, the outer clear pass and the outer fill; draw() swaps its shader,
     * xfermode and color on each frame.
     */
    private val glowPaint = Paint(Paint.DITHER_FLAG or Paint.ANTI_ALIAS_FLAG)
        .apply { color = resource.secondaryColor }

    /**
     * Used first with the CLEAR mode to erase the middle circle, then, with the mode removed, to
     * fill it.
     */
    private val clearPaint = Paint(Paint.DITHER_FLAG or Paint.ANTI_ALIAS_FLAG)
        .apply { color = resource.primaryColor }

    private val startColor = mView.context.getColor(ColorRes.guide_gradient_start)
    private val endColor = mView.context.getColor(ColorRes.guide_gradient_end)
    /**
     * The end color comes first, so the trail in draw() shades from the end color at its far left
     * to the start color at the bubble center.
     */
    private val gradientColors = intArrayOf(endColor, startColor)
    private val gradientPositions = floatArrayOf(0f, 1f)

    private val fillPaint = Paint(Paint.DITHER_FLAG or Paint.ANTI_ALIAS_FLAG).apply {
        color = resource.glowColor
        style = Paint.Style.FILL
    }

    /**
     * Strokes the handle rings; draw() puts shadowAlpha into the top byte of its color.
     */
    private var outlinePaint = Paint(Paint.DITHER_FLAG or Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
    }

    /**
     * Round caps and joins give the guide lines rounded ends.
     */
    private var roundOutlinePaint = Paint(Paint.DITHER_FLAG or Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }

    /**
     * Fills the handle circles last, so they sit over the ring and the line ends.
     */
    private var whitePaint = Paint(Paint.DITHER_FLAG or Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.WHITE
    }

    // Paths reused across draw calls
    private val clipPath = Path()
    /**
     * Holds only the two handle circles, for the white fill.
     */
    private val circlePath = Path()
    /**
     * Holds the two guide line segments.
     */
    private val linePath = Path()

    // --- Dimensions ---
    private val mMarginSmall: Int by lazy {
        mView.context.resources.getDimensionPixelSize(DimenRes.guide_margin_small)
    }

    /**
     * Read once on first use, so this is the measured height at that moment, and later layout
     * changes are not seen. clampPoint() and draw() both divide it by the current scale.
     */
    private val mScreenHeight: Int by lazy {
        mView.measuredHeight
    }

    /**
     * Same as the height: the measured width is captured once on first access.
     */
    private val mScreenWidth: Int by lazy {
        mView.measuredWidth
    }

    // --- Animation durations and interpolators ---
    private val longDuration = 1200L
    /**
     * The chain uses these in order. For one rectangle the sets last 1200 ms (the longest of 250,
     * 900 and 1200), 417 ms (a 250 ms delay plus 167), 300 ms and 1300 ms (a 1000 ms delay plus
     * 300). That makes about 3217 ms before the guide dismisses itself.
     */
    private val mediumDuration = 250L
    private val shortDuration = 167L
    private val mediumDelay = 250L
    private val holdDuration = 900L
    private val scaleInterpolator = PathInterpolator(0.17f, 0f, 0.1f, 1.0f)
    private val fadeInDuration = 300L
    private val fadeOutDuration = 300L
    private val fadeOutDelay = 1000L
    private val fadeInterpolator = PathInterpolator(0.3f, 0f, 0.1f, 1.0f)

    // --- Helper Classes for Encapsulation ---

    /**
     * Encapsulates:
     * - Resources to draw (Dimensions, Colors, Styles)
     */
    private class GuideResources(context: Context) {
        // Styling Colors
        val glowColor = b_2.a(context, ExtraAttrs.guide_glow_color)
        val primaryColor = context.getColor(ColorRes.guide_primary)
        val secondaryColor = context.getColor(ColorRes.guide_secondary)

        // Dimensions
        val dotDiameter = context.resources.getDimensionPixelSize(DimenRes.guide_dot_size)
        // Half of the same dot dimension as dotDiameter, kept as a float because it is used as a
        // circle radius.
        val innerRadiusBase = context.resources.getDimension(DimenRes.guide_dot_size) / 2.0f
        val middleRadiusBase = context.resources.getDimension(DimenRes.guide_middle_circle_size) / 2.0f
        val outerRadiusBase = context.resources.getDimension(DimenRes.guide_outer_circle_size) / 2.0f
        val blurRadiusBase = context.resources.getDimension(DimenRes.guide_blur_size) / 2.0f
        val glowRadiusBase = context.resources.getDimension(DimenRes.guide_outer_circle_size) / 2.0f

        // Constants
        val fullAlpha = 255
        val shadowMaxAlpha = 255
        // Starting opacity of the quadrilateral fill; the fade-out scales it down to 0.
        val baseAlpha = 77
        // Side length of both handle rectangles, and also the clamp margin in clampPoint().
        val boundsSize = context.resources.getDimension(DimenRes.guide_handle_size).toInt()

        // --- Styling Constants ---
        val strokeWidth = 10f
        // draw() divides both stroke widths by the canvas scale, so they keep the same thickness
        // on screen.
        val strokeWidthThin = 5f

        // Logic flags
        var reversed = false // Selects the alternate handle layout

        // Offsets derived from the selection angle, initialized to 0
        var innerRadius = 0f
        // innerRadius and glowRadius are not used as radii. When the fade-in starts, they are set
        // to lineHeight·tan(angle) and width·tan(angle), and they shift the handle rectangles and
        // the line ends.
        var glowRadius = 0f
    }

    /**
     * Encapsulates:
     * - Animation Progress (Center position, radius scale, alphas)
     * - Calculated Bounds (Rectangles)
     */
    private class GuideState(resource: GuideResources) {
        // Calculated anchors
        val anchorA = PointF(0f, 0f)
        /**
         * A–D is the rectangle being swept. E–H keeps a copy of the earlier rectangle when a
         * second one is animated. Everywhere in this code, a point at (0,0) counts as not set.
         */
        val anchorB = PointF(0f, 0f)
        val anchorC = PointF(0f, 0f)
        val anchorD = PointF(0f, 0f)
        val anchorE = PointF(0f, 0f)
        val anchorF = PointF(0f, 0f)
        val anchorG = PointF(0f, 0f)
        val anchorH = PointF(0f, 0f)

        // Angle of the line
        var angle = 0.0

        // Path opacity
        var pathAlpha = resource.baseAlpha

        // Guide Animation State
        val center = PointF(0f, 0f)
        /**
         * The shown code never changes these radii from their base sizes; only the alphas and
         * blurRadius are animated.
         */
        var innerRadius = resource.innerRadiusBase
        var outerRadius = resource.outerRadiusBase
        var middleRadius = resource.middleRadiusBase

        /**
         * Alphas range from 0 to 255. The animators cap outerAlpha at 127 and dotAlpha at 76.
         */
        var innerAlpha = 0
        var outerAlpha = 0
        var dotAlpha = 0
        /**
         * A multiple of the inner radius, animated from 1 to 4.5, that sets how far the trail
         * reaches left of the bubble.
         */
        var blurRadius = 0f
        /**
         * Drives the alpha of the handle strokes: faded in to 255, then scaled back to 0.
         */
        var shadowAlpha = 0

        // Handle rectangles
        val bounds1 = RectF(
            0f, 0f,
            resource.boundsSize.toFloat(), resource.boundsSize.toFloat()
        )
        /**
         * Both rectangles start at the origin and so share a left edge until positioned; draw()
         * relies on that to skip the handles.
         */
        val bounds2 = RectF(
            0f, 0f,
            resource.boundsSize.toFloat(), resource.boundsSize.toFloat()
        )
    }

    /**
     * Runs the added sets one after another. Each play() hooks the previous set's end to the start
     * of the new one. start() uses callback and centerPoint to report the first center and the
     * end.
     */
    private class AnimatorChain(val callback: SuperTextCallback?, val centerPoint: PointF) {
        private var firstSet: AnimatorSet? = null
        private var lastSet: AnimatorSet? = null
        private val allSets = mutableListOf<AnimatorSet>()
        /**
         * Checked by the chain listener, so that cancelling a running set, which still reports its
         * end, does not start the next set.
         */
        private var cancelled = false

        private inner class AnimatorChainListener(
            private val animatorSet: AnimatorSet
        ) : AnimatorListenerAdapter() {
            /**
             * Called on a normal end and also on cancel, which is why the flag is checked.
             */
            override fun onAnimationEnd(animation: Animator) {
                if (!cancelled) {
                    animatorSet.start()
                }
            }
        }

        fun cancel() {
            cancelled = true
            allSets.forEach { it.cancel() }
        }

        /**
         * Only the first set is ever started directly; every later set waits for the one before
         * it.
         */
        fun play(animator: AnimatorSet): AnimatorChain {
            allSets.add(animator)
            if (firstSet == null) {
                firstSet = animator
                lastSet = animator
            } else {
                lastSet?.addListener(AnimatorChainListener(animator))
                lastSet = animator
            }

            return this
        }

        /**
         * Must be called after the last play(), because the end listener is attached to whichever
         * set is last at this moment.
         */
        fun start() {
            firstSet?.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    // Reports the center computed from the first clamped corners, not the animated
                    // center.
                    callback?.onPointUpdate(centerPoint)
                }
            })

            lastSet?.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Called when the last set ends, whether after the full fade-out or through
                    // cancel() while it runs.
                    callback?.onCancel()
                }
            })

            firstSet?.start()
        }
    }

    // --- State Accessor ---
    fun isActive() = !dismissed

    // --- Calculation Helpers ---

    /**
     * Logic: Calculates angle based on anchor points.
     */
    private fun computeAngle(): Double {
        // The two gates are the midpoints of the left edge (E–H, or A–D when either is unset) and
        // of the right edge (F–G, or B–C).
        val gates = arrayOf(
            if (!state.anchorE.equals(0f, 0f) && !state.anchorH.equals(0f, 0f)) {
                midpoint(state.anchorE, state.anchorH)
            } else {
                midpoint(state.anchorA, state.anchorD)
            },
            if (!state.anchorF.equals(0f, 0f) && !state.anchorG.equals(0f, 0f)) {
                midpoint(state.anchorF, state.anchorG)
            } else {
                midpoint(state.anchorB, state.anchorC)
            }
        )
        val vector = PointF(gates[1].x - gates[0].x, gates[1].y - gates[0].y)
        // Example: left gate (10,30) and right gate (110,30) give the vector (100,0) and an angle
        // of 0. A right gate at (110,130) gives about 0.785 rad.
        return atan2(vector.y.toDouble(), vector.x.toDouble())
    }

    /**
     * Logic: Clamps the point to the visible rect on screen.
     */
    private fun clampPoint(point: PointF): PointF {
        // Uses the X scale of the controller's matrix to turn the screen size into content
        // coordinates. A missing matrix or a scale that is not positive counts as 1.
        val matrix = mModel.matrix
        val scale = matrix?.let {
            val values = FloatArray(9)
            it.getValues(values)
            if (values[Matrix.MSCALE_X] > 0f) values[Matrix.MSCALE_X] else 1.0f
        } ?: 1.0f

        val right = mScreenWidth / scale
        val bottom = mScreenHeight / scale
        // Example: width 1080, scale 2 and boundsSize 40 give right 540 and margin 20. So x = 600
        // becomes 520 and x = 5 becomes 20.
        val margin = resource.boundsSize / scale

        return PointF(
            clampX(point.x, right, margin),
            clampY(point.y, bottom, margin)
        )
    }

    /**
     * If right is less than twice the margin, max wins and the result is the margin itself.
     */
    private fun clampX(value: Float, right: Float, margin: Float): Float {
        return max(min(value, right - margin), margin)
    }

    private fun clampY(value: Float, bottom: Float, margin: Float): Float {
        return max(min(value, bottom - margin), margin)
    }

    /**
     * Places the handles inside the rectangle: bounds1 starts innerRadius to the right of A (or
     * E), and bounds2 ends innerRadius to the left of C (or G). The saved E and G are used only
     * when both are set.
     */
    private fun positionStartRects() {
        if (state.anchorE.equals(0f, 0f) || state.anchorG.equals(0f, 0f)) {
            state.bounds1.offsetTo(
                state.anchorA.x + resource.innerRadius,
                state.anchorA.y
            )
            state.bounds2.offsetTo(
                state.anchorC.x - resource.boundsSize - resource.innerRadius,
                state.anchorC.y
            )
        } else {
            state.bounds1.offsetTo(
                state.anchorE.x + resource.innerRadius,
                state.anchorE.y
            )
            state.bounds2.offsetTo(
                state.anchorG.x - resource.boundsSize - resource.innerRadius,
                state.anchorG.y
            )
        }
    }

    /**
     * Places the handles outside the rectangle: bounds1 ends at A.x (or E.x) and bounds2 starts at
     * C.x (or G.x).
     */
    private fun positionEndRects() {
        if (state.anchorE.equals(0f, 0f) || state.anchorG.equals(0f, 0f)) {
            state.bounds1.offsetTo(
                state.anchorA.x - resource.boundsSize,
                state.anchorA.y
            )
            state.bounds2.offsetTo(
                state.anchorC.x,
                state.anchorC.y
            )
        } else {
            state.bounds1.offsetTo(
                state.anchorE.x - resource.boundsSize,
                state.anchorE.y
            )
            state.bounds2.offsetTo(
                state.anchorG.x,
                state.anchorG.y
            )
        }
    }

    /**
     * Logic: Disables parent clipping while the guide is shown.
     */
    private fun applyParentClipping(hidden: Boolean) {
        (mView.parent as? ViewGroup)?.let {
            // true turns off clipToPadding and clipChildren, so the guide can draw past the view's
            // padding and bounds; false turns them back on.
            it.clipToPadding = !hidden
            it.clipChildren = !hidden
        }
    }

    /**
     * Logic: Builds the animation chain for the given points.
     */
    private fun animateBubble(startData: TextPointData?, endData: TextPointData?) {
        // Checked before recursing. With end data, this call adds the start rectangle's sets, then
        // recurses once for the end rectangle, and only that inner call adds the handle fade-in
        // and the final fade-out.
        val endPoints = endData != null

        // Without start data this call adds no sweep, and nothing at all if no chain exists yet.
        startData?.let { start ->
            // Clamp the corner points to the visible area
            val targetP1 = clampPoint(start.topLeft)
            val targetP2 = clampPoint(start.topRight)
            val targetP3 = clampPoint(start.bottomRight)
            val targetP4 = clampPoint(start.bottomLeft)

            // Midpoint of the top edge; it is used only if this call creates the chain.
            val newCenter = PointF(
                (targetP1.x + targetP2.x) / 2.0f,
                (targetP1.y + targetP2.y) / 2.0f
            )

            // A second rectangle reuses the chain, so its sets run after the first rectangle's.
            if (animators == null) {
                animators = AnimatorChain(callback, newCenter)
            }

            animators?.run {
                play(
                    AnimatorSet().apply {
                        // The three animators run together, and the set ends with the 1200 ms
                        // sweep.
                        playTogether(
                            ValueAnimator.ofInt(0, resource.shadowMaxAlpha).apply {
                                duration = mediumDuration
                                interpolator = LinearInterpolator()
                                addUpdateListener { v ->
                                    val value = v.animatedValue as Int
                                    // Pins the center to the midpoint of the left edge; the sweep
                                    // listener also writes the center on its own frames.
                                    state.center.apply {
                                        set(
                                            (targetP1.x + targetP4.x) / 2.0f,
                                            (targetP1.y + targetP4.y) / 2.0f
                                        )
                                    }
                                    state.innerAlpha = value
                                    // Caps: the outer ring stops at 127, the dot at 76, and the
                                    // inner circle reaches the full 255.
                                    state.outerAlpha = minOf(value, 0x7F)
                                    state.dotAlpha = minOf(value, 76)

                                    mView.invalidate()
                                }
                            },
                            ValueAnimator.ofFloat(1f, 4.5f).apply {
                                duration = holdDuration
                                interpolator = scaleInterpolator
                                addUpdateListener { v ->
                                    state.blurRadius = v.animatedValue as Float
                                    mView.invalidate()
                                }
                            },
                            ValueAnimator.ofFloat(0f, 1f).apply {
                                duration = longDuration
                                interpolator = fadeInterpolator
                                addUpdateListener { v ->
                                    val floatValue = v.animatedValue as Float
                                    // The left edge stays fixed at P1–P4, while B moves from P1
                                    // toward P2 and C from P4 toward P3. At 0.5, with P1 = (20,30)
                                    // and P2 = (120,30), B is (70,30).
                                    state.anchorA.set(targetP1)
                                    state.anchorB.set(
                                        targetP1.x + floatValue * (targetP2.x - targetP1.x),
                                        targetP1.y + floatValue * (targetP2.y - targetP1.y)
                                    )
                                    state.anchorC.set(
                                        targetP4.x + floatValue * (targetP3.x - targetP4.x),
                                        targetP4.y + floatValue * (targetP3.y - targetP4.y)
                                    )
                                    state.anchorD.set(targetP4)
                                    state.center.set(
                                        (state.anchorB.x + state.anchorC.x) / 2.0f,
                                        (state.anchorB.y + state.anchorC.y) / 2.0f
                                    )
                                    mView.invalidate()
                                }
                                addListener(object : AnimatorListenerAdapter() {
                                    override fun onAnimationStart(animation: Animator) {
                                        super.onAnimationStart(animation)

                                        // On the first rectangle A and C are still (0,0), so
                                        // nothing is copied. On the second, the first rectangle's
                                        // corners move into E–H before the sweep overwrites A–D.
                                        if (state.anchorA == PointF() || state.anchorC == PointF()) {
                                            return
                                        }

                                        state.anchorE.set(state.anchorA.x, state.anchorA.y)
                                        state.anchorF.set(state.anchorB.x, state.anchorB.y)
                                        state.anchorG.set(state.anchorC.x, state.anchorC.y)
                                        state.anchorH.set(state.anchorD.x, state.anchorD.y)
                                    }
                                })
                            })
                    })
            }
        }

        // Added after every rectangle: after a 250 ms delay, the bubble alphas fall from 255 to 0
        // in 167 ms.
        animators?.run {
            play(
                AnimatorSet().apply {
                    play(
                        ValueAnimator.ofInt(resource.shadowMaxAlpha, 0).apply {
                            duration = shortDuration
                            interpolator = fadeInterpolator
                            startDelay = mediumDelay
                            addUpdateListener { v ->
                                val value = v.animatedValue as Int
                                state.innerAlpha = value
                                state.outerAlpha = minOf(value, 0x7F)
                                state.dotAlpha = minOf(value, 76)
                                mView.invalidate()
                            }
                        })
                })
        }

        // The recursive call adds the end rectangle's sweep and fade, then the closing sets, so
        // this call must not add them again.
        if (endPoints) {
            endData?.let {
                animateBubble(it, null)
            }
            return
        }

        // Reached only by the call for the last rectangle, so these two sets are added once per
        // show().
        animators?.run {
            play(
                AnimatorSet().apply {
                    play(
                        ValueAnimator.ofInt(0, resource.fullAlpha).apply {
                            duration = fadeInDuration
                            interpolator = fadeInterpolator
                            addUpdateListener { v ->
                                state.shadowAlpha = v.animatedValue as Int
                                mView.invalidate()
                            }
                            addListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationStart(animation: Animator) {
                                    super.onAnimationStart(animation)
                                    // Measured when the fade-in starts, after all sweeps are done.
                                    // The saved first rectangle is used when E–H are set.
                                    val widthBottom = if (state.anchorE.equals(
                                            0f,
                                            0f
                                        ) || state.anchorF.equals(0f, 0f)
                                    ) {
                                        abs(state.anchorB.x - state.anchorA.x)
                                    } else {
                                        abs(state.anchorF.x - state.anchorE.x)
                                    }

                                    val lineHeight = if (state.anchorE.equals(
                                            0f,
                                            0f
                                        ) || state.anchorH.equals(0f, 0f)
                                    ) {
                                        abs(state.anchorD.y - state.anchorA.y)
                                    } else {
                                        abs(state.anchorH.y - state.anchorE.y)
                                    }

                                    state.angle = computeAngle()

                                    // Example: lineHeight 40 and angle 0.1 rad give tan ≈ 0.1003
                                    // and innerRadius ≈ 4.01. At angle 0 both offsets are 0.
                                    resource.innerRadius =
                                        lineHeight * tan(state.angle).toFloat()
                                    resource.glowRadius = widthBottom * tan(state.angle).toFloat()

                                    // reversed chooses positionEndRects(), which puts the handles
                                    // outside the rectangle edges instead of inside them.
                                    if (resource.reversed) {
                                        positionEndRects()
                                    } else {
                                        positionStartRects()
                                    }
                                }
                            })
                        })
                })
            play(
                AnimatorSet().apply {
                    play(
                        ValueAnimator.ofFloat(1f, 0f).apply {
                            duration = fadeOutDuration
                            interpolator = fadeInterpolator
                            // Holds full opacity for 1000 ms, then fades the handles and the
                            // quadrilateral fill together.
                            startDelay = fadeOutDelay
                            addUpdateListener { v ->
                                val floatValue = v.animatedValue as Float
                                state.shadowAlpha = (resource.fullAlpha * floatValue).toInt()
                                state.pathAlpha = (resource.baseAlpha * floatValue).toInt()
                                mView.invalidate()
                            }
                            addListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator) {
                                    super.onAnimationEnd(animation)

                                    // Ends the guide, so draw() stops drawing; the chain's end
                                    // listener on the enclosing set then reports onCancel().
                                    dismissed = true
                                    applyParentClipping(false)
                                }
                            })
                        })
                })
        }
    }

    private fun midpoint(p1: PointF, p2: PointF): PointF =
        PointF((p1.x + p2.x) / 2.0f, (p1.y + p2.y) / 2.0f)

    /**
     * Logic: Draws the guide.
     */
    fun draw(canvas: Canvas) {
        if (dismissed) {
            return
        }

        // X scale of the canvas. Sizes below are divided by it so they look the same on screen;
        // for example, strokeWidth 10 at scale 2 becomes 5 units.
        val scale = canvas.matrix.let {
            val values = FloatArray(9)
            it.getValues(values)
            if (values[Matrix.MSCALE_X] > 0f) values[Matrix.MSCALE_X] else 1f
        }

        // Both rectangles go into one path as separate contours, with E–H first when it has been
        // saved.
        if (!state.anchorA.equals(0f, 0f) && !state.anchorC.equals(0f, 0f)) {
            clipPath.apply {
                reset()
                if (!state.anchorE.equals(0f, 0f) && !state.anchorG.equals(0f, 0f)) {
                    moveTo(state.anchorE.x, state.anchorE.y)
                    lineTo(state.anchorF.x, state.anchorF.y)
                    lineTo(state.anchorG.x, state.anchorG.y)
                    lineTo(state.anchorH.x, state.anchorH.y)
                }
                moveTo(state.anchorA.x, state.anchorA.y)
                lineTo(state.anchorB.x, state.anchorB.y)
                lineTo(state.anchorC.x, state.anchorC.y)
                lineTo(state.anchorD.x, state.anchorD.y)
                close()
            }

            // Fill opacity follows pathAlpha, which starts at 77 and falls to 0 during the
            // fade-out.
            fillPaint.alpha = state.pathAlpha
            canvas.drawPath(clipPath, fillPaint)
        }

        val baseInnerR = state.innerRadius / scale
        if (baseInnerR > 0) {
            // Clamps the center so the circle plus mMarginSmall stays on screen. Example: margin 8
            // and radius 12 give 20, so at scale 1 with width 1080, x = 5 becomes 20 and x = 1075
            // becomes 1060.
            val radius = mMarginSmall + baseInnerR
            val finalX = min(
                max(
                    radius, state.center.x
                ), mScreenWidth / scale - radius
            )
            val finalY = min(
                max(
                    radius, state.center.y
                ), mScreenHeight / scale - radius
            )

            // An offscreen layer keeps the CLEAR passes below to erasing only what this method
            // drew into the layer, not the content under the view.
            val layerId = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG)
            if (state.blurRadius > 0) {
                // The trail runs from finalX − blurRadius·baseInnerR to finalX and is 2·baseInnerR
                // tall. With blurRadius 4.5 and radius 12, it reaches 54 units left of the center.
                val shader = LinearGradient(
                    finalX - state.blurRadius * baseInnerR, finalY,
                    finalX, finalY,
                    gradientColors, gradientPositions,
                    Shader.TileMode.CLAMP
                )
                val startX = finalX - state.blurRadius * baseInnerR
                val startY = finalY - baseInnerR
                val endX = finalX
                val endY = finalY + baseInnerR
                glowPaint.apply {
                    setShader(shader)
                    alpha = state.outerAlpha
                }
                canvas.drawRect(
                    startX, startY,
                    endX, endY,
                    glowPaint
                )
            }

            // Punch out the circles, then draw them with their own colors
            val midR = state.middleRadius / scale
            // CLEAR erases each circle's area in the layer, including the part of the trail under
            // it, before that circle is refilled.
            clearPaint.apply {
                alpha = state.dotAlpha
                xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
            }
            canvas.drawCircle(finalX, finalY, midR, clearPaint)

            val outerR = state.outerRadius / scale
            glowPaint.apply {
                alpha = state.outerAlpha
                xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
            }
            canvas.drawCircle(finalX, finalY, outerR, glowPaint)

            val innerR = state.innerRadius / scale
            shadowPaint.apply {
                alpha = state.innerAlpha
                xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
            }
            canvas.drawCircle(finalX, finalY, innerR, shadowPaint)

            // The modes must be removed before the refill, or the fills would erase as well.
            shadowPaint.xfermode = null
            glowPaint.xfermode = null
            clearPaint.xfermode = null

            val fillMidR = state.middleRadius / scale
            // Setting the color also resets alpha, so alpha is set after it. The shader is dropped
            // so that glowPaint draws a flat color instead of the gradient.
            clearPaint.apply {
                shader = null
                color = resource.primaryColor
                alpha = state.dotAlpha
            }
            canvas.drawCircle(finalX, finalY, fillMidR, clearPaint)

            glowPaint.apply {
                shader = null
                color = resource.secondaryColor
                alpha = state.outerAlpha
            }
            val fillOuterR = state.outerRadius / scale
            canvas.drawCircle(finalX, finalY, fillOuterR, glowPaint)

            shadowPaint.apply {
                shader = null
                color = resource.primaryColor
                alpha = state.innerAlpha
            }
            val fillInnerR = state.innerRadius / scale
            canvas.drawCircle(finalX, finalY, fillInnerR, shadowPaint)

            // Composites the layer, with trail, holes and refilled circles, back onto the canvas.
            canvas.restoreToCount(layerId)
        }

        // Before positioning, both rectangles sit at left 0, so equal left edges mean the fade-in
        // has not placed them yet.
        if (state.bounds1.width() <= 0 || state.bounds2.width() <= 0 ||
            state.bounds1.left == state.bounds2.left
        ) {
            return
        }

        // Handles are drawn only for a single rectangle, not when an earlier one is saved in E and
        // G.
        if (!state.anchorE.equals(0f, 0f) && !state.anchorG.equals(0f, 0f)) {
            return
        }

        // Radius of each handle circle. Example: dotDiameter 20 at scale 1 gives 4.
        val strokeThreshold = resource.dotDiameter * 0.2f / scale
        // rect1 keeps its right edge and rect2 keeps its left edge, while each width is divided by
        // the scale.
        val rect1 = RectF(state.bounds1).apply {
            left = right - width() / scale
            bottom = top - 2 * strokeThreshold
        }

        val rect2 = RectF(state.bounds2).apply {
            right = left + width() / scale
            bottom = top + 2 * strokeThreshold
        }

        // ORs shadowAlpha into the top byte. Bits can only be added this way, so any alpha bits
        // already in glowColor stay set.
        outlinePaint.color = resource.glowColor or (state.shadowAlpha shl 24)
        outlinePaint.strokeWidth = resource.strokeWidth / scale

        roundOutlinePaint.let {
            it.color = outlinePaint.color
            it.strokeWidth = resource.strokeWidthThin / scale
        }

        // Reversed lines run horizontally for the rectangle's width; otherwise the lines run
        // vertically for its height, taken from E–H when H is set.
        val extensionLength: Float = when {
            resource.reversed -> {
                if (state.anchorF.equals(0f, 0f)) {
                    abs(state.anchorB.x - state.anchorA.x)
                } else {
                    abs(state.anchorF.x - state.anchorE.x)
                }
            }

            !state.anchorH.equals(0f, 0f) -> {
                abs(state.anchorH.y - state.anchorE.y)
            }

            else -> {
                abs(state.anchorD.y - state.anchorA.y)
            }
        }

        clipPath.reset()
        circlePath.reset()
        linePath.reset()

        val centerX1 = rect1.centerX()
        val centerY1 = rect1.centerY()
        val centerX2 = rect2.centerX()
        val centerY2 = rect2.centerY()
        // Moves the non-reversed circles sideways with the slope; at angle 0 the offset is 0.
        val offset = strokeThreshold * sin(state.angle).toFloat()

        // Configure handle circles and guide lines
        val direction = Path.Direction.CW
        // Each circle is added to circlePath for the white fill and to clipPath for the stroked
        // ring.
        circlePath.addCircle(
            if (resource.reversed) centerX1 else centerX1 + offset,
            if (resource.reversed) centerY1 + strokeThreshold - offset else centerY1,
            strokeThreshold,
            direction
        )
        clipPath.addCircle(
            if (resource.reversed) centerX1 else centerX1 + offset,
            if (resource.reversed) centerY1 + strokeThreshold - offset else centerY1,
            strokeThreshold,
            direction
        )
        // Starts each line at the circle's edge. Non-reversed ends lean sideways by innerRadius;
        // reversed ends shift vertically by glowRadius.
        linePath.moveTo(
            if (resource.reversed) centerX1 + strokeThreshold else centerX1,
            centerY1 + strokeThreshold
        )
        linePath.lineTo(
            if (resource.reversed) centerX1 + strokeThreshold + extensionLength else centerX1 - resource.innerRadius,
            if (resource.reversed) centerY1 + strokeThreshold + resource.glowRadius else centerY1 + strokeThreshold + extensionLength
        )
        circlePath.addCircle(
            if (resource.reversed) centerX2 else centerX2 - offset,
            if (resource.reversed) centerY2 - strokeThreshold + offset else centerY2,
            strokeThreshold,
            direction
        )
        clipPath.addCircle(
            if (resource.reversed) centerX2 else centerX2 - offset,
            if (resource.reversed) centerY2 - strokeThreshold + offset else centerY2,
            strokeThreshold,
            direction
        )
        linePath.moveTo(
            if (resource.reversed) centerX2 - strokeThreshold else centerX2,
            centerY2 - strokeThreshold
        )
        linePath.lineTo(
            if (resource.reversed) centerX2 - strokeThreshold - extensionLength else centerX2 + resource.innerRadius,
            if (resource.reversed) centerY2 - strokeThreshold - resource.glowRadius else centerY2 - strokeThreshold - extensionLength
        )
        // Order matters: the ring first, then the lines, then the white fill on top of both.
        canvas.drawPath(clipPath, outlinePaint)
        canvas.drawPath(linePath, roundOutlinePaint)
        canvas.drawPath(circlePath, whitePaint)
    }

    // --- Public API ---

    fun setCallback(callback: SuperTextCallback) {
        // Must be set before show(), because the chain copies the callback when it is created.
        this.callback = callback
    }

    /**
     * Logic: Starts the guide animation for the current selection data.
     */
    fun show(reversed: Boolean) {
        // A dismissed guide cannot be shown again.
        if (dismissed) return

        applyParentClipping(true)
        // Stored before animating, because the fade-in listener and draw() both read it.
        resource.reversed = reversed

        // Without selection data nothing is added or started, but parent clipping stays off.
        mModel.superTextData?.run {
            getGuideLineData().let {
                // first holds the start rectangle's corners and second the optional end
                // rectangle's corners.
                animateBubble(it.first, it.second)
                animators?.start()
            }
        }
    }

    /**
     * Logic: Hides the guide.
     */
    fun hide() {
        // Cancelling ends the running set early, and the cancelled flag keeps the chain from
        // starting the next set.
        dismissed = true
        animators?.cancel()
        applyParentClipping(false)
    }

    companion object
}
