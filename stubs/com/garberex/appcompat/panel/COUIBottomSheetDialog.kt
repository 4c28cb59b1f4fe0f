// Stand-in for the UI kit's COUIBottomSheetDialog: Material's BottomSheetDialog with a drag handle above the content.
package com.garberex.appcompat.panel

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

open class COUIBottomSheetDialog @JvmOverloads constructor(context: Context, theme: Int = 0) :
    BottomSheetDialog(context, theme) {

    /** The panel: a drag handle over the content view. */
    class DragableLinearLayout(context: Context) : LinearLayout(context) {
        val dragView: View = View(context).apply {
            val density = context.resources.displayMetrics.density
            layoutParams = LayoutParams((32 * density).toInt(), (4 * density).toInt()).apply {
                gravity = Gravity.CENTER_HORIZONTAL
                topMargin = (8 * density).toInt()
                bottomMargin = (8 * density).toInt()
            }
            background = GradientDrawable().apply {
                cornerRadius = 2 * density
                setColor(0x4D000000)
            }
            visibility = GONE
        }

        init {
            orientation = VERTICAL
            addView(dragView)
        }
    }

    val dragableLinearLayout: DragableLinearLayout = DragableLinearLayout(getContext())

    /** The view that the caller set as content. */
    var contentView: View? = null
        private set

    private var panelBehavior: COUIBottomSheetBehavior<FrameLayout>? = null
    private var showInMaxHeight = false
    private var firstShowCollapsed = false
    private var skipCollapsed = false
    private var draggable = true
    private var peek = -1
    private var height = -1

    override fun setContentView(layoutResId: Int) {
        setContentView(layoutInflater.inflate(layoutResId, null))
    }

    override fun setContentView(view: View) {
        (view.parent as? ViewGroup)?.removeView(view)
        contentView = view
        if (dragableLinearLayout.childCount > 1) dragableLinearLayout.removeViewAt(1)
        dragableLinearLayout.addView(view, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        (dragableLinearLayout.parent as? ViewGroup)?.removeView(dragableLinearLayout)
        super.setContentView(dragableLinearLayout)
        installBehavior()
    }

    private fun installBehavior() {
        val sheet = findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet) ?: return
        val params = sheet.layoutParams as? CoordinatorLayout.LayoutParams ?: return
        val current = params.behavior
        if (current is COUIBottomSheetBehavior<*>) return
        val behavior = COUIBottomSheetBehavior<FrameLayout>()
        behavior.isHideable = true
        behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) cancel()
            }
            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })
        params.behavior = behavior
        panelBehavior = behavior
        applySettings()
    }

    private fun applySettings() {
        val behavior = panelBehavior ?: return
        behavior.skipCollapsed = skipCollapsed
        behavior.isDraggable = draggable
        if (peek >= 0) behavior.peekHeight = peek
        val sheet = findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
        if (sheet != null) {
            val target = when {
                height > 0 -> height
                showInMaxHeight -> dialogMaxHeight
                else -> ViewGroup.LayoutParams.WRAP_CONTENT
            }
            sheet.layoutParams = sheet.layoutParams.apply { this.height = target }
        }
        behavior.state = if (firstShowCollapsed && !skipCollapsed) BottomSheetBehavior.STATE_COLLAPSED
        else BottomSheetBehavior.STATE_EXPANDED
    }

    override fun onStart() {
        super.onStart()
        applySettings()
    }

    override fun getBehavior(): BottomSheetBehavior<FrameLayout> = panelBehavior ?: super.getBehavior()

    /** The tallest the panel may be: the window height less the status bar. */
    val dialogMaxHeight: Int
        get() = COUIPanelMultiWindowUtils.getPanelMaxHeight(context, null)

    /** The panel's height when set, else its greatest height. */
    val dialogHeight: Int
        get() = if (height > 0) height else dialogMaxHeight

    val peekHeight: Int
        get() = behavior.peekHeight

    fun setPeekHeight(peekHeight: Int) {
        peek = peekHeight
        panelBehavior?.peekHeight = peekHeight
    }

    fun setHeight(height: Int) {
        this.height = height
        findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)?.let {
            it.layoutParams = it.layoutParams.apply { this.height = height }
        }
    }

    fun setIsShowInMaxHeight(maxHeight: Boolean) { showInMaxHeight = maxHeight }
    fun setFirstShowCollapsed(collapsed: Boolean) { firstShowCollapsed = collapsed }
    fun setSkipCollapsed(skip: Boolean) {
        skipCollapsed = skip
        panelBehavior?.skipCollapsed = skip
    }
    fun setCanPullUp(canPullUp: Boolean) {
        if (!canPullUp) firstShowCollapsed = true
    }
    fun setDraggable(draggable: Boolean) {
        this.draggable = draggable
        panelBehavior?.isDraggable = draggable
    }

    fun showDragView() { dragableLinearLayout.dragView.visibility = View.VISIBLE }

    fun setPanelBackgroundTintColor(color: Int) { dragableLinearLayout.setBackgroundColor(color) }

    /** Dismisses, sliding the panel down first when asked to animate. */
    fun dismiss(animate: Boolean) {
        if (animate && panelBehavior != null && isShowing) panelBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
        else dismiss()
    }
}
