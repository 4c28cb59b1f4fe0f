/*
 * Shows the edited document pages in a list and lets the user edit them again or save them as
 * pictures or as a PDF. onCreate loads the edit items from DocumentEditDataManager on the IO
 * dispatcher, then binds the list and the bottom menu on the main thread. Each save runs on IO and
 * returns to Main to open the result and set needsRefresh. When the activity resumes with that
 * flag set, it clears the edit data and file cache and navigates away. The list size is fitted
 * once in a layout listener, which reads appBarLayout from onToolbarReady and menuView from
 * onCreate.
 */
package com.oplus.scanner.ui.document.preiview

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.Insets
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.garberex.appcompat.bottomnavigation.COUINavigationView
import com.garberex.appcompat.grid.COUIPercentWidthRecyclerView
import com.garberex.appcompat.toolbar.COUIToolbar
import com.google.android.material.appbar.AppBarLayout
import com.oplus.scanner.common.base.activities.BaseActivity
import com.oplus.scanner.common.utils.FileUtils2
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.docscanner.ui.document.cache.DocumentFileCacheManager
import com.oplus.scanner.ui.document.editpage.DocumentEditActivity
import com.oplus.docscanner.ui.document.editpage.manager.DocumentEditDataManager
import com.oplus.docscanner.ui.document.preiview.PDFCreate
import dialog.DialogBuilder
import app.zaldavan.DocumentReaderJumpUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import navigation.PageNavigator
import document.preview.DocumentPreviewAdapter
import res.R

class DocumentPreviewActivity : BaseActivity() {

    private lateinit var recyclerview: COUIPercentWidthRecyclerView
    private lateinit var divider: View
    private lateinit var menuView: COUINavigationView
    /**
     * Becomes true after a save; onResume checks it to drop the edited pages and cached files and
     * leave this screen.
     */
    private var needsRefresh = false
    /**
     * Extra width added to the divider in setupDivider, read from resources on first use.
     */
    private val dividerMarginLeftRight: Int by lazy {
        resources.getDimensionPixelOffset(commonres.R.dimen.divider_margin)
    }
    private val adapter: DocumentPreviewAdapter by lazy {
        DocumentPreviewAdapter()
    }
    private lateinit var appBarLayout: AppBarLayout

    override fun shouldSetupToolbar(): Boolean {
        return true
    }

    /**
     * The app bar is stored for the layout listener in setupRecyclerView, which measures it, so
     * this callback must run before that listener fires.
     */
    override fun onToolbarReady(appBarLayout: AppBarLayout, toolbar: COUIToolbar) {
        title = ""
        this.appBarLayout = appBarLayout
    }

    /**
     * Grows the bottom menu by the bottom inset and pads its content by the same amount, e.g. a
     * 56px navigation height and a 48px inset give 104px with 48px bottom padding. menuView is
     * lateinit, so onCreate must assign it before insets arrive; if it has no layout params
     * nothing changes.
     */
    override fun applyWindowInsets(insets: Insets) {
        menuView.layoutParams?.apply {
            height = resources.getDimensionPixelSize(R.dimen.navigation_height) + insets.bottom
            menuView.setPadding(menuView.paddingLeft, menuView.paddingTop, menuView.paddingRight, insets.bottom)
            menuView.requestLayout()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_document_preview)
        menuView = findViewById(R.id.navigation_view)
        setupDivider()
        // The list and the menu listener are set up only after loadEditItems returns, so the save
        // and edit actions can't run before the data is loaded.
        lifecycleScope.launch(Dispatchers.IO) {
            DocumentEditDataManager.getInstance().loadEditItems()
            withContext(Dispatchers.Main) {
                setupRecyclerView()
                setupMenuListener()
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The adapter is lazy, so it can take items here even if setupRecyclerView has not run
        // yet.
        adapter.setItems(DocumentEditDataManager.getInstance().getEditFilePaths())
    }

    override fun onResume() {
        super.onResume()
        if (needsRefresh) {
            DocumentEditDataManager.getInstance().clearEditItems()
            DocumentFileCacheManager.getInstance().clearAllCache()
            PageNavigator.navigate(this)
        }
    }

    private fun setupDivider() {
        divider = findViewById(R.id.divider_line)
        divider.alpha = 1.0f
        val layoutParams = divider.layoutParams
        // The width is read inside post so it is taken after layout, when it is known; e.g. 1000px
        // plus a 24px margin gives 1024px.
        divider.post {
            layoutParams?.width = divider.width + dividerMarginLeftRight
            divider.layoutParams = layoutParams
        }
    }

    private fun setupMenuListener() {
        menuView.setOnItemSelectedListener {
            onMenuItemSelected(it)
        }
    }

    /**
     * Returns true for every item, so the selection is always consumed; ids other than edit and
     * save do nothing.
     */
    private fun onMenuItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_edit -> {
                startActivity(Intent(this, DocumentEditActivity::class.java))
            }

            R.id.menu_save -> {
                showSaveDialog()
            }
        }
        return true
    }

