/*
 * Inflates a statement layout into this LinearLayout and keeps its title, content text, bottom
 * fixed text, scroll area and two buttons, which the setters update directly. Clicks on the first
 * button and on the second text button go to one optional listener as ButtonType.TOP and
 * ButtonType.BOTTOM. The bottom fixed text stays hidden until setBottomFixedText receives non-null
 * text. On a configuration change the first button's width is read again from resources for the
 * new configuration.
 */
package com.coloros.ocrscanner.widget

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.coloros.ocrscanner.R
import com.garberex.appcompat.button.COUIButton
import com.garberex.appcompat.statement.COUIMaxHeightScrollView
import com.garberex.appcompat.textutil.a_2
import com.garberex.appcompat.textviewcompatutil.c_2

/**
 * Custom statement page with a title, a content text and two buttons; every element is customizable.
 */
class CustomFullPageStatement @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private var layoutInflater: LayoutInflater? = null
    private var firstButton: COUIButton? = null
    private var contentTextView: TextView? = null
    private var titleView: TextView? = null
    private var exitButton: TextView? = null
    private var bottomFixedTextView: TextView? = null
    var scrollTextView: COUIMaxHeightScrollView? = null
        private set

    /**
     * Assigned in init from the constructor argument; onConfigurationChanged uses it to build a
     * context for the new configuration.
     */
    private val context: Context

    fun getContentText(): TextView? {
        return contentTextView
    }

    /**
     * Read at click time, so it may be set or cleared after construction; while it is null, button
     * clicks do nothing.
     */
    private var buttonListener: OnButtonClickListener? = null


    init {
        this.context = context
        layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflating with this view as root attaches the layout's views to it, so the findViewById
        // calls below search that inflated layout.
        val view: View = layoutInflater!!.inflate(R.layout.custom_full_page_statement, this)
        titleView = view.findViewById<View>(R.id.txt_title) as TextView
        contentTextView = (view.findViewById<View>(R.id.txt_content) as TextView).apply {
            // Any strong right-to-left character in the content makes it lay out right to left.
            textDirection = TEXT_DIRECTION_ANY_RTL
            // A transparent highlight means pressing inside the text paints no highlight
            // background.
            highlightColor = Color.TRANSPARENT
            movementMethod = LinkClickMovementMethod()
        }
        scrollTextView = view.findViewById<View>(R.id.scroll_text) as COUIMaxHeightScrollView
        bottomFixedTextView = (view.findViewById<View>(R.id.txt_bottom_fixed) as TextView).apply {
            visibility = View.GONE
            highlightColor = Color.TRANSPARENT
            movementMethod = LinkClickMovementMethod()
        }
        firstButton = view.findViewById<View>(R.id.btn_first) as COUIButton
        exitButton = (view.findViewById<View>(R.id.btn_txt_second) as TextView).apply {
            a_2.c(
                this,
                4
            )
        }
        // The button type tells one listener which of the two buttons was pressed.
        firstButton?.setOnClickListener(View.OnClickListener { buttonListener?.onButtonClick(ButtonType.TOP) })
        exitButton?.setOnClickListener(View.OnClickListener { buttonListener?.onButtonClick(ButtonType.BOTTOM) })
        c_2.f(exitButton)
    }

    fun setContentText(text: CharSequence?) {
        contentTextView?.text = text
    }

    fun setTitleText(text: CharSequence?) {
        titleView?.text = text
    }

    fun setButtonText(text: CharSequence?) {
        firstButton?.text = text
    }

    fun setButtonListener(listener: OnButtonClickListener?) {
        buttonListener = listener
    }

    fun setContentTextColor(color: Int) {
        contentTextView?.setTextColor(color)
    }

    fun setExitTextColor(color: Int) {
        exitButton?.setTextColor(color)
    }

    /**
     * A null text leaves the view, its text and its visibility as they were; once shown, nothing
     * in this class hides it again.
     */
    fun setBottomFixedText(text: CharSequence?) {
        text?.let {
            bottomFixedTextView?.visibility = View.VISIBLE
            bottomFixedTextView?.text = it
        }
    }

    fun setContentMaxHeight(maxHeight: Int) {
        scrollTextView?.setMaxHeight(maxHeight)
    }

    fun setExitButtonText(text: CharSequence?) {
        exitButton?.text = text
    }

    /**
     * Resolving the dimension through a context built from newConfig gives the value for the new
     * configuration, such as a different width after rotation; a null configuration skips the
     * resize and only the superclass handling runs.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        newConfig?.let {
            val configContext = context.createConfigurationContext(it)
            val configWidth =
                configContext.resources.getDimensionPixelOffset(R.dimen.coui_full_page_statement_button_width)
            firstButton?.layoutParams?.width = configWidth
        }
        super.onConfigurationChanged(newConfig)
    }
}
