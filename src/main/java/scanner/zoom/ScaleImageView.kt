package scanner.zoom

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

/**
 * Image view that shows its bitmap fitted inside the view and lets the user pinch to zoom, drag the
 * zoomed image and tap it. currentScale is relative to the fitted size (1.0f = fitted).
 */
class ScaleImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {

    interface ResizeCallback {
        fun onResizeStart()
        fun onResizeEnd()
    }

    interface ImageStatusListener {
        fun onMatrixChanged(matrix: Matrix)
        fun onTouchEvent(event: MotionEvent)
        fun onSingleTapConfirmed(event: MotionEvent)
    }

    var currentScale = 1.0f
        private set

    private var notResponseTouch = false
    private var imageStatusListener: ImageStatusListener? = null
    private val fitMatrix = Matrix()
    private val userMatrix = Matrix()
    private val drawMatrix = Matrix()

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val target = (currentScale * detector.scaleFactor).coerceIn(MIN_SCALE, MAX_SCALE)
            val factor = target / currentScale
            userMatrix.postScale(factor, factor, detector.focusX, detector.focusY)
            currentScale = target
            applyMatrix()
            return true
        }
    })

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            if (currentScale == 1.0f) return false
            userMatrix.postTranslate(-distanceX, -distanceY)
            applyMatrix()
            return true
        }

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            imageStatusListener?.onSingleTapConfirmed(e)
            return true
        }
    })

    init {
        scaleType = ScaleType.MATRIX
    }

    fun setNotResponseTouch(notResponse: Boolean) {
        notResponseTouch = notResponse
    }

    fun setImageStatusListener(listener: ImageStatusListener?) {
        imageStatusListener = listener
    }

    /**
     * Animates back to the fitted image, then calls onResizeEnd.
     */
    fun resetToView(callback: ResizeCallback?) {
        callback?.onResizeStart()
        val start = Matrix(userMatrix)
        val startValues = FloatArray(9).also { start.getValues(it) }
        val endValues = FloatArray(9).also { Matrix().getValues(it) }
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = RESET_DURATION
            addUpdateListener {
                val f = it.animatedValue as Float
                userMatrix.setValues(FloatArray(9) { i -> startValues[i] + (endValues[i] - startValues[i]) * f })
                applyMatrix()
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    userMatrix.reset()
                    currentScale = 1.0f
                    applyMatrix()
                    callback?.onResizeEnd()
                }
            })
            start()
        }
    }

    override fun setImageBitmap(bm: android.graphics.Bitmap?) {
        super.setImageBitmap(bm)
        userMatrix.reset()
        currentScale = 1.0f
        updateFitMatrix()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateFitMatrix()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (notResponseTouch) {
            return false
        }
        imageStatusListener?.onTouchEvent(event)
        scaleDetector.onTouchEvent(event)
        gestureDetector.onTouchEvent(event)
        return true
    }

    private fun updateFitMatrix() {
        val d = drawable ?: return
        if (width == 0 || height == 0 || d.intrinsicWidth <= 0 || d.intrinsicHeight <= 0) return
        fitMatrix.setRectToRect(
            RectF(0f, 0f, d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat()),
            RectF(0f, 0f, width.toFloat(), height.toFloat()),
            Matrix.ScaleToFit.CENTER
        )
        applyMatrix()
    }

    private fun applyMatrix() {
        drawMatrix.set(fitMatrix)
        drawMatrix.postConcat(userMatrix)
        imageMatrix = drawMatrix
        imageStatusListener?.onMatrixChanged(drawMatrix)
    }

    private companion object {
        const val MIN_SCALE = 1.0f
        const val MAX_SCALE = 6.0f
        const val RESET_DURATION = 300L
    }
}
