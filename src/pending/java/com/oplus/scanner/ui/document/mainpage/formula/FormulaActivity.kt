/*
 * Shows the formula scan for one source image. FormulaViewModel loads the image, a scan line
 * animates over it, and a WebView page replaces it once a result URL arrives. The screen then
 * offers re-crop and export to Word, PDF or picture. Three EventBus receivers (image loaded, URL
 * to load, OCR result) and the view model's LiveData drive the UI; onCreate subscribes the
 * receivers and onDestroy unsubscribes them. The latest FormulaConverResult is kept across
 * recreation and replayed into the view model when the detect bitmap appears, while exports read
 * LaTeX from the shared FormulaDetectDataManager holder, which is released on destroy.
 */
package com.oplus.scanner.ui.document.mainpage.formula

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.Process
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
import androidx.core.view.j0
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.garberex.appcompat.bottomnavigation.COUINavigationView
import com.garberex.appcompat.poplist.COUIPopupListWindow
import com.garberex.appcompat.poplist.PopupListItem
import com.garberex.appcompat.toolbar.COUIToolbar
import com.google.android.material.appbar.AppBarLayout
import com.oplus.anim.EffectiveAnimationView
import com.oplus.scanner.common.base.activities.BaseActivity
import com.oplus.scanner.common.base.datas.FormulaConverResult
import com.oplus.scanner.common.core.di.DI
import com.oplus.scanner.common.core.widgets.ScannerLineView
import com.oplus.scanner.common.utils.FileUtils
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.common.utils.ThreadUtils
import com.oplus.scanner.common.utils.setVisible
import darkmode.DarkModeUtils
import dialog.LoadingDialogBuilder
import events.EventBus
import fileopen.FileOpenUtils
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FormulaActivity : BaseActivity() {

    /**
     * Only one loading dialog is held; showLoadingDialog dismisses the previous one before
     * replacing it.
     */
    private var loadingDialog: AlertDialog? = null
    /**
     * Holds the latest OCR result from the broadcast, also restored from saved state, and replayed
     * into the view model whenever a detect bitmap arrives.
     */
    private var formulaResult: FormulaConverResult? = null
    /**
     * Set to true only in onSaveInstanceState and never reset; onDestroy ends the process while it
     * is still false.
     */
    private var changingConfigurations = false

    private val formulaView by lazy {
        findViewById<FormulaImageView>(R.id.formula_view)
    }
    private val menuView by lazy {
        findViewById<COUINavigationView>(R.id.navigation)
    }
    /**
     * Created lazily on first use; if construction throws, the error is logged and the value stays
     * null, so every use goes through ?. and the page features are skipped.
     */
    private val webView by lazy {
        try {
            WebView(this@FormulaActivity)
        } catch (e: Exception) {
            LogUtils2.logError(TAG, "formula webview init error! e=$e")
            null
        }
    }
    private val webViewContainer by lazy {
        findViewById<FrameLayout>(R.id.web_view_container)
    }
    private val scanLine by lazy {
        findViewById<ScannerLineView>(R.id.scan_line)
    }
    /**
     * May be null; the same path goes to loadBitmap and to the re-edit crop screen.
     */
    private val sourceImagePath by lazy {
        intent.getStringExtra(KEY_SOURCE_IMAGE_PATH)
    }
    private val toolBar by lazy {
        findViewById<View>(p5.f.b)
    }

    /**
     * Built with FormulaViewModel's own factory from the application, so ViewModelProvider hands
     * back the same instance across configuration changes.
     */
    private val viewModel by lazy {
        ViewModelProvider(this, FormulaViewModel.ViewModelFactory(application)).get(
            FormulaViewModel::class.java
        )
    }
    /**
     * Routes messages to handleMessage, which returns false for all of them.
     */
    private val handler = Handler { handleMessage(it) }

    /**
     * Stores the OCR result and hands it to the view model; a null intent or missing extra passes
     * null to onOcrResult.
     */
    private val formulaResultReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val result = intent?.getParcelableExtra(
                KEY_FORMULA_DETECT_RESULT,
                FormulaConverResult::class.java
            )
            formulaResult = result
            LogUtils2.logDebug(
                TAG,
                "result=${result?.code} req_id=${result?.reqID}  text=${result?.text != null}"
            )
            viewModel.onOcrResult(result)
        }
    }

    /**
     * Reloads the WebView with a new URL; an intent without the URL extra is ignored.
     */
    private val webUrlReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            LogUtils2.logDebug(TAG, "webReceiver, load url")
            val url = intent?.getStringExtra(KEY_FORMULA_RESULT_URL) ?: return
            webView?.run {
                // Cache and history are cleared and the scale reset to 100 percent, so the new
                // page does not inherit the previous result's state or zoom.
                clearCache(true)
                clearHistory()
                setInitialScale(100)
                loadUrl(url)
            }
        }
    }

    /**
     * Switches to the processed state only when the shared holder already has a processed bitmap;
     * otherwise the event is ignored.
     */
    private val imageLoadReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            LogUtils2.logDebug(TAG, "load img ")
            if (FormulaDetectDataManager.instanceHolder.processedBitmap != null) {
                showProcessing()
                setMenuEnabled(true)
                formulaView.setVisible(false, true)
                // The same formula_stop_crop event is also sent from onPageFinished and from the
                // result-picture observer.
                EventBus.publish("formula_stop_crop")
            }
        }
    }

    companion object {
        private const val TAG = "FormulaActivity"
        /**
         * What values for handleMessage: STOP hides the toolbar and menu, SHOW reveals them, both
         * animated.
         */
        private const val MSG_STOP_SCAN_LINE = 1
        private const val MSG_SHOW_SCAN_LINE = 2
        /**
         * Extra keys shared with other classes in this package, hence internal.
         */
        internal const val KEY_SOURCE_IMAGE_PATH = "clip_image_path"
        internal const val KEY_FORMULA_RESULT_URL = "formula_url_key"
        internal const val KEY_FORMULA_DETECT_RESULT = "formula_detect_result"
    }

    override fun supportsEdgeToEdge(): Boolean = true

    /**
     * Clears the title, sets the bar colour, adds a dimension as top padding to the toolbar and
     * hooks popup dismissal before the base setup runs.
     */
    override fun setupToolbar(appBarLayout: AppBarLayout, toolbar: COUIToolbar) {
        title = ""
        appBarLayout.setBackgroundColor(getColor(i6.e.m))
        toolbar.apply {
            setPadding(
                paddingLeft,
                resources.getDimensionPixelSize(p5.d.x),
                paddingRight,
                paddingBottom
            )
            setNavigationIcon(p5.e.a)
            setPopupWindowOnDismissListener {
                onPopupDismissed()
            }
        }
        super.setupToolbar(appBarLayout, toolbar)
    }

    /**
     * Grows the bottom navigation by the bottom inset and pads its content by the same amount, so
     * items stay above the system bar. For example, a 56 px dimension plus a 48 px inset gives a
     * height of 104 px with 48 px bottom padding.
     */
    override fun applyWindowInsets(insets: Insets) {
        // Skipped when the view has no layout params yet.
        menuView.layoutParams?.apply {
            height = resources.getDimensionPixelSize(p5.d.I) + insets.bottom
            menuView.apply {
                setPadding(
                    paddingLeft,
                    paddingTop,
                    paddingRight,
                    insets.bottom
                )
                requestLayout()
            }
        }
    }

    /**
     * Returns false for every message; unknown what values fall through and do nothing.
     */
    private fun handleMessage(message: Message): Boolean {
        when (message.what) {
            MSG_STOP_SCAN_LINE -> {
                setLoadingState(false, true)
            }

            MSG_SHOW_SCAN_LINE -> {
                setLoadingState(true, true)
            }
        }
        return false
    }

    /**
     * Re-edit and convert are toggled together: enabled once a result is shown, disabled after a
     * request error.
     */
    fun setMenuEnabled(enabled: Boolean) {
        menuView.menu.findItem(R.id.menu_reedit).isEnabled = enabled
        menuView.menu.findItem(R.id.menu_convert).isEnabled = enabled
    }

    /**
     * Called in onCreate before the observers are registered, so the menu listener, WebView client
     * and settings are in place before the first loadUrl.
     */
    private fun initWebView() {
        menuView.setOnItemSelectedListener { menuItem ->
            when (menuItem.itemId) {
                R.id.menu_reedit -> {
                    // Re-edit opens the crop screen with the same source path and the holder's
                    // default rectangle under clip_rect_array.
                    startActivity(
                        Intent(
                            this@FormulaActivity,
                            FormulaCropActivity::class.java
                        ).apply {
                            putExtra(KEY_SOURCE_IMAGE_PATH, sourceImagePath)
                            putExtra(
                                "clip_rect_array",
                                FormulaDetectDataManager.instanceHolder.defaultRect
                            )
                        }
                    )
                }

                R.id.menu_convert -> {
                    // A fresh popup is built and anchored on the convert item on each tap.
                    createFormulaPopup().show(menuView.findViewById(R.id.menu_convert))
                }
            }
            true
        }
        webView?.run {
            // -1 is MATCH_PARENT, so the page fills the container in both directions.
            webViewContainer.addView(this, ViewGroup.LayoutParams(-1, -1))
            // Clearing the context menu here and consuming long clicks below keeps long presses
            // from producing a menu on the result page.
            setOnCreateContextMenuListener { menu, _, _ ->
                menu.clear()
            }
            webViewClient = object : WebViewClient() {
                // Runs for every finished page: it stops the scan line, shows the toolbar and
                // menu, hides the source image, shows the page container and announces that
                // cropping stopped.
                override fun onPageFinished(view: WebView, url: String) {
                    super.onPageFinished(view, url)
                    LogUtils2.logDebug(TAG, "onPageFinished")
                    showProcessing()
                    formulaView.setVisible(false, true)
                    webViewContainer.setVisible(true, true)
                    view.setInitialScale(100)
                    EventBus.publish("formula_stop_crop")
                }
            }
            settings.run {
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
                // Page dark mode follows the app's night mode as read when the WebView is set up.
                forceDark = if (DarkModeUtils.isNightMode(this@FormulaActivity)) {
                    WebSettings.FORCE_DARK_ON
                } else {
                    WebSettings.FORCE_DARK_OFF
                }
                useWideViewPort = true
            }
            setOnLongClickListener { true }
        }
        // Applied to the view itself, separately from the page-level forceDark setting above.
        webView?.setForceDarkAllowed(false)
    }

    /**
     * Returns false when there is no package manager or the package is not found, true otherwise.
     */
    private fun isPackageInstalled(packageName: String): Boolean {
        val mPackageManager = packageManager ?: return false
        try {
            return mPackageManager.getPackageInfo(packageName, 0) != null
        } catch (e: PackageManager.NameNotFoundException) {
        }
        return false
    }

    private fun observeResultData() {
        LogUtils2.logDebug(TAG, "observerResultData")
        // A null URL is ignored; a loaded URL is cleared in the view model so a re-delivered
        // LiveData value does not load it again.
        viewModel.getHtmlUrl().observe(this) { url ->
            LogUtils2.logDebug(TAG, "observerResultData, load url $url")
            if (url == null) {
                return@observe
            }
            setMenuEnabled(true)
            webView?.loadUrl(url)
            viewModel.clearHtmlUrl()
        }
        // Saves the preview to the gallery on the IO dispatcher, then opens the gallery on the
        // main thread; if saving returns null the list stays empty and openGallery does nothing.
        viewModel.getPreviewBitmap().observe(this) {
            if (it != null) {
                lifecycleScope.launch(Dispatchers.IO) {
                    val list: MutableList<Uri> = ArrayList()
                    // The pattern yields 14 digits (year, month, day, hour, minute, second), so
                    // two saves in the same second get the same name.
                    val simpleDateFormat = SimpleDateFormat("yyyyMMddHHmmss")
                    val uri = FileUtils.saveBitmapToGallery(
                        this@FormulaActivity, it,
                        "formula_pic_" + simpleDateFormat.format(Date())
                    )
                    if (uri != null) {
                        list.add(uri)
                    }
                    withContext(Dispatchers.Main) {
                        openGallery(list)
                    }
                }
            }
        }
        viewModel.getOutputFile().observe(this) {
            if (it != null) {
                // Any produced output file is opened with the application/vnd.ms-word type.
                FileOpenUtils.openFile(this, it, "application/vnd.ms-word")
            }
        }
        viewModel.getLoading().observe(this) {
            if (it) {
                showLoadingDialog()
            } else {
                dismissDialog()
            }
        }
        // Request errors reset the screen and disable the menu; codes 100 and 604 each map to
        // their own message, and every other code to a fallback.
        viewModel.getLatexRequestErrorCode().observe(this) {
            LogUtils2.logDebug(TAG, "getLatexRequestErrorCode $it")
            if (it == 100) {
                showErrorAndReset(p5.i.z)
            } else if (it == 604) {
                showErrorAndReset(p5.i.Q)
            } else {
                showErrorAndReset(p5.i.a0)
            }
        }
        // Conversion errors only close the loading dialog and toast, leaving page and menu as they
        // are. Codes 100 and 604 reuse the request-error messages, and other codes get a different
        // fallback string.
        viewModel.getLatexConvertErrorCode().observe(this) {
            LogUtils2.logDebug(TAG, "getLatexConvertErrorCode $it")
            if (it == 100) {
                showErrorToast(p5.i.z)
            } else if (it == 604) {
                showErrorToast(p5.i.Q)
            } else {
                showErrorToast(p5.i.f2)
            }
        }
    }

    private fun observeUiData() {
        // Each non-null detect bitmap starts the scan line and is set on the image view. A stored
        // OCR result is replayed, so one received earlier or restored from saved state is still
        // applied.
        viewModel.getDetectBitmap().observe(this) {
            LogUtils2.logDebug(TAG, "getDetectBitmap $it")
            if (it == null) {
                return@observe
            }
            showScanLine()
            formulaView.post {
                formulaView.setBitmap(it)
            }
            if (formulaResult != null) {
                viewModel.onOcrResult(formulaResult)
            }
        }
        // Any emission, null included, moves the screen to the processed state, enables the menu
        // and ends cropping.
        viewModel.getResultPicture().observe(this) {
            showProcessing()
            setMenuEnabled(true)
            formulaView.setVisible(false, true)
            EventBus.publish("formula_stop_crop")
        }

    }

    private fun onPopupDismissed() {
        DI.getCoreService().onPopupWindowDismissed()
    }

    private fun cleanupDetectData() {
        FormulaDetectDataManager.instanceHolder.release()
    }

    /**
     * Views only the first URI but passes the last path segment of every URI as media-id-list. The
     * com.coloros.gallery3d package is targeted only when installed; otherwise the intent is left
     * open to any viewer.
     */
    private fun openGallery(list: List<Uri>) {
        if (list.size > 0) {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.setDataAndType(Uri.parse(list[0].toString()), "image/*")
            intent.putStringArrayListExtra("media-id-list", getMediaIds(list))
            if (isPackageInstalled("com.coloros.gallery3d")) {
                intent.setPackage("com.coloros.gallery3d")
            }
            startActivity(intent)
        }
    }

    private fun getMediaIds(list: List<Uri>): ArrayList<String> {
        val arrayList: ArrayList<String> = ArrayList()
        for (uri in list) {
            val split = uri.toString().split("/")
            arrayList.add(split[split.size - 1])
        }
        return arrayList
    }

    /**
     * The layout is inflated into the two base containers before any lazy view is touched. The
     * WebView is set up before the observers, and the bitmap load starts before the receivers
     * subscribe.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtils2.logDebug(TAG, "onCreate")
        setContentView(w5.e.a)
        LayoutInflater.from(this)
            .inflate(R.layout.activity_formular_main, findViewById<ViewGroup>(w5.d.d))
        LayoutInflater.from(this)
            .inflate(R.layout.menu_formula_pop, findViewById<ViewGroup>(w5.d.c))
        menuView.background = getDrawable(p5.e.d)
        initWebView()
        observeUiData()
        observeResultData()
        viewModel.loadBitmap(sourceImagePath)
        EventBus.subscribe("formula_load_img", imageLoadReceiver)
        EventBus.subscribe("formula_load_url", webUrlReceiver)
        EventBus.subscribe(
            "on_formula_result",
            formulaResultReceiver
        )
        // Restores the last result so the detect-bitmap observer can replay it.
        savedInstanceState?.let {
            it.getParcelable("current_result", FormulaConverResult::class.java)?.let { result ->
                LogUtils2.logDebug(TAG, "get from saved result, $result")
                formulaResult = result
            }
        }
    }

    /**
     * Closes the dialog, stops and detaches the WebView before destroying it, unsubscribes all
     * three receivers and releases the shared detect data through ThreadUtils.execute. Unless
     * onSaveInstanceState ran, the process is ended.
     */
    override fun onDestroy() {
        LogUtils2.logDebug(TAG, "onDestroy isChangingConfigurations=$changingConfigurations")
        dismissDialog()
        super.onDestroy()
        webView?.run {
            stopLoading()
            clearHistory()
            (parent as ViewGroup).removeView(this)
            removeAllViews()
            destroy()
        }
        EventBus.unsubscribe(webUrlReceiver)
        EventBus.unsubscribe(imageLoadReceiver)
        EventBus.unsubscribe(formulaResultReceiver)
        ThreadUtils.execute {
            cleanupDetectData()
        }
        if (!changingConfigurations) {
            Process.killProcess(Process.myPid())
        }
    }

    /**
     * Saves the result under current_result, which onCreate reads back, and marks the activity as
     * recreating so onDestroy does not end the process.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        LogUtils2.logDebug(TAG, "onSaveInstanceState")
        outState.putParcelable("current_result", formulaResult)
        changingConfigurations = true
    }

    /**
     * true shows the toolbar and navigation menu and calls the insets controller's f; false hides
     * them and calls a with the same argument. showProcessing passes true, showScanLine false.
     */
    private fun setLoadingState(isLoading: Boolean, animated: Boolean) {
        toolBar.setVisible(isLoading, animated)
        menuView.setVisible(isLoading, animated)
        if (isLoading) {
            getInsetsController()?.f(j0.l.d())
        } else {
            getInsetsController()?.a(j0.l.d())
        }
    }

    /**
     * The new dialog is styled right after show, since its views are looked up in the window's
     * decor view.
     */
    private fun showLoadingDialog() {
        loadingDialog?.dismiss()
        loadingDialog = LoadingDialogBuilder(this, e8.n.g).show()
        setupDialogView(loadingDialog)
    }

    /**
     * Hides the bars without animation, then posts the scan start to the image view.
     */
    private fun showScanLine() {
        setLoadingState(false, false)
        formulaView.post {
            startScanAnimation()
        }
    }

    private fun startScanAnimation() {
        // Posting from showScanLine lets the image view get its size before width and height are
        // read here.
        scanLine.apply {
            visibility = View.VISIBLE
            // The scan area covers the whole image view; the four trailing arguments are zero.
            setScanArea(formulaView.width, formulaView.height, 0, 0, 0, 0)
            setScanning(true)
        }
    }

    /**
     * Reverse of showScanLine: bars back with animation, scan line stopped and gone.
     */
    private fun showProcessing() {
        setLoadingState(true, true)
        formulaView.post {
            stopScanAnimation()
        }
    }

    private fun dismissDialog() {
        loadingDialog?.dismiss()
    }

    private fun stopScanAnimation() {
        scanLine.apply {
            setScanning(false)
            visibility = View.GONE
        }
    }

    /**
     * Centres the message text and its layout gravity, sets its string and registers a
     * window-attach listener for the animation view; a null dialog or window skips all of it.
     */
    private fun setupDialogView(dialog: AlertDialog?) {
        dialog?.window?.decorView?.run {
            val animationView = findViewById<EffectiveAnimationView>(e8.h.Q)
            findViewById<TextView>(e8.h.R).apply {
                gravity = Gravity.CENTER_HORIZONTAL
                (layoutParams as LinearLayout.LayoutParams).apply {
                    gravity = Gravity.CENTER_HORIZONTAL
                }.also {
                    layoutParams = it
                }
                text = getString(p5.i.B0)
            }
            viewTreeObserver?.addOnWindowAttachListener(
                AnimationAttachListener(animationView)
            )
        }
    }

    /**
     * Builds three items in the order word, PDF, picture. The click handler maps the position back
     * to its item, starts that conversion and dismisses the popup if it is showing.
     */
    private fun createFormulaPopup(): COUIPopupListWindow {
        val mPopupWindow = COUIPopupListWindow(this)
        val linkItemList = ArrayList<PopupListItem>().apply {
            add(
                createPopupItem(FormulaPopupItem.TO_WORD)
            )
            add(
                createPopupItem(FormulaPopupItem.TO_PDF)
            )
            add(
                createPopupItem(FormulaPopupItem.TO_PICTURE)
            )
        }
        mPopupWindow.setItemList(linkItemList)
        mPopupWindow.setDismissTouchOutside(true)
        mPopupWindow.setOnItemClickListener { _, _, position, _ ->
            LogUtils2.logDebug(TAG, "createAddPopupWindow.onItemClick, position:$position")
            // Positions match the insertion order above; the cast holds because createPopupItem
            // only returns FormulaPopupEntry.
            when ((linkItemList[position] as FormulaPopupEntry).item) {
                FormulaPopupItem.TO_WORD -> {
                    saveAsWord()
                }

                FormulaPopupItem.TO_PDF -> {
                    saveAsPdf()
                }

                else -> {
                    saveAsPicture()
                }
            }
            if (mPopupWindow.isShowing) {
                mPopupWindow.dismiss()
            }
        }
        return mPopupWindow
    }

    /**
     * The else branch treats any other value as TO_PICTURE.
     */
    private fun createPopupItem(item: FormulaPopupItem): FormulaPopupEntry = when (item) {
        FormulaPopupItem.TO_WORD -> {
            FormulaPopupEntry(getString(p5.i.d2), FormulaPopupItem.TO_WORD)
        }

        FormulaPopupItem.TO_PDF -> {
            FormulaPopupEntry(getString(p5.i.c2), FormulaPopupItem.TO_PDF)
        }

        else -> {
            FormulaPopupEntry(getString(p5.i.m1), FormulaPopupItem.TO_PICTURE)
        }
    }

    /**
     * Collects the latex of every entry in the shared holder, in list order; an empty holder gives
     * an empty list, which is still sent to the view model.
     */
    private fun getSelectedFormulas(): List<String> {
        LogUtils2.logDebug(TAG, "getSelectFormula")
        val data = mutableListOf<String>()
        val list = FormulaDetectDataManager.instanceHolder.formulaDataList
        LogUtils2.logDebug(TAG, "getSelectFormula, size=${list.size}")
        for (d in list) {
            data.add(d.latex)
        }
        return data
    }

    private fun saveAsPdf() {
        LogUtils2.logDebug(TAG, "saveAsPDF")
        viewModel.convertLatexToPdf(getSelectedFormulas())
    }

    private fun saveAsPicture() {
        LogUtils2.logDebug(TAG, "saveAsPicture")
        viewModel.convertLatexToPicture(getSelectedFormulas())
    }

    private fun saveAsWord() {
        LogUtils2.logDebug(TAG, "saveAsWord")
        viewModel.convertLatexToDoc(getSelectedFormulas())
    }

    /**
     * Leaves the page and menu untouched; only the loading dialog is closed.
     */
    private fun showErrorToast(i: Int) {
        dismissDialog()
        Toast.makeText(this@FormulaActivity, i, Toast.LENGTH_LONG).show()
    }

    /**
     * Moves to the processed view but disables re-edit and convert, then shows the message.
     */
    private fun showErrorAndReset(i: Int) {
        showProcessing()
        setMenuEnabled(false)
        Toast.makeText(this@FormulaActivity, i, Toast.LENGTH_LONG).show()
    }

    /**
     * Calls u on the animation view when the dialog window attaches and t when it detaches.
     */
    private class AnimationAttachListener(private val view: EffectiveAnimationView?) :
        ViewTreeObserver.OnWindowAttachListener {
        override fun onWindowAttached() {
            view?.u()
        }

        override fun onWindowDetached() {
            view!!.t()
        }

    }
}
