/*
 * Shows scanned pages for comparison and chooses how from the window size. On a small screen it
 * decodes the compare images and hands them to a dialog manager, with no layout. Otherwise it
 * places a parent fragment in the content container. The launch intent carries parallel string
 * lists, which are zipped into ComparePageData and stored on a shared view model together with the
 * selected index. Block clicks from the view model become masks on the dialog. When a
 * configuration change crosses the small/large boundary, the current position is written back into
 * the intent and the activity recreates itself so onCreate can pick the matching theme.
 */
package com.oplus.docscanner.ui.document.compare

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.graphics.BitmapFactory
import android.os.Bundle
import androidx.core.graphics.Insets
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.ui.base.TemplateActivity
import com.oplus.docscanner.common.utils.FeatureCompat
import com.oplus.docscanner.common.utils.WindowUtils
import com.oplus.docscanner.extract.bean.WVJBBlockClickData
import com.oplus.docscanner.ui.document.compare.dialog.CompareDialogManager
import app.log.DocScannerLog
import scanner.mask.BlockMaskData
import res.R

class CompareActivity : TemplateActivity() {
    private val viewModel: CompareViewModel by lazy { ViewModelProvider(this)[CompareViewModel::class.java] }

    /**
     * Set in onCreate before the theme is chosen; handleScreenChange compares a fresh reading
     * against it to detect a crossing.
     */
    private var smallScreen = false
    /**
     * Created once by showLargeScreenFragment and kept so insets can be forwarded to it; stays
     * null in small-screen mode.
     */
    private var parentFragment: CompareParentFragment? = null
    private var compareImagePaths = ArrayList<String>()
    private var originImagePaths = ArrayList<String>()
    /**
     * Set only in small-screen mode, and only when at least one bitmap decoded; both observers
     * check or null-guard it.
     */
    private var dialogManager: CompareDialogManager? = null
    private var initialPosition = 0

    private fun showLargeScreenFragment() {
        if (parentFragment == null) {
            parentFragment = CompareParentFragment()
            supportFragmentManager.beginTransaction()
                .replace(R.id.content_layout, parentFragment!!, "large_screen")
                .commit()
        }
    }

    private fun showSmallScreenView() {
        // Empty paths are skipped and unreadable files decode to null, which mapNotNull drops, so
        // three paths with one empty and one unreadable give a single bitmap.
        val bitmaps = compareImagePaths.mapNotNull {
            if (it.isNotEmpty()) BitmapFactory.decodeFile(it) else null
        }

        if (bitmaps.isNotEmpty()) {
            dialogManager = CompareDialogManager(this, bitmaps, viewModel).also {
                it.show()
            }
        } else {
            DocScannerLog.error(TAG, "initSmallScreenView bitmaps is null")
            finish()
        }
    }

    override fun getLayoutId(): Int {
        return if (WindowUtils.isSmallScreen(this)) {
            // 小屏情况，使用Dialog显示，不需要布局
            0
        } else {
            R.layout.activity_document_compare_large_screen
        }
    }

    override fun initViews() {
        val intent = intent
        compareImagePaths = intent?.getStringArrayListExtra(COMPARE_IMAGE_PATH_LIST_KEY) ?: ArrayList()
        originImagePaths = intent?.getStringArrayListExtra(ORIGIN_IMAGE_PATH_LIST_KEY) ?: ArrayList()
        val htmlList = intent?.getStringArrayListExtra(RENDER_HTML_CONTENT_LIST_KEY) ?: ArrayList()
        val bboxList = intent?.getStringArrayListExtra(BBOX_LIST_KEY) ?: ArrayList()
        initialPosition = intent?.getIntExtra(INITIAL_POSITION_KEY, 0) ?: 0
        // Pages are built only when the compare and HTML lists have equal length; otherwise the
        // view model keeps its previous page list and the selected index is not set.
        if (compareImagePaths.size == htmlList.size) {
            // Each bbox string is split on ";" so "a;b" yields two entries and an empty string
            // yields one empty entry.
            val list = compareImagePaths.mapIndexed { index, s ->
                ComparePageData(
                    compareImagePath = s,
                    originImagePath = originImagePaths[index],
                    renderHtmlContent = htmlList[index],
                    bboxList = bboxList[index].split(";")
                )
            }
            viewModel.pageDataList = list
            viewModel.selectedIndex.value = initialPosition
        }

        val isSmallScreen = WindowUtils.isSmallScreen(this)
        DocScannerLog.debug(TAG, "initView isSmallScreen:$isSmallScreen, pageCount: ${viewModel.pageDataList.size}")

        if (isSmallScreen) {
            showSmallScreenView()
        } else {
            showLargeScreenFragment()
        }
    }

    override fun initListeners() {
        // A single click becomes one mask; an unparseable bbox or an absent dialog, as in
        // large-screen mode, only logs an error.
        viewModel.clickedBlock.observe(this, Observer<WVJBBlockClickData> {
            DocScannerLog.debug(TAG, "bboxLiveData.observe ${it.bbox} ${it.isSelected}")
            val maskData = BlockMaskData.fromBlockClick(it)
            if (maskData != null && dialogManager != null) {
                dialogManager?.updateMask(maskData, true)
            } else {
                DocScannerLog.error(TAG, "startObserve error, invalid bbox format: ${it.bbox}")
            }
        })

        // A list of clicked blocks is converted in one call and an empty result is ignored;
        // addMasks is skipped when no dialog exists.
        viewModel.blockList.observe(this, Observer<List<WVJBBlockClickData>> {
            DocScannerLog.debug(TAG, "selectAllOrUnSelectedBlockListLiveData.observe $it")
            val maskData = BlockMaskData.fromBlockClickList(it)
            if (maskData.isNotEmpty()) {
                dialogManager?.addMasks(maskData, true)
            }
        })
    }

