/*
 * Shows the pages of one scanned document in a RecyclerView that switches between a multi-column
 * grid and a single column, with an edit mode for selecting, deleting, sharing and drag-reordering
 * pages. The document id comes from the fragment arguments. State lives in SydeNiaListViewModel,
 * and the observers registered in setupListeners react to its changes by rebuilding the toolbar
 * menu, swapping the two bottom navigation views and pushing paths and selection into
 * SydeNiaListAdapter. Taps on the toolbar and navigation views, adapter item events and drag
 * callbacks all go back into the view model, which writes through SydeNiaDBHelper. Toolbar and
 * navigation heights are measured once after the first layout and then padded for the system bars,
 * again on each configuration change. Adding pages hands off to a camera activity by intent
 * action, and imported pages open DocumentEditActivity, after a loading dialog with a minimum
 * display time when one is shown.
 */
package com.oplus.docscanner.ui.document.scandoc.list

import res.DrawableResources
import res.IdRes
import res.LayoutRes
import res.MenuRes
import res.PluralResources
import res.StringResources
import app.log.DocScannerLog
import app.ui.base.BaseVMFragment
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.LinearInterpolator
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.garberex.appcompat.bottomnavigation.COUINavigationView
import com.garberex.appcompat.material.navigation.NavigationBarView
import com.garberex.appcompat.textview.COUITextView
import com.garberex.appcompat.toolbar.COUIToolbar
import com.oplus.docscanner.common.core.widgets.ScaleRecyclerView
import com.oplus.docscanner.common.utils.DensityUtil
import com.oplus.docscanner.common.utils.DimensionUtils
import com.oplus.docscanner.common.utils.FastClickUtil
import com.oplus.docscanner.common.utils.ScreenUtils2
import com.oplus.docscanner.common.utils.ToastUtil
import com.oplus.docscanner.ui.document.DocumentConstants
import com.oplus.docscanner.ui.document.cache.DocumentFileCacheManager
import com.oplus.docscanner.ui.document.database.SydeNiaDBHelper
import com.oplus.docscanner.ui.document.dragsort.DragHighlightDecoration
import com.oplus.docscanner.ui.document.editpage.DocumentEditActivity
import com.oplus.docscanner.ui.document.editpage.manager.DocumentEditDataManager
import com.oplus.docscanner.ui.document.export.ExportHelper
import com.oplus.docscanner.ui.document.scandoc.list.adapter.SydeNiaListAdapter
import com.oplus.docscanner.ui.document.scandoc.preview.ScanDocumentRenameDialog
import com.oplus.docscanner.ui.document.scandoc.util.ActivityBooleanProperty
import com.oplus.docscanner.ui.document.scandoc.util.DocumentTitleUtil
import com.oplus.docscanner.ui.document.scandoc.util.ScanLayoutUtil
import com.oplus.docscanner.ui.document.viewpicture.DocumentViewPictureActivity
import valvono.bridge.ValvoNoBridge
import appcontext.AppContextHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import anim.ShadowInterpolator
import nightmode.NightModeUtils
import sydenia.SydeNiaListCallback
import sydenia.DragListener
import app.gallery.holder.CardViewHolder
import dialog.DialogBuilder
import dialog.LoadingDialogBuilder
import animator.ItemAnimatorFactory

/**
 * Serves as the item listener for both bottom navigation views and as the DragListener that
 * receives drag steps from SydeNiaListCallback.
 */
class SydeNiaListFragment : BaseVMFragment(), NavigationBarView.OnItemSelectedListener, DragListener {
    companion object {
        private const val TAG = "SydeNiaListFragment"
    }
    /**
     * Read and written through ActivityBooleanProperty. initView compares it with the view model's
     * visible state, and the visibleState observer writes every new value back, so the two stay in
     * step.
     */
    private var userListStyle: Boolean by ActivityBooleanProperty()

    /**
     * Created on first use and scoped to this fragment, so its state outlives a recreated view.
     */
    private val viewModel: SydeNiaListViewModel by lazy {
        ViewModelProvider(this).get(SydeNiaListViewModel::class.java)
    }
    /**
     * Built from the host activity on first use, with the loading string as its message.
     */
    private val loadingDialogHelper by lazy {
        activity?.let { LoadingDialogBuilder(it, it.getString(StringResources.loading)) }
    }
    /**
     * Main-thread handler for the delayed loading dialog and its minimum-time dismissal. The
     * runnable below is kept in a field so removeCallbacks can cancel the exact instance that was
     * posted.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private val showLoadingRunnable = Runnable { showLoadingDialog() }

    /**
     * Runs for each step of a drag. The adapter reorders its rows live, the highlight follows the
     * dragged item to its new slot, and invalidateItemDecorations makes the decoration redraw at
     * that slot.
     */
    override fun onItemMove(fromPos: Int, toPos: Int) {
        adapter?.moveItem(fromPos, toPos)
        dragPosition = toPos
        itemDecoration.setHighlightPosition(toPos)
        recyclerView?.invalidateItemDecorations()
    }

    /**
     * Clears the highlight (-1 means none) and then commits the move in the view model. Database
     * writes happen only for a real move: with fromPos 2 and toPos 5, the paths that
     * getIntervalImages returns for that range go to updateImagePage, and then the document row is
     * updated. Dropping an item back on its starting slot persists nothing.
     */
    override fun onDragEnd(fromPos: Int, toPos: Int) {
        itemDecoration.setHighlightPosition(-1)
        recyclerView?.invalidateItemDecorations()
        viewModel.moveImage(fromPos, toPos)
        if (fromPos != toPos) {
            val updateImagePathList = viewModel.getIntervalImages(fromPos, toPos)
            updateImagePathList?.let {
                DocScannerLog.debug(TAG, "onDragEnd intervalList=$updateImagePathList")
                viewModel.updateImagePage(dbHelper, updateImagePathList)
                // The list is keyed by page index over the moved range, so key 0 (the new first
                // page, the document's cover) is null unless page 0 moved; null leaves the row.
                viewModel.updateDocumentDB(dbHelper, it[0] as String?)
                ValvoNoBridge.sydeNiaViewPageClick(9)
            }
        }
    }

