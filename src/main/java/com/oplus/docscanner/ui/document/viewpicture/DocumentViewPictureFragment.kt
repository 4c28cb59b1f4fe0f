/*
 * Shows a document's pages in a swipeable pager and lets the user delete the current page, export
 * pages, or import the document into the editor. Pages and the current index live in an
 * activity-scoped ViewPictureViewModel; the document id, name and import result come from
 * SydeNiaListViewModel. Deleting goes from the confirm dialog to a shrink-and-fade animation, then
 * to removal in the view model and an adapter notification. Importing posts a delayed loading
 * dialog that import status updates later cancel or dismiss. onViewCreated must build the pager
 * before restoring the index, and onDestroyView drops every view reference and pending callback.
 */
package com.oplus.docscanner.ui.document.viewpicture

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import animation.EaseInterpolator
import valvono.bridge.ValvoNoBridge
import com.garberex.appcompat.bottomnavigation.COUINavigationView
import com.garberex.appcompat.material.navigation.NavigationBarView
import com.garberex.appcompat.poplist.j_2
import com.garberex.appcompat.poplist.y_2
import com.garberex.appcompat.viewpager.COUIViewPager2
import com.google.android.material.internal.ViewUtils
import com.oplus.docscanner.common.utils.DimensionUtils
import com.oplus.docscanner.common.utils.animateVisibility
import com.oplus.docscanner.ui.document.database.SydeNiaDBHelper
import com.oplus.docscanner.ui.document.editpage.DocumentEditActivity
import com.oplus.docscanner.ui.document.export.ExportHelper
import com.oplus.docscanner.ui.document.scandoc.list.SydeNiaListViewModel
import dialog.DialogBuilder
import dialog.LoadingDialogBuilder
import app.log.DocScannerLog
import res.DimenResources
import res.IdRes
import res.LayoutRes
import res.MenuRes
import res.StringResources
import app.resources3.ColorResIds

/**
 * 查看大图界面的fragment，可以进行删除操作，导出图片操作，也可以查看前后的图片
 */
class DocumentViewPictureFragment : Fragment(), NavigationBarView.c_2 {

    /**
     * Times in milliseconds: the loading dialog appears only if an import is still running
     * LOADING_TIME after it starts, and once shown it stays visible for at least
     * MIN_PROGRESS_TIME.
     */
    companion object {
        private const val TAG = "DocumentViewPictureFragment"
        private const val MIN_PROGRESS_TIME = 1500L
        private const val LOADING_TIME = 500L
    }

    /**
     * Obtained from the host activity, so the picture list and current index outlive this
     * fragment's view and are shared with anything else using the same activity provider.
     */
    private val viewModel: ViewPictureViewModel by lazy {
        ViewModelProvider(requireActivity()).get(ViewPictureViewModel::class.java)
    }
    private val sydeNiaViewModel: SydeNiaListViewModel by lazy {
        ViewModelProvider(requireActivity()).get(SydeNiaListViewModel::class.java)
    }
    /**
     * Null if the fragment has no activity when first read; because it is lazy, that first result
     * is kept for the fragment's lifetime.
     */
    private val dbHelper: SydeNiaDBHelper? by lazy {
        activity?.let { SydeNiaDBHelper(it) }
    }
    private val loadingDialog: LoadingDialogBuilder? by lazy {
        activity?.let {
            val message = it.getString(StringResources.import_loading_text)
            LoadingDialogBuilder(it, message)
        }
    }

    // 上一次选中的页面位置
    private var startPosition = -1
    /**
     * Main-looper handler for delayed showing and dismissal of the loading dialog; onDestroyView
     * removes all of its callbacks.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var progressDialog: AlertDialog? = null
    private var confirmDialog: AlertDialog? = null
    /**
     * Together with progressShown, this lets the dismiss path work out how long the dialog has
     * been on screen.
     */
    private var lastShowTime: Long = 0
    private var progressShown = false
    /**
     * Shows a non-cancelable loading dialog only when the adapter has three or more items. With
     * two pages nothing is shown and progressShown stays false, so status 1 opens the editor at
     * once.
     */
    private val refreshRunnable = Runnable {
        if ((adapter?.itemCount ?: 0) >= 3) {
            progressDialog = loadingDialog?.show()
            progressDialog?.setCancelable(false)
            progressShown = true
            lastShowTime = System.currentTimeMillis()
        }
    }
    private var popList: j_2? = null
    /**
     * Listeners supplied by the host through the public setters; they run after this fragment's
     * own handling.
     */
    private var itemClickListener: ViewPictureAdapter.OnItemClickListener? = null
    private var onDataChanged: (() -> Unit)? = null
    private var viewPager: COUIViewPager2? = null
    private var navigationView: COUINavigationView? = null
    private var adapter: ViewPictureAdapter? = null
    private var bottomLayout: LinearLayout? = null
    private var deleteIcon: ImageView? = null
    private var deleteText: TextView? = null
    /**
     * Set from the arguments in initViewPager; it decides whether the bottom delete bar is shown
     * and toggled, and whether deletions are sent back through returnResult.
     */
    private var isFromCamera: Boolean = false

