/*
 * Shows a formula image, lets the user select recognized formulas on it, and passes copy, save and
 * share requests for the selection to FormulaViewModel. onCreate attaches listeners and LiveData
 * observers and then asks the view model to load, so bitmap, formula list, loading, file and error
 * results all come back through observeViewModel. When a bitmap arrives, the scan-line animation
 * starts and the bars hide; the formula list or a request error stops the scan and shows the bars
 * again. A Handler with two message codes toggles the toolbar and bottom menu after touches on the
 * image. Gallery and document results leave through ACTION_VIEW intents, which are pinned to a
 * package only when that package is installed.
 */
package com.oplus.scanner.ui.text.formula

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.core.graphics.Insets
import androidx.core.view.isVisible
import androidx.core.view.n0_2
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.garberex.appcompat.bottomnavigation.COUINavigationView
import com.garberex.appcompat.toolbar.COUIToolbar
import com.google.android.material.appbar.AppBarLayout
import com.oplus.anim.EffectiveAnimationView
import com.oplus.scanner.common.base.activities.BaseActivity
import com.oplus.scanner.common.core.di.DI
import com.oplus.scanner.common.core.widgets.ScannerLineView
import com.oplus.scanner.common.utils.AssetTextReader
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.common.utils.ViewUtils
import db.R
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import nd.ViewIds
import p2.b_2

class FormulaActivity : BaseActivity() {

    private var alertDialog: AlertDialog? = null

    private val menuView by lazy { findViewById<COUINavigationView>(R.id.menu) }
    private val formulaView by lazy { findViewById<FormulaImageView>(R.id.formula) }
    private val toolbarView by lazy { findViewById<View>(R.id.toolbar) }
    private val scannerLineView by lazy { findViewById<ScannerLineView>(R.id.scannerLine) }