    /**
     * Records the start slot and highlights it before any move arrives.
     */
    override fun onDragStart(newPos: Int) {
        dragPosition = newPos
        itemDecoration.setHighlightPosition(newPos)
        recyclerView?.invalidateItemDecorations()
    }

    private var recyclerView: ScaleRecyclerView? = null
    private var bottomNavigationView: COUINavigationView? = null
    private var editNavigationView: COUINavigationView? = null
    private var deleteDialog: DialogBuilder? = null
    private var deleteAlertDialog: AlertDialog? = null
    private var loadingDialog: AlertDialog? = null
    /**
     * Time the loading dialog appeared and whether it appeared at all. The import observer uses
     * both to keep the dialog up for its minimum time, and it skips the wait when
     * showLoadingDialog returned early.
     */
    private var lastLoadingShowTime: Long = 0L
    private var loadingShown: Boolean = false
    private var adapter: SydeNiaListAdapter? = null
    private var percentageText: COUITextView? = null
    /**
     * Current slot of the dragged item, or -1 when no drag has happened.
     */
    private var dragPosition = -1
    /**
     * Cached pixel heights, where 0 means not yet known. toolbarHeight and navigationViewHeight
     * are taken once from the first layout, so later padding passes always add the bar heights to
     * the unpadded size and never stack.
     */
    private var statusBarHeight = 0
    private var toolbarHeight = 0
    private var navigationBarHeight = 0
    private var navigationViewHeight = 0
    /**
     * Night mode at view creation. checkDarkModeChange compares against it to detect a switch.
     */
    private var darkModeEnabled = false
    /**
     * Built from the application context so it can exist as a field before the fragment is
     * attached. initRecyclerView adds it to the RecyclerView.
     */
    private val itemDecoration = DragHighlightDecoration(AppContextHolder.getAppContext())
    private val percentageTimer: CountDownTimer by lazy { PercentageCountDownTimer(this) }
    /**
     * One listener instance, reused by every toolbar menu that initToolbar inflates.
     */
    private val toolbarMenuListener = Toolbar.OnMenuItemClickListener { item -> handleMenuItemClick(item) }
    /**
     * Null if no activity is attached on first access. The view model calls receive it as it is.
     */
    private val dbHelper by lazy {
        activity?.let { SydeNiaDBHelper(it) }
    }


    override fun getLayoutId(): Int = LayoutRes.fragmentSydeNiaList

    /**
     * Starts loading the document's pages, then applies the current column count and side padding.
     */
    override fun initData(bundle: Bundle?) {
        viewModel.loadData(dbHelper)
        refreshListStyle()
    }

    /**
     * Every observer is registered against viewLifecycleOwner, so each one stops when the view is
     * destroyed and is registered again for a new view.
     */
    override fun setupListeners() {
        viewModel.selectAllState.observe(viewLifecycleOwner) {
            DocScannerLog.debug(TAG, "startObserve initialized=$it")
            if (it) {
                toolbar?.title = viewModel.documentName
                adapter?.setData(viewModel.copyImagePaths())
                if (viewModel.isEditModeOn()) {
                    viewModel.setEditMode(true)
                }
                // A saved position is used only in select mode and only when it is above 0, so a
                // position of 0 or -1 never scrolls.
                if (viewModel.isSelectMode && viewModel.position > 0) {
                    DocScannerLog.debug(TAG, "startObserve viewModel.lastPosition=${viewModel.position}")
                    recyclerView?.let { rv ->
                        rv.post {
                            recyclerView?.scrollToPosition(viewModel.position)
                            viewModel.position = -1
                            viewModel.isSelectMode = false
                        }
                    }
                }
            } else {
                // A false state ends the host activity.
                activity?.finish()
            }
        }

        // true selects the multi-column grid and false a single column, matching the menuStyleGrid
        // and menuStyleList handlers.
        viewModel.visibleState.observe(viewLifecycleOwner) { isListStyle ->
            DocScannerLog.debug(TAG, "startObserve listStyle=$isListStyle")
            initToolbar(editMode = false, listStyle = isListStyle)
            setRecyclerEditMode(isListStyle)
            userListStyle = isListStyle
        }

        // Rebuilds the toolbar for the current style, swaps the bottom navigation views, and moves
        // the adapter into or out of selection.
        viewModel.editModeState.observe(viewLifecycleOwner) { isEditMode ->
            val listStyle = viewModel.isVisibleStateOn()
            DocScannerLog.debug(TAG, "startObserve editMode=$isEditMode listStyle=$listStyle")
            initToolbar(editMode = isEditMode, listStyle = listStyle)
            switchNavigationView(isEditMode)
            adapter?.setEditMode(isEditMode)
        }
        viewModel.allSelectedState.observe(viewLifecycleOwner) { select ->
            DocScannerLog.debug(TAG, "startObserve selectAllState=$select")
            updateSelectAllMenuItem(select)
            // The adapter is forced to all-or-nothing only at the two extremes. A partial
            // selection, such as 3 of 7, leaves its per-item checks as they are.
            if (viewModel.selectedCount == viewModel.imageCount) {
                adapter?.setSelectAll(true)
            } else if (viewModel.selectedCount == 0) {
                adapter?.setSelectAll(false)
            }
        }
        viewModel.selectedCountState.observe(viewLifecycleOwner) { selectedNumber ->
            DocScannerLog.debug(TAG, "startObserve selectedNumber=$selectedNumber")
            updateToolbarTitleCount(selectedNumber)
            // With 7 pages, reaching 7 selected switches the menu label to deselect all.
            updateSelectAllMenuItem(selectedNumber == viewModel.imageCount)
        }
        viewModel.deleteEnabledState.observe(viewLifecycleOwner) { selectedState ->
            DocScannerLog.debug(TAG, "startObserve selectedState=$selectedState")
            editNavigationView?.menu?.let { menu ->
                for (i in 0 until menu.size()) {
                    val item: MenuItem = menu.getItem(i)
                    item.isEnabled = selectedState
                }
            }
        }
        viewModel.importEnabledState.observe(viewLifecycleOwner) { deleteState ->
            DocScannerLog.debug(TAG, "startObserve deleteState=$deleteState")
            // true reloads the document on the fragment's lifecycle scope; false closes the
            // activity.
            if (deleteState) {
                lifecycleScope.launch {
                    viewModel.loadData(dbHelper)
                }
            } else {
                activity?.finish()
            }
        }
        viewModel.importResultState.observe(viewLifecycleOwner) { importEdit ->
            DocScannerLog.debug(TAG, "startObserve importEdit=$importEdit")
            // Once shown, the loading dialog stays up for at least 1.5 s before it is dismissed.
            when (importEdit.status) {
                -1 -> {
                    DocScannerLog.debug(TAG, "startObserve importEdit STATUS_NONE, ignore")
                }
                // Status 0 does not show the dialog at once but schedules it 500 ms later. A
                // result that arrives sooner cancels it before it is ever seen.
                0 -> {
                    loadingShown = false
                    mainHandler.postDelayed(showLoadingRunnable, 500L)
                }
                // Status 2 only dismisses. For example, a dialog shown at t with the result at
                // t+600 ms leaves 1500-600=900 ms, so the dismissal is posted 900 ms later; at
                // 1500 ms or more it is immediate. If the dialog never appeared, nothing is
                // dismissed.
                2 -> {
                    mainHandler.removeCallbacks(showLoadingRunnable)
                    if (loadingShown) {
                        val elapsed = System.currentTimeMillis() - lastLoadingShowTime
                        val remaining = 1500L - elapsed
                        if (remaining > 0) {
                            mainHandler.postDelayed({ dismissDeleteDialog() }, remaining)
                        } else {
                            dismissDeleteDialog()
                        }
                    }
                }
                // Status 1 uses the same timing but opens the editor at importEdit.position after
                // the dismissal. When no dialog was shown, the editor opens at once.
                1 -> {
                    mainHandler.removeCallbacks(showLoadingRunnable)
                    if (loadingShown) {
                        val elapsed = System.currentTimeMillis() - lastLoadingShowTime
                        val remaining = 1500L - elapsed
                        if (remaining > 0) {
                            mainHandler.postDelayed({
                                dismissDeleteDialog()
                                startEdit(importEdit.position)
                            }, remaining)
                        } else {
                            dismissDeleteDialog()
                            startEdit(importEdit.position)
                        }
                    } else {
                        startEdit(importEdit.position)
                    }
                }
            }
        }
    }

