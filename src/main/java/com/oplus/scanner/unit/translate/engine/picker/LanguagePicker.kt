/*
 * LanguagePicker shows a bottom sheet where the user picks a source and a target translation
 * language, with one RecyclerView that switches between two LanguageAdapter instances. The choices
 * live in the working copies fromLanguage and toLanguage. show() seeds them from LanguageManager,
 * and only the toolbar's confirm item writes them back. The sheet's dismiss listeners all end in
 * onDialogDismissed, which notifies the DismissListener, runs pendingAction, refreshes omni
 * languages after a confirmed change and unregisters the close-system-dialogs receiver that show()
 * registered first. Each list's footer row either offers to install the translate app or starts
 * its download flow.
 */
package com.oplus.scanner.unit.translate.engine.picker

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.COUILinearLayoutManager
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.RecyclerView
import com.garberex.appcompat.cardlist.COUICardListSelectedItemLayout
import com.garberex.appcompat.panel.COUIBottomSheetDialog
import com.garberex.appcompat.toolbar.COUIToolbar
import com.oplus.scanner.common.utils.IntentManager
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.common.utils.NetworkUtils
import com.oplus.scanner.common.utils.NetworkUtils2
import com.oplus.scanner.common.utils.PkgUtils
import com.oplus.scanner.common.utils.ToastUtil
import com.oplus.scanner.unit.translate.engine.language.Language
import com.oplus.scanner.unit.translate.engine.language.LanguageManager
import com.oplus.scanner.unit.translate.engine.utils.OmniTranslateUtils
import com.oplus.scanner.unit.translate.widget.LanguageChooseView
import dialog.DialogBuilder
import translate.log.TranslateLog
import panel.PanelIds
import res.ids.ColorIds
import res.ids.StringIds
import res.ids.StyleIds
import app.resources3.ColorResIds
import app.resources3.ViewIds
import translate.R
import ui.DialogUtils

/**
 * Uses the given context for strings, colors, receiver registration and both dialogs; an instance
 * can be shown again because show() rebuilds the sheet and reseeds the picks each time.
 */
class LanguagePicker(private val context: Context) {
    private val languageManager by lazy { LanguageManager.getInstance() }
    /**
     * Working copies of the pair being edited; they diverge from LanguageManager until confirm,
     * and show() overwrites them from the manager.
     */
    private var fromLanguage = languageManager.fromLanguage
    private var toLanguage = languageManager.toLanguage

    /**
     * When the tapped source equals the current target, the two are swapped so they never match:
     * with from=en and to=zh, tapping zh gives from=zh and to=en. restoreToLanguage then checks
     * the target against the list offered for the new source and updates the header.
     */
    private val fromAdapter: LanguageAdapter by lazy {
        LanguageAdapter(true).apply {
            setLanguages(languageManager.fromLanguageList())
            onItemClick = { oldPosition, newPosition, language ->
                if(toLanguage.lang() == language.lang()) {
                    toLanguage = fromLanguage
                    fromLanguage = language
                    toAdapter.selectLanguage(toLanguage)
                } else {
                    fromLanguage = language
                }
                notifyItemChanged(oldPosition)
                notifyItemChanged(newPosition)
                restoreToLanguage()
            }
        }
    }

    /**
     * The target list depends on the current source. Tapping the current source as a target swaps
     * the pair, and restoreToLanguage rebuilds the whole list through setLanguages, so no per-row
     * notify is needed there. Otherwise only the old and new rows are redrawn.
     */
    private val toAdapter: LanguageAdapter by lazy {
        LanguageAdapter(false).apply {
            setLanguages(getTargetLanguages())
            onItemClick = { oldPosition, newPosition, language ->
                if(fromLanguage.lang() == language.lang()) {
                    fromLanguage = toLanguage
                    toLanguage = language
                    fromAdapter.selectLanguage(fromLanguage)
                    restoreToLanguage()
                } else {
                    toLanguage = language
                    notifyItemChanged(oldPosition)
                    notifyItemChanged(newPosition)
                }
                updateLanguageHeader()
            }
        }
    }

