/*
 * Shows the image named by the "clip_image_path" extra, plays a scan-line animation while formula
 * recognition is pending, then shows the result page in a WebView and offers re-cropping or
 * exporting the formulas as Word, PDF or picture. Input arrives two ways: EventBus broadcasts
 * (recognition result, result URL, image loaded) and LiveData from FormulaViewModel, and both
 * paths end in WebView loads, menu state changes or error messages. Recognition output can arrive
 * before the source bitmap, so it is parked in currentResult/resultTaken and replayed by the
 * sourceBitmap observer. FormulaDetectDataManager is the shared singleton holding the posted
 * result, formula list, detected indices and result bitmap.
 */
package com.oplus.docscanner.ui.document.mainpage.formula

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.graphics.Insets
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import res.R
import loading.R as LoadingR
import app.log.DocScannerLog
import app.zaldavan.DocumentReaderJumpUtils
import app.ui.base.BaseActivity
import valvono.bridge.ValvoNoBridge
import eventbus.EventBus
import nightmode.NightModeUtils
import dialog.DialogBuilder

import com.garberex.appcompat.bottomnavigation.COUINavigationView
import com.garberex.appcompat.poplist.j_2
import com.garberex.appcompat.poplist.y_2
import com.garberex.appcompat.toolbar.COUIToolbar
import com.google.android.material.appbar.AppBarLayout
import com.oplus.anim.EffectiveAnimationView
import com.oplus.docscanner.common.core.widgets.ScannerLineView
import com.oplus.docscanner.common.utils.FilesUtils2
import com.oplus.docscanner.common.utils.ThreadUtils
import com.oplus.docscanner.common.utils.animateVisibility
import com.oplus.docscanner.host.cloud.formula.FormulaConverResult

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Every view property is a lazy findViewById, so none may be read before onCreate has set and
 * inflated the layouts.
 */
class FormulaActivity : BaseActivity() {

    private val menuView: COUINavigationView by lazy {
        findViewById(R.id.menu_bar)
    }
    private val formulaView: FormulaImageView by lazy {
        findViewById(R.id.formula_view)
    }
    private val webViewContainer: FrameLayout by lazy {
        findViewById(R.id.webview_container)
    }
    /**
     * If WebView construction throws, the error is logged and null is kept, so every later use
     * goes through a safe call and the page just stays without web content.
     */
    private val formulaWebView: WebView? by lazy {
        try {
            WebView(this)
        } catch (e: Exception) {
            DocScannerLog.e(TAG, "formula webview init error! e=$e")
            null
        }
    }
    private val toolbar: View by lazy {
        findViewById(R.id.coui_toolbar_container)
    }

    /**
     * The provider is scoped to this activity, so the same FormulaViewModel and its LiveData
     * survive configuration changes; the factory receives the application.
     */
    private val viewModel: FormulaViewModel by lazy {
        val application = application
        val factory = FormulaViewModel.ViewModelFactory(application)
        ViewModelProvider(this, factory)[FormulaViewModel::class.java]
    }

    private var loadingDialog: AlertDialog? = null
    private val scannerLineView: ScannerLineView by lazy {
        findViewById(R.id.scanner_line_view)
    }
    /**
     * Latest recognition result, set from the broadcast, from the manager's posted value or from
     * saved state; it is written into the saved-state bundle so it can be replayed after
     * recreation.
     */
    private var currentResult: FormulaConverResult? = null
    // Whether currentResult was taken from an earlier post, which may be null (a failure).
    private var resultTaken = false
    /**
     * Set in onSaveInstanceState and only read by the log line in onDestroy.
     */
    private var isChangingConfigurations = false
    /**
     * The callback runs on the looper of the thread that builds the activity; it returns false, so
     * the message is not marked as handled by the callback.
     */
    private val handler = Handler { msg ->
        when (msg.what) {
            SHOW_ANIMATION -> setLoadingState(true, true)
            HIDE_ANIMATION -> setLoadingState(false, true)
        }
        false
    }
    private val sourceFilePath: String? by lazy {
        intent.getStringExtra("clip_image_path")
    }