    @SuppressLint("MissingInflatedId")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(LayoutRes.fragment_view_picture_activity, container, false)
        viewPager = rootView.findViewById(IdRes.viewpager)
        bottomLayout = rootView.findViewById(IdRes.layout_view_picture_bottom)
        deleteIcon = rootView.findViewById(IdRes.navigation_delete)
        deleteText = rootView.findViewById(IdRes.title)

        // The navigation view is looked up only when a document id exists; otherwise
        // navigationView stays null, and initNavigation, setNavigationVisible and the export popup
        // anchor do nothing or get null.
        val documentId = sydeNiaViewModel.documentId
        if (documentId != null) {
            navigationView = rootView.findViewById(IdRes.view_picture_navigation)
            navigationView?.visibility = View.VISIBLE
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters: initViewPager creates the adapter and attaches it before observeViewModel
        // moves the pager to the stored index.
        initViewPager()
        initNavigation()
        observeViewModel()
        bindClickListeners()
        applyBottomPadding()
    }

    /**
     * Clears view-bound references, listeners, dialogs and pending handler callbacks, so no
     * delayed runnable or dialog outlives the destroyed view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        adapter?.setListener(null)
        adapter?.setScaleListener(null)
        adapter = null
        viewPager?.adapter = null
        viewPager = null
        navigationView = null
        itemClickListener = null
        progressDialog?.dismiss()
        progressDialog = null
        popList = null
        handler.removeCallbacks(refreshRunnable)
        handler.removeCallbacksAndMessages(null)
        confirmDialog?.dismiss()
        confirmDialog = null
        onDataChanged = null
    }

    /**
     * 配置变化时重新设定底部布局的内边距
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        applyBottomPadding()
    }

    private fun initViewPager() {
        val args = arguments
        // Missing arguments or a missing key both give false.
        isFromCamera = args?.getBoolean("arg_is_from_camera_activity") ?: false
        if (isFromCamera) {
            bottomLayout?.visibility = View.VISIBLE
        }
        // The adapter gets the view model's picture list directly; later removals go through the
        // view model and are reported to the adapter with notifyItemRemoved.
        adapter = ViewPictureAdapter(activity, viewModel.pictures)
        adapter?.setListener(object : ViewPictureAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                // 点击时切换bottomLayout的状态
                if (isFromCamera) {
                    val isVisible = bottomLayout?.visibility == View.VISIBLE
                    bottomLayout?.animateVisibility(!isVisible, true)
                }
                itemClickListener?.onItemClick(position)
            }
        })
        adapter?.setScaleListener {
            // 缩放时隐藏bottomLayout
            if (isFromCamera && bottomLayout?.visibility == View.VISIBLE) {
                bottomLayout?.animateVisibility(false, true)
            }
            // The data-changed callback runs on every scale event, whether or not the page came
            // from the camera.
            onDataChanged?.invoke()
        }
        viewPager?.let { pager ->
            pager.getChildAt(0).isNestedScrollingEnabled = false
            // Keeps one page bound on each side of the current one.
            pager.offscreenPageLimit = 1
            pager.adapter = adapter
            pager.n(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    DocScannerLog.debug(TAG, "initViewpager, onPageSelected:$position")
                    adapter?.let { currentAdapter ->
                        if (startPosition != position) {
                            if (startPosition >= 0 && startPosition < currentAdapter.itemCount) {
                                currentAdapter.notifyItemChanged(startPosition)
                            }
                            startPosition = position
                        }
                    }
                    // The index is stored on every selection; import and export read it from the
                    // view model.
                    viewModel.setCurrentIndex(position)
                }
            })
        }
    }

    @SuppressLint("RestrictedApi")
    private fun initNavigation() {
        navigationView?.let { nav ->
            nav.f(MenuRes.document_view_picture_menu)
            nav.setOnItemSelectedListener(this)
            nav.setBackgroundResource(ColorResIds.navigation_background)
            nav.itemTextColor = ContextCompat.getColorStateList(
                requireContext(),
                ColorResIds.navigation_item_color
            )
            nav.itemIconTintList = ContextCompat.getColorStateList(
                requireContext(),
                ColorResIds.navigation_item_color
            )
            // On each insets dispatch, the navigation bar's bottom inset is added both to the
            // view's bottom padding and to its height.
            ViewUtils.doOnApplyWindowInsets(nav) { v, insets, padding ->
                val navigationBarInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
                DocScannerLog.debug(TAG, "initNavigation navigationBarInsets:$navigationBarInsets")
                val navigationBarHeight = navigationBarInsets.bottom
                // Posted so that measuredHeight is read after layout rather than before.
                nav.post {
                    val lp = nav.layoutParams
                        ?: throw NullPointerException("null cannot be cast to non-null type android.view.ViewGroup.LayoutParams")
                    // The first measured height is cached in the view tag so repeated dispatches
                    // do not stack. For example, measured 56px with a 48px inset gives 104; the
                    // next dispatch reads 56 from the tag again, not 104.
                    val originalHeight = (nav.getTag() as? Int) ?: (nav.measuredHeight).also {
                        nav.setTag(it)
                    }
                    DocScannerLog.debug(TAG, "initNavigation originalHeight:$originalHeight")
                    lp.height = originalHeight + navigationBarHeight
                    nav.layoutParams = lp
                }
                padding.bottom += navigationBarHeight
                padding.applyToView(v)
                insets
            }
        }
    }

    private fun observeViewModel() {
        // Runs once at setup with whatever index the activity-scoped view model already holds;
        // null means no page has been selected yet.
        viewModel.currentIndex.value?.let { position ->
            DocScannerLog.debug(TAG, "onViewCreated, position:$position")
            viewPager?.q(position, false)
        }
        sydeNiaViewModel.importResultState.observe(viewLifecycleOwner) { result ->
            DocScannerLog.debug(TAG, "startObserve importEdit=$result")
            // Status 0 schedules the loading dialog. Statuses 1 and 2 cancel it if it is still
            // pending; 1 then opens the editor and 2 only closes. A dialog already shown is
            // dismissed only after it has been visible for MIN_PROGRESS_TIME.
            when (result.status) {
                0 -> {
                    // Reset so that a flag left over from an earlier import cannot delay this one.
                    progressShown = false
                    handler.postDelayed(refreshRunnable, LOADING_TIME)
                }
                2 -> {
                    handler.removeCallbacks(refreshRunnable)
                    if (progressShown) {
                        val elapsed = System.currentTimeMillis() - lastShowTime
                        // For example, a dialog shown 400ms ago leaves 1500 - 400 = 1100ms before
                        // dismissal; after 2000ms the result is negative and the dismissal is
                        // immediate.
                        val remaining = MIN_PROGRESS_TIME - elapsed
                        if (remaining > 0) {
                            handler.postDelayed({ dismissProgress() }, remaining)
                        } else {
                            dismissProgress()
                        }
                    }
                }
                1 -> {
                    handler.removeCallbacks(refreshRunnable)
                    if (progressShown) {
                        val elapsed = System.currentTimeMillis() - lastShowTime
                        val remaining = MIN_PROGRESS_TIME - elapsed
                        if (remaining > 0) {
                            // The editor launch is delayed together with the dismissal, so the
                            // dialog closes first and then the editor starts.
                            handler.postDelayed({
                                dismissProgress()
                                startEditActivity(result.position)
                            }, remaining)
                        } else {
                            dismissProgress()
                            startEditActivity(result.position)
                        }
                    } else {
                        startEditActivity(result.position)
                    }
                }
            }
        }
    }

    private fun bindClickListeners() {
        deleteIcon?.setOnClickListener { showDeleteConfirmDialog() }
        deleteText?.setOnClickListener { showDeleteConfirmDialog() }
    }

    /**
     * Import sends the current index (0 if none is set) and the DB helper to the view model, and
     * the outcome returns later through importResultState; share opens the export choice. True is
     * returned for every item.
     */
    override fun k(menuItem: MenuItem): Boolean {
        DocScannerLog.debug(TAG, "onNavigationItemSelected ${menuItem.title}")
        when (menuItem.itemId) {
            IdRes.book_import_menu -> {
                val position = viewModel.currentIndex.value ?: 0
                sydeNiaViewModel.importDocumentWithResult(dbHelper, position)
            }
            IdRes.book_share_menu -> showExportMenu()
        }
        return true
    }