    private val viewModel by lazy {
        val factory = FormulaViewModel.FormulaViewModelFactory(application)
        ViewModelProvider(this, factory)[FormulaViewModel::class.java]
    }
    /**
     * Handler(callback) binds to the looper of the thread that builds the activity. It maps
     * MSG_HIDE_BARS and MSG_SHOW_BARS to animated bar changes and ignores any other code.
     */
    private val handler: Handler = Handler { msg ->
        when (msg.what) {
            MSG_HIDE_BARS -> setBarsVisible(visible = false, animate = true)
            MSG_SHOW_BARS -> setBarsVisible(visible = true, animate = true)
        }
        false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_formula)
        menuView.background = getDrawable(R.drawable.background)
        setupListeners()
        observeViewModel()
        // Loading is requested only after every observer is attached, so each result reaches a
        // handler in observeViewModel.
        viewModel.loadFormulas()
    }

    override fun isBackEnabled(): Boolean = true

    override fun onSetupAppBar(appBarLayout: AppBarLayout, toolbar: COUIToolbar) {
        title = ""
        appBarLayout.setBackgroundColor(getColor(R.color.appBarBackground))
        toolbar.setNavigationIcon(R.drawable.navigation_icon)
        toolbar.setPopupWindowOnDismissListener {
            DI.getInjectComponent().reportOnKeyAction()
        }
        super.onSetupAppBar(appBarLayout, toolbar)
    }

    private fun observeViewModel() {
        viewModel.formulaBitmap.observe(this) {
            // setBitmap is deferred with post, while startScanning runs at once and posts
            // showScanLine itself, which reads the view's size.
            formulaView.post {
                formulaView.setBitmap(it)
            }
            startScanning()
        }
        viewModel.formulas.observe(this) {
            formulaView.setFormulaList(it)
            // The first action is enabled only when at least one formula was recognized.
            setFirstActionEnabled(it.isNotEmpty())
            Toast.makeText(this, R.string.formula_ready, Toast.LENGTH_SHORT).show()
            stopScanning()
        }
        viewModel.galleryBitmap.observe(this) {
            // A null value is ignored, so no gallery launch happens for it.
            it ?: return@observe
            // The bitmap is saved off the main thread. The list holds zero or one Uri, and
            // launchGallery does nothing when it is empty.
            lifecycleScope.launch(context = Dispatchers.Default) {
                val imageUris = mutableListOf<Uri>()
                AssetTextReader.saveBitmapToUri(this@FormulaActivity, it)?.let { uri ->
                    imageUris.add(uri)
                }
                // The gallery intent is started back on the main thread.
                withContext(Dispatchers.Main) {
                    launchGallery(imageUris)
                }
            }
        }
        viewModel.documentFile.observe(this) {
            it ?: return@observe
            openDocumentsReader(it)
        }
        viewModel.loading.observe(this) {
            if (it) {
                showLoadingDialog()
            } else {
                dismissDialog()
            }
        }
        viewModel.requestErrorCode.observe(this) {
            LogUtils2.logDebug(TAG, "getLatexRequestErrorCode $it")
            // For example, code 604 maps to error_network, 100 maps to error_limit, and any other
            // code falls back to request_error.
            val tip = when (it) {
                ERROR_CODE_NETWORK -> R.string.error_network
                ERROR_CODE_QUOTA -> R.string.error_limit
                else -> R.string.request_error
            }
            showRequestErrorToast(tip)
        }
        // Convert errors dismiss the loading dialog, whereas request errors stop the scan
        // animation.
        viewModel.convertErrorCode.observe(this) {
            LogUtils2.logDebug(TAG, "getLatexConvertErrorCode $it")
            val tip = when (it) {
                ERROR_CODE_NETWORK -> R.string.error_network
                ERROR_CODE_QUOTA -> R.string.error_limit
                else -> R.string.convert_error
            }
            showConvertErrorToast(tip)
        }
    }

    override fun onApplyInsets(insets: Insets) {
        menuView.layoutParams?.let {
            // The menu grows by the bottom inset and pads its content by the same amount. For
            // example, a 168 px navigationHeight with a 63 px inset gives a 231 px bar whose items
            // sit above the system bar.
            it.height = resources.getDimensionPixelSize(R.dimen.navigationHeight) + insets.bottom
            menuView.setPadding(
                menuView.paddingLeft, menuView.paddingTop, menuView.paddingRight, insets.bottom
            )
            menuView.requestLayout()
        }
    }

    fun setSecondActionEnabled(isEnabled: Boolean) {
        menuView.menu.findItem(R.id.menuSecond).isEnabled = isEnabled
    }

    private fun setupListeners() {
        formulaView.setTouch(object : FormulaImageView.SelectionListener {
            override fun onSelectionChanged(hasSelection: Boolean, isAllSelection: Boolean) {
                // Any selection disables the first action (select all), and selecting everything
                // disables the second action.
                setFirstActionEnabled(!hasSelection)
                setSecondActionEnabled(!isAllSelection)
            }

            // Touching hides the bars; they come back after HIDE_BUTTON_DELAY
            override fun onRectangleTouch(isTouch: Boolean) {
                // Clearing a pending show first makes every touch restart the delay instead of
                // stacking several shows. Trace: a touch down while the bars show hides them now
                // and shows them 2000 ms later. A release while they are hidden shows them at once
                // and returns, so nothing is queued. A touch while they are hidden only queues the
                // delayed show.
                handler.removeMessages(MSG_SHOW_BARS)
                if (isTouch) {
                    if (menuView.isVisible) {
                        handler.sendEmptyMessage(MSG_HIDE_BARS)
                    }
                } else {
                    if (menuView.isVisible) {
                        handler.sendEmptyMessage(MSG_HIDE_BARS)
                    } else {
                        handler.sendEmptyMessage(MSG_SHOW_BARS)
                        return
                    }
                }
                handler.sendEmptyMessageDelayed(MSG_SHOW_BARS, HIDE_BUTTON_DELAY)
            }
        })
        menuView.setOnItemSelectedListener { item ->
            when (item.itemId) {
                R.id.menuFirst -> formulaView.selectAll()
                R.id.menuSecond -> showActionDialog()
            }
            // Returning true marks the tapped item as selected.
            true
        }
    }

    fun setFirstActionEnabled(boolean: Boolean) {
        menuView.menu.findItem(R.id.menuFirst).isEnabled = boolean
    }

    /**
     * Toolbar and menu are changed together. The insets controller may be null, in which case only
     * the two views change.
     */
    private fun setBarsVisible(visible: Boolean, animate: Boolean) {
        ViewUtils.setVisibleAnimated(toolbarView, visible, animate)
        ViewUtils.setVisibleAnimated(menuView, visible, animate)
        val insetsController = windowInsetsController()
        if (visible) {
            insetsController?.e(n0_2.l_2.d())
        } else {
            insetsController?.a(n0_2.l_2.d())
        }
    }

    private fun showConvertErrorToast(@StringRes tip: Int) {
        dismissDialog()
        Toast.makeText(this, tip, Toast.LENGTH_LONG).show()
    }

    private fun showRequestErrorToast(@StringRes tip: Int) {
        stopScanning()
        Toast.makeText(this, tip, Toast.LENGTH_LONG).show()
    }

    private fun showActionDialog() {
        b_2(this).apply {
            j0(R.string.action_title)
            e0(R.string.action_positive) { _, _ ->
                viewModel.copyFormulas(getSortedSelectedIds())
            }
            o(R.string.action_neutral) { _, _ ->
                viewModel.saveFormulas(getSortedSelectedIds())
            }
            i(R.string.action_negative) { _, _ ->
                viewModel.shareFormulas(getSortedSelectedIds())
            }
            w()
        }
    }

    private fun showLoadingDialog() {
        // Each call stores a new dialog in alertDialog, so dismissDialog reaches only the most
        // recent one.
        alertDialog = b_2(this, R.style.alertDialog).w()
        decorateDialog(alertDialog)
    }

    private fun dismissDialog() {
        alertDialog?.dismiss()
    }

    private fun hideScannerLine() {
        scannerLineView.autoHide = false
        scannerLineView.isVisible = false
    }

    private fun decorateDialog(dialog: AlertDialog?) {
        // Any missing dialog, window or decor view ends decoration without error.
        dialog ?: return
        val window = dialog.window ?: return
        val decorView = window.decorView ?: return
        val lottieView = decorView.findViewById<EffectiveAnimationView>(ViewIds.lottieView)
        decorView.findViewById<TextView>(R.id.tipText).apply {
            gravity = Gravity.CENTER_HORIZONTAL
            // This cast assumes the tip text sits in a LinearLayout; any other parent throws
            // ClassCastException here.
            val layoutParams =
                layoutParams as LinearLayout.LayoutParams
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL
            this.layoutParams = layoutParams
            text = getString(R.string.formula_tip)
        }
        // The animation calls are tied to window attach and detach and are skipped when the lottie
        // view is not found.
        decorView.viewTreeObserver?.run {
            addOnWindowAttachListener(object : ViewTreeObserver.OnWindowAttachListener {
                override fun onWindowAttached() {
                    lottieView?.s()
                }

                override fun onWindowDetached() {
                    lottieView?.r()
                }
            })
        }
    }

    private fun openDocumentsReader(documentFile: File) {
        val intent = Intent()
        // The authority must match a FileProvider declared by the app, or getUriForFile throws
        // IllegalArgumentException.
        val fileUri: Uri = FileProvider.getUriForFile(
            this,
            "com.oplus.ocrscanner.hq_doc_scanner", documentFile
        )
        intent.setDataAndType(fileUri, MIME_TYPE)
        intent.action = Intent.ACTION_VIEW
        // When the reader package is absent, the intent stays implicit and the system picks a
        // handler.
        if (isPackageInstalled(DOCUMENTS_READER_PACKAGE)) {
            intent.setPackage(DOCUMENTS_READER_PACKAGE)
        }
        // Assigning flags replaces any earlier flags, and SINGLE_TOP is then added on top of the
        // read grant.
        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        // A launch failure, such as no matching activity, is logged instead of crashing.
        try {
            startActivity(intent)
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            LogUtils2.logDebug(TAG, "startDocumentsReader fail $throwable ")
        }
    }

    private fun launchGallery(imageUris: MutableList<Uri>) {
        with(imageUris) {
            if (size > 0) {
                with(Intent()) {
                    action = Intent.ACTION_VIEW
                    // Only the first Uri becomes the intent data; every Uri's last segment goes
                    // into the extra. Unlike the document launch, this startActivity is not
                    // guarded.
                    setDataAndType(
                        Uri.parse(imageUris[0].toString()),
                        "image/*"
                    )
                    putStringArrayListExtra("media-id-list", extractFileNames(imageUris))
                    if (isPackageInstalled(GALLERY_PACKAGE)) {
                        setPackage(GALLERY_PACKAGE)
                    }
                    startActivity(this)
                }
            }
        }
    }

    private fun isPackageInstalled(packageName: String): Boolean {
        packageManager ?: return false
        try {
            // getPackageInfo throws NameNotFoundException for an absent package, which falls
            // through to false.
            packageManager.getPackageInfo(packageName, 0) ?: return false
            return true
        } catch (_: PackageManager.NameNotFoundException) {
        }
        return false
    }

    private fun extractFileNames(imageUris: MutableList<Uri>?): ArrayList<String> {
        return arrayListOf<String>().apply {
            imageUris?.forEach { uri ->
                add(uri.toString().split("/").last())
            }
        }
    }

    private fun startScanning() {
        // The bars hide instantly, so the scan starts on an uncovered image.
        setBarsVisible(visible = false, animate = false)
        formulaView.post {
            showScanLine()
        }
    }

    private fun showScanLine() {
        // The scan-line bounds come from the image view's current size, with all four offsets set
        // to zero.
        val contentHeight = formulaView.height
        val contentWidth = formulaView.width
        scannerLineView.apply {
            isVisible = true
            setScanLineBounds(contentWidth, contentHeight, 0, 0, 0, 0)
            autoHide = true
        }
    }

    private fun stopScanning() {
        // The bars return with animation, and the scan line hides on the next posted frame.
        setBarsVisible(visible = true, animate = true)
        formulaView.post {
            hideScannerLine()
        }
    }

    // Selected formulas ordered top to bottom, then left to right
    private fun getSortedSelectedIds(): List<String> {
        return mutableListOf<String>().apply {
            val selectFormulaDataList = formulaView.selectFormulaDataList
            val topComparator = Comparator<FormulaData> { o1, o2 ->
                compareValues(o1.rectF.top, o2.rectF.top)
            }
            // Ties on top are broken by left. For example, A(top 10, left 50), B(top 10, left 20)
            // and C(top 5) sort to C, B, A.
            selectFormulaDataList.sortWith { o1, o2 ->
                val compare = topComparator.compare(o1, o2)
                if (compare == 0) {
                    compareValues(o1.rectF.left, o2.rectF.left)
                } else {
                    compare
                }
            }
            // Only each formula string is returned, in sorted order, for copy, save or share.
            selectFormulaDataList.forEach {
                add(it.formula)
            }
        }
    }

    companion object {
        private const val MSG_HIDE_BARS = 0x01
        private const val MSG_SHOW_BARS = 0x02
        private const val HIDE_BUTTON_DELAY = 2000L
        private const val TAG = "DocumentFormulaActivity"
        /**
         * These codes are matched against the values posted by both error LiveData streams; any
         * other value gets the generic message.
         */
        private const val ERROR_CODE_QUOTA = 100
        private const val ERROR_CODE_NETWORK = 604
        private const val MIME_TYPE = "application/vnd.ms-word"
        private const val DOCUMENTS_READER_PACKAGE = "andes.oplus.documentsreader"
        private const val GALLERY_PACKAGE = "com.coloros.gallery3d"
    }
}
