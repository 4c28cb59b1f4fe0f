/*
 * Overlays a SuperTextView on an image view inside a FrameLayout, keeps the text layer aligned
 * with the image's transform and routes touches and tip guides to it. The code constructor sets
 * everything up at once, while the XML constructor defers setup to onAttachedToWindow and takes
 * the first XML child as the scale view. Matrix updates arrive through ImageStatusListener and are
 * passed to SuperTextView, scaled by the factor given to setOcrResult. Once a TouchHandler exists,
 * the layout intercepts every touch and hands it to that handler. An invisible one-pixel anchor
 * view marks where tips appear and is added only while tips have not been shown.
 */
package com.coloros.ocrscanner.supertext

import android.content.Context
import android.graphics.Matrix
import android.graphics.Rect
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import com.coloros.ocrscanner.utils.OcrStatistics
import com.oplus.imageengine.manager.CouiTipsManager
import com.oplus.imageengine.utils.TipsStateHelper
import com.oplus.supertext.core.utils.TipsPreferences
import com.oplus.supertext.core.view.ImageStatusHost
import com.oplus.supertext.core.view.ImageStatusListener
import com.oplus.supertext.core.view.supertext.GuideCallback
import com.oplus.supertext.core.view.supertext.SuperTextView
import com.oplus.supertext.interfaces.SuperTextEventListener

import ocr.OcrResult

class OcrSuperTextLayout : FrameLayout, ImageStatusListener {

    private var scaleView: View? = null
    var superTextView: SuperTextView? = null
        private set
    /**
     * Set only by the XML constructor and cleared at the end of onAttachedToWindow, so deferred
     * setup runs once per instance.
     */
    private var pendingAttach = false
    private var touchHandler: TouchHandler? = null
    private val couiTipsManager by lazy { CouiTipsManager(context) }
    /**
     * Starts at -1 and is advanced by TipsStateHelper on each touch of the text.
     */
    private var tipState = -1
    /**
     * Stored by setOcrResult and read on the next updateMatrix; 1 leaves the incoming matrix
     * untouched.
     */
    private var scale = 1f
    /**
     * Reused buffers so that matrix updates do not allocate each time.
     */
    private val matrixValues = FloatArray(9)
    private val tempMatrix by lazy { Matrix() }

    private val anchorView: View by lazy {
        View(context).apply {
            visibility = View.INVISIBLE
            isClickable = false
        }
    }

    // View 缓存，避免重复 findViewById()
    val viewCache = mutableMapOf<Int, View>()

    /**
     * Only non-null results are cached, so a missing id is looked up again on every call; entries
     * stay until clearViewCache.
     */
    fun findCachedView(id: Int): View? {
        return viewCache[id] ?: findViewById<View>(id)?.also {
            viewCache[id] = it
        }
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        pendingAttach = true
    }

    /**
     * The scale view is added before the SuperTextView, so the text layer sits on top. This path
     * adds no anchor view and creates no TouchHandler.
     */
    constructor(scaleView: View, context: Context) : super(context) {
        this.scaleView = scaleView
        bindImageStatusListener()
        addScaleView()
        setupSuperTextView()
    }

    private fun addScaleView() {
        scaleView?.let {
            addView(it, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        }
    }

    private fun setupSuperTextView() {
        val view = SuperTextView(context).apply {
            setDebugMode(false)
            setLongPressTextVibratorEnable(false)
            setEnableHighlight(true)
        }
        addView(view, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))

        view.setSuperTextEventListener(object : SuperTextEventListener {
            override fun onRectChanged(superRect: Rect, textRect: Rect) {
            }

            override fun onSuperTextExposed() {
                val content = superTextView?.getSuperTextString()
                // A null content string falls through to the "1" event; "2" is reported only for a
                // present but empty string.
                if (superTextView != null && content != null && content.isEmpty()) {
                    OcrStatistics.reportEvent(view.context, "2", "type_text", "recognize_text_exposure")
                } else {
                    OcrStatistics.reportEvent(view.context, "1", "type_text", "recognize_text_exposure")
                }
            }

            override fun onSuperTextHidden() {
                couiTipsManager.removeTips()
            }

            override fun onSuperTextTouched() {
                checkTipsState()
            }

            override fun onItemTextClicked(itemText: String) {
            }
        })

        superTextView = view
    }