    /**
     * 显示导出菜单列表
     */
    @SuppressLint("RestrictedApi")
    private fun showExportMenu() {
        // With exactly one picture, the popup is skipped and the whole list is exported at once.
        if (viewModel.getPictureCount() == 1) {
            val list = viewModel.pictures
            // The first path, or an empty string for an empty list, is passed along with the full
            // list.
            exportPages(sydeNiaViewModel.documentName, list.firstOrNull() ?: "", list)
            return
        }
        // The popup is built on first use and reused afterwards; onDestroyView clears it so a new
        // view builds a fresh one.
        if (popList == null) {
            val entryAll = y_2.a_2()
                .D(0)
                .J(getString(StringResources.export_all_pages))
                .F(true)
                .x()
            val entrySingle = y_2.a_2()
                .D(1)
                .J(getString(StringResources.export_single_page))
                .F(true)
                .x()
            val itemList = ArrayList<y_2>().apply {
                add(entryAll)
                add(entrySingle)
            }
            popList = j_2(activity).apply {
                setItemList(itemList)
                setDismissTouchOutside(true)
                setOnItemClickListener { _, _, position, _ ->
                    DocScannerLog.debug(TAG, "onExport position:$position")
                    if (isShowing) {
                        dismiss()
                    }
                    // 获取要导出的图片列表
                    val exportList = if ((getItemList()[position] as y_2).m() == 0) {
                        viewModel.pictures
                    } else {
                        viewModel.getCurrentPictures()
                    }
                    exportPages(sydeNiaViewModel.documentName, exportList.firstOrNull() ?: "", exportList)
                }
            }
        }
        // Anchored on the share item's menu view, which is null when there is no navigation view.
        popList?.show(navigationView?.getCOUINavigationMenuView()?.g(IdRes.book_share_menu))
    }

