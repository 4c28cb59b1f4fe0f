/*
 * Builds a group of four hint labels that share one text and look, and differ only in placement
 * and rotation: an upright label and one turned 180 degrees at the top centre, one turned 90
 * degrees at the end edge and one turned 270 degrees at the start edge. Each constructor styles
 * the labels, hides all but the top one, passes each to DisplayUtils.setupView and then calls
 * updateLayout. updateLayout picks the edge margin, measures the top label to work out the side
 * margins, adds all four as children and hides the top one too. Nothing here makes a label visible
 * again; the labels are exposed through read-only properties. Orientation values are only stored
 * and forwarded to an optional listener.
 */
package com.coloros.ocrscanner.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.coloros.ocrscanner.R
import com.coloros.ocrscanner.base.BaseActivity
import com.coloros.ocrscanner.utils.DisplayUtils
import com.coloros.ocrscanner.utils.LogUtils

class SuperTextViewGroup : RelativeLayout {
    /**
     * Kept as its own field so updateLayout can test whether the group lives in a BaseActivity; it
     * is read during construction, after the RelativeLayout constructor has stored the context.
     */
    private val context: Context? = getContext()
    /**
     * The upright top label, created at declaration so it already exists when a constructor body
     * styles it; the other three are created in the constructor bodies.
     */
    var superClassifyTextView: ClassifyTextView? = ClassifyTextView(getContext())
        private set
    var superClassifyTextViewLeft: ClassifyTextView? = null
        private set
    var superClassifyTextViewRight: ClassifyTextView? = null
        private set
    var superClassifyTextViewRotation: ClassifyTextView? = null
        private set
    /**
     * Distance in pixels from the parent edge to the visible text, set by updateLayout.
     */
    private var marginPx = 0f
    /**
     * Last value given to setOrientation; it starts at 0, so the first callback reports 0 as the
     * previous orientation.
     */
    private var orientation: Int = 0
    private var orientationListener: OrientationChangeListener? = null

    /**
     * Each constructor runs the same steps in the same order; the style must be applied before
     * updateLayout measures the top label, because that label's width and height decide the side
     * margins.
     */
    constructor(context: Context) : super(context) {
        styleClassifyTextView(superClassifyTextView!!)
        superClassifyTextViewLeft = ClassifyTextView(getContext())
        styleClassifyTextView(superClassifyTextViewLeft!!)
        superClassifyTextViewLeft!!.visibility = GONE
        superClassifyTextViewRight = ClassifyTextView(getContext())
        styleClassifyTextView(superClassifyTextViewRight!!)
        superClassifyTextViewRight!!.visibility = GONE
        superClassifyTextViewRotation = ClassifyTextView(getContext())
        styleClassifyTextView(superClassifyTextViewRotation!!)
        superClassifyTextViewRotation!!.visibility = GONE
        LogUtils.debug(TAG, " " + superClassifyTextView!!.visibility)
        DisplayUtils.setupView(superClassifyTextView)
        DisplayUtils.setupView(superClassifyTextViewLeft)
        DisplayUtils.setupView(superClassifyTextViewRight)
        DisplayUtils.setupView(superClassifyTextViewRotation)
        updateLayout()
    }