    private fun bindImageStatusListener() {
        (scaleView as? ImageStatusHost)?.setImageStatusListener(this)
    }

    private fun checkTipsState() {
        tipState = TipsStateHelper.nextState(context, tipState)
        // A result of 1 records the tips as shown, so later attaches skip the anchor view, and the
        // state is reset to 0.
        if (tipState == 1) {
            TipsPreferences.setTipsShown(context, true)
            tipState = 0
        }
    }

    private fun setupGuide(matrix: Matrix? = null) {
        superTextView?.setEnableGuide(true)
        superTextView?.setGuideCallback(object : GuideCallback {
            override fun onGuideShow() {
                // The anchor is attached only in the XML path and only while tips are unshown;
                // otherwise no tip is placed.
                if (!anchorView.isAttachedToWindow) return
                val location = superTextView?.getAnchorLocation()
                anchorView.translationX = location?.x!!
                val value = FloatArray(9)
                matrix?.getValues(value)
                // With a null matrix the array stays all zeros, so only the anchor's own y is
                // used; a Y translation of 40 with an anchor y of 100 gives 140.
                anchorView.translationY = value[Matrix.MTRANS_Y] + location!!.y
                couiTipsManager.updateTips(anchorView, superTextView)
            }

            override fun onGuideHide() {
            }
        })
    }

    override fun updateMatrix(matrix: Matrix) {
        // Below Android Q, matrix updates are ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            superTextView?.let {
                var targetMatrix = matrix
                // Apply the extra scale to both axes
                if (scale != 1f) {
                    // Working on tempMatrix leaves the caller's matrix unmodified. Indices 0 and 4
                    // are the X and Y scale, and translation is kept.
                    tempMatrix.set(targetMatrix)
                    tempMatrix.getValues(matrixValues)
                    matrixValues[0] *= scale
                    // The Y scale is multiplied by the same factor as the X scale. For example,
                    // X scale 2, Y scale 4 and scale 1.5 give 3 and 6.
                    matrixValues[4] *= scale
                    tempMatrix.setValues(matrixValues)
                    targetMatrix = tempMatrix
                }
                it.setMatrix(targetMatrix)
            }
        }
    }

    override fun resetSuperText(event: MotionEvent?) {
        superTextView?.clearSelection()
    }

    val superTextString: String?
        get() = superTextView?.getSuperTextString()

    val isSuperTextActive: Boolean
        get() = superTextView?.hasSelection() ?: false

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!pendingAttach) return
        // The first XML child becomes the scale view and must be present before the SuperTextView
        // is added after it.
        scaleView = getChildAt(0)
        scaleView?.addOnLayoutChangeListener { _, left, top, right, bottom, _, _, _, _ ->
            superTextView?.let { view ->
                view.post {
                    // Posted so the resize runs after the current layout pass. Bounds 0 to 1080
                    // give a width of 1080.
                    val params = view.layoutParams
                    params.width = right - left
                    params.height = bottom - top
                    view.requestLayout()
                }
            }
        }
        if (!TipsPreferences.isTipsShown(context) && anchorView.parent == null) {
            // Adds the anchor as a 1×1 pixel child.
            addView(anchorView, 1, 1)
        }
        bindImageStatusListener()
        setupSuperTextView()
        pendingAttach = false
        // From here on, onInterceptTouchEvent returns true for every event.
        touchHandler = TouchHandler(context,superTextView, scaleView)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (anchorView.isAttachedToWindow) {
            removeView(anchorView)
        }
        couiTipsManager.removeTips()
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return if (touchHandler == null) {
            super.onInterceptTouchEvent(ev)
        } else {
            true
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return touchHandler?.handleTouch(event)
            ?: super.onTouchEvent(event)
    }

    fun setOcrResult(result: OcrResult, matrix: Matrix? = null, scale: Float = 1f) {
        this.scale = scale
        superTextView?.bindOcrResult(result, matrix)
        // Reads the tip state from couiTipsManager rather than from the local tipState field; any
        // non-zero result enables the guide.
        val state = TipsStateHelper.nextState(context, couiTipsManager.tipState)
        if (state != 0) {
            setupGuide(matrix)
        }
    }
}
