/*
 * Draws a rounded outline and a filled inside for each selected block mask over a scalable image,
 * and zooms and pans so that a chosen block comes into view. addMask and setMasks update the mask
 * list and pass the target block's blockRect, in drawable coordinates, to scaleToRegion.
 * scaleToRegion builds a matrix from the base matrix, the current scale and a centring
 * translation, then adds a vertical shift that keeps the block inside the visible range. It
 * applies the result at once or over a 300 ms animation, and on completion it drops masks that are
 * no longer selected. onDraw maps each selected mask through mMatrix on every frame, so the masks
 * follow any zoom or pan.
 */
package com.oplus.docscanner.ui.document.compare.topanim

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import appcontext.AppContextHolder
import app.resources3.AttrIds
import com.oplus.docscanner.common.utils.ScreenUtils2
import com.oplus.docscanner.common.utils.WindowUtils
import android.view.ScaleGestureDetector
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import app.log.DocScannerLog
import scanner.mask.BlockMaskData
import res.ColorResources
import res.DimenResources
import theme.ThemeUtils

/**
 * topHeight is used as the bottom of the default region on small screens.
 */
class MyScaleImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    val topHeight: Int = 0
) : ScalableImageView(context, attrs) {

    companion object {
        private const val TAG = "MyScaleImageView"
    }

    /**
     * Inset applied to all four sides of mImageViewRect in setupDrawableRects; setMinMargin
     * rebuilds the rects so a new value takes effect.
     */
    private var minMargin = 0

    /**
     * Vertical span of the view's centre column, mapped back through the inverse of mMatrix into
     * drawable coordinates. Only top and bottom are refreshed after init.
     */
    private var bitmapCoordRegion = RectF()

    /**
     * Used as the paint's stroke width, as the inset of insideRect and as extra clearance when
     * scrolling a block into view.
     */
    private val strokeWidth: Int =
        AppContextHolder.getAppContext().resources.getDimensionPixelSize(DimenResources.maskStrokeWidth)
    private val cornerRadius: Int =
        AppContextHolder.getAppContext().resources.getDimensionPixelSize(DimenResources.maskCornerRadius)

    private val strokePaint = Paint().apply {
        color = ThemeUtils.getAttrColor(context, AttrIds.maskStrokeColor)
        style = Paint.Style.STROKE
        strokeWidth = this@MyScaleImageView.strokeWidth.toFloat()
        isAntiAlias = true
    }

    private val fillPaint = Paint().apply {
        color = context.getColor(ColorResources.maskFillColor)
        style = Paint.Style.FILL
        isAntiAlias = true
    }

    /**
     * Entries are matched by blockRect equality in addMask. Unselected entries stay until a scale
     * step finishes, and onDraw skips them.
     */
    private val masks = mutableListOf<BlockMaskData>()

    private var scaleSize = 1.0F

    var onScaleStateChangeListener: OnScaleStateChangeListener? = null

    /**
     * The setter snaps values within 0.02 of 1 to exactly 1, so 1.015 becomes 1.0 while 0.97 is
     * kept. The listener receives the previous value and the stored, snapped one.
     */
    override var mScaleSize: Float
        get() = scaleSize
        set(scale) {
            val lastScale = mScaleSize
            scaleSize = scale
            // snap values close to 1 back to the unscaled state
            if (abs(scaleSize - 1.0F) < 0.02) {
                scaleSize = 1.0F
            }
            onScaleStateChangeListener?.onScaleChanged(lastScale, mScaleSize)
        }

    init {
        // Keeps the system's forced dark mode from recolouring the image and mask colours.
        setForceDarkAllowed(false)
        // Replaces the base class detectors with this class's scale listener and a double-tap
        // listener that calls zoomAt.
        mScaleGestureDetector = ScaleGestureDetector(context, ScaleListener())
        mGestureDetector = GestureDetector(context, DoubleTapGestureListener())

        val defaultRegion = calcDefaultRegion(context)
        bitmapCoordRegion.set(defaultRegion)
    }

    /**
     * Region spans the full screen width from top 0. Its bottom is topHeight on small screens and
     * the current measuredHeight otherwise.
     */
    private fun calcDefaultRegion(context: Context): Rect {
        val left = 0
        val top = 0
        val right = ScreenUtils2.getScreenWidth(context)
        val bottom = if (WindowUtils.isSmallScreen(context)) {
            topHeight
        } else {
            measuredHeight
        }
        val defaultRegion = Rect(left, top, right, bottom)
        DocScannerLog.debug(TAG, "calcDefaultRegion coordRegion:$defaultRegion bottom:$bottom")
        return defaultRegion
    }

    /**
     * Computes one final transform. It rebuilds from the base matrix, reapplies the current scale
     * about the drawable centre, translates by the map offsets, scales by targetScaleSize about
     * the view centre and then shifts vertically so currentRegion lies inside the visible span.
     * The animated branch interpolates the last scale and the shift each frame.
     */
    private fun scaleToRegion(currentRegion: RectF, needAnim: Boolean) {
        val viewWidth = measuredWidth.toFloat()
        val viewHeight = measuredHeight.toFloat()

        val scaleX = viewWidth / mDrawableRect.width()
        val scaleY = viewHeight / mDrawableRect.height()
        val baseWithScale = if (mBaseWidth) {
            min(scaleX, scaleY)
        } else {
            max(scaleX, scaleY)
        }
        // startMatrix already holds mScaleSize, so dividing by it makes the combined scale equal
        // baseWithScale. For example, view 1080x1920, no margin and drawable 1080x3840 give
        // mBaseScale 0.5 and mBaseWidth false, so max(1, 0.5) = 1 and targetScaleSize = 1 / 0.5 /
        // 1 = 2, which fills the view width.
        val targetScaleSize = baseWithScale / mBaseScale / mScaleSize

        setMapScaleCenter(viewWidth / 2, viewHeight / 2)

        val currentScaleSize = mScaleSize
        val mapTransX = formatValue(mMapImageViewRect.centerX() - mImageViewRect.centerX())

        // Small screens centre on the image view rect; otherwise the target is the centre of the
        // drawable drawn at base scale from mImageViewRect.top.
        val destinationY = if (WindowUtils.isSmallScreen(context)) {
            mImageViewRect.centerY()
        } else {
            mImageViewRect.top + mDrawableRect.height() * mBaseScale / 2
        }

        val mapTransY = formatValue(mMapImageViewRect.centerY() - destinationY)

        resetBaseMatrix()
        // Copied right after resetBaseMatrix, so the current scale is applied once on top of that
        // matrix rather than on an older zoom.
        val startMatrix = Matrix(mMatrix)
        startMatrix.preScale(
            currentScaleSize,
            currentScaleSize,
            mDrawableRect.centerX(),
            mDrawableRect.centerY()
        )
        startMatrix.postTranslate(mapTransX, mapTransY)

        startMatrix.preScale(
            targetScaleSize,
            targetScaleSize,
            mMapScaleCenterPoint.x,
            mMapScaleCenterPoint.y
        )

        // targetScale is the display scale of startMatrix along the base axis; a 1080-wide
        // drawable mapped to 2160 gives 2.
        val rect = RectF()
        startMatrix.mapRect(rect, mDrawableRect)
        val currentSize = if (mBaseWidth) rect.width() else rect.height()
        val initialSize = if (mBaseWidth) mDrawableRect.width() else mDrawableRect.height()
        val targetScale = currentSize / initialSize

        // Finds the visible vertical span in drawable coordinates under the destination matrix. If
        // inversion fails, top and bottom stay 0.
        val matrixBeforeZoom = Matrix()
        val rectBeforeZoom = RectF()
        if (startMatrix.invert(matrixBeforeZoom)) {
            val x = mImageViewRect.centerX()
            val p1 = floatArrayOf(x, 0f)
            val p2 = floatArrayOf(x, mImageViewRect.height())
            matrixBeforeZoom.mapPoints(p1)
            matrixBeforeZoom.mapPoints(p2)
            rectBeforeZoom.top = p1[1]
            rectBeforeZoom.bottom = p2[1]
        }
        val targetTop = currentRegion.top
        val targetBottom = currentRegion.bottom

        var initialTransY = 0f
        val matrixAfterZoom = Matrix()
        val rectAfterZoom = RectF()
        // Same span under the current mMatrix, giving the visible range where the animation
        // starts.
        if (mMatrix.invert(matrixAfterZoom)) {
            val x = mImageViewRect.centerX()
            val p1 = floatArrayOf(x, 0f)
            val p2 = floatArrayOf(x, mImageViewRect.height())
            matrixAfterZoom.mapPoints(p1)
            matrixAfterZoom.mapPoints(p2)
            rectAfterZoom.top = p1[1]
            rectAfterZoom.bottom = p2[1]
        }

        // A block overflowing the bottom shifts the image up by the overflow times mSumScaleSize
        // plus the stroke. For example, targetBottom 1200, visible bottom 1000, mSumScaleSize 0.5
        // and stroke 4 give -(200 * 0.5 + 4) = -104. The bottom is checked first, so a block
        // taller than the span is aligned by its bottom.
        if (targetBottom > rectAfterZoom.bottom) {
            // below bottom
            initialTransY = -((targetBottom - rectAfterZoom.bottom) * mSumScaleSize +
                    strokeWidth.toFloat())
        } else if (targetTop < rectAfterZoom.top) {
            // top above
            initialTransY = -((targetTop - rectAfterZoom.top) * mSumScaleSize -
                    strokeWidth.toFloat())
        }

        var endTransY = 0f
        // Same rule against the destination span, scaled by targetScale; this is the shift the
        // animation ends on.
        if (targetBottom > rectBeforeZoom.bottom) {
            // below bottom
            endTransY = -((targetBottom - rectBeforeZoom.bottom) * targetScale +
                    strokeWidth.toFloat())
        } else if (targetTop < rectBeforeZoom.top) {
            // top above
            endTransY = -((targetTop - rectBeforeZoom.top) * targetScale -
                    strokeWidth.toFloat())
        }

        if (endTransY != 0f) {
            startMatrix.postTranslate(0f, endTransY)
        }
        // Without animation the final matrix is applied at once, the region is refreshed and
        // unselected masks are pruned here instead of in a callback.
        if (!needAnim) {
            // matrix Translate
            this.mMatrix.set(startMatrix)
            setScaleMatrix(startMatrix)
            updateBitmapCoordRegion()

            val invalidData = mutableListOf<BlockMaskData>()
            masks.forEach {
                if (it.isSelected.not()) {
                    invalidData.add(it)
                }
            }
            if (invalidData.isNotEmpty()) {
                masks.removeAll(invalidData)
                DocScannerLog.debug(TAG, "remove data with isSelected=false:$invalidData")
            }
            invalidate()
        } else {
            // Each frame rebuilds from the base matrix. The extra scale goes linearly from 1 to
            // targetScaleSize (fraction 0.5 with target 2 gives 1.5) and the shift goes from
            // initialTransY to endTransY.
            val anim =
                ValueAnimator.ofFloat(0f, 1f).setDuration(300)
            anim.addUpdateListener {
                val fraction = it.animatedValue as Float
                val startScaleSize =
                    1f + (targetScaleSize - 1f) * fraction
                resetBaseMatrix()
                val targetMatrix = Matrix(mMatrix)
                targetMatrix.preScale(
                    currentScaleSize,
                    currentScaleSize,
                    mDrawableRect.centerX(),
                    mDrawableRect.centerY()
                )
                targetMatrix.postTranslate(mapTransX, mapTransY)

                targetMatrix.preScale(
                    startScaleSize,
                    startScaleSize,
                    mMapScaleCenterPoint.x,
                    mMapScaleCenterPoint.y
                )
                // transY change
                val targetRect = RectF()
                targetMatrix.mapRect(targetRect, mDrawableRect)
                val newTransY =
                    initialTransY + (endTransY - initialTransY) * fraction
                if (newTransY != 0f) {
                    targetMatrix.postTranslate(0f, newTransY)
                }

                this.mMatrix.set(targetMatrix)
                setScaleMatrix(targetMatrix)
                invalidate()
            }
            // End and cancel both go through resizeImageView; their callbacks prune unselected
            // masks, so a cancelled scroll still clears them.
            anim.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    resizeImageView(
                        EndAnimationCallback(
                            this@MyScaleImageView
                        )
                    )
                }

                override fun onAnimationCancel(animation: Animator) {
                    resizeImageView(
                        CancelAnimationCallback(
                            this@MyScaleImageView
                        )
                    )
                }
            })
            anim.start()
            // Kept in mAnim so the base class can reach the running animator.
            this.mAnim = anim
        }
    }

    /**
     * Left and right of bitmapCoordRegion are never changed here. A singular matrix leaves the old
     * span and logs an error.
     */
    private fun updateBitmapCoordRegion() {
        val matrixAfterZoom = Matrix()
        if (mMatrix.invert(matrixAfterZoom)) {
            val x = mImageViewRect.centerX()
            val p1 = floatArrayOf(x, 0f)
            val p2 = floatArrayOf(x, mImageViewRect.height())
            matrixAfterZoom.mapPoints(p1)
            matrixAfterZoom.mapPoints(p2)
            bitmapCoordRegion.top = p1[1]
            bitmapCoordRegion.bottom = p2[1]
        } else {
            DocScannerLog.error(
                TAG,
                "updateBitmapCoordRegion failed to invert matrix"
            )
        }
    }

    /**
     * Returns false only when the fit is width-based and mScaleSize is at most 1. For example,
     * mBaseWidth true with scale 1 gives false, and mBaseWidth false gives true at any scale.
     */
    fun isNotZoomedIn(): Boolean {
        return !mBaseWidth || !(mScaleSize <= 1f)
    }

    /**
     * Keeps bitmapCoordRegion in step with every matrix change passed through this overload.
     */
    override fun setScaleMatrix(scaleMatrix: Matrix, needAnimation: Boolean) {
        super.setScaleMatrix(scaleMatrix, needAnimation)
        updateBitmapCoordRegion()
    }

    /**
     * With a drawable present, the rects are cleared first because setupDrawableRects only
     * rebuilds when mDrawableRect is empty.
     */
    fun setMinMargin(margin: Int) {
        this.minMargin = margin
        drawable?.let {
            resetRects()
            setupDrawableRects(it)
        }

    }

    /**
     * Runs only once the view is measured and while mDrawableRect is empty. For example, view
     * 1080x1920, margin 40 and drawable 2000x2000 give an image rect of 1000x1840, wScale 0.5,
     * hScale 0.92, mBaseScale 0.5 and mBaseWidth true.
     */
    override fun setupDrawableRects(drawable: Drawable) {
        if (measuredWidth != 0 || this.measuredHeight != 0) {
            if (mDrawableRect.isEmpty) {
                mImageViewRect.set(
                    minMargin.toFloat(),
                    minMargin.toFloat(),
                    (this.measuredWidth - minMargin).toFloat(),
                    (this.measuredHeight - minMargin).toFloat()
                )
                mDrawableRect.set(
                    0f,
                    0f,
                    drawable.intrinsicWidth.toFloat(),
                    drawable.intrinsicHeight.toFloat()
                )
                val wScale: Float = mImageViewRect.width() / mDrawableRect.width()
                val hScale: Float = mImageViewRect.height() / mDrawableRect.height()
                mBaseScale = min(wScale, hScale)
                mBaseWidth = mBaseScale == wScale
                resetBaseMatrix()
                setScaleMatrix(mMatrix)
            }
        }
    }


    /**
     * Mask rects are remapped on every draw so they track the current matrix; masks whose mapped
     * border is empty are not drawn.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        masks.forEach {
            if (it.isSelected) {
                updateMaskRect(it)
                if (!it.borderRect.isEmpty) {
                    canvas.drawRoundRect(
                        it.borderRect,
                        cornerRadius.toFloat(),
                        cornerRadius.toFloat(),
                        strokePaint
                    )
                    canvas.drawRect(it.insideRect, fillPaint)
                }
            }
        }
    }

    /**
     * Writes into the mask's own rect objects. insideRect is borderRect inset by strokeWidth on
     * each side, so a border of 100..300 with stroke 4 gives 104..296.
     */
    private fun updateMaskRect(maskData: BlockMaskData) {
        mMatrix.mapRect(maskData.borderRect, maskData.blockRect)
        val insideRect = maskData.insideRect
        insideRect.left = maskData.borderRect.left + strokeWidth
        insideRect.top = maskData.borderRect.top + strokeWidth
        insideRect.right = maskData.borderRect.right - strokeWidth
        insideRect.bottom = maskData.borderRect.bottom - strokeWidth
    }

    /**
     * A mask with an equal blockRect only has its isSelected flag updated; otherwise data is
     * appended. Unselecting just redraws without scrolling, and the entry stays in the list until
     * a later scale step prunes it.
     */
    fun addMask(data: BlockMaskData, needAnim: Boolean) {
        DocScannerLog.debug(TAG, "addMask $data, needAnim $needAnim")
        val existData = masks.find {
            it.blockRect == data.blockRect
        }
        if (existData != null) {
            existData.isSelected = data.isSelected
            DocScannerLog.debug(TAG, "update exist data, isSelected:${data.isSelected}")
        } else {
            masks.add(data)
            DocScannerLog.debug(TAG, "addMask, add new data")
        }
        if (!data.isSelected) {
            invalidate()
            DocScannerLog.debug(TAG, "addMask only unselect block, return")
            return
        }
        // For a new entry, the last element is the data just appended.
        val rect = existData?.blockRect ?: masks.lastOrNull()?.blockRect ?: return
        scaleToRegion(rect, needAnim)
    }

    /**
     * Replaces the whole list. If nothing is selected, the view only redraws and the matrix is
     * left unchanged.
     */
    fun setMasks(data: List<BlockMaskData>, needAnim: Boolean) {
        DocScannerLog.debug(TAG, "addMask list ${data.size}, needAnim $needAnim")
        masks.clear()
        masks.addAll(data)
        val availableData = mutableListOf<BlockMaskData>()
        masks.forEach {
            if (it.isSelected) {
                availableData.add(it)
            }
        }

        if (availableData.isEmpty()) {
            invalidate()
            DocScannerLog.debug(TAG, "addMask unselect all items, return")
            return
        }

        // Targets the last selected entry.
        val rect = availableData.lastOrNull()?.blockRect ?: return
        scaleToRegion(rect, needAnim)
    }

    /**
     * Called from the mScaleSize setter with the old value and the snapped new value.
     */
    interface OnScaleStateChangeListener {
        fun onScaleChanged(oldScaleSize: Float, newScaleSize: Float)
    }

    /**
     * Double tap toggles zoom through zoomAt; returning false reports the event as not consumed.
     */
    private inner class DoubleTapGestureListener : GestureListener() {
        override fun onDoubleTap(e: MotionEvent): Boolean {
            zoomAt(e)
            return false
        }
    }

    /**
     * Toggles zoom. Above scale 1 it returns to 1; otherwise it scales to fill, as max(wScale,
     * hScale) / mBaseScale, so wScale 0.5, hScale 0.92 and base 0.5 give 1.84. The centre is the
     * tap point, or half of the image rect's width and height when no event is given.
     */
    fun zoomAt(event: MotionEvent? = null) {
        val wScale: Float = mImageViewRect.width() / mDrawableRect.width()
        val hScale: Float = mImageViewRect.height() / mDrawableRect.height()
        if (event != null) {
            setMapScaleCenter(event.x, event.y)
        } else {
            setMapScaleCenter(
                mImageViewRect.width() / 2,
                mImageViewRect.height() / 2
            )
        }
        if (mScaleSize > 1f) {
            autoScaleToSize(1f)
        } else {
            autoScaleToSize(max(wScale, hScale) / mBaseScale)
        }
    }

    /**
     * Runs after the end-of-animation resize; it removes masks whose isSelected is false and
     * redraws.
     */
    private class EndAnimationCallback(private val view: MyScaleImageView) : ScalableImageView.AnimationCallback {
        override fun onStart() = Unit

        override fun onFinish() {
            var invalidData = mutableListOf<BlockMaskData>()
            view.masks.forEach {
                if (it.isSelected.not()) {
                    invalidData.add(it)
                }
            }
            if (invalidData.isNotEmpty()) {
                view.masks.removeAll(invalidData)
                DocScannerLog.debug(TAG, "remove data with isSelected=false:$invalidData")
            }
            view.invalidate()
        }
    }

    /**
     * Same pruning as EndAnimationCallback, applied when the scroll animation is cancelled.
     */
    private class CancelAnimationCallback(private val view: MyScaleImageView) : ScalableImageView.AnimationCallback {
        override fun onStart() = Unit

        override fun onFinish() {
            var invalidData = mutableListOf<BlockMaskData>()
            view.masks.forEach {
                if (it.isSelected.not()) {
                    invalidData.add(it)
                }
            }
            if (invalidData.isNotEmpty()) {
                view.masks.removeAll(invalidData)
                DocScannerLog.debug(TAG, "remove data with isSelected=false:$invalidData")
            }
            view.invalidate()
        }

    }

}