    /**
     * Public entry point for a new intent to the host. An entrance extra of 1 turns on select
     * mode, which the selectAllState observer uses to scroll to viewModel.position once the data
     * arrives. The extra is overwritten with -1 so the same intent cannot set it again. The reload
     * runs whether or not the extra is present.
     */
    fun refreshData(intent: Intent) {
        val entrance = intent.getIntExtra("document_scan_copy_entrance", -1)
        if (entrance != -1) {
            DocScannerLog.debug(TAG, "refreshData entrance=$entrance")
            viewModel.isSelectMode = entrance == 1
            intent.putExtra("document_scan_copy_entrance", -1)
        }
        viewModel.loadData(dbHelper)
    }
    /**
     * The views are looked up first because every later setup step reads these fields. The layout
     * listeners, navigation menus and RecyclerView are all set up before the toolbar is built.
     */
    override fun initView(view: View) {
        toolbar = view.findViewById<COUIToolbar>(IdRes.toolbar)
        recyclerView = view.findViewById<ScaleRecyclerView>(IdRes.recyclerView)
        bottomNavigationView = view.findViewById<COUINavigationView>(IdRes.navigationView)
        editNavigationView = view.findViewById<COUINavigationView>(IdRes.editNavigationView)
        percentageText = view.findViewById<COUITextView>(IdRes.percentageText)
        setupLayoutListeners()
        setupNavigationViews()
        initRecyclerView()
        // When the stored style differs, setVisibleState lets the visibleState observer build the
        // toolbar. Otherwise the toolbar is built here directly, so it is set up on either path.
        if (userListStyle != viewModel.isVisibleStateOn()) {
            viewModel.setVisibleState(userListStyle)
        } else {
            initToolbar(viewModel.isEditModeOn(), viewModel.isVisibleStateOn())
        }
        darkModeEnabled = NightModeUtils.isNightMode(requireContext())
    }

    /**
     * Serves both bottom navigation views and returns true for every item, so each selection is
     * accepted.
     */
    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        DocScannerLog.debug(TAG, "onNavigationItemSelected ${menuItem.title}")

        when (menuItem.itemId) {
            IdRes.navAdd -> {
                val listSize = viewModel.imageCount
                // Once the page count reaches DocumentConstants.getMaxSize(), a toast is shown
                // instead of opening the camera.
                if (listSize >= DocumentConstants.getMaxSize()) {
                    activity?.let { ToastUtil.showToastText(it, getString(StringResources.pageLimitReached)) }
                } else {
                    jumpToCamera2(listSize)
                }
            }

            // The current page count is passed to the import together with the database helper.
            IdRes.navImport -> viewModel.importDocumentWithResult(dbHelper, viewModel.imageCount)
            IdRes.navRename -> showRenameDialog()
            // Shares all pages and passes the first path as a separate argument. The
            // whole-document share sets source type 1; the selected-pages share below sets 2.
            IdRes.navShare -> activity?.let {
                val imagePathList: List<String> = viewModel.copyImagePaths()
                ExportHelper.showExportDialog(it, viewModel.documentName, imagePathList[0], imagePathList)
                ExportHelper.setSourceType(1)
                ValvoNoBridge.enterSydeNiaSharePage(1)
            }

            IdRes.navDelete -> showDeleteConfirmDialog()
            IdRes.navShareSelected -> activity?.let {
                // Nothing is shared when getSelectedPathList returns null.
                viewModel.getSelectedPathList()?.let { selectedPathList ->
                    ExportHelper.showExportDialog(
                        it,
                        viewModel.documentName,
                        selectedPathList[0],
                        selectedPathList
                    )
                    ExportHelper.setSourceType(2)
                    ValvoNoBridge.enterSydeNiaSharePage(2)
                }
            }
        }