    override fun loadData() {}

    override fun finish() {
        super.finish()
        DocScannerLog.debug(TAG, "finish")
        // Called after super.finish() so the given animations replace the default close
        // transition.
        overridePendingTransition(R.anim.finish_enter, R.anim.page_view_bottom_leave)
    }

    override fun onBackPressed() {
        DocScannerLog.debug(TAG, "onBackPressed")
        super.onBackPressed()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // 检测是否跨越了大小屏，主动重建页面
        handleScreenChange()
    }

    private fun handleScreenChange() {
        // Devices reported by isSmallScreenPhone are skipped; only the others are checked for a
        // crossing.
        if (FeatureCompat.isSmallScreenPhone()) {
            DocScannerLog.debug(TAG, "onFoldOrZoomWindowStateChange -> not fold or pad screen ,return.")
            return
        }
        val isSmallScreen = WindowUtils.isSmallScreen(this)
        DocScannerLog.debug(TAG,
            "onFoldOrZoomWindowStateChange -> isSmallScreen:$isSmallScreen, " +
                "currentIsSmallScreen:$smallScreen"
        )
        // 如果屏幕大小发生变化，重建页面实现主题切换
        if (isSmallScreen != smallScreen) {
            DocScannerLog.debug(TAG, "Screen size changed, recreating activity to apply correct theme")
            // 如果从小屏转大屏，需要关闭Dialog
            if (!isSmallScreen && dialogManager != null) {
                DocScannerLog.debug(TAG, "Closing dialog before switching to large screen")
                dialogManager?.release()
                dialogManager = null
            }
            restartWithResults()
        }
    }

    private fun restartWithResults() {
        intent?.let {
            // Overwriting the launch position means the recreated activity reopens the page that
            // was showing, e.g. launched at 0, moved to 3, then unfolded gives 3.
            val currentIndex = viewModel.selectedIndex.value ?: initialPosition
            it.putExtra(INITIAL_POSITION_KEY, currentIndex)
            // Lists are written back only when non-empty, so an empty list leaves the launch value
            // in the intent; the bbox extra is never rewritten and keeps its launch value.
            if (compareImagePaths.isNotEmpty()) {
                it.putStringArrayListExtra(COMPARE_IMAGE_PATH_LIST_KEY, compareImagePaths)
            }
            if (originImagePaths.isNotEmpty()) {
                it.putStringArrayListExtra(ORIGIN_IMAGE_PATH_LIST_KEY, originImagePaths)
            }
            val pageDataList = viewModel.pageDataList
            if (pageDataList.isNotEmpty()) {
                // The HTML list is rebuilt from the stored page data, in page order.
                it.putStringArrayListExtra(RENDER_HTML_CONTENT_LIST_KEY, ArrayList(pageDataList.map { item -> item.renderHtmlContent }))
            }
        }
        // recreate() runs onCreate again, which rereads the screen class and sets the theme, then
        // initViews reads the updated intent.
        recreate()
    }

    override fun onInsetsChanged(insets: Insets) {
        super.onInsetsChanged(insets)
        DocScannerLog.warn(TAG, "onSystemBarsMeasured ")
        // Only the large-screen fragment receives insets; in small-screen mode parentFragment is
        // null and this does nothing.
        parentFragment?.onSystemBarsMeasured(insets)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        smallScreen = WindowUtils.isSmallScreen(this)
        if (smallScreen) {
            // The theme must be set before super.onCreate so the window and views are built with
            // it; small screens get the folded dialog style.
            setTheme(R.style.AppTheme_FoldedDialog)
        } else {
            setTheme(R.style.ActivityDocumentCompare)
        }
        super.onCreate(savedInstanceState)
    }

    companion object {
        private const val TAG = "CompareActivityTAG"
        private const val COMPARE_IMAGE_PATH_LIST_KEY = "compare_image_path_list"
        private const val ORIGIN_IMAGE_PATH_LIST_KEY = "origin_image_path_list"
        private const val RENDER_HTML_CONTENT_LIST_KEY = "render_html_content_list"
        private const val BBOX_LIST_KEY = "bbox_list"
        private const val INITIAL_POSITION_KEY = "initial_position"

        fun launch(
            activity: Activity?,
            compareImagePathList: ArrayList<String>,
            originImagePathList: ArrayList<String>,
            renderHtmlContentList: ArrayList<String>,
            bboxList: ArrayList<String>,
            initialPosition: Int
        ) {
            // Any exception from building the intent or starting the activity is caught and logged
            // as a warning; a null activity starts nothing.
            kotlin.runCatching {
                activity?.also { context ->
                    val intent = Intent(context, CompareActivity::class.java).apply {
                        putStringArrayListExtra(COMPARE_IMAGE_PATH_LIST_KEY, compareImagePathList)
                        putStringArrayListExtra(ORIGIN_IMAGE_PATH_LIST_KEY, originImagePathList)
                        putStringArrayListExtra(RENDER_HTML_CONTENT_LIST_KEY, renderHtmlContentList)
                        putStringArrayListExtra(BBOX_LIST_KEY, bboxList)
                        putExtra(INITIAL_POSITION_KEY, initialPosition)
                    }
                    context.startActivity(intent)
                }
            }.onFailure {
                DocScannerLog.warn(TAG, "start onFailure: ${it.message}")
            }
        }

    }
}
