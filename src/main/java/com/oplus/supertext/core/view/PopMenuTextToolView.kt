/*
 * Shows a popup menu of text actions for the current selection and carries out the chosen one.
 * showTextTool builds the items and shows the menu with this class as its LinkActionListener, so
 * picks come back through onItemAction. onItemAction reads text from the controller given to
 * setSelection, does the copy, share or translate work itself, then notifies the click listener,
 * every registered SuperTextEventListener and the tracker. hideTextTool dismisses the menu and
 * clears the selection, so setSelection must be called again before a later action can reach any
 * text.
 */
package com.oplus.supertext.core.view

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import com.garberex.appcompat.poplist.j_2
import com.oplus.supertext.core.utils.PopMenuUtils
import com.oplus.supertext.core.utils.SuperTextLog
import com.oplus.supertext.core.view.supertext.SuperTextController
import com.oplus.supertext.core.view.supertext.SuperTextMenuConfig
import com.oplus.supertext.interfaces.PopupItem
import com.oplus.supertext.ostatic.StringRes
import app.car.control.DeepLinkUtils
import app.supertext.SuperTextEventListener
import supertext.link.LinkActionListener
import app.popup.DeepLinkPopupItem
import app.supertext.track.SuperTextTracker

class PopMenuTextToolView(val context: Context, private val superTextConfig: SuperTextMenuConfig) :
    LinkActionListener {
    private var popupList: j_2? = null
    private var clickListener: OnToolItemClickListener? = null
    private var selection: SuperTextController? = null
    private var listeners: List<SuperTextEventListener>? = null
    /**
     * Looked up lazily, so the clipboard service is only fetched on the first non-empty copy.
     */
    private val clipboard by lazy { context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager }

    companion object {
        private const val TAG = "PopMenuTextToolView"
    }

    @SuppressLint("ClipboardManagerDetector")
    private fun copyToClipboard(copy: String) {
        // An empty string is a no-op, and any Throwable from setPrimaryClip is only logged, never
        // rethrown.
        if (!TextUtils.isEmpty(copy)) {
            val clip = ClipData.newPlainText(null, copy)
            try {
                clipboard.setPrimaryClip(clip)
            } catch (t: Throwable) {
                SuperTextLog.error(TAG, "copyToClipboard error=$t")
            }
        }
    }

    override fun onItemAction(
        context: Context,
        popupItem: PopupItem,
        inputString: String,
        item: DeepLinkPopupItem
    ) {
        // Reported for every item, including CUSTOM and unmatched ones, before the branch runs.
        val pkg: String = item.nlpKey
        SuperTextTracker.reportAiOperation(pkg, "", "", context.packageName)
        when (popupItem) {
            PopupItem.COPY -> {
                // sourceText is preferred and selectedText is the fallback when it is empty; for
                // example, sourceText "" with selectedText "abc" copies "abc". If sourceText is
                // null the block is skipped with no toast, but the listeners below still fire.
                selection?.sourceText?.let {
                    if (!TextUtils.isEmpty(it)) {
                        copyToClipboard(it)
                    } else {
                        // A missing selectedText becomes "", which copyToClipboard ignores, yet
                        // the toast still shows.
                        copyToClipboard(selection?.selectedText ?: "")
                    }
                    Toast.makeText(context, StringRes.copied, Toast.LENGTH_SHORT).show()
                }
                clickListener?.onCopy()
                listeners?.forEach {
                    it.onPopupItemSelected(PopupItem.COPY)
                }
                SuperTextTracker.reportTypeText()
            }

            PopupItem.SEARCH -> {
                selection?.let {
                    // Unlike copy, share and translate, search gets sourceText as is, even when it
                    // is null or empty, with no selectedText fallback.
                    clickListener?.onSearch(it.sourceText)
                }
                listeners?.forEach {
                    it.onPopupItemSelected(PopupItem.SEARCH)
                }
                SuperTextTracker.reportType4()
            }

            PopupItem.ALL_SELECT -> {
                clickListener?.onSelectAll()
                listeners?.forEach {
                    it.onPopupItemSelected(PopupItem.ALL_SELECT)
                }
                SuperTextTracker.reportType3()
            }

            PopupItem.SHARE -> {
                selection?.sourceText?.let {
                    val shareIntent = Intent(Intent.ACTION_SEND).apply {
                        type = "text/plain"
                        if (TextUtils.isEmpty(it)) {
                            putExtra(Intent.EXTRA_TEXT, selection?.selectedText ?: "")
                        } else {
                            putExtra(Intent.EXTRA_TEXT, it)
                        }
                    }
                    // Wraps the send intent in a system chooser with an empty title.
                    val chooserIntent = Intent.createChooser(shareIntent, "")
                    context.startActivity(chooserIntent)
                }
                clickListener?.onShare()
                listeners?.forEach {
                    it.onPopupItemSelected(PopupItem.SHARE)
                }
                SuperTextTracker.reportType2()
            }

            PopupItem.TRANSLATE -> {
                selection?.sourceText?.let {
                    if (TextUtils.isEmpty(it))
                        // Same fallback as copy: an empty sourceText sends selectedText, or ""
                        // when that is null.
                        DeepLinkUtils.directTranslate(context, selection?.selectedText ?: "")
                    else
                        DeepLinkUtils.directTranslate(context, it)
                }
                clickListener?.onTranslate()
                listeners?.forEach {
                    it.onPopupItemSelected(PopupItem.TRANSLATE)
                }
                SuperTextTracker.reportType10()
            }

            PopupItem.CUSTOM -> {
                // CUSTOM only passes the item and input to the custom adapter; no click listener
                // or event listener is told.
                superTextConfig.getCustomAdapter()?.setLabel(item, inputString)
            }

            else -> {}
        }
    }

    fun setSelection(selection: SuperTextController?) {
        this.selection = selection
    }

    fun setClickListener(onClickToolItem: OnToolItemClickListener) {
        this.clickListener = onClickToolItem
    }

    fun setListeners(listeners: List<SuperTextEventListener>) {
        this.listeners = listeners
    }

    fun hideTextTool(force: Boolean = false) {
        SuperTextLog.info(TAG, "hideTextTool force=$force")
        popupList?.also {
            // The item click handler is swapped for a log-only one and the other callbacks are
            // cleared first, so clicks arriving during dismissal do nothing.
            it.setOnItemClickListener { _, _, _, _ -> SuperTextLog.info(TAG, "hideTextTool empty click") }
            it.setSubMenuClickListener(null)
            it.setOnDismissListener(null)
            // force picks forceDismiss over the normal dismiss.
            if (force) {
                it.forceDismiss()
            } else {
                it.dismiss()
            }
        }
        // Both are cleared even when no menu was showing.
        popupList = null
        selection = null
    }

    fun showTextTool(anchor: View, msg: String, isWebView: Boolean) {
        SuperTextTracker.reportTypeAppear()
        val menuItems = DeepLinkUtils.buildMenuItems(context, isWebView, superTextConfig.getCustomAdapter())
        // The returned menu is kept for hideTextTool; calling showTextTool again without hiding
        // first overwrites the reference to the earlier menu.
        popupList = PopMenuUtils.showPopMenu(
            context, menuItems, Integer.MAX_VALUE,
            anchor, msg, this@PopMenuTextToolView
        )
    }

    /**
     * Each callback runs after this class has done its own copy, share or translate work.
     */
    interface OnToolItemClickListener {
        fun onSelectAll()
        fun onTranslate()
        fun onShare()
        fun onSearch(sourceText: String?)
        fun onCopy()
    }
}
