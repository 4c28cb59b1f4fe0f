/*
 * Shows a panel that compares recognised original text with its translation; initView inflates the
 * layout, wires the toolbar, expand icon, text views and bottom navigation, and adds the result to
 * the panel's content view. Callers pass the texts through setOcrResult and a listener through
 * setOnMenuSelected. The texts are kept in fields, so they can arrive before or after the views
 * exist. Bottom navigation items arrive in onItemClick, which runs the matching action and then a
 * DI.translate reporting call. The original text is held to two lines, with an icon that toggles
 * full display.
 */
package com.oplus.scanner.ui.translate.result

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.garberex.appcompat.bottomnavigation.COUINavigationView
import com.garberex.appcompat.panel.COUIBottomSheetDialogFragment
import com.garberex.appcompat.panel.COUIPanelFragment
import com.garberex.appcompat.toolbar.COUIToolbar
import com.oplus.scanner.common.core.di.DI
import com.oplus.scanner.common.utils.AppLog
import com.oplus.scanner.common.utils.MetaFeatureUtils
import com.oplus.scanner.common.utils.NetworkUtils2
import com.oplus.scanner.common.utils.ScreenUtils
import com.oplus.scanner.common.utils.ToastUtil
import listener.OnItemClickListener
import com.oplus.scanner.ui.translate.BottomNavBinder
import com.oplus.scanner.ui.translate.TranslateDrawableIds
import com.oplus.scanner.ui.translate.TranslateLayoutIds
import com.oplus.scanner.ui.translate.TranslateViewIds
import res.ids.ColorIds
import res.ids.StringIds

class TranslateResultCompareFragment : COUIPanelFragment(), OnItemClickListener {

    @SuppressLint("InflateParams")
    override fun initView(view: View) {
        // contentView is null when the fragment has no activity, so every init step below accepts
        // a null view and then does nothing.
        val contentView = activity?.let {
            LayoutInflater.from(it).inflate(TranslateLayoutIds.translateCompareResult, null, false)
        }
        updateDragViewVisibility()
        initToolbar(contentView)
        initExpandButton(contentView)
        initTextViews(contentView)
        initNavigation(contentView)

        (getContentView() as? ViewGroup)?.addView(contentView)
        // The panel background colour is applied only when the parent fragment is a
        // COUIBottomSheetDialogFragment with a dialog content view.
        activity?.let {
            (parentFragment as? COUIBottomSheetDialogFragment)?.bottomSheetDialog?.contentView?.setBackgroundColor(
                it.getColor(ColorIds.panelBackground)
            )
        }
    }

    private fun updateDragViewVisibility() {
        val app = activity?.applicationContext ?: return
        // The drag handle stays only in a small window; INVISIBLE hides it but keeps its space in
        // the layout.
        if (!ScreenUtils.isSmallWindow(app)) {
            dragView.visibility = View.INVISIBLE
        }
    }

    private fun initExpandButton(view: View?) {
        ivExpand = view?.findViewById(TranslateViewIds.expandIcon)
        ivExpand?.setOnClickListener(OnToggleExpand())
    }

    private fun initNavigation(view: View?) {
        view ?: return
        val nav: COUINavigationView = view.findViewById(TranslateViewIds.navigationView)
        nav.setItemLayoutType(1)
        setupMenuPresenter(nav)
    }

    private fun setupMenuPresenter(nav: COUINavigationView) {
        // While MetaFeatureUtils.isEnabled() is true, the export item is hidden, so the menuExport
        // branch of onItemClick cannot be reached from this menu.
        if (MetaFeatureUtils.isEnabled()) {
            nav.menu.findItem(TranslateViewIds.menuExport).isVisible = false
        }
        // The binder receives this fragment as its OnItemClickListener.
        BottomNavBinder(nav, this)
    }

    private fun initTextViews(view: View?) {
        view?.let {
            originTextView = it.findViewById(TranslateViewIds.originText)
            translateTextView = it.findViewById(TranslateViewIds.translateText)
            updateTexts()
        }
    }

    @SuppressLint("RestrictedApi")
    private fun updateTexts() {
        // Posting defers both updates until the views are attached and laid out; before layout a
        // TextView reports lineCount 0, and the expand icon would then always be hidden.
        originTextView?.post { updateOriginText() }
        translateTextView?.post { updateTranslateText() }
    }

