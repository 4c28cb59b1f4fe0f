/*
 * Shows the decoded text of a scanned code and lets the user copy it or send it to a web search.
 * The first onCreateView builds the view through the base class, attaches the injected presenter
 * to the host activity and calls its createTask on a worker thread with the bitmap path and the
 * subject type from the arguments. The result's description is then posted back to the main thread
 * into the text view. The copy and search menu actions read whatever that view holds at the time.
 * scheduleRefresh is called after a result is shown and again on pause.
 */
package com.oplus.scanner.ui.panel.result.qr

import android.app.SearchManager
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import app.scan.callback.ScanRouter
import app.scanner.result.QrResultData
import com.garberex.appcompat.bottomnavigation.COUINavigationView
import com.oplus.scanengine.common.data.ParseData
import com.oplus.scanengine.common.data.QBarScanResult
import com.oplus.scanengine.common.data.UrlParseData
import com.oplus.scanner.common.base.types.SubjectType
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.common.utils.ThreadUtils
import com.oplus.scanner.ui.panel.PanelIdResources
import com.oplus.scanner.ui.panel.PanelLayoutResources
import com.oplus.scanner.ui.panel.result.base.BasePanelResultFragment
import inject.Inject
import app.inject.FieldInjector
import res.ids.StringIds

class QrTextFragment : BasePanelResultFragment() {
    /**
     * Set by FieldInjector in init; if it stays null, every call made through it below is skipped
     * by the safe call.
     */
    @Inject
    private var presenter: ScanRouter<UrlParseData, ParseData, QBarScanResult>? = null
    /**
     * Cached so that a later onCreateView returns the same view without starting the scan or the
     * load again.
     */
    private var rootView: View? = null
    private var contentView: TextView? = null

    /**
     * Maps the "type" argument to a SubjectType, for example "BarCode" gives BarCode. A missing or
     * unknown value falls back to QrCode. It is first read inside loadResult, so the mapping runs
     * on the worker thread.
     */
    private val subjectType: SubjectType by lazy {
        val type = arguments?.getString("type")
        LogUtils2.debug(TAG, "type = $type")
        when (type) {
            "QrCode" -> SubjectType.QrCode
            "TaoBaoCode" -> SubjectType.TaoBaoCode
            "DouYinCode" -> SubjectType.DouYinCode
            "WeChatCode" -> SubjectType.WeChatCode
            "BarCode" -> SubjectType.BarCode
            "AliPayCode" -> SubjectType.AliPayCode
            else -> SubjectType.QrCode
        }
    }

    /**
     * Injection runs at construction, so the presenter is already in place when onCreateView calls
     * attach.
     */
    init {
        // 注入 presenter
        FieldInjector.inject(this)
    }

    override fun getResultLayoutId(): Int = PanelLayoutResources.qbResultTxt

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        if (rootView == null) {
            rootView = super.onCreateView(inflater, container, savedInstanceState)
            startScanning()
            // Without an activity the presenter is not attached and nothing is loaded, but the
            // view is still returned.
            this.activity?.let { activity ->
                presenter?.attach(activity)
                // createTask is kept off the main thread; only the display step is posted back to
                // it.
                ThreadUtils.postToWork {
                    loadResult()
                }
            }
        }
        return rootView
    }

    /**
     * Looks up the text view that both showResultText and the menu actions use.
     */
    override fun onResultViewCreated(view: View) {
        contentView = view.findViewById(PanelIdResources.qbResultTxtCar)
        setUpMenuItems(view)
    }

    private fun setUpMenuItems(view: View) {
        val menu = view.findViewById<COUINavigationView>(PanelIdResources.qbResultMenu)
        // The listener returns true for every item; item ids other than copy and search do
        // nothing.
        menu.setOnNavigationItemSelectedListener { item: MenuItem? ->
            when (item!!.itemId) {
                PanelIdResources.qbResultMenuCopy -> {
                    copyToClipboard(contentView?.text.toString())
                }

                PanelIdResources.qbResultMenuSearch -> {
                    openWebSearch(contentView?.text.toString())
                }
            }
            true
        }
    }

    /**
     * Puts the text on the clipboard as plain text and confirms it with a short toast.
     */
    private fun copyToClipboard(text: String) {
        val clipboardManager =
            context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboardManager.setText(text)
        Toast.makeText(context, getString(StringIds.copiedToClipboard), Toast.LENGTH_SHORT).show()
    }

    /**
     * Runs on the worker thread. If the presenter is null or createTask returns null, nothing is
     * posted and the text view keeps its previous content.
     */
    private fun loadResult() {
        this.presenter?.createTask(bitmapPath, subjectType)?.let { result ->
            ThreadUtils.postToMain { showResultText(result) }
        }
    }

    private fun showResultText(result: QrResultData<UrlParseData, ParseData, QBarScanResult>) {
        contentView?.text = result.qrDescription
        scheduleRefresh()
    }

    /**
     * Hands the text to any activity that handles ACTION_WEB_SEARCH, passing it as the
     * SearchManager.QUERY extra. NEW_TASK starts that activity in its own task.
     */
    private fun openWebSearch(text: String?) {
        val intent = Intent(Intent.ACTION_WEB_SEARCH).apply {
            putExtra(SearchManager.QUERY, text)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        startActivity(intent)
    }

    /**
     * Calls scheduleRefresh on pause as well as after a result is shown.
     */
    override fun onPause() {
        super.onPause()
        scheduleRefresh()
    }

    companion object {
        private const val TAG = "QrTextFragment"
    }
}