        return true
    }

    /**
     * Recomputes everything that depends on the configuration: column count and side padding,
     * status bar and navigation bar padding, the export helper's state, and the views that depend
     * on night mode.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        DocScannerLog.debug(TAG, "onConfigChange newConfig ${newConfig.navigation}")
        refreshListStyle()
        updateStatusBarHeight(activity)
        updateNavigationBarHeight(activity)
        activity?.let { ExportHelper.refreshOnStateChange(it) }
        checkDarkModeChange()
    }

    /**
     * Stops the timer and drops every pending callback on the handler, including posted dismissals
     * and editor launches, then closes the loading dialog so nothing outlives the view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        percentageTimer.cancel()
        mainHandler.removeCallbacks(showLoadingRunnable)
        mainHandler.removeCallbacksAndMessages(null)
        dismissDeleteDialog()
    }

    /**
     * documentId is set before super.onViewCreated so the id is already in place for whatever that
     * call runs. A bundle without the key gives 0, and no bundle leaves documentId unchanged.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        arguments?.let {
            viewModel.documentId = it.getLong("arg_document_id", 0L)
        }
        super.onViewCreated(view, savedInstanceState)
        registerBackPressCallback()
    }

    /**
     * Tied to viewLifecycleOwner, so the callback is removed along with the view and a new one is
     * added for the next view.
     */
    private fun registerBackPressCallback() {
        val callback =
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    handleBackPress()
                }
            }
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, callback)
    }

    /**
     * true resets any pinch scale and uses the column count from ScanLayoutUtil; false uses one
     * column. Pinch scaling is enabled only in the single-column layout. Expects the layout
     * manager to be the GridLayoutManager that initRecyclerView installs.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun setRecyclerEditMode(isEditMode: Boolean) {
        recyclerView?.let { recycler ->
            val gridLayoutManager = recycler.layoutManager as androidx.recyclerview.widget.GridLayoutManager
            if (isEditMode) {
                recycler.resetScale()
                gridLayoutManager.spanCount = getGridSpanCount()
            } else {
                gridLayoutManager.spanCount = 1
            }
            recycler.setEnableScale(!isEditMode)
            adapter?.setGridStyle(isEditMode)
        }
    }

    /**
     * Dismisses the loading dialog and drops the reference, so a second call, from a timer or from
     * onDestroyView, has no effect.
     */
    private fun dismissDeleteDialog() {
        loadingDialog?.apply {
            dismiss()
            loadingDialog = null
        }
    }


    private fun getGridSpanCount(): Int = ScanLayoutUtil.getColumnCount(activity)

    /**
     * Back first leaves edit mode when exitEditMode reports that it did. Otherwise the activity
     * finishes and its task is removed.
     */
    private fun handleBackPress() {
        DocScannerLog.debug(TAG, "handleBackPress")
        if (!viewModel.exitEditMode()) {
            activity?.finishAndRemoveTask()
        }
    }

    /**
     * Shared by every toolbar menu. A click is dropped with false when FastClickUtil flags it as
     * too quick or while the adapter is animating.
     */
    private fun handleMenuItemClick(item: MenuItem): Boolean {
        DocScannerLog.debug(TAG, "handleMenuItemClick item ${item.title}")
        if (FastClickUtil.isFastClick(101)) {
            return false
        }
        if (adapter?.isAnimating() ?: false) {
            DocScannerLog.debug(TAG, "handleMenuItemClick: isAnimating true")
            return false
        }
        when (item.itemId) {
            IdRes.menuEdit -> {
                viewModel.setEditMode(true)
                ValvoNoBridge.sydeNiaViewPageClick(3)
                return true
            }

            // The list item sets visible state false and the grid item sets true, and the
            // visibleState observer turns that into one or several columns.
            IdRes.menuStyleList -> {
                viewModel.setVisibleState(false)
                ValvoNoBridge.sydeNiaViewPageClick(2)
                return true
            }

            IdRes.menuStyleGrid -> {
                viewModel.setVisibleState(true)
                ValvoNoBridge.sydeNiaViewPageClick(1)
                return true
            }

            IdRes.menuSelectAll -> {
                viewModel.toggleSelectAll()
                return true
            }

            IdRes.menuCancel -> {
                viewModel.setEditMode(false)
                return true
            }

            else -> return false
        }
    }

    /**
     * Slides the view down by its own height over 300 ms at constant speed. onEnd runs when the
     * slide finishes, which is where callers set GONE, so the view stays drawn while it moves.
     */
    private fun hideNavigationViewAnimated(
        navigationView: COUINavigationView,
        onEnd: (Animator) -> Unit,
    ) {
        val translationYAnim =
            ObjectAnimator.ofFloat(navigationView, "translationY", 0f, navigationView.height.toFloat()).apply {
                duration = 300
                interpolator = LinearInterpolator()
                removeAllListeners()
                addListener(
                    object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            onEnd(animation)
                        }
                    },
                )
            }
        translationYAnim.start()
    }

    /**
     * Each global layout listener fires on the first layout, stores the measured height once,
     * applies the bar padding, and then removes itself so later layouts are ignored.
     */
    private fun setupLayoutListeners() {
        toolbar?.let { toolbar ->
            toolbar.viewTreeObserver.addOnGlobalLayoutListener(
                object : android.view.ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        if (toolbarHeight == 0) {
                            toolbarHeight = toolbar.measuredHeight
                        }
                        updateStatusBarHeight(activity)
                        toolbar.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    }
                },
            )
        }
        bottomNavigationView?.let { navigationView ->
            navigationView.viewTreeObserver.addOnGlobalLayoutListener(
                object : android.view.ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        if (navigationViewHeight == 0) {
                            navigationViewHeight = navigationView.measuredHeight
                        }
                        updateNavigationBarHeight(activity)
                        navigationView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    }
                },
            )
            // Window insets are not applied by these views themselves; their bottom padding comes
            // only from updateNavigationBar.
            navigationView.setOnApplyWindowInsetsListener(null)
        }
        editNavigationView?.setOnApplyWindowInsetsListener(null)
    }

    /**
     * Each navigation view inflates its own menu, but both report to this fragment's
     * onNavigationItemSelected.
     */
    private fun setupNavigationViews() {
        bottomNavigationView?.apply {
            inflateMenu(MenuRes.bottomNavigation)
            setOnItemSelectedListener(this@SydeNiaListFragment)
        }
        editNavigationView?.apply {
            inflateMenu(MenuRes.editNavigation)
            setOnItemSelectedListener(this@SydeNiaListFragment)
        }
    }

    /**
     * Everything here needs an attached activity. Without one, no adapter, listeners or layout
     * manager are set up.
     */
    private fun initRecyclerView() {
        // Item changes animate over 500 ms with ShadowInterpolator.
        recyclerView?.itemAnimator =
            ItemAnimatorFactory.create(500L,
                ShadowInterpolator(),
            )
        activity?.let { activity ->
            adapter =
                recyclerView?.let { rv ->
                    SydeNiaListAdapter(rv).apply {
                        setListener(
                            object : SydeNiaListAdapter.ItemActionListener {
                                override fun onItemClick(position: Int) {
                                    DocScannerLog.debug(TAG, "onItemClick position=$position")
                                    if (FastClickUtil.isFastClick(101)) {
                                        DocScannerLog.warn(TAG, "onItemClick isQuickClick return")
                                        return
                                    }
                                    val listPath = viewModel.copyImagePaths()
                                    // A null document id is passed on as 0.
                                    val id = viewModel.documentId ?: 0L
                                    DocumentViewPictureActivity.launch(this@SydeNiaListFragment.activity, position, listPath, id, viewModel.documentName)
                                }

                                override fun onItemChecked(position: Int, item: String, isSelected: Boolean) {
                                    DocScannerLog.debug(TAG, "onItemSelect position=$position item=$item isSelected=$isSelected")
                                    viewModel.toggleSelection(position, item, isSelected)
                                }

                                override fun onItemLongClick(position: Int) {
                                    DocScannerLog.debug(TAG, "onItemLongClick position=$position")
                                    viewModel.setEditMode(true)
                                    ValvoNoBridge.sydeNiaViewPageClick(4)
                                }
                            },
                        )
                    }
                }
            recyclerView?.apply {
                // ScaleRecyclerView detects long presses and single taps, and they are forwarded
                // to the adapter only for CardViewHolder rows.
                setOnLongPressListener { viewHolder: RecyclerView.ViewHolder ->
                    if (viewHolder is CardViewHolder) {
                        this@SydeNiaListFragment.adapter?.handleLongClick(viewHolder)
                    }
                }
                setOnSingleTapListener { viewHolder: RecyclerView.ViewHolder ->
                    if (viewHolder is CardViewHolder) {
                        this@SydeNiaListFragment.adapter?.handleClick(viewHolder)
                    }
                }
                // A pinch that changes the style posts setVisibleState rather than calling it
                // inside the gesture callback.
                onScaleChangedListener = { listStyle: Boolean ->
                    post { viewModel.setVisibleState(listStyle) }
                }
                // Long clicks are turned off while a pinch is in progress, so the pinch is not
                // also taken as a long click.
                setOnScaleStateChangedListener { isScaling: Boolean ->
                    this@SydeNiaListFragment.adapter?.setLongClickEnabled(!isScaling)
                }
                onPointerUpListener = { this@SydeNiaListFragment.adapter?.onPointerUp() }
                addItemDecoration(itemDecoration)
                setHasFixedSize(true)
            }

            // The touch helper is attached to the RecyclerView and also handed to the adapter.
            adapter?.let { adp ->
                val callback = SydeNiaListCallback(adp, this)
                val touchHelper = ItemTouchHelper(callback)
                touchHelper.attachToRecyclerView(recyclerView)
                adp.setItemTouchHelper(touchHelper)
            }

            // The layout manager starts with the grid column count. setRecyclerEditMode later sets
            // the span count for the current style.
            recyclerView?.let { recycler ->
                recycler.layoutManager =
                    androidx.recyclerview.widget.GridLayoutManager(
                        activity,
                        getGridSpanCount(),
                    )
                recycler.adapter = adapter
            }
        }
    }

    /**
     * The two edit branches are identical whatever the style: a centered title, no back icon, the
     * edit menu, and the title, select-all label and adapter checks restored from the view model's
     * selection. Outside edit mode the title is the document name with a back icon, and only the
     * menu differs: toolbarGrid when listStyle is true, toolbarList otherwise. menu.clear() comes
     * first each time, so menus never pile up.
     */
    private fun initToolbar(editMode: Boolean, listStyle: Boolean) {
        DocScannerLog.debug(TAG, "initToolbar editMode=$editMode listStyle=$listStyle")
        if (listStyle) {
            if (editMode) {
                toolbar?.apply {
                    menu.clear()
                    setIsTitleCenterStyle(true)
                    navigationIcon = null
                    setNavigationOnClickListener(null)
                    inflateMenu(MenuRes.toolbarEdit)
                    setOnMenuItemClickListener(toolbarMenuListener)
                }
                hostActivity?.apply {
                    supportActionBar?.setDisplayHomeAsUpEnabled(false)
                }
                updateSelectAllMenuItem(viewModel.isAllSelected())
                updateToolbarTitleCount(viewModel.selectedCount)
                adapter?.updateSelectedList(viewModel.getSelectedPathList())
            } else {
                toolbar?.apply {
                    menu.clear()
                    setIsTitleCenterStyle(false)
                    title = viewModel.documentName
                    setNavigationIcon(DrawableResources.back)
                    setNavigationOnClickListener { handleBackPress() }
                    inflateMenu(MenuRes.toolbarGrid)
                    setOnMenuItemClickListener(toolbarMenuListener)
                }
                hostActivity?.apply {
                    supportActionBar?.apply { setDisplayHomeAsUpEnabled(true) }
                }
            }
        } else {
            if (editMode) {
                toolbar?.apply {
                    menu.clear()
                    setIsTitleCenterStyle(true)
                    navigationIcon = null
                    setNavigationOnClickListener(null)
                    inflateMenu(MenuRes.toolbarEdit)
                    setOnMenuItemClickListener(toolbarMenuListener)
                }
                hostActivity?.apply {
                    supportActionBar?.setDisplayHomeAsUpEnabled(false)
                }
                updateSelectAllMenuItem(viewModel.isAllSelected())
                updateToolbarTitleCount(viewModel.selectedCount)
                adapter?.updateSelectedList(viewModel.getSelectedPathList())
            } else {
                toolbar?.apply {
                    menu.clear()
                    setIsTitleCenterStyle(false)
                    title = viewModel.documentName
                    setNavigationIcon(DrawableResources.back)
                    setNavigationOnClickListener { handleBackPress() }
                    inflateMenu(MenuRes.toolbarList)
                    setOnMenuItemClickListener(toolbarMenuListener)
                }
                hostActivity?.apply {
                    supportActionBar?.setDisplayHomeAsUpEnabled(true)
                }
            }
        }
    }
    /**
     * Applies the current style's column count, then the side padding, which also recomputes the
     * item widths.
     */
    private fun refreshListStyle() {
        setRecyclerEditMode(viewModel.isVisibleStateOn())
        updateRecyclerPadding(activity)
    }

    /**
     * Renames only when the dialog confirms with a non-null title that differs from the current
     * one, so confirming the unchanged name writes nothing. The second callback answers the
     * dialog's duplicate check asynchronously on the view lifecycle scope.
     */
    private fun showRenameDialog() {
        val currentTitle = viewModel.documentName
        DocScannerLog.debug(TAG, "onScanDocumentRename currentTitle=$currentTitle")
        context?.let { ctx ->
            ScanDocumentRenameDialog(
                ctx,
                currentTitle,
                { renamed: Boolean, newTitle: String? ->
                    if (renamed && newTitle != null && newTitle != currentTitle) {
                        updateDocumentTitle(newTitle)
                    }
                },
                { newTitle: String, callBack: (Boolean) -> Unit ->
                    val appCoroutineScope = viewLifecycleOwner.lifecycleScope
                    DocumentTitleUtil.checkTitleDuplicateAsync(
                        appCoroutineScope,
                        ctx,
                        newTitle,
                    ) { isDuplicate: Boolean ->
                        callBack(isDuplicate)
                    }
                },
            ).show()
        }
    }

    /**
     * Acts only when night mode has flipped since the last check, then refreshes the navigation
     * views, adapter and toolbar. In edit mode it calls setEditMode(true) again to re-apply that
     * state.
     */
    private fun checkDarkModeChange() {
        val currentDarkMode = NightModeUtils.isNightMode(requireContext())
        if (darkModeEnabled != currentDarkMode) {
            darkModeEnabled = currentDarkMode
            bottomNavigationView?.y()
            editNavigationView?.y()
            adapter?.refreshDarkMode()
            toolbar?.refresh()
            if (viewModel.isEditModeOn()) {
                viewModel.setEditMode(true)
            }
        }
    }

    /**
     * Computes item widths in pixels: recyclerWidth = screenWidth - 2*margin, grid item =
     * recyclerWidth / columns - 8 dp, and single item = recyclerWidth - 8 dp. A 1080 px screen
     * with a 40 px margin, 4 columns and 8 dp = 24 px gives 1000, then 1000/4-24 = 226, and 976. A
     * null context leaves the widths unchanged.
     */
    private fun setItemViewWidth(context: Context?, marginPx: Int) {
        context ?: return
        val screenWidth = ScreenUtils2.getScreenWidth(context)
        val itemInterval = DensityUtil.dpToPx(context, 8)
        val recyclerViewWidth = screenWidth - 2 * marginPx
        val gridWidth =
            recyclerViewWidth / getGridSpanCount() - itemInterval
        adapter?.setGridWidth(gridWidth)
        val singleWidth = recyclerViewWidth - itemInterval
        adapter?.setSingleWidth(singleWidth)
        DocScannerLog.debug(
            TAG,
            "setItemViewWidth marginPx=$marginPx screenWidth=$screenWidth " +
                "itemInterval=$itemInterval recyclerWidth=$recyclerViewWidth " +
                "gridWidth=$gridWidth singleWidth=$singleWidth",
        )
    }

    /**
     * The side padding is ScanLayoutUtil's side margin minus 4, converted from dp. Top and bottom
     * padding are kept, and the same margin goes to setItemViewWidth so the widths match the
     * padded area.
     */
    private fun updateRecyclerPadding(context: Context?) {
        if (context == null) return
        recyclerView?.let { recycler ->
            val marginPx = DensityUtil.dpToPx(context, ScanLayoutUtil.getSideMargin(context) - 4)
            recycler.setPadding(marginPx, recycler.paddingTop, marginPx, recycler.paddingBottom)
            setItemViewWidth(activity, marginPx)
        }
    }

    /**
     * Slides the view up from its own height to 0 over 300 ms, speeding up as it goes. onStart
     * runs when the animation starts, so callers make the view VISIBLE before it moves into place.
     */
    private fun showNavigationViewAnimated(
        navigationView: COUINavigationView,
        onStart: (Animator) -> Unit,
    ) {
        val translationYAnim =
            ObjectAnimator.ofFloat(
                navigationView,
                "translationY",
                navigationView.height.toFloat(),
                0f,
            ).apply {
                duration = 300
                interpolator = AccelerateInterpolator()
                removeAllListeners()
                addListener(
                    object : AnimatorListenerAdapter() {
                        override fun onAnimationStart(animation: Animator) {
                            onStart(animation)
                        }
                    },
                )
            }
        translationYAnim.start()
    }

    /**
     * A null or empty selection returns without showing a dialog. The title is a plural for the
     * selected count, and the delete action sits on the neutral button.
     */
    private fun showDeleteConfirmDialog() {
        val deleteList = viewModel.getSelectedPaths()
        DocScannerLog.debug(
            TAG,
            "deleteImage: deleteList=${deleteList?.size()}",
        )
        if (deleteList == null || deleteList.size() == 0) {
            return
        }
        activity?.let { activity ->
            val builder = DialogBuilder(activity)
            val title =
                builder.context.resources.getQuantityString(
                    PluralResources.deleteImagesTitle,
                    deleteList.size(),
                    deleteList.size(),
                )
            builder.setTitle(title)
            builder.setNegativeButton(StringResources.cancel, null)
            builder.setNeutralButton(StringResources.delete) { _, _ ->
                viewModel.deleteImages(dbHelper, deleteList)
                ValvoNoBridge.sydeNiaViewPageClick(8)
            }
            // The builder is kept so updateViewAfterShown can run on it after show().
            deleteDialog = builder

            deleteAlertDialog = builder.create()
            deleteAlertDialog?.show()
            deleteDialog?.updateViewAfterShown()
        }
    }

    /**
     * With fewer than 3 items no dialog appears and loadingShown stays false, so the import
     * observer acts without waiting. Otherwise the user cannot cancel the dialog, and its show
     * time is recorded for the 1500 ms minimum.
     */
    private fun showLoadingDialog() {
        val itemCount = adapter?.itemCount ?: 0
        if (itemCount < 3) return
        loadingDialog = loadingDialogHelper?.show()
        loadingDialog?.setCancelable(false)
        loadingShown = true
        lastLoadingShowTime = System.currentTimeMillis()
    }

    private fun updatePercentage(value: Float) {
        val percentage = (value * 100).toInt()
        if (percentage >= 100) {
            percentageText?.apply {
                percentageTimer.cancel()
                if (visibility != View.VISIBLE) {
                    visibility = View.VISIBLE
                }
                text = "$percentage%"
                percentageTimer.start()
            }
        }
    }

    /**
     * Clears the file cache and pending edit items, then starts the camera by intent action with
     * request code 1111. The intent carries the document id (-1 when null), entrance 1 and the
     * current page count. viewModel.position is set to the last page index only after the start
     * succeeds, for the scroll in the selectAllState observer. Any failure, such as no activity
     * handling the action, is logged and changes nothing else.
     */
    private fun jumpToCamera2(listSize: Int) {
        activity?.let { context ->
            runCatching {
                DocumentFileCacheManager.getInstance().clearAllCache()
                DocumentEditDataManager.getInstance().clearEditItems()
                val intent =
                    Intent().apply {
                        action = "coloros.intent.action.SCANNER_MAIN_PAGE"
                        putExtra("default_feature", "Document")
                        putStringArrayListExtra("scanner_features", arrayListOf("Document"))
                        putExtras(
                            bundleOf(
                                "document_db_id" to (viewModel.documentId ?: -1L),
                                "document_scan_copy_entrance" to 1,
                                "document_scan_list_size" to listSize,
                            ),
                        )
                    }
                context.startActivityForResult(intent, 1111)
                viewModel.position = viewModel.imageCount - 1
                DocScannerLog.debug(TAG, "startAdd: jumpToCamera(HQ_DOC_SCANNER) triggered")
                ValvoNoBridge.sydeNiaViewPageClick(5)
            }.onFailure {
                DocScannerLog.error(TAG, "startAdd: jumpToCamera failed: ${it.message}")
            }
        }
    }

    /**
     * Opens DocumentEditActivity at the given page with entrance 2 and the document id, then
     * resets the import result. If the start throws, the error is logged and the import result is
     * left as it was.
     */
    private fun startEdit(position: Int) {
        activity?.let { activity ->
            runCatching {
                val intent =
                    Intent(activity, DocumentEditActivity::class.java).apply {
                        putExtra("document_edit_position", position)
                        putExtra("document_edit_self", true)
                        putExtra("document_db_id", viewModel.documentId)
                        putExtra("document_scan_copy_entrance", 2)
                    }
                activity.startActivity(intent)
                DocScannerLog.debug(TAG, "startEdit: DocumentEditActivity Intent: $intent")
                ValvoNoBridge.sydeNiaViewPageClick(6)
                viewModel.resetImportResult()
            }.onFailure {
                DocScannerLog.error(TAG, "startEdit: DocumentEditActivity failed: ${it.message}")
            }
        }
    }

    /**
     * Swaps only from the expected state. Entering edit mode needs the edit view hidden and the
     * main view visible; leaving needs the reverse. A repeated call with the same mode therefore
     * starts no animation.
     */
    private fun switchNavigationView(edit: Boolean) {
        DocScannerLog.debug(TAG, "switchNavigationView editMode:$edit")

        val isEditNavigationViewVisible =
            editNavigationView?.visibility == View.VISIBLE
        val isNavigationViewVisible = bottomNavigationView?.visibility == View.VISIBLE
        if (edit) {
            if (!isEditNavigationViewVisible && isNavigationViewVisible) {
                editNavigationView?.let { editNavigationView ->
                    showNavigationViewAnimated(editNavigationView) { editNavigationView.visibility = View.VISIBLE }
                }
                bottomNavigationView?.let { bottomNavigationView ->
                    hideNavigationViewAnimated(bottomNavigationView) { bottomNavigationView.visibility = View.GONE }
                }
            }
        } else {
            if (isEditNavigationViewVisible && !isNavigationViewVisible) {
                bottomNavigationView?.let { bottomNavigationView ->
                    showNavigationViewAnimated(bottomNavigationView) { bottomNavigationView.visibility = View.VISIBLE }
                }
                editNavigationView?.let { editNavigationView ->
                    hideNavigationViewAnimated(editNavigationView) { editNavigationView.visibility = View.GONE }
                }
            }
        }
    }

    /**
     * The name and toolbar change at once, while the stored title is written on Dispatchers.IO
     * with the old title passed along. If the activity is gone by then, nothing is written.
     */
    private fun updateDocumentTitle(newTitle: String) {
        val oldTitle = viewModel.documentName
        viewModel.documentName = newTitle
        toolbar?.title = newTitle
        lifecycleScope.launch(Dispatchers.IO) {
            activity?.let { activity ->
                DocumentTitleUtil.updateDocumentTitle(activity, newTitle, oldTitle)
            }
        }
    }

    /**
     * With isSetting true, the view becomes its measured height plus the navigation bar height,
     * with the bar height as bottom padding: a 168 px view and a 72 px bar give 240 px with 72 px
     * of padding. With false, the bar height is subtracted and the padding removed. The padding
     * and callback run in a post after the new layout params are set. Throws if the view has no
     * layout params.
     */
    private fun updateNavigationBar(
        navigationView: COUINavigationView,
        isSetting: Boolean = true,
        onHeightUpdated: ((Int) -> Unit)? = null,
    ) {
        val navigationHeight =
            if (isSetting) navigationViewHeight + navigationBarHeight else navigationViewHeight - navigationBarHeight
        val layoutParams =
            navigationView.layoutParams
                ?: throw NullPointerException("null cannot be cast to non-null type android.view.ViewGroup.LayoutParams")
        if (layoutParams.height != navigationHeight) {
            layoutParams.height = navigationHeight
        }
        DocScannerLog.debug(TAG, "updateNavigationBar navigationHeight=$navigationViewHeight height=${layoutParams.height}")
        navigationView.layoutParams = layoutParams
        navigationView.post {
            val paddingBottom = if (isSetting) navigationBarHeight else 0
            navigationView.setPadding(0, 0, 0, paddingBottom)
            DocScannerLog.debug(TAG, "updateNavigationBar paddingBottom=${navigationView.paddingBottom}")
            onHeightUpdated?.invoke(navigationView.height)
        }
    }

    /**
     * Returns until the navigation view has been measured. The bar height is read once and cached.
     * The main view's resulting height becomes the RecyclerView's bottom padding so the last rows
     * can scroll clear of it. The edit view gets the same sizing but not that step.
     */
    private fun updateNavigationBarHeight(context: Context?, isSetting: Boolean = true) {
        if (context == null || navigationViewHeight == 0) {
            return
        }
        if (navigationBarHeight == 0) {
            navigationBarHeight = DimensionUtils.getNavigationBarHeight(context)
        }
        DocScannerLog.debug(TAG, "updateNavigationBar navHeight=$navigationBarHeight isNav=$isSetting")
        bottomNavigationView?.let { navigationView ->
            updateNavigationBar(navigationView, isSetting) { height ->
                recyclerView?.let {
                    it.setPadding(
                        it.paddingLeft,
                        it.paddingTop,
                        it.paddingRight,
                        height,
                    )
                }
            }
        }
        editNavigationView?.let { navigationView ->
            updateNavigationBar(navigationView, isSetting)
        }
    }

    /**
     * Uses the same scheme for the top. A 168 px toolbar with a 96 px status bar becomes 264 px
     * tall with 96 px of top padding, so its content sits below the status bar. Returns until the
     * toolbar height has been measured.
     */
    private fun updateStatusBarHeight(context: Context?, isSetting: Boolean = true) {
        if (context == null || toolbarHeight == 0) {
            return
        }
        toolbar?.also { toolbar ->
            if (statusBarHeight == 0) {
                statusBarHeight = DimensionUtils.getStatusBarHeight(context)
            }
            DocScannerLog.debug(TAG, "updateStatusBar statusBar=$statusBarHeight isStatus=$isSetting")
            val toolbarLayoutHeight =
                if (isSetting) toolbarHeight + statusBarHeight else toolbarHeight - statusBarHeight
            val layoutParams =
                toolbar.layoutParams
                    ?: throw NullPointerException("null cannot be cast to non-null type android.view.ViewGroup.LayoutParams")
            if (layoutParams.height != toolbarLayoutHeight) {
                layoutParams.height = toolbarLayoutHeight
            }
            DocScannerLog.debug(TAG, "updateStatusBar toolbarHeight=$toolbarHeight height=${layoutParams.height}")
            toolbar.layoutParams = layoutParams
            toolbar.post {
                val paddingTop = if (isSetting) statusBarHeight else 0
                toolbar.setPadding(0, paddingTop, 0, 0)
                DocScannerLog.debug(TAG, "updateStatusBar paddingBottom=${toolbar.paddingBottom}")
            }
        }
    }

    /**
     * Shows the deselect label when everything is selected. When the current menu has no
     * select-all item, findItem returns null and nothing changes.
     */
    private fun updateSelectAllMenuItem(selected: Boolean) {
        context?.let { context ->
            val title = if (selected) {
                context.resources.getString(StringResources.deselectAll)
            } else {
                context.resources.getString(StringResources.selectAll)
            }
            val selectAllItem = toolbar?.menu?.findItem(IdRes.menuSelectAll)
            selectAllItem?.title = title
        }
    }

    /**
     * A count above zero gives the plural selected-count title, with the count filled in. Zero
     * shows the select-items prompt instead.
     */
    private fun updateToolbarTitleCount(selectedCount: Int) {
        context?.let { context: Context ->
            val titleText =
                if (selectedCount > 0) {
                    context.resources.getQuantityString(
                        PluralResources.selectedCount,
                        selectedCount,
                        selectedCount,
                    )
                } else {
                    context.resources.getString(StringResources.selectItems)
                }
            toolbar?.title = titleText
        }
    }
}
