package com.oplus.scanner.ui.panel

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.core.os.bundleOf
import app.scanner.SubjectListener
import com.oplus.scanner.common.base.activities.BaseActivity
import com.oplus.scanner.common.base.datas.SubjectInfo
import com.oplus.scanner.common.utils.AppLog
import com.oplus.scanner.router.api.init.ComponentInit
import com.oplus.scanner.ui.panel.result.common.CommonPanelResultFragment
import com.oplus.scanner.ui.panel.result.common.data.ResultType
import com.oplus.scanner.ui.panel.widget.PanelLayout
import mall.MallSearcher
import resources.R as AppR

/**
 * The result panel (tag activity_panel): the picture and its subjects, one of them selected. The
 * subjects come as JSON from the disk cache under panel_result_key (written by the object page
 * and the capture page), the picture is the detect temp bitmap, and panel_result_select_id picks
 * the subject selected first; a tap on a thumbnail selects another. Below them the results of the
 * selected subject (CommonPanelResultFragment on its cropped picture): search cards, and product
 * offers when a mall service is registered; panel_result_type 1 asks for product offers only.
 * Thumbnails and results lie on a panel (PanelLayout) that is dragged by its bar; dragged out of
 * sight, it closes the result panel.
 */
open class PanelActivity : BaseActivity(), SubjectListener {

    companion object {
        private const val TAG = "PanelActivity"
        private const val PANEL_STATE_CENTER = 2
    }

    protected val resultType: Int by lazy { intent.getIntExtra("panel_result_type", -1) }

    private val viewModel: PanelViewModel by lazy { ViewModelProvider(this).get(PanelViewModel::class.java) }
    private val thumbnailAdapter = SubjectThumbnailAdapter()
    private var shownResultPath: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_panel)
        findViewById<View>(R.id.panel_close).setOnClickListener { closePanel() }
        findViewById<RecyclerView>(R.id.recycler_view_layout).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = thumbnailAdapter
        }
        thumbnailAdapter.selectionListener = this
        findViewById<PanelLayout>(R.id.panel_layout).apply {
            setPanelDragView(findViewById(R.id.panel_drag_view))
            onPanelScrollListener = object : PanelLayout.OnPanelScrollListener {
                override fun onPanelScrolled(panelBottomY: Int, panelOffsetRatio: Float, defaultPanelHeightWithThumbnail: Int, minPanelHeightWithThumbnail: Int) = Unit
                override fun onPanelSettled(state: Int) = Unit
                override fun onPanelAnimationStart(fromState: Int, toState: Int) = Unit
                // dragged down out of sight
                override fun onPanelHidden(state: Int) = closePanel()
            }
            // up to its middle stop, once it has put itself out of sight below (its own post when attached)
            post { post { setPanelState(PANEL_STATE_CENTER) } }
        }
        val preview = findViewById<ImageView>(R.id.panel_preview_image)
        viewModel.previewBitmap.observe(this) { bitmap ->
            preview.setImageBitmap(bitmap)
            viewModel.loadPanelIconList()
        }
        viewModel.subjectList.observe(this) {
            viewModel.selectSubjectByIndex(viewModel.selectedIndex ?: intent.getIntExtra("panel_result_select_id", 0))
            viewModel.loadPanelIconList()
        }
        viewModel.iconList.observe(this) {
            thumbnailAdapter.updateSubjects(it)
            viewModel.selectedSubject.value?.let { subject -> showResults(subject) }
        }
        viewModel.selectedSubject.observe(this) {
            viewModel.selectedIndex = it.subjectIndex
            thumbnailAdapter.selectSubject(it)
            showResults(it)
        }
        intent.getStringExtra("panel_result_key")?.let { viewModel.loadFromDiskCache(it) }
            ?: AppLog.logWarn(TAG, "no subjects key")
        viewModel.requestDetectBitmap()
    }

    /** Shows the results of the subject once its cropped picture is cached (after the icon crop). */
    private fun showResults(subject: SubjectInfo) {
        val path = subject.subjectCropDisplayFilePath ?: return
        if (path == shownResultPath) return
        shownResultPath = path
        val types = ArrayList<ResultType>()
        if (resultType != 1) types.add(ResultType.SearchResult)
        if (resultType == 1 || ComponentInit.findService(MallSearcher::class.java, 0) != null) {
            types.add(ResultType.MallResult)
        }
        val fragment = CommonPanelResultFragment().apply {
            arguments = bundleOf(
                "path" to path,
                "panel_result_types" to types,
                "panel_shop_param" to intent.getIntExtra("panel_shop_param", 0),
                "panel_sense_param" to intent.getStringExtra("panel_sense_param"),
                "panel_source_param" to intent.getStringExtra("panel_source_param"),
            )
        }
        supportFragmentManager.beginTransaction().replace(R.id.panel_result_container, fragment).commitAllowingStateLoss()
    }

    override fun onSubjectInfo(subjectInfo: SubjectInfo) {
        AppLog.logDebug(TAG, "subject ${subjectInfo.subjectIndex} selected")
    }

    /** A thumbnail was tapped: the adapter holds its index as the selection. */
    override fun onFinished() {
        viewModel.selectSubjectByIndex(thumbnailAdapter.selectedIndex)
    }

    open fun closePanel() {
        finish()
        overridePendingTransition(AppR.anim.panel_close_enter, AppR.anim.panel_close_exit)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        closePanel()
    }
}