    /**
     * Used when the group is inflated from XML; the steps match the one-argument constructor.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        styleClassifyTextView(superClassifyTextView!!)
        superClassifyTextViewLeft = ClassifyTextView(getContext())
        styleClassifyTextView(superClassifyTextViewLeft!!)
        superClassifyTextViewLeft!!.visibility = GONE
        superClassifyTextViewRight = ClassifyTextView(getContext())
        styleClassifyTextView(superClassifyTextViewRight!!)
        superClassifyTextViewRight!!.visibility = GONE
        superClassifyTextViewRotation = ClassifyTextView(getContext())
        styleClassifyTextView(superClassifyTextViewRotation!!)
        superClassifyTextViewRotation!!.visibility = GONE
        LogUtils.debug(TAG, " " + superClassifyTextView!!.visibility)
        DisplayUtils.setupView(superClassifyTextView)
        DisplayUtils.setupView(superClassifyTextViewLeft)
        DisplayUtils.setupView(superClassifyTextViewRight)
        DisplayUtils.setupView(superClassifyTextViewRotation)
        updateLayout()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        styleClassifyTextView(superClassifyTextView!!)
        superClassifyTextViewLeft = ClassifyTextView(getContext())
        styleClassifyTextView(superClassifyTextViewLeft!!)
        superClassifyTextViewLeft!!.visibility = GONE
        superClassifyTextViewRight = ClassifyTextView(getContext())
        styleClassifyTextView(superClassifyTextViewRight!!)
        superClassifyTextViewRight!!.visibility = GONE
        superClassifyTextViewRotation = ClassifyTextView(getContext())
        styleClassifyTextView(superClassifyTextViewRotation!!)
        superClassifyTextViewRotation!!.visibility = GONE
        LogUtils.debug(TAG, " " + superClassifyTextView!!.visibility)
        DisplayUtils.setupView(superClassifyTextView)
        DisplayUtils.setupView(superClassifyTextViewLeft)
        DisplayUtils.setupView(superClassifyTextViewRight)
        DisplayUtils.setupView(superClassifyTextViewRotation)
        updateLayout()
    }

    /**
     * Applies the shared look: the hint string, white text at 12sp, at most two lines ending in an
     * ellipsis, centred text and the tip background.
     */
    private fun styleClassifyTextView(classifyTextView: ClassifyTextView) {
        classifyTextView.text = resources.getString(R.string.Align_the_text_to_be_recognized)
        classifyTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.white_alpha100))
        classifyTextView.maxLines = 2
        classifyTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        classifyTextView.setColorChangeTextLevel(3)
        classifyTextView.ellipsize = TextUtils.TruncateAt.END
        // The size resolved from 12sp is read back in pixels and set again as pixels, so the
        // rendered size stays the same but is held as an absolute pixel value.
        val currentTextSize = classifyTextView.textSize
        classifyTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentTextSize)
        classifyTextView.gravity = Gravity.CENTER
        val drawable = ContextCompat.getDrawable(
            getContext(), R.drawable
                .camera_txt_tip_bg
        )
        classifyTextView.background = drawable
    }

    /**
     * Uses 78dp when the context is a BaseActivity that is not a fold screen and 18dp otherwise;
     * at a density of 3 that is 234 or 54 pixels. Each call adds the four labels as children.
     */
    fun updateLayout() {
        marginPx = DisplayUtils.dpToPx(
            context, if (context is BaseActivity && !(context as BaseActivity).isFoldScreen())
                ACTIVITY_OFFSET_DP.toFloat() else DEFAULT_OFFSET_DP.toFloat()
        )
        LogUtils.debug(TAG, " " + superClassifyTextView!!.visibility)
        // A rotated view turns about its centre, so at 90 or 270 degrees its visible edge sits
        // (width - height) / 2 inside its layout edge. The negative margin cancels that inset and
        // leaves the text marginPx from the parent edge. With width 300, height 60 and margin 54:
        // 150 - 30 - 54 = 66, so the margin is -66. This uses integer division. The text is
        // measured first, at its one-line size, as no measure pass has run yet.
        superClassifyTextView!!.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
        val paddingSizeL = superClassifyTextView!!.measuredWidth / 2 - superClassifyTextView!!.measuredHeight / 2 -
                marginPx.toInt()
        // The side labels reuse the top label's measurement, which fits them because
        // styleClassifyTextView gave all four the same text and size. Start and end follow layout
        // direction, so in a right-to-left layout this label sits on the left edge.
        val layoutParamsRight = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            addRule(ALIGN_PARENT_END)
            addRule(CENTER_VERTICAL)
            marginEnd = -paddingSizeL
        }
        addView(superClassifyTextViewRight, layoutParamsRight)
        // Turned 90 degrees clockwise, the text reads from top to bottom along the end edge.
        superClassifyTextViewRight!!.rotation = 90f
        val layoutParamsLeft = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            addRule(ALIGN_PARENT_START)
            addRule(CENTER_VERTICAL)
            marginStart = -paddingSizeL
        }
        addView(superClassifyTextViewLeft, layoutParamsLeft)
        // Turned 270 degrees, the text reads from bottom to top along the start edge.
        superClassifyTextViewLeft!!.rotation = 270f

        // An upright label needs no rotation correction, so its top margin is marginPx itself.
        val layoutParamsTop = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            topMargin = marginPx.toInt()
            addRule(ALIGN_PARENT_TOP)
            addRule(CENTER_HORIZONTAL)
        }
        // Hidden before it is added, so after layout none of the four labels shows.
        superClassifyTextView!!.visibility = GONE
        addView(superClassifyTextView, layoutParamsTop)
        // Same rules and margin as the top label, so the two occupy one spot; this one is drawn
        // upside down.
        val layoutParamsRotation = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            topMargin = marginPx.toInt()
            addRule(ALIGN_PARENT_TOP)
            addRule(CENTER_HORIZONTAL)
        }
        addView(superClassifyTextViewRotation, layoutParamsRotation)
        superClassifyTextViewRotation!!.rotation = 180f
    }

    /**
     * The interface of orientation change listener.
     */
    interface OrientationChangeListener {
        /**
         * Callback when orientation changes.
         *
         * @param preOrientation preOrientation.
         * @param orientation orientation.
         */
        fun onOrientationChanged(preOrientation: Int, orientation: Int)
    }

    /**
     * Set a listener for orientation change action.
     *
     * @param listener listener for orientation change action.
     */
    fun setCallBack(listener: OrientationChangeListener?) {
        // Passing null removes the listener; setOrientation then only stores the value.
        orientationListener = listener
    }

    /**
     * Set the current orientation.
     *
     * @param orientation current orientation.
     */
    fun setOrientation(orientation: Int) {
        // The listener runs before the new value is stored and gets the old value first; it fires
        // even when the value has not changed.
        orientationListener?.onOrientationChanged(this.orientation, orientation)
        this.orientation = orientation
    }

    companion object {
        private const val TAG = "BarcodeParentViewGroup"
        /**
         * Margins in dp chosen by updateLayout.
         */
        private const val DEFAULT_OFFSET_DP = 18
        private const val ACTIVITY_OFFSET_DP = 78
        private const val TEXT_SIZE_SP = 12
    }
}
