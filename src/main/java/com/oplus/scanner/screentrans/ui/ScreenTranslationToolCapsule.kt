package com.oplus.scanner.screentrans.ui

import android.content.Context
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.RectF
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import com.coloros.ocrscanner.R
import com.oplus.view.ViewRootManager
import kotlin.reflect.KProperty

/**
 * The floating capsule of screen translation, in its own small window at the top of the screen
 * (the overlay below lets touches through): the full-screen switch, the zone switch, the language
 * button, which opens the language picker, and the close button, which ends screen translation.
 */
class ScreenTranslationToolCapsule(private val context: Context, private val listener: Listener) {

    interface Listener {
        /** The full-screen switch was turned on (true) or off. */
        fun onFullSelected(selected: Boolean)

        /** The zone switch was turned on (true) or off. */
        fun onZoneSelected(selected: Boolean)

        fun onLanguageSelect()

        fun onClose()
    }

    enum class SelectStatus { NONE, ZONE, FULL }

    private val windowManager: WindowManager = WindowManagerProvider(context).invoke()
    private var viewRootManager: ViewRootManager? = null
    private var languageIcon: ImageView? = null
    private var fullIcon: ImageView? = null
    private var zoneIcon: ImageView? = null

    /** Whether the language picker opened from the capsule is showing. */
    var languagePickerShowing = false
        set(value) {
            field = value
            updateLanguageIcon()
        }

    /** The capsule's window content while it is shown. */
    var realView: View? = null
        private set

    var selectStatus: SelectStatus by SelectStatusObserver(SelectStatus.NONE, this)

    fun blurSource(): Any? = viewRootManager?.backgroundBlurDrawable

    fun languageIconView(): ImageView? = languageIcon

    fun languageState(): Boolean = languagePickerShowing

    fun onSelectStatusChanged(property: KProperty<*>, oldValue: SelectStatus, newValue: SelectStatus) {
        fullIcon?.isSelected = newValue == SelectStatus.FULL
        zoneIcon?.isSelected = newValue == SelectStatus.ZONE
        if (oldValue == newValue) return
        if (oldValue == SelectStatus.ZONE) listener.onZoneSelected(false)
        if (oldValue == SelectStatus.FULL || newValue == SelectStatus.FULL) {
            listener.onFullSelected(newValue == SelectStatus.FULL)
        }
        if (newValue == SelectStatus.ZONE) listener.onZoneSelected(true)
    }

    /** The capsule's area on the screen; empty while hidden. */
    val bounds: RectF
        get() {
            val view = realView ?: return RectF()
            val location = IntArray(2)
            view.getLocationOnScreen(location)
            return RectF(location[0].toFloat(), location[1].toFloat(),
                (location[0] + view.width).toFloat(), (location[1] + view.height).toFloat())
        }

    fun setVisible(visible: Boolean) {
        if (visible == (realView != null)) return
        if (visible) {
            val view = createView()
            realView = view
            windowManager.addView(view, createLayoutParams())
            viewRootManager = ViewRootManager(view).apply {
                setCornerRadius(context.resources.getDimensionPixelSize(R.dimen.scanTopOffset))
                setColor(CAPSULE_COLOR)
            }
            applyBackgroundBlur(viewRootManager!!)
            updateLanguageIcon()
        } else {
            realView?.let { windowManager.removeView(it) }
            realView = null
            languageIcon = null
            fullIcon = null
            zoneIcon = null
            viewRootManager = null
        }
    }

    private fun createView(): View {
        val padding = (context.resources.displayMetrics.density * 8).toInt()
        fun button(drawable: Int, description: Int, onClick: (ImageView) -> Unit) = ImageView(context).apply {
            setImageResource(drawable)
            contentDescription = context.getString(description)
            setPadding(padding, padding, padding, padding)
            setOnClickListener { onClick(this) }
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            zoneIcon = button(R.drawable.ic_trans_free, R.string.screen_translation_zone) {
                selectStatus = if (selectStatus == SelectStatus.ZONE) SelectStatus.NONE else SelectStatus.ZONE
            }.also { it.isSelected = selectStatus == SelectStatus.ZONE }
            fullIcon = button(R.drawable.ic_trans_full, R.string.screen_translation_full) {
                selectStatus = if (selectStatus == SelectStatus.FULL) SelectStatus.NONE else SelectStatus.FULL
            }.also { it.isSelected = selectStatus == SelectStatus.FULL }
            languageIcon = button(R.drawable.screen_translate_result_language_switch,
                R.string.screen_translation_language) { listener.onLanguageSelect() }
            addView(fullIcon)
            addView(zoneIcon)
            addView(languageIcon)
            addView(button(R.drawable.screen_translate_result_close, R.string.screen_statement_exit_text) {
                listener.onClose()
            })
        }
    }

    private fun createLayoutParams() = WindowManager.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT,
        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
        PixelFormat.TRANSLUCENT,
    ).apply {
        gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        y = context.resources.getDimensionPixelSize(R.dimen.scanTopOffset)
    }

    companion object {
        private val CAPSULE_COLOR = Color.argb(0xCC, 0x20, 0x20, 0x20)

        /** Shows the language button as pressed while the picker it opened is up. */
        @JvmStatic
        fun loadIcon(icon: ImageView, pickerShowing: Boolean) {
            icon.isSelected = pickerShowing
            icon.alpha = if (pickerShowing) 0.5f else 1f
        }
    }
}