    /**
     * 从相机界面进入时，把剩余的图片路径作为结果返回
     */
    private fun returnResult() {
        if (!isFromCamera) return
        // The result holds the paths that remain after deletion; it is reset after every removal,
        // so the latest list is the one returned.
        Intent().apply {
            putStringArrayListExtra("intent_arg_path_list", ArrayList(viewModel.pictures))
        }?.also { activity?.setResult(Activity.RESULT_OK, it) }
    }

    /**
     * 删除页面时弹出一个确认删除框，按下确定后才，会执行删除动画，并且删除对应的图片数据
     */
    private fun showDeleteConfirmDialog() {
        // Kept in confirmDialog so that the buttons and onDestroyView can dismiss it.
        context?.let { ctx ->
            confirmDialog = DialogBuilder(ctx).apply {
                setStyleEnabled(true)
                setTitle(StringResources.delete_page_message)
                setNeutralButton(StringResources.delete_button) { _, _ ->
                    confirmDialog?.dismiss()
                    // The current pager item at click time; it is null if the pager is gone, in
                    // which case removeItemAnimated returns without doing anything.
                    removeItemAnimated(viewPager?.currentItem)
                }
                setNegativeButton(StringResources.cancel_button) { _, _ ->
                    confirmDialog?.dismiss()
                }
            }.show()
        }
    }