    private fun setupRecyclerView() {
        recyclerview = findViewById(R.id.recycler_view)
        recyclerview.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(this)
        recyclerview.adapter = adapter
        val view = recyclerview
        view.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Once the first item is laid out, fit the list between the app bar and the bottom menu
                if (view.getChildAt(0) != null) {
                    // Worked example: app bar 200px and divider 1px give an offset of 199px; a
                    // 2000px parent leaves 1801px, minus a 150px menu gives a 1651px list. The
                    // bottom padding is list_bottom_padding minus the menu height, e.g. 160 − 150
                    // = 10px.
                    var heightOffset = appBarLayout.measuredHeight
                    heightOffset -= divider.height
                    (recyclerview.parent as ConstraintLayout).setPadding(0, heightOffset, 0, 0)
                    val layoutParams = recyclerview.layoutParams
                    val contentHeight =
                        (recyclerview.parent as ConstraintLayout).height - heightOffset
                    layoutParams.height = contentHeight - menuView.height
                    recyclerview.layoutParams = layoutParams
                    val dimensionInt =
                        view.resources.getDimension(R.dimen.list_bottom_padding)
                    val bottomPaddingValue = dimensionInt - menuView.height.toFloat()
                    recyclerview.setPadding(
                        recyclerview.paddingLeft,
                        recyclerview.paddingTop,
                        recyclerview.paddingRight,
                        bottomPaddingValue.toInt()
                    )
                    // Removing the listener makes the fitting run once; until a first child exists
                    // it is checked again on each layout pass.
                    view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            }
        })
        // Items are set after the listener is registered, so the first layout that has children
        // triggers the fitting.
        adapter.setItems(DocumentEditDataManager.getInstance().getEditFilePaths())
    }

    /**
     * Returns false when there is no package manager or the package is not found.
     */
    private fun isPackageInstalled(packageName: String): Boolean {
        val pm: PackageManager = this.packageManager ?: return false
        return try {
            val packageInfo: PackageInfo? = pm.getPackageInfo(packageName, 0)
            packageInfo != null
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * An empty list opens nothing. The first URI is the viewed data and every file name goes in
     * the extra; the gallery package is pinned only when installed, otherwise the system picks the
     * viewer.
     */
    private fun openInGallery(uris: List<Uri>) {
        if (uris.size > 0) {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.setDataAndType(android.net.Uri.parse(uris[0].toString()), "image/*")
            intent.putStringArrayListExtra("media-id-list", extractFileNames(uris))
            if (isPackageInstalled(PACKAGE_NAME_GALLERY)) {
                intent.setPackage(PACKAGE_NAME_GALLERY)
            }
            startActivity(intent)
        }
    }

    private fun extractFileNames(list: List<Uri>): ArrayList<String> {
        val result: ArrayList<String> = ArrayList()
        list.forEach { uri ->
            val path = uri.toString()
            val fileName = path.split("/")
            result.add(fileName[fileName.size - 1])
        }
        return result
    }

    /**
     * Bitmaps come back in getEditFiles order, so the result can be shorter than the file list
     * when files fail to decode.
     */
    private suspend fun getBitmaps(): List<Bitmap> {
        val bitmaps = mutableListOf<Bitmap>()
        val files = DocumentEditDataManager.getInstance().getEditFiles()
        return withContext(Dispatchers.IO) {
            // A file that fails to decode makes decodeFile return null, and the !! throws. The
            // catch skips only that file, so the remaining files are still decoded.
            files.forEach { file ->
                try {
                    val bitmap = BitmapFactory.decodeFile(file.path)
                    bitmaps.add(bitmap!!)
                } catch (e: Throwable) {
                    LogUtils2.logDebug(TAG, "getBitmaps, e: ${e.message}")
                }
            }
            bitmaps
        }
    }

    /**
     * Builds a ContextThemeWrapper with the given theme for the save dialog, and also sets
     * AppTheme on the passed context itself.
     */
    private fun wrapWithTheme(context: Context, themeResId: Int): Context {
        val themed = ContextThemeWrapper(context, themeResId)
        context.setTheme(R.style.AppTheme)
        com.garberex.appcompat.theme.a_2.i().b(themed)
        return themed
    }

    private fun saveAsPdf() {
        lifecycleScope.launch(Dispatchers.IO) {
            // A null file skips opening the reader, and needsRefresh is left as it was.
            val file = PDFCreate.savePdfToExternal(DocumentEditDataManager.getInstance().getEditFilePaths())
            withContext(Dispatchers.Main) {
                file?.let {
                    DocumentReaderJumpUtils.scanFileAndOpen(
                        this@DocumentPreviewActivity,
                        it,
                        "application/pdf"
                    )
                    needsRefresh = true
                }
            }
        }
    }

    /**
     * Each bitmap is saved in turn; a save that returns null leaves that page out of the list.
     */
    private fun saveAsPicture() {
        lifecycleScope.launch(Dispatchers.IO) {
            val list = arrayListOf<Uri>()
            getBitmaps().forEach { bitmap ->
                FileUtils2.saveBitmapToGallery(this@DocumentPreviewActivity, bitmap, null)?.let {
                    list.add(it)
                }
            }
            // With 3 edited pages and 2 saved, the gallery still opens the 2 saved ones, but
            // needsRefresh becomes false.
            withContext(Dispatchers.Main) {
                openInGallery(list)
                // Set only when every edited page was saved.
                needsRefresh = list.size == DocumentEditDataManager.getInstance().getEditFiles().size
            }
        }

    }

    /**
     * The positive button saves pictures, the neutral one saves a PDF, and the negative one only
     * closes; each save runs asynchronously after the choice.
     */
    private fun showSaveDialog() {
        val ctx = wrapWithTheme(this, R.style.DialogTheme)
        val builder = DialogBuilder(ctx).apply {
            setTitle(R.string.save_dialog_title)
            setPositiveButton(R.string.save_as_picture) { dialog: DialogInterface?, which: Int ->
                onSavePictureConfirmed(dialog,
                    which)
            }
            setNeutralButton(R.string.save_as_pdf) { dialog: DialogInterface?, which: Int ->
                onSavePdfConfirmed(dialog,
                    which)
            }
            setNegativeButton(R.string.cancel, null)
        }
        builder.show()
    }

    private fun onSavePictureConfirmed(dialog: DialogInterface?, which: Int) {
        saveAsPicture()
    }

    private fun onSavePdfConfirmed(dialog: DialogInterface?, which: Int) {
        saveAsPdf()
    }

    companion object {
        /**
         * Tag used by the log call in getBitmaps.
         */
        private const val TAG: String = "DocumentPreviewActivity"
        /**
         * Package that openInGallery targets when it is installed.
         */
        private const val PACKAGE_NAME_GALLERY: String = "com.coloros.gallery3d"
    }
}
