/*
 * Draws an animated tracking outline over an OpenCV rotated rectangle. The outline is four corner
 * brackets, sized to the rectangle, that fade in, glide to new positions and fade out. Callers
 * feed rectangles through track, which shows, hides, moves or ignores each one. It decides from
 * the running animators, how far the rectangle jumped and a SensorWindow of recent center
 * distances. Corner positions live in the shared corners array, written by track or the move
 * evaluator, and onDraw turns them into a path on every frame.
 */
package com.oplus.supertext.view

import org.opencv.core.RotatedRect
import org.opencv.core.Point
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.TypeEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.PointF
import android.graphics.Rect
import android.view.View
import android.view.animation.PathInterpolator
import res.R
import app.sensor.SensorWindow
import tracking.TrackedBoxBuilder
import com.oplus.supertext.core.utils.GeometryUtils
import com.oplus.supertext.core.utils.MiscUtils
import com.oplus.supertext.core.utils.SuperTextLog
import ocr.wrap.OcrResultWrap
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

class SuperTextTrackerView(context: Context?) : View(context) {

    /**
     * Last OCR result passed to track; onDraw reads it only in debug mode.
     */
    private var trackResult: OcrResultWrap? = null
    private var paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)
    private var path = Path()
    private var pathMeasure = PathMeasure()
    private var debugMode = false
    /**
     * When false, track ignores every call; setTrackerEnable relies on this for the order in which
     * it clears the outline.
     */
    private var trackerEnabled = true

    private val trackResultPaint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG).apply {
            color = Color.RED
            style = Paint.Style.STROKE
            strokeWidth = 2f
        }
    }

    /**
     * Scratch buffer that RotatedRect.points fills for each debug item box, reused on every frame.
     */
    private val tempRectPoints by lazy { Array(4) { Point() } }

    /**
     * Rect the outline currently targets. It is null while nothing is shown and from the start of
     * a fade-out onward, and track checks it to pick its branch.
     */
    private var currentRect: RotatedRect? = null
    /**
     * Read-only copy of the same target for callers, set and cleared together with currentRect.
     */
    var trackedRotatedRect: RotatedRect? = null
        private set

    /**
     * Non-null while a move runs; its end listener resets it to null.
     */
    private var moveAnimator: ValueAnimator? = null
    /**
     * Holds the fade animator until FadeAnimatorListener releases it; track ignores non-null rects
     * while it runs.
     */
    private var displayAnimator: ValueAnimator? = null

    /**
     * Corners that onDraw draws, in path order. They are written directly by
     * computeRotatedCorners, the snap branch of track and PointArrayEvaluator.
     */
    private val corners = Array(4) { PointF() }
    /**
     * Snapshot of corners when a move starts; targetCorners holds where that move ends after
     * alignCorners reorders it.
     */
    private val startCorners = Array(4) { PointF() }
    private val targetCorners = Array(4) { PointF() }
    /**
     * bounds, center and tempCorners are scratch for computeRotatedCorners. alignCorners also uses
     * tempCorners, which works because track runs the two one after the other.
     */
    private val bounds = Rect()
    private val center = PointF()
    private val tempCorners = Array(4) { PointF() }
    /**
     * Closed quadrilateral through corners, measured to place control points; trackPath is the
     * shape actually drawn.
     */
    private val outlinePath = Path()
    private val trackPath = Path()
    /**
     * Eight points, two per edge: index 2i lies offset past corner i, and index 2i+1 lies offset
     * before corner i+1, wrapping to corner 0.
     */
    private val outerControlPoints = Array(8) { PointF() }
    private val innerControlPoints = Array(8) { PointF() }
    /**
     * Receives the position from PathMeasure.getPosTan; no tangent is requested.
     */
    private val posTan = FloatArray(2)
    /**
     * Collects the center distance of each successive rect in track. A move happens only when it
     * reports stable, and its average sets the move duration.
     */
    private val motionFilter = SensorWindow()
    /**
     * Resource dimensions loaded once in init; updateSizes derives outerOffset, innerOffset and
     * strokeWidth from them on each frame.
     */
    private var baseOuterOffset = 0f
    private var minOuterOffset = 0f
    private var maxInnerOffset = 0f
    private var innerOffset = 0f
    private var maxStrokeWidth = 0f
    private var minStrokeWidth = 0f
    private var padding = 0f
    private var outerOffset = 0f
    private var strokeWidth = 0f

    init {
        paint.strokeJoin = Paint.Join.ROUND
        paint.style = Paint.Style.STROKE
        // With a null context every dimension stays 0.
        if (context != null) {
            context.resources?.run {
                baseOuterOffset = getDimension(R.dimen.text_tracker_view_base_outer_offset)
                minOuterOffset = getDimension(R.dimen.text_tracker_view_min_outer_offset)
                maxInnerOffset = getDimension(R.dimen.text_tracker_view_max_inner_offset)
                // Falls back to the resource color when the helper yields a fully transparent
                // color.
                paint.color = MiscUtils.getColorWithAlpha(context)
                if (paint.color == Color.TRANSPARENT) {
                    paint.color = context.getColor(R.color.color_text_tracker_view_paint)
                }
                innerOffset = getDimension(R.dimen.text_tracker_view_max_inner_offset)
                maxStrokeWidth = getDimension(R.dimen.text_tracker_view_max_stroke_width)
                minStrokeWidth = getDimension(R.dimen.text_tracker_view_min_stroke_width)
                padding = getDimension(R.dimen.text_tracker_view_padding)
            }
        }
        // Start at the largest sizes; updateSizes rescales them once a rect is set.
        outerOffset = baseOuterOffset
        strokeWidth = maxStrokeWidth
        innerOffset = maxInnerOffset
    }

    fun setDebugMode(debugMode: Boolean) {
        this.debugMode = debugMode
    }

    /**
     * Disabling calls track(null) while the flag is still true, because track returns at once when
     * disabled; this starts the fade-out before the flag flips.
     */
    fun setTrackerEnable(enable: Boolean) {
        if (trackerEnabled != enable) {
            if (!enable) {
                track(null)
            }
            trackerEnabled = enable
        }
    }

    /**
     * Cancels a running fade first. Each new fade then starts from its own fixed value, 0 or 1,
     * rather than from the cancelled fade's current alpha.
     */
    private fun animateAlpha(visible: Boolean) {
        if (displayAnimator?.isRunning == true) {
            displayAnimator?.cancel()
        }
        displayAnimator = if (visible) {
            ValueAnimator.ofFloat(0f, 1f)?.apply {
                interpolator = fadeInInterpolator
                duration = FADE_IN_DURATION
                startDelay = 0
                addUpdateListener { alpha = it.animatedValue as Float }
            }
        } else {
            ValueAnimator.ofFloat(1f, 0f)?.apply {
                interpolator = fadeOutInterpolator
                duration = FADE_OUT_DURATION
                startDelay = 0
                addUpdateListener { alpha = it.animatedValue as Float }
            }
        }?.apply {
            // The listener clears the target when a fade-out starts and releases displayAnimator
            // when the fade ends.
            addListener(FadeAnimatorListener(visible, this@SuperTextTrackerView))
            start()
        }
    }

    /**
     * Appends one corner bracket as its own subpath. It runs straight from the outer point to the
     * inner point on the incoming edge, curves to the inner point on the outgoing edge with the
     * corner as control point, then runs straight out to the outer point.
     */
    private fun appendCurveSegment(outer: PointF, inner: PointF, innerNext: PointF, outerNext: PointF, corner: PointF, out: Path) {
        out.moveTo(outer.x, outer.y)
        out.lineTo(inner.x, inner.y)
        out.quadTo(corner.x, corner.y, innerNext.x, innerNext.y)
        out.lineTo(outerNext.x, outerNext.y)
    }

    // True when the new rect's center moved more than a tenth of the view's smaller side
    // from the current one, or its area differs by more than 30%.
    private fun isSimilarRect(rect: RotatedRect): Boolean {
        currentRect?.let {
            val dist = GeometryUtils.distance(rect.center.x.toFloat(), rect.center.y.toFloat(), it.center.x.toFloat(), it.center.y.toFloat())
            // min(width, height) / 10 is integer division, so a 1080x2340 view gets a 108 px
            // threshold.
            val centerFar = dist > min(width, height) / 10
            val currentArea = rect.size.width * rect.size.height
            val oldArea = it.size.width * it.size.height
            // The smaller area is compared with 70% of the larger. Example: old area 100 and new
            // area 65 gives 65 < 70, so true; a new area of 75 gives false.
            return centerFar || if (currentArea < oldArea) currentArea < oldArea * 0.7 else oldArea < currentArea * 0.7
        }
        return false
    }

    /**
     * Fills out with the rect's corners rotated about its center by rect.angle degrees; before
     * rotation the order is top-left, top-right, bottom-right, bottom-left. The box is first
     * truncated to integer bounds, so size and center snap to whole pixels. Example: center
     * (100,50), size 40x20 and angle 90 give bounds 80,40,120,60, and corner (80,40) maps to
     * (110,30).
     */
    private fun computeRotatedCorners(rect: RotatedRect, out: Array<PointF>) {
        val halfWidth = rect.size.width / 2.0
        val halfHeight = rect.size.height / 2.0
        val cx = rect.center.x
        val cy = rect.center.y
        bounds.set((cx - halfWidth).toInt(), (cy - halfHeight).toInt(), (cx + halfWidth).toInt(), (cy + halfHeight).toInt())
        val angle = rect.angle / 180.0f * Math.PI
        val centerX = bounds.centerX().toFloat()
        val centerY = bounds.centerY().toFloat()
        center.set(centerX, centerY)
        val width = bounds.width().toFloat()
        val height = bounds.height().toFloat()
        tempCorners[0].set(centerX - width / 2.0f, centerY - height / 2.0f)
        tempCorners[1].set(centerX + width / 2.0f, centerY - height / 2.0f)
        tempCorners[2].set(centerX + width / 2.0f, centerY + height / 2.0f)
        tempCorners[3].set(centerX - width / 2.0f, centerY + height / 2.0f)
        tempCorners.forEachIndexed { i, point ->
            val x = point.x
            val y = point.y
            out[i].x = (centerX + (x - centerX) * cos(angle) - (y - centerY) * sin(angle)).toFloat()
            out[i].y = (centerY + (x - centerX) * sin(angle) + (y - centerY) * cos(angle)).toFloat()
        }
    }

    /**
     * Needs the corners final for this frame. It rebuilds outlinePath first because
     * interpolateControlPoints measures it. Corner 0 pairs index 7, on the closing edge, with
     * index 0; corner 1 pairs 1 with 2, and so on.
     */
    private fun buildTrackPath() {
        outlinePath.reset()
        outlinePath.moveTo(corners[0].x, corners[0].y)
        outlinePath.lineTo(corners[1].x, corners[1].y)
        outlinePath.lineTo(corners[2].x, corners[2].y)
        outlinePath.lineTo(corners[3].x, corners[3].y)
        outlinePath.close()
        interpolateControlPoints(corners, outerControlPoints, outerOffset)
        interpolateControlPoints(corners, innerControlPoints, innerOffset)
        trackPath.reset()
        appendCurveSegment(outerControlPoints[7], innerControlPoints[7], innerControlPoints[0], outerControlPoints[0], corners[0], trackPath)
        appendCurveSegment(outerControlPoints[1], innerControlPoints[1], innerControlPoints[2], outerControlPoints[2], corners[1], trackPath)
        appendCurveSegment(outerControlPoints[3], innerControlPoints[3], innerControlPoints[4], outerControlPoints[4], corners[2], trackPath)
        appendCurveSegment(outerControlPoints[5], innerControlPoints[5], innerControlPoints[6], outerControlPoints[6], corners[3], trackPath)
    }

    /**
     * Walks the closed outline, keeping total as the arc length at each corner. It samples
     * total+offset just past a corner and total-offset just before the next. Example: a 100x50 box
     * with offset 10 samples 10, 90, 110, 140, 160, 240, 260 and 290.
     */
    private fun interpolateControlPoints(points: Array<PointF>, out: Array<PointF>, offset: Float) {
        val len0 = GeometryUtils.distance(points[0], points[1])
        val len1 = GeometryUtils.distance(points[1], points[2])
        val len2 = GeometryUtils.distance(points[2], points[3])
        val len3 = GeometryUtils.distance(points[3], points[0])
        var total = 0.0f
        pathMeasure.setPath(outlinePath, false)
        pathMeasure.getPosTan(total + offset, posTan, null)
        out[0].set(posTan[0], posTan[1])
        total += len0
        pathMeasure.getPosTan(total - offset, posTan, null)
        out[1].set(posTan[0], posTan[1])
        pathMeasure.getPosTan(total + offset, posTan, null)
        out[2].set(posTan[0], posTan[1])
        total += len1
        pathMeasure.getPosTan(total - offset, posTan, null)
        out[3].set(posTan[0], posTan[1])
        pathMeasure.getPosTan(total + offset, posTan, null)
        out[4].set(posTan[0], posTan[1])
        total += len2
        pathMeasure.getPosTan(total - offset, posTan, null)
        out[5].set(posTan[0], posTan[1])
        pathMeasure.getPosTan(total + offset, posTan, null)
        out[6].set(posTan[0], posTan[1])
        total += len3
        pathMeasure.getPosTan(total - offset, posTan, null)
        out[7].set(posTan[0], posTan[1])
    }

    /**
     * Scales sizes to the current rect's short side. ratio is the room left after two minimum
     * outer offsets and padding, divided by four base offsets, then clamped to 0..1. Example:
     * short side 60, minOuterOffset 8, padding 4 and baseOuterOffset 10 give 40/40 = 1. A short
     * side of 40 gives 0.5, so outerOffset is 9, innerOffset is halved and the stroke sits midway.
     * With no current rect, the previous sizes stay.
     */
    private fun updateSizes() {
        currentRect?.let { rect ->
            val minSize = min(rect.size.width, rect.size.height).toFloat()
            val remaining = minSize - (2 * minOuterOffset + padding)
            var ratio = remaining / (4 * baseOuterOffset)
            if (ratio > 1.0f) {
                ratio = 1.0f
            } else if (ratio < 0.0f) {
                ratio = 0.0f
            }
            outerOffset = minOuterOffset + ratio * (baseOuterOffset - minOuterOffset)
            innerOffset = maxInnerOffset * ratio
            // Keeps inner points at least 1 px from the corner even when ratio is 0.
            if (innerOffset < 1) {
                innerOffset = 1.0f
            }
            strokeWidth = minStrokeWidth + ratio * (maxStrokeWidth - minStrokeWidth)
        }
    }

    /**
     * FadeAnimatorListener calls this when a fade-out starts, so currentRect is already null while
     * the outline is still fading.
     */
    private fun clearTarget() {
        currentRect = null
        trackedRotatedRect = null
    }

    // Rotates the order of the target corners so that the first one is the corner
    // closest to the current first corner.
    private fun alignCorners() {
        // Example: if start corner 0 is nearest target corner 2, targets become 2,3,0,1. Each
        // corner then glides to the closest matching position while the cyclic order is kept.
        var bestIndex = 0
        var bestDist = Float.MAX_VALUE
        targetCorners.forEachIndexed { idx, point ->
            val dist = GeometryUtils.distance(startCorners[0], point)
            if (dist < bestDist) {
                bestIndex = idx
                bestDist = dist
            }
        }
        targetCorners.forEachIndexed { idx, point ->
            tempCorners[idx].set(point)
        }
        targetCorners.forEachIndexed { idx, point ->
            point.set(tempCorners[(idx + bestIndex) % targetCorners.size])
        }
    }

    /**
     * Ignores a non-null rect while either animator runs; null always passes through, so hiding is
     * never blocked. A first rect shows at once and fades in, and null after a rect fades out. A
     * new rect that jumped or changed size sharply also fades out. Any other new rect moves only
     * once motionFilter reports stable. scale is used only in debug mode.
     */
    fun track(rect: RotatedRect?, result: OcrResultWrap? = null, scale: Float = 1.0f) {
        if (!trackerEnabled) {
            return
        }
        if (displayAnimator?.isRunning == true && rect != null) {
            SuperTextLog.debug(TAG, "mDisplayAnim is running")
        } else if (moveAnimator?.isRunning == true && rect != null) {
            SuperTextLog.debug(TAG, "mMoveAnim is running")
        } else {
            if (debugMode) {
                // Rewrites boxRect on the caller's own item objects.
                result?.itemWraps?.forEach {
                    it.boxRect = TrackedBoxBuilder.applyScale(it.boxRect, scale)
                }
            }
            trackResult = result
            if (rect != null && currentRect == null) {
                // currentRect is null here, so isSimilarRect returns false and this check always
                // passes.
                if (!isSimilarRect(rect)) {
                    SuperTextLog.debug(TAG, "real do tracker animation")
                    currentRect = rect
                    trackedRotatedRect = rect
                    // Corners jump straight to the new rect while the fade-in runs.
                    computeRotatedCorners(rect, corners)
                    invalidate()
                    animateAlpha(true)
                }
            } else if (rect == null && currentRect != null) {
                // Corners keep their last position, so the outline fades out where it was.
                animateAlpha(false)
            } else if (rect != null && currentRect != null) {
                if (isSimilarRect(rect)) {
                    // A big jump or resize hides the outline instead of sliding it. The next rect
                    // after the fade then appears fresh through the first branch.
                    animateAlpha(false)
                    return
                } else {
                    val oldRect = currentRect
                    val distance = oldRect?.let { old ->
                        GeometryUtils.distance(old.center.x.toFloat(), old.center.y.toFloat(), rect.center.x.toFloat(), rect.center.y.toFloat())
                    } ?: Float.MAX_VALUE
                    // Every update that is not a jump feeds the filter, including those that do
                    // not move the outline.
                    motionFilter.pushSample(distance)
                    if (motionFilter.isStable()) {
                        currentRect = rect
                        trackedRotatedRect = rect
                        // The move starts from whatever corners currently show, which may be
                        // values left by an earlier move.
                        startCorners.forEachIndexed { idx, point -> point.set(corners[idx]) }
                        computeRotatedCorners(rect, targetCorners)
                        alignCorners()
                        // Example: an average of 10 gives 80 ms, and 2 gives 16 ms, which is under
                        // 20, so the corners snap. An average of 50 gives 400, which is capped to
                        // 300.
                        val moveDuration = (8L * motionFilter.average()).toLong()
                        if (moveDuration < 20L) {
                            corners.forEachIndexed { idx, point -> point.set(targetCorners[idx]) }
                            postInvalidate()
                        } else {
                            // The evaluator writes corners itself; the animated value is ignored.
                            moveAnimator = ValueAnimator.ofObject(PointArrayEvaluator(), startCorners, targetCorners).apply {
                                interpolator = moveInterpolator
                                duration = moveDuration
                                if (duration > 300) duration = 300
                                addListener(object : AnimatorListenerAdapter() {
                                    override fun onAnimationEnd(animation: Animator) {
                                        moveAnimator = null
                                    }
                                })
                                start()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Derives the sizes from currentRect and rebuilds the path on every frame, so any write to
     * corners shows on the next invalidate.
     */
    override fun onDraw(canvas: Canvas) {
        paint.strokeWidth = 6.0f
        updateSizes()
        buildTrackPath()
        paint.strokeWidth = strokeWidth
        canvas.drawPath(trackPath, paint)
        // Debug overlay: red boxes for every OCR item, then a yellow frame inset 1 px around the
        // view.
        if (debugMode) {
            trackResult?.let { result ->
                path.reset()
                trackResultPaint.color = Color.RED
                result.itemWraps.forEach { item ->
                    item.boxRect.points(tempRectPoints)
                    path.moveTo(tempRectPoints[0].x.toFloat(), tempRectPoints[0].y.toFloat())
                    path.lineTo(tempRectPoints[1].x.toFloat(), tempRectPoints[1].y.toFloat())
                    path.lineTo(tempRectPoints[2].x.toFloat(), tempRectPoints[2].y.toFloat())
                    path.lineTo(tempRectPoints[3].x.toFloat(), tempRectPoints[3].y.toFloat())
                    path.lineTo(tempRectPoints[0].x.toFloat(), tempRectPoints[0].y.toFloat())
                }
                canvas.drawPath(path, trackResultPaint)
                trackResultPaint.color = Color.YELLOW
                path.reset()
                path.moveTo(1.0f, 1.0f)
                path.lineTo(width - 1.0f, 1.0f)
                path.lineTo(width - 1.0f, height - 1.0f)
                path.lineTo(1.0f, height - 1.0f)
                path.close()
                canvas.drawPath(path, trackResultPaint)
            }
        }
    }

    /**
     * Writes the linear blend of start and end straight into corners and requests a redraw. It
     * returns null because nothing reads the animated value.
     */
    private inner class PointArrayEvaluator : TypeEvaluator<Array<PointF>> {
        override fun evaluate(fraction: Float, start: Array<PointF>, end: Array<PointF>): Array<PointF>? {
            corners.forEachIndexed { index, point ->
                point.x = start[index].x + (end[index].x - start[index].x) * fraction
                point.y = start[index].y + (end[index].y - start[index].y) * fraction
            }
            postInvalidate()
            return null
        }
    }

    private class FadeAnimatorListener(private val fadeIn: Boolean, private val view: SuperTextTrackerView) : AnimatorListenerAdapter() {
        override fun onAnimationStart(animation: Animator) {
            if (!fadeIn) {
                view.clearTarget()
            }
        }

        /**
         * Also runs on cancel. In animateAlpha this clears displayAnimator before the replacement
         * animator is assigned.
         */
        override fun onAnimationEnd(animation: Animator) {
            view.displayAnimator = null
        }
    }

    /**
     * Durations are in milliseconds; each PathInterpolator is a cubic Bézier easing curve.
     */
    companion object {
        private const val TAG = "SuperTextTrackerView"
        private const val FADE_IN_DURATION = 150L
        private const val FADE_OUT_DURATION = 250L
        private val moveInterpolator = PathInterpolator(0.49f, 0.11f, 0.31f, 0.95f)
        private val fadeInInterpolator = PathInterpolator(0.3f, 0.0f, 1.0f, 1.0f)
        private val fadeOutInterpolator = PathInterpolator(0.54f, 0.03f, 0.67f, 1.0f)
    }
}