    /**
     * Closes both dialogs on ACTION_CLOSE_SYSTEM_DIALOGS, but only when the broadcast carries a
     * non-empty "reason" extra; other actions and a missing or empty reason are only logged.
     */
    private val closeDialogReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            TranslateLog.d("TranslateEngine.LanguagePicker", "action = $action")
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS == action) {
                val reason = intent.getStringExtra("reason")
                TranslateLog.d("TranslateEngine.LanguagePicker", "reason = $reason")
                if (!TextUtils.isEmpty(reason)) {
                    dismissDialogs()
                }
            }
        }
    }
    /**
     * Non-null only between registerReceiver and unregisterReceiver.
     */
    private var receiverFilter: IntentFilter? = null
    private var dismissListener: DismissListener? = null
    /**
     * Run once by onDialogDismissed and then cleared; a click on the footer entry also clears it.
     */
    private var pendingAction: Runnable? = null
    /**
     * Set only by confirm when the picks differ from the stored pair; on dismiss it triggers
     * refreshOmniLanguages. The close item and the footer entry reset it.
     */
    private var languageChanged = false

    private var bottomSheetDialog: COUIBottomSheetDialog? = null
    private var installDialog: AlertDialog? = null
    private var contentView: View? = null
    private var titleView: TextView? = null
    private var languageChooseView: LanguageChooseView? = null
    private var recyclerView: COUIRecyclerView? = null

    /**
     * Derived from the current source, so it must be read again after every change of
     * fromLanguage.
     */
    private fun getTargetLanguages(): List<Language> {
        return languageManager.toLanguageList(fromLanguage)
    }

    private fun initContentView(contentView: View?, fromSelected: Boolean) {
        // Initialize Toolbar
        initToolbar(contentView)

        // Initialize Language Choose View and Title
        titleView = contentView?.findViewById(R.id.language_title)
        languageChooseView = contentView?.findViewById(R.id.language_choose)
        recyclerView = contentView?.findViewById<COUIRecyclerView>(R.id.language_list)
        recyclerView?.layoutManager = COUILinearLayoutManager(context, RecyclerView.VERTICAL, false)

        // Drawn before any list is attached, so the header shows the seeded pair at once.
        updateLanguageHeader()

        // Show the source or the target list first
        if (fromSelected) {
            showFromLanguage()
        } else {
            showToLanguage()
        }

        languageChooseView?.setOnFromLangeClickListener {
            showFromLanguage()
        }
        languageChooseView?.setOnToLangeClickListener {
            showToLanguage()
        }
        languageChooseView?.setOnSwitchClickListener {
            // The swap runs only when canSwitch allows it, the same check that picks the enabled
            // or disabled icon in updateLanguageHeader. The target adapter is rebuilt here only
            // while it is on screen, because showToLanguage reloads it whenever it is attached
            // later.
            if (languageManager.canSwitch(fromLanguage, toLanguage)) {
                val tempLang = toLanguage
                toLanguage = fromLanguage
                fromLanguage = tempLang
                updateLanguageHeader()
                fromAdapter.selectLanguage(fromLanguage)
                if (recyclerView?.adapter == toAdapter) {
                    toAdapter.selectLanguage(toLanguage)
                    toAdapter.setLanguages(getTargetLanguages())
                }
                // Redraws whichever adapter is attached, so the source list's radio state follows
                // the swap.
                recyclerView?.adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Called from FooterViewHolder each time the footer binds, so the click listener is set again
     * on every bind of either list.
     */
    private fun bindSelectedItemLayout(contentView: View?) {
        // Footer entry; hidden unless OmniTranslateUtils allows it
        val omniLayout = contentView?.findViewById<COUICardListSelectedItemLayout>(R.id.language_selected_item)
        if (!OmniTranslateUtils.isOmniAllowed(context)) {
            omniLayout?.visibility = View.GONE
        } else {
            omniLayout?.setOnClickListener { v ->
                pendingAction = null
                languageChanged = false
                if (!PkgUtils.isTranslateInstalled(v.context)) {
                    showInstallDialog(context)
                } else {
                    // The sheet's dismiss listener is replaced so navigation starts only after the
                    // sheet is gone. With a network connection the download activity opens,
                    // otherwise a toast shows, and onDialogDismissed still runs for cleanup. If no
                    // sheet exists, the click does nothing.
                    val localContext = bottomSheetDialog
                    localContext?.setOnDismissListener {
                        if (NetworkUtils.isNetworkConnected(localContext.context)) {
                            IntentManager.startDownloadActivity(localContext.context, NetworkUtils2.isDownloadAllowed(localContext.context))
                        } else {
                            ToastUtil.showResToast(localContext.context, StringIds.networkUnavailable)
                        }
                        onDialogDismissed()
                    }
                    localContext?.dismiss()
                }
            }
        }
    }

    /**
     * The close item discards the picks. The confirm item writes them back; both dismiss the
     * sheet, which runs the cleanup path.
     */
    private fun initToolbar(contentView: View?) {
        val toolbar = contentView?.findViewById<COUIToolbar>(R.id.language_toolbar)
        toolbar?.apply {
            setIsTitleCenterStyle(true)
            setTitle(StringIds.pickerTitle)
            setTitleTextColor(this@LanguagePicker.context.getColor(ColorIds.toolbarTitle))
            setSubtitleTextColor(this@LanguagePicker.context.getColor(ColorIds.toolbarSubtitle))
            menu?.findItem(R.id.language_menu_close)?.setOnMenuItemClickListener {
                languageChanged = false
                bottomSheetDialog?.dismiss()
                true
            }
            menu?.findItem(R.id.language_menu_confirm)?.setOnMenuItemClickListener {
                val selectedFrom = fromLanguage
                val selectedTo = toLanguage
                TranslateLog.d("TranslateEngine.LanguagePicker", "on selected from = $selectedFrom, to = $selectedTo")
                val languageManager = languageManager
                // Saves only on a real change: with en→zh stored and en→ja picked, both setters
                // run and one save and notify follows. An unchanged pair skips the save and leaves
                // languageChanged as it was.
                if (languageManager.fromLanguage != selectedFrom || languageManager.toLanguage != selectedTo) {
                    languageManager.setFromLanguage(selectedFrom)
                    languageManager.setToLanguage(selectedTo)
                    // kept for the next start and shown by the language bars (switcher, panel)
                    languageManager.saveAndNotifyChanged()
                    languageChanged = true
                }
                bottomSheetDialog?.dismiss()
                true
            }
        }
    }

    private fun onDialogDismissed() {
        // Cleared first, so a later dismissDialogs call reaches only installDialog. The listener
        // always receives true here.
        bottomSheetDialog = null
        dismissListener?.onDismiss(true)
        pendingAction?.run()
        pendingAction = null
        if (languageChanged) {
            languageManager.refreshOmniLanguages()
        }
        unregisterReceiver()
    }

    private fun registerReceiver() {
        receiverFilter = IntentFilter()
        TranslateLog.e("TranslateEngine.LanguagePicker", "registerReceiver")
        receiverFilter?.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
        // A failing registration is logged and swallowed, so show() goes on without the receiver.
        runCatching {
            context.registerReceiver(closeDialogReceiver, receiverFilter, Context.RECEIVER_NOT_EXPORTED)
        }.exceptionOrNull()?.let {
            TranslateLog.e("TranslateEngine.LanguagePicker", "registerReceiver error ${it.message}")
        }
    }

    /**
     * Dismissing the sheet fires its current dismiss listener, so this also runs the cleanup in
     * onDialogDismissed.
     */
    fun dismissDialogs() {
        installDialog?.dismiss()
        bottomSheetDialog?.dismiss()
    }

    fun setDismissListener(dismissListener: DismissListener) {
        this.dismissListener = dismissListener
    }

    fun show(outsideDismiss: Boolean = true, backPressedDismiss: Boolean = false) {
        registerReceiver()
        val context = context
        // Reseeded on every show, so picks left unconfirmed from an earlier session are dropped.
        fromLanguage = languageManager.fromLanguage
        toLanguage = languageManager.toLanguage
        bottomSheetDialog = COUIBottomSheetDialog(context, StyleIds.bottomSheetDialog)
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.language_picker, null)
        contentView = view

        bottomSheetDialog?.setContentView(view)
        // Hides the sheet's drag handle view.
        bottomSheetDialog?.dragableLinearLayout?.dragView?.visibility = View.GONE
        bottomSheetDialog?.setIsShowInMaxHeight(true)
        // outsideDismiss is passed as the fromSelected flag, so true opens the source list first
        // and false the target list.
        initContentView(contentView, outsideDismiss)

        bottomSheetDialog?.setOnDismissListener {
            onDialogDismissed()
        }
        if( backPressedDismiss ) {
            // Only the key-up of BACK is consumed and closes both dialogs; the key-down and other
            // keys return false and fall through.
            bottomSheetDialog?.setOnKeyListener { _, keyCode, event ->
                if( event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK ) {
                    LogUtils2.logInfo("TranslateEngine.LanguagePicker", "back")
                    dismissDialogs()
                    true
                } else {
                    false
                }
            }
        }
        // Posted so the colors are applied once the sheet's window and content exist.
        contentView?.post {
            bottomSheetDialog?.window?.setNavigationBarColor(context.resources.getColor(ColorResIds.colorNavigation))
            bottomSheetDialog?.window?.findViewById<View>(PanelIds.contentRoot)?.findViewById<View>(ViewIds.contentContainer)?.setBackgroundColor(
                context.resources.getColor(ColorResIds.colorNavigation)
            )
        }

        // When the sheet cannot be shown, no dismiss will ever run the cleanup, so the receiver
        // registered above is removed here.
        if (DialogUtils.canShow(context)) {
            bottomSheetDialog?.show()
        } else {
            unregisterReceiver()
        }
    }

    /**
     * Skipped when the source list is already attached, so tapping the current tab keeps its
     * state. The list is loaded before selectLanguage because setLanguages resets selectedPosition
     * and selectLanguage looks the index up in the new data.
     */
    private fun showFromLanguage() {
        if (recyclerView?.adapter != fromAdapter) {
            titleView?.text = context.getString(StringIds.fromLanguageTitle)
            languageChooseView?.selectFromLanguage()
            fromAdapter.setLanguages(languageManager.fromLanguageList())
            fromAdapter.selectLanguage(fromLanguage)
            recyclerView?.adapter = fromAdapter
        }
    }

    private fun showInstallDialog(context: Context) {
        TranslateLog.d("TranslateEngine.LanguagePicker", "showInstallDialog")
        // Replaces an install dialog that is still showing instead of stacking a second one.
        if (installDialog?.isShowing == true) {
            installDialog?.dismiss()
        }

        val appName = context.getString(StringIds.translateAppName)
        val title = context.getString(StringIds.installDialogTitle, appName)
        val message = context.getString(StringIds.installDialogMessage, appName)

        // Captured by the button and dismiss closures. The jump runs in the dismiss listener, so
        // it happens only after the install dialog is gone and only for the positive button.
        var needJumpToRecoverActivity = false
        val builder = DialogBuilder(context).apply {
            setTitle(title)
            setMessage(message)
            setPositiveButton(StringIds.installDialogPositive) { _, _ ->
                installDialog?.dismiss()
                needJumpToRecoverActivity = true
            }
            setNegativeButton(StringIds.dialogCancel) { _, _ ->
                installDialog?.dismiss()
                needJumpToRecoverActivity = false
            }
            setOnDismissListener {
                installDialog = null
                if (needJumpToRecoverActivity) {
                    // The sheet's listener is reset to plain cleanup, which drops any download
                    // navigation set by the footer entry. Nothing happens if the sheet is already
                    // gone.
                    bottomSheetDialog?.let {
                        it.setOnDismissListener { onDialogDismissed() }
                        it.dismiss()
                        IntentManager.jumpToRecoverActivity(context)
                    }
                }
            }
        }

        installDialog = builder.create()
        // TYPE_APPLICATION_OVERLAY
        installDialog?.window?.setType(2038)
        // The dialog is created for any context but shown only when the context is an Activity
        // that is neither finishing nor destroyed.
        val activity: Activity? = if (context is Activity) context else null
        if (activity != null) {
            if (!activity.isFinishing && !activity.isDestroyed) {
                installDialog?.show()
            }
        }
    }

    private fun showToLanguage() {
        if (recyclerView?.adapter != toAdapter) {
            languageChooseView?.selectToLanguage()
            titleView?.text = context.getString(StringIds.toLanguageTitle)
            // The target list is rebuilt for the current source each time this tab opens, since
            // the source may have changed while the other list was shown.
            toAdapter.setLanguages(languageManager.toLanguageList(fromLanguage))
            toAdapter.selectLanguage(toLanguage)
            recyclerView?.adapter = toAdapter
        }
    }

    private fun unregisterReceiver() {
        // The filter is cleared even if unregistering fails. Context.unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered, and that is logged.
        runCatching {
            receiverFilter = null
            context.unregisterReceiver(closeDialogReceiver)
        }.exceptionOrNull()?.let {
            TranslateLog.e("TranslateEngine.LanguagePicker", "unRegisterReceiver error ${it.message}")
        }
    }

    /**
     * Called after every change to either pick, so the names and the switch icon follow the
     * working pair.
     */
    private fun updateLanguageHeader() {
        val fromName = context.getString(fromLanguage.nameResId)
        val toName = context.getString(toLanguage.nameResId)
        languageChooseView?.setLanguages(fromName, toName)
        if (languageManager.canSwitch(fromLanguage, toLanguage)) {
            languageChooseView?.setLanguageChangeIcon(R.drawable.ic_language_switch_enabled)
        } else {
            languageChooseView?.setLanguageChangeIcon(R.drawable.ic_language_switch_disabled)
        }
    }

    /**
     * If the current target is not offered for the new source, the last entry of the new list
     * becomes the target: when ja is missing from [en, zh, fr], toLanguage becomes fr.
     * setLanguages then resets selectedPosition, but selectedLanguage survives, and bind restores
     * the position when the checked row draws.
     */
    private fun restoreToLanguage() {
        toAdapter.apply {
            var lastLanguageTag = toLanguage.lang()
            val targetLang = getTargetLanguages()
            // Keep the current target if it is still offered, otherwise fall back to the last one
            if (targetLang.firstOrNull { lastLanguageTag == it.lang() } == null) {
                toLanguage = targetLang.last()
            }
            toAdapter.selectLanguage(toLanguage)
            updateLanguageHeader()
            setLanguages(targetLang)
        }
    }

    /**
     * Rows are laid out as header at 0, languages at 1..n and footer at n+1. With three languages,
     * getItemCount is 5 and the footer sits at 4.
     */
    inner class LanguageAdapter(val isFrom: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private var languages: List<Language> = emptyList()
        /**
         * selectLanguage stores a list index here; bind overwrites it with the adapter position of
         * the checked row, and setLanguages resets it to -1.
         */
        private var selectedPosition = -1
        private var selectedLanguage: Language? = null
        var onItemClick: ((Int, Int, language: Language) -> Unit)? = null

        override fun getItemCount() = languages.size + 2
        override fun getItemViewType(position: Int): Int {
            return if (position == 0) {
                VIEW_TYPE_HEADER
            } else if (position == itemCount - 1) {
                VIEW_TYPE_FOOTER
            } else {
                VIEW_TYPE_ITEM
            }
        }

        /**
         * Keeps selectedLanguage, so the checked row is found again by tag when the new rows bind.
         */
        fun setLanguages(data: List<Language>) {
            selectedPosition = -1
            this.languages = data
            notifyDataSetChanged()
        }

        /**
         * Does not notify; callers redraw through notifyItemChanged, setLanguages or
         * notifyDataSetChanged. indexOf yields -1 when the language is not in the current list.
         */
        fun selectLanguage(language: Language) {
            selectedLanguage = language
            selectedPosition = languages.indexOf(language)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is LanguageViewHolder) {
                // Shifts past the header, so adapter position 1 maps to languages[0].
                val index = position - 1
                holder.bind(languages[index], position)
            } else if (holder is HeaderViewHolder) {
                holder.bindTitle()
            } else if (holder is FooterViewHolder) {
                holder.bindOmniEntry()
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == VIEW_TYPE_HEADER) {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.language_header, parent, false)
                HeaderViewHolder(view)
            } else if (viewType == VIEW_TYPE_FOOTER) {
                // The footer layout is chosen when the holder is created, from the same omni check
                // that bindSelectedItemLayout uses.
                if(OmniTranslateUtils.isOmniAllowed(context)) {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.language_footer_omni, parent, false)
                    FooterViewHolder(view)
                } else {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.language_footer, parent, false)
                    FooterViewHolder(view)
                }
            } else {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.language_item, parent, false)
                LanguageViewHolder(view)
            }
        }

        inner class HeaderViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
            /**
             * Titles the list with the source or target label, depending on which adapter owns the
             * holder.
             */
            private val titleView = view.findViewById<TextView>(R.id.language_header_title)!!

            fun bindTitle() {
                titleView.text = if (isFrom) {
                    context.getString(StringIds.fromLanguageTitle)
                } else {
                    context.getString(StringIds.toLanguageTitle)
                }
            }
        }

        inner class FooterViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
            fun bindOmniEntry() { bindSelectedItemLayout(view) }
        }

        inner class LanguageViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
            private val itemLayout = view.findViewById<COUICardListSelectedItemLayout>(R.id.language_item_layout)!!
            private val nameView = view.findViewById<TextView>(R.id.language_title)!!
            private val radioButton = view.findViewById<RadioButton>(R.id.language_radio)!!
            private val divider = view.findViewById<View>(R.id.language_divider)!!

            /**
             * With three languages, positions 1, 2 and 3 get 1, 5 and 3. With one language,
             * position 1 is also itemCount-2, and the first branch wins with 1.
             */
            fun bind(language: Language, position: Int) {
                // Position in the card group: 1 first, 3 last, 5 in between
                if (position == 1) {
                    itemLayout.setPositionInGroup(1)
                } else if (position == itemCount - 2) {
                    itemLayout.setPositionInGroup(3)
                } else {
                    itemLayout.setPositionInGroup(5)
                }
                nameView.text = context.getString(language.nameResId)

                // Compared by lang() tag, not by object identity, so an equal tag from a freshly
                // loaded list still shows as checked.
                val checked = (language.lang() == selectedLanguage?.lang())
                if (checked) {
                    selectedPosition = position
                }
                radioButton.isChecked = checked

                // Handle divider visibility
                divider.visibility = if (position == itemCount - 2) View.INVISIBLE else View.VISIBLE

                // The listener keeps the position from bind time. Tapping the checked row does
                // nothing. Otherwise onItemClick receives the previous position, which may be -1,
                // and the new one.
                itemLayout.setOnClickListener { _ ->
                    if (position != selectedPosition) {
                        selectedLanguage = language
                        val oldPosition = selectedPosition
                        selectedPosition = position
                        onItemClick?.invoke(oldPosition, selectedPosition, language)
                    }
                }

                val dataSize = languages.size
                // Extra card styling when the list holds a single language
                if (dataSize == 1) {
                    com.garberex.appcompat.cardlist.a_2.d(itemLayout, 4)
                }
            }
        }
    }

    companion object {
        /**
         * Match the order used by getItemViewType: header first, footer last, items between.
         */
        private const val VIEW_TYPE_HEADER = 0
        private const val VIEW_TYPE_ITEM = 1
        private const val VIEW_TYPE_FOOTER = 2
    }

    /**
     * onDialogDismissed always passes true for fromSelected.
     */
    interface DismissListener {
        fun onDismiss(fromSelected: Boolean)
    }
}
