/*
 * Shows a "from" and a "to" language label with a switch button, inflated into this frame from a
 * layout. Selecting one label gives it an arrow tinted with its selected text colour and gives the
 * other a plain down triangle. The tint is applied again on the next frame and 80 ms later. Both
 * labels are given one shared width, recomputed on attach, on becoming visible and after new texts
 * are set.
 */
package com.oplus.scanner.unit.translate.widget

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.coloros.ocrscanner.R
import app.main.ScannerIcons
import bitmap.DrawableTinter
import com.oplus.scanner.common.utils.setAccessibilityTextRes
import com.oplus.scanner.common.utils.ClickGuard
import res.ids.DimenIds
import res.ids.StringIds
import translate.log.TranslateLog

/**
 *@Description 语言选择view
 */
class LanguageChooseView : FrameLayout {

    companion object {
        private const val TAG = "LanguageChooseView"
    }

    private lateinit var mFromLanguage: TextView
    private lateinit var mToLanguage: TextView
    private lateinit var mSwitchButton: ImageView
    private lateinit var mLanguageLt: FrameLayout
    /**
     * Padding added to the wider label's measured text width when both labels fit.
     */
    private val extraWidth = context.resources.getDimension(DimenIds.languageTextExtraWidth).toInt()
    /**
     * Loaded again on every read, and falls back to a transparent colour drawable if the resource
     * cannot be loaded.
     */
    private val triangleDownDrawable: Drawable
        get() = ContextCompat.getDrawable(context, ScannerIcons.triangleDown) ?: ColorDrawable(0)

    /**
     * Only the XML constructor exists, so initView always runs before any lateinit field is read.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        TranslateLog.d(TAG,"onAttachedToWindow:${parent}")
        adjustWidths()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        TranslateLog.d(TAG,"onDetachedFromWindow")

    }

    /**
     * A hidden view may have had no measured width on an earlier attempt, so widths are recomputed
     * when it is shown.
     */
    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        TranslateLog.d(TAG,"setVisibility:$visibility")
        if (visibility == View.VISIBLE) {
            //重新设置width
            adjustWidths()
        }
    }

    private fun initView() {
        TranslateLog.d(TAG, "initView layout")
        val root = LayoutInflater.from(context)
            .inflate(R.layout.view_language_choose, this, true)
        // The !! makes inflation fail loudly if the layout lacks any of these ids.
        mFromLanguage = root.findViewById(R.id.from_language)!!
        mToLanguage = root.findViewById(R.id.to_language)!!
        mLanguageLt = root.findViewById(R.id.language_layout)!!
        mSwitchButton = root.findViewById(R.id.switch_button)!!
        mSwitchButton.setAccessibilityTextRes(StringIds.switchLanguageDescription)
    }

    /**
     * 选中“翻译前”
     */
    fun selectFromLanguage() {
        mFromLanguage.isSelected = true
        mToLanguage.isSelected = false
        updateSelectedState(mFromLanguage)
    }

    // 选中“翻译后”
    fun selectToLanguage() {
        mFromLanguage.isSelected = false
        mToLanguage.isSelected = true
        updateSelectedState(mToLanguage)
    }

    fun setLanguages(fromValue: String, toValue: String) {
        mFromLanguage.text = fromValue
        mToLanguage.text = toValue
        // Posted so the new texts are measured after this call returns; if the container still has
        // no measured width, adjustWidths does nothing.
        mToLanguage.post { adjustWidths() }
    }

    fun setLanguageChangeIcon(res: Int) {
        mSwitchButton.setImageResource(res)
    }

    fun setOnSwitchClickListener(callBack: (View) -> Unit) {
        mSwitchButton.setOnClickListener {
            // Taps that ClickGuard judges too rapid are dropped, and the callback is not called
            // for them.
            if (ClickGuard.isRapidClick()) return@setOnClickListener
            callBack(mSwitchButton)
        }
    }

    fun setOnFromLangeClickListener(callBack: (View) -> Unit) {
        mFromLanguage.setOnClickListener {
            if (ClickGuard.isRapidClick()) return@setOnClickListener
            callBack(mFromLanguage)
        }
    }

    fun setOnToLangeClickListener(callBack: (View) -> Unit) {
        mToLanguage.setOnClickListener {
            if (ClickGuard.isRapidClick()) return@setOnClickListener
            callBack(mToLanguage)
        }
    }

    /**
     * The arrow colour comes from the selected-state colour, so it matches the label even before
     * the label redraws.
     */
    private fun updateSelectedState(selectedTextView: TextView) {
        val selectedTextColor = getSelectedTextColor(selectedTextView)
        val selectedDrawable = createTintedDrawable(selectedTextColor)
        val triangleDown = triangleDownDrawable

        if (selectedTextView === mFromLanguage) {
            mFromLanguage.setCompoundDrawablesWithIntrinsicBounds(null, null, selectedDrawable, null)
            mToLanguage.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                triangleDown,
                null
            )
        } else {
            mFromLanguage.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                triangleDown,
                null
            )
            mToLanguage.setCompoundDrawablesWithIntrinsicBounds(null, null, selectedDrawable, null)
        }

        // Re-apply the arrow tint on the next frame and again after a short delay
        selectedTextView.post { applyArrowDrawable(selectedTextView) }
        selectedTextView.postDelayed({ applyArrowDrawable(selectedTextView) }, 80L)
    }

    /**
     * Asks the label's colour list for the selected-state colour. If there is no list or no
     * matching state, it falls back to the current colour. For example, a list that maps selected
     * to blue returns blue even while the label still draws grey.
     */
    private fun getSelectedTextColor(view: TextView): Int {
        val colors = view.textColors
        return colors?.getColorForState(SELECTED_STATE_SET, view.currentTextColor)
            ?: view.currentTextColor
    }

    private fun createTintedDrawable(color: Int): Drawable {
        return DrawableTinter.tint(context, color)
    }

    /**
     * Returns early once detached, so the posted and delayed calls do nothing after the view is
     * removed.
     */
    private fun applyArrowDrawable(selectedTextView: TextView) {
        if (!selectedTextView.isAttachedToWindow) return
        val selectedTextColor = selectedTextView.currentTextColor
        val selectedDrawable = createTintedDrawable(selectedTextColor)
        if (selectedTextView === mFromLanguage) {
            mFromLanguage.setCompoundDrawablesWithIntrinsicBounds(null, null, selectedDrawable, null)
        } else {
            mToLanguage.setCompoundDrawablesWithIntrinsicBounds(null, null, selectedDrawable, null)
        }
    }

    /**
     * Example: with a container of 600, texts of 200 and 300 and extraWidth 40, both labels get
     * 340. If either text measures 600 or more (the comparison is strict), both labels get 600.
     */
    private fun adjustWidths() {
        val layoutWidth = mLanguageLt.measuredWidth
        if (layoutWidth <= 0) return
        val fromLanguageWidth = mFromLanguage.paint.measureText(mFromLanguage.text.toString()).toInt()
        val toLanguageWidth = mToLanguage.paint.measureText(mToLanguage.text.toString()).toInt()
        //如果新设置的两种语言长度都小于控件的总长度，按照长版本设置
        if (fromLanguageWidth < layoutWidth && toLanguageWidth < layoutWidth) {
            val newWidth = Math.max(fromLanguageWidth, toLanguageWidth) + extraWidth
            mFromLanguage.width =newWidth
            mToLanguage.width =newWidth
        } else {
            mFromLanguage.width = layoutWidth
            mToLanguage.width = layoutWidth
        }
    }
}