    private fun updateOriginText() {
        originTextView?.run {
            text = originText
            // The line count is taken after the full text is set. For example, text that wraps to
            // 5 lines is cut to 2 and shows the icon, while text that wraps to 2 lines shows all
            // lines and hides the icon.
            if (lineCount > MAX_ORIGIN_LINE) {
                maxLines = MAX_ORIGIN_LINE
                ivExpand?.visibility = View.VISIBLE
            } else {
                maxLines = Int.MAX_VALUE
                ivExpand?.visibility = View.GONE
            }
        }
    }

    private fun updateTranslateText() {
        translateTextView?.run {
            text = translateResultText
        }
    }

    interface OnMenuSelectedListener {
        fun onConfirm()
        fun onClose()
    }

    /**
     * false means the original text is in its collapsed, two-line state; OnToggleExpand flips it
     * on each tap.
     */
    private var isExpand = false
    private var onMenuSelected: OnMenuSelectedListener? = null
    private var originTextView: TextView? = null
    private var translateTextView: TextView? = null
    private var ivExpand: ImageView? = null
    /**
     * Both texts stay empty until setOcrResult is called, and updateTexts reads these fields when
     * the views are built.
     */
    private var originText = ""
    private var translateResultText = ""

    private fun initToolbar(view: View?) {
        view?.findViewById<COUIToolbar>(TranslateViewIds.toolbar)?.apply {
            title = context.getString(StringIds.compareTitle)
            // Returning true consumes the click after the listener's onConfirm runs; nothing
            // happens if no listener has been set yet.
            menu?.findItem(StringIds.toolbarMenuItem)?.setOnMenuItemClickListener {
                onMenuSelected?.onConfirm()
                true
            }
            setIsTitleCenterStyle(true)
        }
    }

    /**
     * Storing the texts covers calls made before initView. When the views already exist, the text
     * is set directly, but the two-line cap and the expand icon are not recomputed here.
     */
    fun setOcrResult(ocrOrigin: String, ocrTranslate: String) {
        originText = ocrOrigin
        translateResultText = ocrTranslate
        originTextView?.text = ocrOrigin
        translateTextView?.text = ocrTranslate
    }

    fun setOnMenuSelected(onMenuSelected: OnMenuSelectedListener) {
        this.onMenuSelected = onMenuSelected
    }

    /**
     * Each branch runs its action first and then a DI.translate reporting call; an item id that
     * matches no branch is ignored.
     */
    override fun onItemClick(menuItem: MenuItem) {
        when (menuItem.itemId) {
            TranslateViewIds.menuConfirm -> {
                onMenuSelected?.onConfirm()
                DI.translate.clickEditSourceText()
            }

            TranslateViewIds.menuCopy -> {
                copyToClipBoard()
                DI.translate.clickCopyTranslateText()
            }

            // The export action needs an activity; it passes the translated text and the export
            // title string to NetworkUtils2.copyToClipboard.
            TranslateViewIds.menuExport -> {
                activity?.let {
                    NetworkUtils2.copyToClipboard(
                        it,
                        translateResultText,
                        StringIds.exportTitle
                    )
                }
                DI.translate.reportExport()
            }

            TranslateViewIds.menuClose -> {
                onMenuSelected?.onClose()
                DI.translate.reportClose()
            }
        }
    }

    private fun copyToClipBoard() {
        val clipboard = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Any exception from building the clip, setting it or showing the toast is logged at debug
        // level and not rethrown.
        runCatching {
            val clipData: ClipData = ClipData.newPlainText(null, translateResultText)
            clipboard.setPrimaryClip(clipData)
            ToastUtil.showResToast(context, StringIds.copySuccess)
        }.onFailure {
            AppLog.logDebug("TranslateResultCompareFragment", "translate copy error=$it")
        }
    }

    companion object {
        /**
         * The collapsed line limit used both by updateOriginText and by OnToggleExpand.
         */
        private const val MAX_ORIGIN_LINE = 2
    }

    /**
     * When collapsed, a tap removes the line limit and shows the collapse icon; when expanded, a
     * tap restores the two-line limit and the expand icon. The flag flips after the views change.
     */
    private inner class OnToggleExpand : View.OnClickListener {
        @SuppressLint("RestrictedApi")
        override fun onClick(v: View?) {
            if (!isExpand) {
                originTextView?.maxLines = Int.MAX_VALUE
                ivExpand?.setImageResource(TranslateDrawableIds.iconCollapse)
            } else {
                originTextView?.maxLines = MAX_ORIGIN_LINE
                ivExpand?.setImageResource(TranslateDrawableIds.iconExpand)
            }
            isExpand = !isExpand
        }
    }
}
