/*
 * Shows recognized OCR text in a bottom sheet with a navigation bar offering copy, share,
 * add-to-note and rescan actions. The sheet is built lazily on first use, and its layout is padded
 * for system-bar insets. show() attaches the dismiss listener, stores the text, and fills the
 * result view only when the sheet is not already visible. Menu selections are routed by item id in
 * onMenuItemSelected. On dismissal, the listener either finishes the activity and broadcasts the
 * text for note insertion, keeps the activity when the folding mode changed, or simply finishes
 * it.
 */
package com.oplus.scanner.ui.text.supertext

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.widget.NestedScrollView
import com.garberex.appcompat.bottomnavigation.COUINavigationView
import com.garberex.appcompat.panel.COUIBottomSheetBehavior
import com.garberex.appcompat.panel.COUIBottomSheetDialog
import com.garberex.appcompat.toolbar.COUIToolbar
import com.oplus.scanner.common.core.contract.Scanner
import com.oplus.scanner.common.core.di.DI
import com.oplus.scanner.common.utils.AppLog
import com.oplus.scanner.common.utils.FoldingUtils
import com.oplus.scanner.common.utils.NetworkUtils2
import broadcast.BroadcastHelper
import ocr.LayoutRes
import ocr.NoteMenuIds
import ocr.ShareStrings
import ocr.TextStyles
import res.ids.ColorIds
import res.ids.DimenIds
import res.ids.StringIds
import theme.ThemeStyles

class RecognizeOcrTextPanelDialog(context: AppCompatActivity) : SuperTextMenuListener {

    private val activity: AppCompatActivity = context

    /**
     * Set by show() and read by every menu action and by the dismiss broadcast.
     */
    private var ocrText: String? = null

    /**
     * Becomes true only when the note item is chosen while SuperTextState.enabled is true. It
     * steers the dismiss listener into its broadcast branch.
     */
    private var insertNoteOnDismiss = false
    /**
     * Captured at construction, refreshed in the dismiss listener, and compared against the
     * current folding mode there.
     */
    private var darkMode = FoldingUtils.isFoldingModeEnabled(context)

    /**
     * The first call to show, dismiss or hideSilently builds the sheet. setupPanelLayout therefore
     * runs once, and its inset padding is added only once.
     */
    private val bottomSheetDialog by lazy {
        COUIBottomSheetDialog(activity, ThemeStyles.bottomSheet).apply {
            val dialogBehavior = behavior
            if (dialogBehavior is COUIBottomSheetBehavior<*>) {
                dialogBehavior.setPanelSkipCollapsed(true)
            }
            setContentView(layoutInflater.inflate(LayoutRes.ocrPanel, null))
            val scrollView = contentView.findViewById<NestedScrollView>(NoteMenuIds.scrollView)
            scrollView.isNestedScrollingEnabled = true
            contentView?.findViewById<COUIToolbar>(NoteMenuIds.toolbar)?.apply {
                setTitle(StringIds.recognizeTextTitle)
                setIsTitleCenterStyle(true)
                setTitleTextColor(context.resources.getColor(ColorIds.titleText))
                setTitleTextAppearance(context, TextStyles.titleAppearance)
            }
            setIsShowInMaxHeight(true)
            setupPanelLayout(contentView, scrollView)
        }
    }

    private fun copyToClipboard(text: String?) {
        // Null or empty text is ignored without feedback.
        if (!text.isNullOrEmpty()) {
            NetworkUtils2.copyText(
                SuperTextApp.instance.application,
                "RecognizeTextPanelDialog",
                text,
                StringIds.copySuccess
            )
        }
    }