    /**
     * 点击移出图标时，显示那大图缩小移除的动画
     */
    private fun removeItemAnimated(currentItem: Int?) {
        // Returns when there is no index, the index is past the list, or the pager has no children
        // to animate.
        if (currentItem == null || currentItem >= viewModel.pictures.size) return
        viewPager?.takeIf { it.childCount != 0 } ?: return
        // The bottom bar is disabled while a removal is in progress and re-enabled when either
        // path below finishes.
        bottomLayout?.isEnabled = false
        // A view holder exists only if that page is currently laid out; otherwise the removal
        // below happens without animation.
        val viewHolder = (viewPager?.getChildAt(0) as? RecyclerView)
            ?.findViewHolderForAdapterPosition(currentItem)
        var animationPlayed = false
        if (viewHolder != null && viewHolder.itemView != null) {
            // Shrinks the page to zero around its center while fading it out over 100ms; fillAfter
            // keeps it hidden until the item is removed.
            val scaleAnimation = ScaleAnimation(
                1f, 0f, 1f, 0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
            ).apply {
                duration = 100
                interpolator = EaseInterpolator()
            }
            val animation2 = AlphaAnimation(1f, 0f).apply {
                duration = 100
                interpolator = EaseInterpolator()
            }
            AnimationSet(true).apply {
                addAnimation(scaleAnimation)
                addAnimation(animation2)
                duration = 100
                interpolator = EaseInterpolator()
                fillAfter = true
                setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation?) {}
                    override fun onAnimationEnd(animation: Animation?) {
                        // Data removal waits for the animation to end, so the page does not vanish
                        // before it has shrunk.
                        viewModel.removePicture(currentItem)
                        returnResult()
                        // Removing the last page finishes the activity instead of leaving an empty
                        // pager.
                        if (viewModel.pictures.isEmpty()) {
                            activity?.finish()
                        } else {
                            adapter?.notifyItemRemoved(currentItem)
                        }
                        bottomLayout?.isEnabled = true
                    }
                    override fun onAnimationRepeat(animation: Animation?) {}
                })
            }.also {
                viewHolder.itemView.startAnimation(it)
                animationPlayed = true
            }
        }
        // Fallback when no view holder was found: the same removal steps, done immediately.
        if (!animationPlayed) {
            viewModel.removePicture(currentItem)
            returnResult()
            if (viewModel.pictures.isEmpty()) {
                activity?.finish()
            } else {
                adapter?.notifyItemRemoved(currentItem)
            }
            bottomLayout?.isEnabled = true
        }
    }

    /**
     * 将指定的图片导出为文件
     */
    private fun exportPages(documentName: String, path: String, picturePathList: List<String>) {
        // Does nothing if the fragment is detached.
        val act = activity ?: return
        ExportHelper.showExportDialog(act, documentName, path, picturePathList)
        ExportHelper.setSourceType(1)
        ValvoNoBridge.enterSydeNiaSharePage(1)
    }

    /**
     * Does nothing when no dialog is showing, so delayed and direct dismissals can overlap without
     * harm.
     */
    private fun dismissProgress() {
        progressDialog?.let {
            it.dismiss()
            progressDialog = null
        }
    }

    /**
     * 启动编辑界面
     */
    private fun startEditActivity(position: Int) {
        // runCatching logs a failed launch instead of crashing; the extras carry the page position
        // and the document id from the view model.
        val ctx = activity ?: return
        runCatching {
            val intent = Intent(ctx, DocumentEditActivity::class.java).apply {
                putExtra("document_edit_position", position)
                putExtra("document_edit_self", true)
                putExtra("document_db_id", sydeNiaViewModel.documentId)
                putExtra("document_scan_copy_entrance", 2)
            }
            ctx.startActivity(intent)
            DocScannerLog.debug(TAG, "startEdit: DocumentEditActivity Intent: $intent")
            ValvoNoBridge.sydeNiaViewPageClick(6)
        }.onFailure {
            DocScannerLog.error(TAG, "startEdit: DocumentEditActivity failed: ${it.message}")
        }
    }
    /**
     * The bottom padding is the dimension resource plus the navigation bar height, each 0 when
     * unavailable; for example, 24px plus a 48px bar gives 72px.
     */
    private fun applyBottomPadding() {
        val bottomPadding = context?.resources?.getDimension(DimenResources.valvono_view_picture_bottom_padding)?.toInt() ?: 0
        val safePadding = (context?.let { DimensionUtils.getNavigationBarHeight(it) } ?: 0) + bottomPadding
        bottomLayout?.let { layout ->
            layout.setPadding(layout.paddingLeft, layout.paddingTop, layout.paddingRight, safePadding)
        }
    }

    /**
     * Rebinds every page from 0 up to the current picture count.
     */
    fun notifyItemsChanged() {
        adapter?.notifyItemRangeChanged(0, viewModel.getPictureCount())
    }

    /**
     * Has no effect when the navigation view was never set up because there is no document id.
     */
    fun setNavigationVisible(isVisible: Boolean) {
        navigationView?.let { view -> view.visibility = if (isVisible) View.VISIBLE else View.GONE }
    }

    fun setItemClickListener(listener: ViewPictureAdapter.OnItemClickListener) {
        itemClickListener = listener
    }

    /**
     * The callback runs from the adapter's scale listener; pass null to clear it.
     */
    fun setOnDataChangedCallback(callback: (() -> Unit)?) {
        onDataChanged = callback
    }
}