    /**
     * The result is stored before it is forwarded, so it is available to onSaveInstanceState and
     * to a later bitmap replay; a missing extra forwards null to the view model.
     */
    private val formulaResultReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            val result =
                intent?.getParcelableExtra("formula_detect_result", FormulaConverResult::class.java)
            currentResult = result
            val code = result?.code
            val reqId = result?.reqID
            val hasText = result?.text != null
            DocScannerLog.d(TAG, "result=$code req_id=$reqId  text=$hasText")
            viewModel.onOcrResult(result)
        }
    }

    /**
     * Intents without a URL are ignored; cache and history are cleared first so the new result
     * page does not reuse the previous one, and the scale is reset to 100 percent.
     */
    private val webUrlReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            DocScannerLog.d(TAG, "webReceiver, load url")
            val url = intent?.getStringExtra("formula_url_key") ?: return
            formulaWebView?.apply {
                clearCache(true)
                clearHistory()
                setInitialScale(100)
                loadUrl(url)
            }
        }
    }

    /**
     * Acts only when the manager already holds a result bitmap, and then runs the same steps as
     * the resultPicture observer: restore chrome, enable the menu, hide the source image and stop
     * cropping.
     */
    private val imageLoadReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            DocScannerLog.d(TAG, "load img ")
            FormulaDetectDataManager.getInstance().resultBitmap?.let {
                showLoadingState()
                setMenuItemsEnabled(true)
                formulaView.animateVisibility(false, true)
                EventBus.formulaStopCrop()
            }
        }
    }

    override fun useCustomToolbar(): Boolean {
        return true
    }

    /**
     * Title is blanked and the toolbar gets an extra top padding from resources before the base
     * class finishes its setup, which runs last.
     */
    override fun onToolbarReady(appBarLayout: AppBarLayout, appToolbar: COUIToolbar) {
        title = ""
        appBarLayout.setBackgroundColor(getColor(R.color.formula_content_bg))
        appToolbar.setPadding(
            appToolbar.paddingLeft,
            appToolbar.resources.getDimensionPixelSize(R.dimen.formula_toolbar_padding_top),
            appToolbar.paddingRight,
            appToolbar.paddingBottom
        )
        appToolbar.setNavigationIcon(R.drawable.ic_coui_back)
        // Closing the toolbar popup is reported through ValvoNoBridge.clickMenu().
        appToolbar.setPopupWindowOnDismissListener {
            ValvoNoBridge.clickMenu()
        }
        super.onToolbarReady(appBarLayout, appToolbar)
    }

    /**
     * Menu height is the base dimension plus the bottom inset, for example 56 px plus a 48 px
     * navigation bar gives 104 px, and the 48 px bottom padding keeps the items above the system
     * bar.
     */
    override fun onInsetsChanged(insets: Insets) {
        menuView.layoutParams?.let {
            it.height = resources.getDimensionPixelSize(R.dimen.formula_menu_layout_height) + insets.bottom
            menuView.setPadding(menuView.paddingLeft, menuView.paddingTop, menuView.paddingRight, insets.bottom)
            menuView.requestLayout()
        }
    }

    /**
     * The check is posted so it runs after the new layout, when formulaView already has its new
     * size for the scan bounds.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        formulaView.post {
            if (scannerLineView.visibility == View.VISIBLE) {
                showScanLine()
            }
        }
    }

    /**
     * Order matters: layouts are inflated before any lazy view is touched, observers are attached
     * before loadBitmap starts, and receivers are registered before the already-posted result is
     * checked, so no result falls between the two.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DocScannerLog.d(TAG, "onCreate")
        setContentView(R.layout.formula_activity_main)
        LayoutInflater.from(this).inflate(R.layout.formula_nav, findViewById<ViewGroup>(R.id.nav_host_container))
        LayoutInflater.from(this).inflate(R.layout.formula_content_view, findViewById<ViewGroup>(R.id.content))
        menuView.background = getDrawable(R.drawable.formula_bottombar_bg)
        menuView.dividerView?.visibility = View.GONE
        setupWebView()
        observeUiData()
        observeResultData()
        viewModel.loadBitmap(sourceFilePath)
        EventBus.registerFormulaLoadImg(imageLoadReceiver)
        EventBus.registerFormulaLoadUrl(webUrlReceiver)
        EventBus.registerFormulaResult(formulaResultReceiver)
        // A result posted before this screen registered (the recogniser answered first) is taken
        // here, and the sourceBitmap observer hands it on once the bitmap is delivered.
        FormulaDetectDataManager.getInstance().takeIf { it.detectResultPosted }?.let {
            // The flag is cleared so the posted result is taken by one screen only.
            it.detectResultPosted = false
            currentResult = it.detectResult
            resultTaken = true
        }
        // A saved result is read last, so after recreation it overrides the value taken from the
        // manager.
        savedInstanceState?.getParcelable("current_result",FormulaConverResult::class.java)?.let {
            DocScannerLog.d(TAG, "get from saved result, $it")
            currentResult = it
        }
    }

    /**
     * Copies the formula strings from the manager's formulaDataList in list order; an empty list
     * yields an empty list, which is passed on to the converters as is.
     */
    private fun getSelectedFormulas(): List<String> {
        DocScannerLog.d(TAG, "getSelectFormula")
        val list = arrayListOf<String>()
        val formula: List<FormulaData> =
            FormulaDetectDataManager.getInstance().formulaDataList
        DocScannerLog.d(TAG, "getSelectFormula, size=" + formula.size)
        for (item in formula) {
            list.add(item.formula)
        }
       return list
    }

    /**
     * A NameNotFoundException means the package is absent and gives false.
     */
    private fun isPackageInstalled(packageName: String?): Boolean {
        val packageManager = packageManager ?: return false

        return try {
            packageManager.getPackageInfo(packageName!!, 0) != null
        } catch (ignored: PackageManager.NameNotFoundException) {
            false
        }
    }

    private fun getFileNamesFromUris(uri: List<Uri>): ArrayList<String> {
        val fileNames: MutableList<String> = ArrayList()
        for (u in uri) {
            val uriStr = u.toString()
            val splits = uriStr.split("/").toTypedArray()
            fileNames.add(splits[splits.size - 1])
        }
        return fileNames as ArrayList<String>
    }

    /**
     * Each observer handles one kind of view-model output; htmlUrl is cleared after loading so the
     * same URL is not loaded again when the observer is re-attached.
     */
    private fun observeResultData() {
        DocScannerLog.d(TAG, "observerResultData")
        viewModel.htmlUrl.observe(this) { url ->
            DocScannerLog.d(TAG, "observerResultData, load url $url")
            url ?: return@observe
            setMenuItemsEnabled(true)
            formulaWebView?.loadUrl(url)
            viewModel.clearHtmlUrl()
        }
        // Saving runs on the IO dispatcher under a name of "formula_pic_" plus a second-precision
        // timestamp; a failed save leaves the list empty, and openInGallery then does nothing.
        viewModel.downloadedBitmap.observe(this) { bitmap ->
            bitmap ?: return@observe
            lifecycleScope.launch(Dispatchers.IO) {
                val selectedUris = ArrayList<Uri>()
                @SuppressLint("SimpleDateFormat")
                val format: DateFormat = SimpleDateFormat("yyyyMMddHHmmss")
                val fileName = "formula_pic_${format.format(Date())}"
                val saved = FilesUtils2.saveBitmapToGallery(this@FormulaActivity, bitmap, fileName)
                saved?.let {
                    selectedUris.add(it)
                }
                withContext(Dispatchers.Main) {
                    openInGallery(selectedUris)
                }
            }
        }
        // The downloaded file is scanned and opened with the Word document MIME type.
        viewModel.downloadedFile.observe(this) { file ->
            file ?: return@observe
            DocumentReaderJumpUtils.scanFileAndOpen(this, file, "application/vnd.ms-word")
        }
        viewModel.loading.observe(this) { isLoading ->
            if (isLoading) {
                showLoadingDialog()
            } else {
                dismissLoadingDialog()
            }
        }

        // Page-level failures: code 100 and 604 choose their own messages, any other value the
        // unknown-error text, and showErrorState also disables crop and save.
        viewModel.errorCode.observe(this) {
            DocScannerLog.d(TAG, "getLatexRequestErrorCode $it")
            when (it) {
                100 -> {
                    showErrorState(R.string.service_error)
                }
                604 -> {
                    showErrorState(R.string.no_net_connection)
                }
                else -> {
                    showErrorState(R.string.unknown_error)
                }
            }
        }

        // Export failures keep the page usable: only the loading dialog is dismissed and a toast
        // shown, and any code other than 100 or 604 falls back to the AI service error text.
        viewModel.latexErrorCode.observe(this) {
            DocScannerLog.d(TAG, "getLatexConvertErrorCode $it")
            when (it) {
                100 -> {
                    showErrorToast(R.string.service_error)
                }
                604 -> {
                    showErrorToast(R.string.no_net_connection)
                }
                else -> {
                    showErrorToast(R.string.ai_service_error)
                }
            }
        }
    }

    /**
     * The first URI becomes the intent data and all file names go into the "media-id-list" extra;
     * the intent is pinned to one gallery package only when that package is installed, otherwise
     * the system picks the viewer.
     */
    private fun openInGallery(
        uris: List<Uri>
    ) {
        if (uris.isNotEmpty()) {
            val galleryIntent = Intent()
            galleryIntent.action = Intent.ACTION_VIEW
            galleryIntent.setDataAndType(Uri.parse(uris[0].toString()), "image/*")
            galleryIntent.putStringArrayListExtra(
                "media-id-list",
                getFileNamesFromUris(uris)
            )
            if (this.isPackageInstalled("com.coloros.gallery3d")) {
                galleryIntent.setPackage("com.coloros.gallery3d")
            }
            startActivity(galleryIntent)
        }
    }

    /**
     * The three save actions differ only in the view-model conversion they start, each given the
     * current formula list.
     */
    private fun saveAsPdf() {
        DocScannerLog.d(TAG, "saveAsPDF")
        viewModel.convertLatexToPdf(getSelectedFormulas())
    }

    private fun saveAsPicture() {
        DocScannerLog.d(TAG, "saveAsPicture")
        viewModel.convertLatexToPicture(getSelectedFormulas())
    }

    private fun saveAsWord() {
        DocScannerLog.d(TAG, "saveAsWord")
        viewModel.convertLatexToDoc(getSelectedFormulas())
    }

    /**
     * A null bitmap is ignored; a real one restarts the scan animation and is set on the view
     * after layout.
     */
    private fun observeUiData() {
        viewModel.sourceBitmap.observe(this) { bitmap ->
            DocScannerLog.d(TAG, "getDetectBitmap $bitmap")
            bitmap ?: return@observe
            startScanning()
            formulaView.post {
                formulaView.setBitmap(bitmap)
            }
            // A result that arrived, was taken or was restored before the bitmap is replayed here,
            // so recognition output (a failure's null too, when taken) is not lost when it comes first.
            if (currentResult != null || resultTaken) {
                // The flag is reset so a taken null result is replayed once; a non-null
                // currentResult is still replayed on every new bitmap.
                resultTaken = false
                viewModel.onOcrResult(currentResult)
            }
        }
        // The emitted value is unused; each emission switches from the scanning state to the
        // result state.
        viewModel.resultPicture.observe(this){
            showLoadingState()
            setMenuItemsEnabled(true)
            formulaView.animateVisibility(false, true)
            EventBus.formulaStopCrop()
        }
    }

    /**
     * Chrome and system bars are hidden at once without animation, then the scan line is started
     * after layout.
     */
    private fun startScanning() {
        setLoadingState(false, false)
        formulaView.post {
            showScanLine()
        }
    }

    private fun showScanLine() {
        scannerLineView.apply {
            visibility = View.VISIBLE
            // Bounds cover the whole formulaView with zero offsets; this needs the view laid out,
            // which is why callers post it.
            setScanBounds(formulaView.width, formulaView.height, 0, 0, 0, 0)
            scanning = true
        }
    }
    /**
     * Brings back toolbar, menu and system bars with animation and stops the scan line after
     * layout.
     */
    private fun showLoadingState() {
        setLoadingState(true, true)
        formulaView.post {
            hideScanLine()
        }
    }

    private fun hideScanLine() {
        scannerLineView.apply {
            scanning = false
            visibility = View.GONE
        }
    }

    private fun dismissLoadingDialog() {
        loadingDialog?.dismiss()
    }

    /**
     * With true the system bars are shown and true is passed to animateVisibility for toolbar and
     * menu; with false the bars are hidden and false is passed.
     */
    private fun setLoadingState(isLoading: Boolean, withAnimate: Boolean) {
        toolbar.animateVisibility(isLoading, withAnimate)
        menuView.animateVisibility(isLoading, withAnimate)
        if (isLoading) {
            WindowCompat.getInsetsController(window, window.decorView)?.show(WindowInsetsCompat.Type.systemBars())
        } else {
            WindowCompat.getInsetsController(window, window.decorView)?.hide(WindowInsetsCompat.Type.systemBars())
        }
    }

    /**
     * Any earlier dialog is dismissed first, so at most one loading dialog is tracked in
     * loadingDialog.
     */
    private fun showLoadingDialog() {
        loadingDialog?.dismiss()
        loadingDialog = DialogBuilder(this, LoadingR.style.COUIAlertDialog_Center_Style_SupportCenterInPortrait).show()
        styleLoadingDialog(loadingDialog)
    }

    /**
     * Unlike showErrorToast, this leaves the scanning state and disables crop and save, because
     * there is no usable result.
     */
    private fun showErrorState(resId: Int) {
        showLoadingState()
        setMenuItemsEnabled(false)
        Toast.makeText(this, resId, Toast.LENGTH_LONG).show()
    }

    private fun showErrorToast(resId: Int) {
        dismissLoadingDialog()
        Toast.makeText(this, resId, Toast.LENGTH_LONG).show()
    }

    /**
     * Centers the message text and sets the analysing string; the animation view's calls are tied
     * to the dialog window attaching and detaching.
     */
    private fun styleLoadingDialog(dialog: AlertDialog?) {
        dialog?.let { dialog ->
            dialog.window?.decorView?.let { decorView ->
                val lottieLayout = decorView.findViewById<EffectiveAnimationView>(LoadingR.id.loading)
                val messageView = decorView.findViewById<TextView>(LoadingR.id.message)
                messageView.gravity = Gravity.CENTER_HORIZONTAL
                val layoutParams = messageView.layoutParams as LinearLayout.LayoutParams
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL
                messageView.layoutParams = layoutParams
                messageView.text = getString(R.string.ai_analysing)
                decorView.viewTreeObserver?.addOnWindowAttachListener(object : ViewTreeObserver.OnWindowAttachListener {
                    override fun onWindowAttached() {
                        lottieLayout?.r()
                    }

                    override fun onWindowDetached() {
                        lottieLayout?.q()
                    }
                })
            }
        }

    }

    /**
     * A new popup is built per press; click positions index menuList, so the order of the adds
     * fixes which action each row runs, and the popup is dismissed after the action.
     */
    private fun createPopupMenu(): j_2 {
        val listPopupWindow = j_2(this@FormulaActivity)
        val menuList: ArrayList<y_2> = arrayListOf()
        menuList.add(createPopupItem(FormulaPopupItem.TO_WORD))
        menuList.add(createPopupItem(FormulaPopupItem.TO_PDF))
        menuList.add(createPopupItem(FormulaPopupItem.TO_PICTURE))
        listPopupWindow.setItemList(menuList)
        listPopupWindow.setDismissTouchOutside(true)
        listPopupWindow.setOnItemClickListener { _, _, position, _ ->
            DocScannerLog.d(TAG, "createAddPopupWindow.onItemClick, position:$position")
            val item = (menuList[position] as FormulaPopupMenuItem).popupItem
            when (item) {
                FormulaPopupItem.TO_WORD -> saveAsWord()
                FormulaPopupItem.TO_PDF -> saveAsPdf()
                FormulaPopupItem.TO_PICTURE -> saveAsPicture()
                else -> Unit
            }
            if (listPopupWindow.isShowing) {
                listPopupWindow.dismiss()
            }
        }
        return listPopupWindow
    }

    /**
     * Any FormulaPopupItem other than the three export values throws IllegalArgumentException.
     */
    private fun createPopupItem(item : FormulaPopupItem): FormulaPopupMenuItem {
        return when (item) {
            FormulaPopupItem.TO_WORD -> {
                FormulaPopupMenuItem(title = getString(R.string.save_as_word), FormulaPopupItem.TO_WORD)
            }
            FormulaPopupItem.TO_PDF -> {
                FormulaPopupMenuItem(title = getString(R.string.save_as_pdf), FormulaPopupItem.TO_PDF)
            }
            FormulaPopupItem.TO_PICTURE -> {
                FormulaPopupMenuItem(title = getString(R.string.save_as_picture), FormulaPopupItem.TO_PICTURE)
            }
            else -> throw IllegalArgumentException("no menu item for $item")
        }
    }

    /**
     * Besides configuring the WebView, this wires the bottom menu: crop opens FormulaCropActivity
     * with the source path and the manager's detected indices, and save opens the export popup.
     */
    private fun setupWebView() {
        menuView.setOnItemSelectedListener {
            when (it.itemId) {
                R.id.menu_crop -> {
                    ValvoNoBridge.formulaResultClick("cut")
                    val intent = Intent(this, FormulaCropActivity::class.java)
                    intent.putExtra("clip_image_path", sourceFilePath)
                    intent.putExtra(
                        "clip_rect_array",
                        FormulaDetectDataManager.getInstance().detectedIndices
                    )
                    startActivity(intent)
                }

                R.id.menu_save -> {
                    ValvoNoBridge.formulaResultClick("save")
                    createPopupMenu().show(menuView.findViewById(R.id.menu_save))
                }

                else -> Unit
            }
            // Returning true marks the menu item as selected for every item id.
            true
        }
        // The WebView is added to its container only when it was created.
        formulaWebView?.let { webView ->
            webViewContainer.addView(webView, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
            )
        }

        // Clearing the menu, together with the long-click listener that consumes presses, keeps
        // the page free of context menus.
        formulaWebView?.setOnCreateContextMenuListener { menu, _, _ ->
            menu.clear()
        }
        formulaWebView?.webViewClient = object : WebViewClient() {

            // When the result page finishes loading, the source image is hidden, the web container
            // shown, scale reset and cropping stopped.
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                DocScannerLog.d(TAG, "onPageFinished")
                showLoadingState()
                formulaView.animateVisibility(false, true)
                webViewContainer.animateVisibility(true, true)
                view.setInitialScale(100)
                EventBus.formulaStopCrop()
            }
        }

        // JavaScript, DOM storage and file access are enabled for the result page; pop-up windows
        // opened by script are not allowed.
        formulaWebView?.settings?.apply {
            javaScriptEnabled = true
            setSupportZoom(true)
            builtInZoomControls = true
            displayZoomControls = false
            allowFileAccess = true
            allowContentAccess = false
            javaScriptCanOpenWindowsAutomatically = false
            loadsImagesAutomatically = true
            loadWithOverviewMode = true
            domStorageEnabled = true
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            // Force dark follows the app's night mode setting.
            setForceDark(if (NightModeUtils.isNightMode(this@FormulaActivity)) WebSettings.FORCE_DARK_ON else WebSettings.FORCE_DARK_OFF)
            useWideViewPort = true
        }
        formulaWebView?.apply {
            setOnLongClickListener { true }
            isForceDarkAllowed = false
        }
    }

    private fun setMenuItemsEnabled(enabled: Boolean) {
        menuView.menu.findItem(R.id.menu_crop).isEnabled = enabled
        menuView.menu.findItem(R.id.menu_save).isEnabled = enabled
    }

    /**
     * The WebView is stopped, cleared, removed from its parent and destroyed; receivers are
     * removed and the manager is released on a worker thread.
     */
    override fun onDestroy() {
        DocScannerLog.d(TAG, "onDestroy isChangingConfigurations=$isChangingConfigurations")
        dismissLoadingDialog()
        super.onDestroy()
        formulaWebView?.apply {
            stopLoading()
            clearHistory()
            clearCache(true)
            (parent as ViewGroup).removeView(this)
            removeAllViews()
            destroy()
        }
        EventBus.removeReceiver(webUrlReceiver)
        EventBus.removeReceiver(imageLoadReceiver)
        EventBus.removeReceiver(formulaResultReceiver)
        ThreadUtils.postToWork {
            FormulaDetectDataManager.getInstance().release()
        }
    }

    /**
     * The saved result is read back in onCreate after recreation.
     */
    public override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        DocScannerLog.d(TAG, "onSaveInstanceState")
        outState.putParcelable("current_result", currentResult)
        isChangingConfigurations = true
    }

    companion object {
        private const val TAG = "FormulaActivity"
        /**
         * Message codes handled by the handler callback.
         */
        private const val SHOW_ANIMATION = 2
        private const val HIDE_ANIMATION = 1
    }
}