    private fun setupPanelLayout(view: View, scrollView: NestedScrollView) {
        val navigator = view.findViewById<LinearLayout>(NoteMenuIds.bottomNavigator)
        // The root insets are null when the view is not attached yet. In that case the navigator
        // padding is left alone and the inset part of the margin below is 0.
        val windowInsets = ViewCompat.getRootWindowInsets(view)
        val insets = windowInsets?.getInsets(WindowInsetsCompat.Type.systemBars())
        if (insets != null) {
            AppLog.logDebug(
                "RecognizeTextPanelDialog",
                "initBottomNavigator, insets top:${insets.top}, bottom:${insets.bottom}"
            )
            val navigationView = navigator
            val left = navigationView.paddingLeft
            val top = navigationView.paddingTop
            val right = navigationView.paddingRight
            val bottom = navigationView.paddingBottom
            // The system-bar bottom inset is added to the existing bottom padding. For example,
            // 24px padding plus a 48px inset gives 72px.
            navigationView.setPadding(
                left,
                top,
                right,
                bottom + insets.bottom
            )
        }

        val padding = activity.resources.getDimension(DimenIds.scrollBottomMargin).toInt()
        val bottomMargin = insets?.bottom ?: 0
        scrollView.apply {
            val params = layoutParams as FrameLayout.LayoutParams
            // The margin is inset + scrollView.bottom + padding. Before layout, bottom is 0, so a
            // 48px inset and 16px padding give 64px.
            params.bottomMargin = bottomMargin + scrollView.bottom + padding
            layoutParams = params
            requestLayout()
        }

        val navigationView = view.findViewById<COUINavigationView?>(NoteMenuIds.navigationView)
        // This throws if the layout has no navigation view. The listener is given this dialog,
        // which implements SuperTextMenuListener.
        NavigationItemListener(navigationView!!, this)
    }

    @SuppressLint("ImplicitIntentDetector")
    private fun rescan(context: AppCompatActivity, text: String?) {
        // The scan timer is started just before the document scan, and the scan is marked as
        // launched from this panel.
        if (!text.isNullOrEmpty()) {
            DI.document.startScanTime()
            Scanner.startDocumentScan(context, fromOcrPanel = true)
        }
    }

    private fun showToast(context: AppCompatActivity, text: String?) {
        if (!text.isNullOrEmpty()) {
            NetworkUtils2.showText(context, text, StringIds.noteFallback)
        }
    }

    private fun shareText(text: String?) {
        if (!text.isNullOrEmpty()) {
            // This is an application context, not an Activity, so the chooser intent needs
            // FLAG_ACTIVITY_NEW_TASK.
            val context = SuperTextApp.instance.application
            val intent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, text)
            }
            context.startActivity(
                Intent.createChooser(
                    intent, context.resources.getString(
                        ShareStrings.shareTitle
                    )
                ).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }

    /**
     * In the first branch the activity is finished before the text is broadcast under
     * "extra_ocr_result".
     */
    private val onDialogDismiss = DialogInterface.OnDismissListener {
        if (insertNoteOnDismiss) {
            activity.finish()
            val bd = Bundle().apply {
                putString("extra_ocr_result", this@RecognizeOcrTextPanelDialog.ocrText)
            }
            BroadcastHelper.sendEvent("on_insert_note_text", bd)
        } else if (darkMode != FoldingUtils.isFoldingModeEnabled(activity)) {
            // The mode changed while showing: remember it and keep the activity open
            darkMode = FoldingUtils.isFoldingModeEnabled(activity)
        } else {
            activity.finish()
        }
    }

    override fun onMenuItemSelected(menuItem: MenuItem) {
        val id = menuItem.itemId
        when (id) {
            NoteMenuIds.menuCopy -> copyToClipboard(ocrText)
            NoteMenuIds.menuShare -> shareText(ocrText)
            // When the note feature is disabled, the text goes to a toast fallback instead of a
            // note.
            NoteMenuIds.menuNote -> if (!SuperTextState.enabled) {
                showToast(activity, ocrText)
            } else {
                // The flag must be set before dismiss(), because the dismiss listener reads it
                // synchronously.
                insertNoteOnDismiss = true
                dismiss()
            }
            NoteMenuIds.menuRescan -> rescan(activity, ocrText)
        }
    }

    fun dismiss() {
        bottomSheetDialog.dismiss()
    }

    /**
     * The listener is removed before dismissing, so none of the onDialogDismiss branches run and
     * the activity stays open.
     */
    fun hideSilently() {
        bottomSheetDialog.hide()
        bottomSheetDialog.setOnDismissListener(null)
        bottomSheetDialog.dismiss()
    }

    fun show(originText: String?) {
        // The listener is reattached on every show, because hideSilently clears it.
        bottomSheetDialog.setOnDismissListener(onDialogDismiss)
        ocrText = originText
        // The result view is filled only when the sheet is not currently showing.
        if (!bottomSheetDialog.isShowing) {
            bottomSheetDialog.contentView?.findViewById<TextView>(NoteMenuIds.resultText)?.text = originText
            bottomSheetDialog.show()
        }
    }

    companion object {

    }
}
