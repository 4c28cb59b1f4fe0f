// Stand-in for the UI kit's statement dialog (short name a_2): a bottom sheet with an icon, a title, a statement text,
// an optional custom view, a main button and an exit text, under the kit's short member names.
package com.garberex.appcompat.statement

import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.graphics.Outline
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.garberex.appcompat.panel.COUIBottomSheetDialog

open class a_2 @JvmOverloads constructor(context: Context, theme: Int = 0) : COUIBottomSheetDialog(context, theme) {

    /** Listener of the two actions: a() for the exit text, b() for the main button. */
    interface f_2 {
        fun a()
        fun b()
    }

    /** The same two actions in the kit's other listener type. */
    interface e_2 : f_2

    private val pad = (16 * context.resources.displayMetrics.density).toInt()
    private var icon: Drawable? = null
    private var title: CharSequence? = null
    private var hint: CharSequence? = null
    private var listener: f_2? = null

    private val iconView = ImageView(context).apply { visibility = View.GONE }
    private val titleView = TextView(context).apply {
        gravity = Gravity.CENTER
        textSize = 20f
        visibility = View.GONE
    }
    // the kit names its statement text view statement_text; callers look it up by that id
    private val statementView = TextView(context).apply {
        id = com.coloros.ocrscanner.R.id.statement_text
        movementMethod = LinkMovementMethod.getInstance()
    }
    private val messageView = TextView(context).apply {
        movementMethod = LinkMovementMethod.getInstance()
        visibility = View.GONE
    }
    private val customContainer = FrameLayout(context)
    private val mainButton = Button(context).apply {
        visibility = View.GONE
        setOnClickListener { listener?.b() }
    }
    private val extraView = TextView(context).apply {
        gravity = Gravity.CENTER
        visibility = View.GONE
        setPadding(pad, pad / 2, pad, pad / 2)
        setOnClickListener { listener?.b() }
    }
    private val exitView = TextView(context).apply {
        gravity = Gravity.CENTER
        visibility = View.GONE
        setPadding(pad, pad / 2, pad, pad / 2)
        setOnClickListener { listener?.a() }
    }

    init {
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad, pad, pad)
            gravity = Gravity.CENTER_HORIZONTAL
            addView(iconView)
            addView(titleView)
            addView(ScrollView(context).apply {
                addView(LinearLayout(context).apply {
                    orientation = LinearLayout.VERTICAL
                    addView(statementView)
                    addView(messageView)
                    addView(customContainer)
                })
            }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(mainButton, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            addView(extraView)
            addView(exitView)
        }
        setContentView(root)
        showDragView()
    }

    private fun show(view: TextView, text: CharSequence?) {
        view.text = text
        view.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
        onContentChanged()
    }

    fun setIcon(drawable: Drawable?) {
        icon = drawable
        iconView.setImageDrawable(drawable)
        iconView.visibility = if (drawable == null) View.GONE else View.VISIBLE
        onContentChanged()
    }

    fun setTitleText(text: CharSequence?) {
        title = text
        show(titleView, text)
    }

    fun setStatement(text: CharSequence?) = show(statementView, text)
    fun setMessage(text: CharSequence?) = show(messageView, text)
    fun setButtonText(text: CharSequence?) = show(mainButton, text)
    fun setExtraText(text: CharSequence?) {
        hint = text
        show(extraView, text)
    }
    fun setExitText(text: CharSequence?) = show(exitView, text)

    fun setCustomView(view: View?) {
        customContainer.removeAllViews()
        if (view != null) customContainer.addView(view)
    }

    fun setButtonListener(listener: f_2?) { this.listener = listener }

    // Short names of the first form.
    fun F0(drawable: Drawable?) = setIcon(drawable)
    fun B0(text: CharSequence?) = setTitleText(text)
    fun K0(text: CharSequence?) = setTitleText(text)
    fun J0(textRes: Int) = setButtonText(context.getString(textRes))
    fun C0(text: CharSequence?) = setExitText(text)
    fun E0(text: CharSequence?) = setExtraText(text)
    fun I0(text: CharSequence?) = setStatement(text)
    fun H0(text: CharSequence?) = setMessage(text)
    fun D0(view: View?) = setCustomView(view)
    fun G0(listener: f_2?) = setButtonListener(listener)
    fun K2(configuration: Configuration?) { onContentChanged() }

    /** The title, icon and extra text as set. */
    fun i0(): CharSequence? = title
    fun d0(): Drawable? = icon
    fun Z(): CharSequence? = hint

    // Short names of the second form.
    fun f2(cancelable: Boolean) = setCancelable(cancelable)
    fun r4(text: CharSequence?) = setTitleText(text)
    fun j4(text: CharSequence?) = setButtonText(text)
    fun l4(text: CharSequence?) = setExitText(text)
    fun p4(text: CharSequence?) = setStatement(text)
    fun o4(text: CharSequence?) = setMessage(text)
    fun n4(listener: e_2?) = setButtonListener(listener)

    // Short names of the third form.
    fun P4(drawable: Drawable?) = setIcon(drawable)
    fun T4(textRes: Int) = setTitleText(context.getString(textRes))
    fun J4(text: CharSequence?) = setButtonText(text)
    fun K4(text: CharSequence?) = setExtraText(text)
    fun N4(textRes: Int) = setExitText(context.getString(textRes))
    fun S4(text: CharSequence?) = setStatement(text)
    fun Q4(listener: f_2?) = setButtonListener(listener)
    fun U0(animate: Boolean) = dismiss(animate)

    /** Rounds the panel's top corners to the given radius (px). */
    fun r2(radius: Int) {
        val panel = dragableLinearLayout
        panel.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, view.width, view.height + radius, radius.toFloat())
            }
        }
        panel.clipToOutline = radius > 0
        panel.invalidateOutline()
    }
}
