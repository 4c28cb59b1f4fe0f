/*
 * Shows pictures full screen in a paging fragment, with an "n / total" title in a header that taps
 * toggle. onCreate inflates the layout, then initSetupFragment moves the launch extras into the
 * two ViewModels and installs a fresh fragment. Observers then keep the title in sync with the
 * current index and the page count. applyBarsVisibility is the one place that shows or hides the
 * header, the fragment's navigation and the system bars together. launch builds the intent with
 * the extra keys this class reads back.
 */
package com.oplus.docscanner.ui.document.viewpicture

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.ViewModelProvider
import app.ui.base.BaseActivity
import app.resources3.ColorResIds
import com.garberex.appcompat.toolbar.COUIToolbar
import com.google.android.material.appbar.AppBarLayout
import com.oplus.docscanner.common.utils.ActivityUtils
import com.oplus.docscanner.common.utils.animateVisibility
import com.oplus.docscanner.ui.document.scandoc.list.SydeNiaListViewModel
import app.log.DocScannerLog
import res.ColorResources
import res.DrawableResources
import res.IdRes
import res.LayoutRes
import java.util.Locale

class DocumentViewPictureActivity : BaseActivity() {

    /**
     * Set when initSetupFragment installs the fragment and null before that, so calls made through
     * it are skipped until then.
     */
    private var viewPictureFragment: DocumentViewPictureFragment? = null

    private fun resetFragment() {
        viewPictureFragment?.notifyItemsChanged()
    }

    private val viewModel: ViewPictureViewModel by lazy {
        ViewModelProvider(this).get(ViewPictureViewModel::class.java)
    }

    private val sydeNiaListViewModel: SydeNiaListViewModel by lazy {
        ViewModelProvider(this).get(SydeNiaListViewModel::class.java)
    }

    private val headerView: View by lazy { findViewById(IdRes.headerView) }

    /**
     * Read from the intent once, on first access; -1 means no starting page was passed.
     */
    private val currentPosition by lazy {
        intent.getIntExtra(
            "document_view_picture_position",
            -1
        )
    }

