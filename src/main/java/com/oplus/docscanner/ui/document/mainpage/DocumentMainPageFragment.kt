/*
 * Hosts the document section's tab bar of secondary pages and decides which pages it holds and
 * which one opens first. DocumentPageProvider builds an ordered list of page type codes once, when
 * it is constructed, and getPage, getItemType and getItemCount all read from that list. The
 * starting page comes from DocumentEventTracker checks made in a fixed order. The tab bar starts
 * hidden when the launching intent asks for a document scan. After that, broadcasts received
 * between onAttach and onDetach show or hide it.
 */
package com.oplus.docscanner.ui.document.mainpage

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import appcontext.AppContextHolder
import valvono.bridge.ValvoNoBridge as Bridge
import com.oplus.docscanner.common.core.mainpage.PageProvider
import com.oplus.docscanner.common.core.mainpage.PrimaryMainPageFragment
import com.oplus.docscanner.common.core.mainpage.SecondaryMainPageFragment
import com.oplus.docscanner.common.utils.PackageUtils
import com.oplus.docscanner.ui.document.mainpage.excel.ExcelMainPageFragment
import com.oplus.docscanner.ui.document.mainpage.extraction.SmartExtractionMainPageFragment
import pritaro.DocumentPaperRestoreFragment
import eventbus.EventBus
import app.log.DocScannerLog
import res.StringResources
import app.scan.ui.DocumentScanMainPageFragment
import pagestate.DocumentEventTracker

class DocumentMainPageFragment : PrimaryMainPageFragment() {
    companion object {
        /**
         * These are page type codes stored in DocumentPageProvider.pages, not tab positions,
         * because filtering can drop entries and shift the later ones forward.
         */
        private const val INDEX_DOCUMENT_SCAN = 0
        private const val INDEX_DOCUMENT_EXCEL = 1
        private const val INDEX_DOCUMENT_PAPER_RESTORE = 2
        private const val INDEX_DOCUMENT_INTELLIGENT_EXTRACTION = 3

        private const val TAG = "DocumentMainPageFragment"
    }

    /**
     * Read lazily from the hosting activity's intent, and false when there is no activity or no
     * extra. The first access fixes the value for the rest of the fragment's life.
     */
    private val requestValvoNo by lazy {
        activity?.intent?.getBooleanExtra("is_request_doc_scan", false) ?: false
    }

