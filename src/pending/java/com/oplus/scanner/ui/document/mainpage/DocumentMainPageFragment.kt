/*
 * Builds the document scanning main page: it chooses and orders secondary pages loaded as
 * components, picks the tab selected at start, and shows or hides the tab bar. The tab bar is
 * hidden when the launching intent sets "is_request_doc_scan". It can also be toggled through a
 * receiver that is registered on the event bus only between onAttach and onDetach. When that
 * launch flag is set, onDestroy also clears edit items and the file cache. The scanner type is set
 * to "OcrScanner" once the view exists.
 */
package com.oplus.scanner.ui.document.mainpage

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import app.ApplicationHolder
import com.oplus.scanner.common.core.di.DI
import com.oplus.scanner.common.core.mainpage.PrimaryMainPageFragment
import com.oplus.scanner.common.core.mainpage.SecondaryMainPage
import com.oplus.scanner.common.utils.FeatureUtils
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.router.api.init.ComponentInit
import com.oplus.scanner.ui.document.cache.DocumentFileCacheManager
import com.oplus.scanner.ui.document.editpage.manager.DocumentEditDataManager
import component.ComponentEntry
import config.FeatureConfig
import entrance.EntranceConfig
import event.EventBus
import resource.StringRes
import java.util.ArrayList

class DocumentMainPageFragment : PrimaryMainPageFragment() {
    /**
     * Read lazily and once from the host activity's intent; it is false when there is no activity,
     * no intent or no such extra.
     */
    private val isRequestValvoNo: Boolean by lazy {
        activity?.intent?.getBooleanExtra("is_request_doc_scan", false) == true
    }

    private val statusReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.let {
                // Only intents that carry "is_tab_display" change the tab bar; any other intent
                // leaves it as it is.
                if (intent.hasExtra("is_tab_display")) {
                    setTabVisible(intent.getBooleanExtra("is_tab_display", true))
                }
            }
        }
    }

    override fun createSecondaryMainPages(): List<ComponentEntry<SecondaryMainPage>> {
        val pages = ArrayList<ComponentEntry<SecondaryMainPage>>()
        val sortedPages = ComponentInit.loadComponents(
            "secondary_main_page_document",
            SecondaryMainPage::class.java
        ).filter {
            if (FeatureUtils.isLimitedFeature(ApplicationHolder.getInstance().getApplication())) {
                it.priority == 0
            } else if (it.priority == 2) {
                FeatureConfig.isEnabled("enable_paper_restore")
            } else {
                true
            }
        }.sortedBy { it.priority }
        val enabledFlags = EntranceConfig.getEnabledEntranceFlags()
        // An empty flag set applies no restriction, so every page that passed the filter is kept.
        if (enabledFlags.isEmpty()) {
            pages.addAll(sortedPages)
        } else {
            // Keep only the pages whose entrance flag is enabled
            for (page in sortedPages) {
                // Once any flag is set, priorities other than 0, 1 and 2 are dropped. For example,
                // flags {16, 32} keep priorities 0 and 2 and drop 1.
                when (page.priority) {
                    0 -> if (enabledFlags.contains(16)) pages.add(page)
                    1 -> if (enabledFlags.contains(128)) pages.add(page)
                    2 -> if (enabledFlags.contains(32)) pages.add(page)
                }
            }
        }
        return pages
    }

    override fun getTitleResId(): Int {
        return StringRes.documentMainPageTitle
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (isRequestValvoNo) {
            setTabVisible(false)
        }
        DI.getScannerManager().setScannerType("OcrScanner")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        LogUtils2.logDebug(TAG, "on attach document main page")
        // Paired with the unregister in onDetach, so status events reach the receiver only while
        // the fragment is attached.
        EventBus.registerReceiver("set_main_status", statusReceiver)
    }

    override fun onDetach() {
        super.onDetach()
        EventBus.unregisterReceiver(statusReceiver)
        LogUtils2.logDebug(TAG, "on detach document main page")
    }

    override fun d1() {
        super.d1()
        // Resumes the scanner manager after the superclass has run its own d1 step.
        DI.getScannerManager().resume()
    }

    override fun onDestroy() {
        super.onDestroy()

        LogUtils2.logDebug(TAG, "onDestroy isRequestValvoNo=$isRequestValvoNo")
        // Shared edit items and cached files are cleared only for launches that requested a
        // document scan.
        if (isRequestValvoNo) {
            DocumentEditDataManager.getInstanceLazy().clearEditItems()
            DocumentFileCacheManager.getInstanceLazy().clearAllCache()
        }
    }

    private fun setTabVisible(visible: Boolean) {
        tabLayout?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun getDefaultSelectedIndex(): Int {
        // Paper restore is checked before the second page; if neither applies, the first tab is
        // selected.
        return if (EntranceConfig.shouldOpenPaperRestore()) {
            findPageIndex(2)
        } else if (EntranceConfig.shouldOpenSecondPage()) {
            findPageIndex(1)
        } else {
            0
        }
    }

    companion object {
        private const val TAG = "DocumentMainPageFragment"
    }
}