    /**
     * 初始化并添加查看图片fragment
     */
    private fun initSetupFragment() {
        DocScannerLog.debug(TAG, "initSetupFragment currentPosition:$currentPosition")
        // The extra is cleared after use, so any later read of it from this intent yields -1 and
        // leaves the ViewModel's index alone. The cached lazy value itself does not change.
        if (currentPosition != -1) {
            viewModel.setCurrentIndex(currentPosition)
            //立刻清除intent中的position
            intent.putExtra("document_view_picture_position", -1)
        }
        // 获取 picturePositionList
        val picturePositionList =
            intent.getStringArrayListExtra("document_view_picture_list")
        // Without a list extra, the ViewModel keeps whatever pictures it already holds.
        if (picturePositionList != null) {
            DocScannerLog.debug(
                TAG,
                "initSetupFragment pathList:${picturePositionList.size}"
            )
            viewModel.setPictures(picturePositionList)
        }

        // Get document ID from intent
        val documentDbId = intent.getLongExtra("document_db_id", -1)
        DocScannerLog.debug(TAG, "initSetupFragment documentId:$documentDbId")
        // -1 is the default when launch was given no id, so documentId is only overwritten by a
        // real id.
        if(documentDbId != -1L) {
            // Set to SydeNiaListViewModel
            sydeNiaListViewModel.documentId = documentDbId
        }
        // Get document Title
        val documentTitle = intent.getStringExtra("document_db_title")
        if (documentTitle != null) {
            DocScannerLog.debug(
                TAG,
                "initSetupFragment titleName:$documentTitle"
            )
            sydeNiaListViewModel.documentName = documentTitle
        }

        // Existing fragments are removed before the new one is added, leaving a single viewer
        // fragment.
        ActivityUtils.removeFragments(this@DocumentViewPictureActivity)

        val fragment = DocumentViewPictureFragment()

        // 创建Bundle并传递参数
        val args = Bundle().apply {
            // Defaults to false when the launching intent did not set the camera flag.
            putBoolean("arg_is_from_camera_activity", intent.getBooleanExtra("arg_is_from_camera_activity", false))
        }
        fragment.arguments = args

        // Set click listener to handle clicks in Activity
        fragment.setItemClickListener(object : ViewPictureAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                DocScannerLog.debug(TAG, "onClick $position")
                // 切换控件显示/隐藏
                val isVisible = headerView.visibility == View.VISIBLE
                // Each tap flips the current header state: a visible header hides all bars and a
                // hidden one shows them, animated both ways.
                applyBarsVisibility(!isVisible, true)
            }
        })
        fragment.setOnDataChangedCallback {
            // A data change only ever hides the bars. Inside this branch isVisible is true, so the
            // call becomes applyBarsVisibility(false, true), and bars that are already hidden stay
            // hidden.
            if (headerView.visibility == View.VISIBLE) {
                val isVisible = headerView.visibility == View.VISIBLE
                applyBarsVisibility(!isVisible, true)
            }
        }

        // replace swaps out any fragment still in the container. commit schedules the transaction
        // rather than running it immediately.
        supportFragmentManager.beginTransaction()
            .replace(IdRes.fragmentContainer, fragment)
            .commit()

        // Save fragment reference
        viewPictureFragment = fragment
    }

    private fun setupContent() {
        initSetupFragment()
        observeCurrentPosition()
        observeCurrentSize()
    }

    /**
     * 监听页面变化, 变化之后重置标题
     */
    private fun observeCurrentPosition() {
        // The title is 1-based, so index 0 of 5 pictures reads "1 / 5". The total is taken from
        // getPictureCount at the moment the index changes.
        viewModel.getCurrentIndex()
            .observe(this) { currentIndex: Int ->
                val format = String.format(
                    Locale.getDefault(),
                    "%d / %d",
                    currentIndex + 1,
                    viewModel.getPictureCount()
                )
                title = format
                DocScannerLog.debug(TAG, "observeCurrentPosition $title")
            }
    }

    /**
     * 监听页数变化, 变化之后重置标题
     */
    private fun observeCurrentSize() {
        // A page-count change reuses the last known index; for example, on index 2 with 4 pages
        // left, the title shows "3 / 4". No title is set before an index exists.
        viewModel.getPageCount().observe(this) { size: Int ->
            val currentIndex: Int? = viewModel.getCurrentIndex().value
            if (currentIndex != null) {
                val format =
                    String.format(
                        Locale.getDefault(),
                        "%d / %d",
                        currentIndex + 1,
                        size
                    )
                title = format
                DocScannerLog.debug(TAG, "observeCurrentSize $title")
            }
        }
    }

    private fun applyBarsVisibility(show: Boolean, animated: Boolean) {
        // 显示/隐藏自定义header view
        headerView.animateVisibility(show, animated)

        // 通知 Fragment 更新导航可见性
        viewPictureFragment?.setNavigationVisible(show)

        // 系统栏隐藏后可通过滑动临时显示
        insetsController?.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        // The swipe behaviour is set before any hide, so hidden status and navigation bars can be
        // swiped back temporarily.
        if (show) {
            insetsController?.show(WindowInsetsCompat.Type.statusBars())
            insetsController?.show(WindowInsetsCompat.Type.navigationBars())
        } else {
            insetsController?.hide(WindowInsetsCompat.Type.statusBars())
            insetsController?.hide(WindowInsetsCompat.Type.navigationBars())
        }
    }

    /**
     * These overrides make the base activity lay out edge to edge, leave insets to this class, and
     * treat neither system bar as light.
     */
    override fun handlesInsetsManually() = true

    override fun isEdgeToEdge() = true

    override fun isLightStatusBar() = false

    override fun isLightNavigationBar() = false

    override fun onToolbarReady(appBarLayout: AppBarLayout, toolbar: COUIToolbar) {
        // The title starts empty and is filled in by the index and page-count observers. The
        // header colour, back icon and title colour are applied before the base toolbar setup
        // runs.
        title = ""

        // 设置头部背景色
        headerView.setBackgroundResource(ColorResIds.viewPictureBackground)

        // 设置导航图标和标题颜色
        toolbar.setNavigationIcon(DrawableResources.backIcon)
        toolbar.setTitleTextColor(
            ContextCompat.getColor(
                this,
                ColorResources.toolbarTitle
            )
        )
        super.onToolbarReady(appBarLayout, toolbar)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // 重新应用系统栏文字状态栏颜色（深色/浅色）
        insetsController?.apply {
            // The appearance flags are re-applied after each configuration change from the same
            // overrides, so they stay consistent with them.
            isAppearanceLightNavigationBars = isLightNavigationBar()
            isAppearanceLightStatusBars = isLightStatusBar()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set first, because headerView and the fragment container are looked
        // up from it during setupContent.
        setContentView(LayoutRes.documentViewPicture)

        setupContent()

        // Asks the fragment that was just created to refresh its items.
        resetFragment()
    }

    companion object {
        private const val TAG = "DocumentViewPictureActivity"

        fun launch(
            activity: Activity?,
            position: Int,
            picturePositionList: List<String>,
            documentDbId: Long? = null,
            documentTitle: String? = null
        ) {
            // With a null activity, launch does nothing.
            activity?.let {
                val intent =
                    Intent(
                        activity, DocumentViewPictureActivity::class.java
                    )

                // These keys must match the ones initSetupFragment reads. The id and title are
                // only added when given, so the receiver falls back to -1 and null.
                intent.putExtra(
                    "document_view_picture_position",
                    position
                )
                // The list is copied into an ArrayList because this intent extra requires that
                // type.
                intent.putStringArrayListExtra(
                    "document_view_picture_list",
                    ArrayList(picturePositionList)
                )
                documentDbId?.let { id ->
                    intent.putExtra("document_db_id", id)
                }
                documentTitle?.let { title ->
                    intent.putExtra("document_db_title", title)
                }
                it.startActivity(intent)
            }
        }
    }
}