    /** 接收标签栏显示状态的广播 */
    private val tabDisplayReceiver = object : BroadcastReceiver(){
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.let {
                // A broadcast without this extra leaves the tab bar as it is.
                if (it.hasExtra("is_tab_display")) {
                    setContentVisible(it.getBooleanExtra("is_tab_display",true))
                }
            }
        }

    }

    override fun getTitleRes() = StringResources.document_main_page_title

    override fun getDefaultSecondaryPageIndex(): Int {
        // The tracker checks run in order and the first match wins. The literal arguments match
        // the INDEX_ codes, so a match on the extraction check passes 3. When nothing matches, the
        // scan code 0 is used.
        return when {
            DocumentEventTracker.isDefaultPage() -> {
                getSecondaryPageIdentifier(0)
            }
            DocumentEventTracker.isExtractionPage() -> {
                getSecondaryPageIdentifier(3)
            }
            DocumentEventTracker.isPaperRestorePage() -> {
                getSecondaryPageIdentifier(2)
            }
            DocumentEventTracker.isExcelPage() -> {
                getSecondaryPageIdentifier(1)
            }
            else -> getSecondaryPageIdentifier(0)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        DocScannerLog.debug(TAG, "on attach document main page")
        // The receiver is registered on attach and removed on detach, so tab display broadcasts
        // reach this fragment only while it is attached.
        EventBus.registerMainStatus(tabDisplayReceiver)
    }

    override fun onDetach() {
        super.onDetach()
        EventBus.removeReceiver(tabDisplayReceiver)
        DocScannerLog.debug(TAG, "on detach document main page")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A launch that requests a document scan starts with the tab bar hidden. A later tab
        // display broadcast can show it again.
        if (requestValvoNo) {
            setContentVisible(false)
        }
        Bridge.enterScanDoc("OcrScanner")
    }

    override fun onResume() {
        super.onResume()
        Bridge.startScanTime()
    }

    override fun onDestroy() {
        super.onDestroy()
        DocScannerLog.debug(TAG, "onDestroy isRequestValvoNo=$requestValvoNo")
    }

    override fun createSecondaryPageList(): PageProvider {
        return DocumentPageProvider()
    }

    private fun setContentVisible(visible: Boolean) {
        // When there is no tab bar layout, this does nothing.
        getTabBarLayout()?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private class DocumentPageProvider : PageProvider {

        /**
         * Ordered page type codes. The tab at a given position shows the page whose code is
         * pages[position].
         */
        private val pages: ArrayList<Int>

        init {
            val pageList = ArrayList<Int>()
            val exportVersion = PackageUtils.isExport(AppContextHolder.getAppContext())
            // Export builds get only the scan page. Other builds get scan and excel, plus paper
            // restore when enabled, and smart extraction.
            if (exportVersion) {
                pageList.add(INDEX_DOCUMENT_SCAN)
            } else {
                pageList.add(INDEX_DOCUMENT_SCAN)
                pageList.add(INDEX_DOCUMENT_EXCEL)
                if (Bridge.isEnable("enable_paper_restore")) {
                    pageList.add(INDEX_DOCUMENT_PAPER_RESTORE)
                }
                pageList.add(INDEX_DOCUMENT_INTELLIGENT_EXTRACTION)
            }
            // An empty flag set keeps the list as built. Otherwise each code stays only if its
            // paired flag value is present (scan 16, excel 128, paper restore 32, extraction 512),
            // and the original order is kept. Example: flags {16, 512} on a non-export build give
            // [0, 3]. Flags that match none of the codes leave the list empty.
            val featureFlags = DocumentEventTracker.featureFlags()
            pages = if (featureFlags.isEmpty()) {
                pageList
            }else {
                ArrayList<Int>().apply {
                    pageList.forEach { pageIndex ->
                        if (pageIndex == INDEX_DOCUMENT_SCAN) {
                            if (featureFlags.contains(16)) {
                                add(pageIndex)
                            }
                        }else if (pageIndex == INDEX_DOCUMENT_EXCEL){
                            if (featureFlags.contains(128)) {
                                add(pageIndex)
                            }
                        }else if (pageIndex == INDEX_DOCUMENT_PAPER_RESTORE){
                            if (featureFlags.contains(32)) {
                                add(pageIndex)
                            }
                        }else if (pageIndex == INDEX_DOCUMENT_INTELLIGENT_EXTRACTION){
                            if (featureFlags.contains(512)) {
                                add(pageIndex)
                            }
                        }
                    }
                }
            }

        }

        override fun getPage(index: Int): SecondaryMainPageFragment {
            // Looks up the code at this position, so the index must be below getItemCount or the
            // list access throws. An unrecognised code falls back to a scan page, and every call
            // creates a new fragment.
            return when (pages[index]) {
                INDEX_DOCUMENT_SCAN -> DocumentScanMainPageFragment()
                INDEX_DOCUMENT_EXCEL -> ExcelMainPageFragment()
                INDEX_DOCUMENT_PAPER_RESTORE -> DocumentPaperRestoreFragment()
                INDEX_DOCUMENT_INTELLIGENT_EXTRACTION -> SmartExtractionMainPageFragment()
                else -> DocumentScanMainPageFragment()
            }
        }

        override fun getItemType(index: Int): Int {
            return pages[index]
        }

        override fun getItemCount(): Int {
            return pages.size
        }
    }

}
