/*
 * Hosts a DragSortFragment for reordering document pages and routes the toolbar's album and camera
 * menu items to it. onCreate installs the fragment with the edit id and self flag, then watches
 * two view model streams: the picture count, which enables or dims the overflow button, and the
 * loading state, which drives a cancelable progress dialog kept visible for a minimum time and
 * shows a toast on error. Between onCreate and onDestroy the activity listens to
 * DocumentEditDataManager, refreshing the fragment when another edit id changes and finishing once
 * no documents remain. A uiMode change re-applies theme colors and recreates the progress dialog.
 */
package com.oplus.scanner.ui.document.dragsort

import android.content.res.Configuration
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.Insets
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.garberex.appcompat.toolbar.COUIToolbar
import com.google.android.material.appbar.AppBarLayout
import com.oplus.scanner.common.utils.ActivityUtils
import com.oplus.scanner.common.utils.ClickUtils
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.common.utils.ScreenUtils
import com.oplus.scanner.common.utils.ToastUtils
import com.oplus.scanner.ui.document.cache.DocumentFileCacheManager
import com.oplus.scanner.ui.document.editpage.base.DocumentEditBaseActivity
import com.oplus.scanner.ui.document.editpage.manager.DocumentEditDataManager
import common.R as CommonR
import document.CacheSizeConfig
import document.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class DragSortActivity : DocumentEditBaseActivity(), DocumentEditDataManager.EditDataChangeListener {

    /**
     * Read lazily from the intent; only used to choose the loading text in getLoadingTextRes.
     */
    private val isPagerRestore by lazy { intent.getBooleanExtra(EXTRA_IS_DOCUMENT_PAGER_RESTORE, false) }

    private val isFromSelf by lazy { intent.getBooleanExtra(EXTRA_DOCUMENT_EDIT_SELF, false) }
    private var dragSortFragment: DragSortFragment? = null
    private var toolbar: COUIToolbar? = null
    private var appBarLayout: AppBarLayout? = null
    private val dragViewModel by lazy {
        ViewModelProvider(this)[DragSortViewModel::class.java]
    }
    private var showJob: Job? = null
    /**
     * -1 means no dialog is being timed; set when a show starts, reset to -1 on hide or cancel.
     */
    private var showStartTime = -1L

    /**
     * Without an id in the intent, the launch time in milliseconds is used instead; lazy, so the
     * value stays fixed for the activity's life and onEditDataChanged compares against it.
     */
    private val currentEditDataId: String by lazy {
        intent?.getStringExtra(EXTRA_DOCUMENT_EDIT_ID) ?: System.currentTimeMillis().toString()
    }

    /**
     * -1 matches no real uiMode, so the first comparison in onConfigurationChanged counts as a
     * change unless onResume has already recorded one.
     */
    private var lastUiMode = -1

    private fun initSetupFragment() {
        ActivityUtils.prepare(this)
        val dragSortFragment = DragSortFragment()
        LogUtils2.logDebug(TAG, "initSetupFragment")
        val bundle = Bundle()
        bundle.putBoolean(EXTRA_DOCUMENT_EDIT_SELF, isFromSelf)
        bundle.putString(EXTRA_DOCUMENT_EDIT_ID, currentEditDataId)
        dragSortFragment.arguments = bundle
        // replace removes any fragment already in the container, so the container holds only this
        // instance.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, dragSortFragment)
            .commit()
        this.dragSortFragment = dragSortFragment
    }

    private fun observeLoadingStatus() {
        lifecycleScope.launch {
            // Collection runs only while the activity is at least STARTED and restarts when it
            // returns to that state.
            repeatOnLifecycle(state = Lifecycle.State.STARTED) {
                dragViewModel.loadingState.collect {
                    LogUtils2.logDebug(TAG, "observeLoadingStatus $it")
                    if (it is DragSortViewModel.LoadingState.Loading) {
                        // show true opens the dialog and starts timing; show false closes it only
                        // after showAtLeastTime's delay.
                        showAtLeastTime(it.show) {
                            setCancelProgressDialogShow(it.show)
                            refreshProgress(it.progress)
                        }
                    }
                    if (it is DragSortViewModel.LoadingState.LoadingError) {
                        ToastUtils.showToast(this@DragSortActivity, it.message)
                    }
                }
            }
        }
    }

    private fun observePicCount() {
        dragViewModel.picCount.observe(
            this
        ) {
            LogUtils2.logDebug(TAG, "observePicCount itemcount change $it")
            // Posted to the toolbar's queue so the update runs after work already queued on that
            // view.
            toolbar?.post {
                updateOverflowButton(it, this)
            }
        }
    }

    private fun updateOverflowButton(it: Int, activity: DragSortActivity) {
        // For example, with a maximum of 30, a count of 29 leaves the overflow button enabled,
        // while 30 dims it to 0.3 alpha and disables it.
        if (it < CacheSizeConfig.getMaxPicCount()) {
            activity.toolbar?.overFlowMenuButton?.alpha = 1f
            activity.toolbar?.overFlowMenuButton?.isEnabled = true
        } else {
            activity.toolbar?.overFlowMenuButton?.alpha = 0.3f
            activity.toolbar?.overFlowMenuButton?.isEnabled = false
        }
    }

    private fun onNavigationClick(it: View?) {
        onBackPressed()
    }

    override fun isToolbarEnabled(): Boolean {
        return true
    }

    override fun isLightStatusBar() =
        resources.getBoolean(CommonR.bool.is_light_status_bar)

    override fun initToolbar(appBarLayout: AppBarLayout, toolbar: COUIToolbar) {
        title = resources.getString(CommonR.string.drag_sort_title)
        toolbar.setSubtitle(CommonR.string.drag_sort_subtitle)
        toolbar.overflowIcon = AppCompatResources.getDrawable(this, R.drawable.ic_overflow)
        toolbar.setNavigationOnClickListener {
            onNavigationClick(it)
        }
        // Adds toolbar_bottom_padding to the existing bottom padding rather than replacing it.
        toolbar.setPadding(
            toolbar.paddingLeft,
            toolbar.paddingTop,
            toolbar.paddingRight,
            toolbar.paddingBottom + toolbar.resources.getDimensionPixelSize(
                CommonR.dimen.toolbar_bottom_padding
            )
        )
        this.toolbar = toolbar
        this.appBarLayout = appBarLayout
        appBarLayout.setBackgroundColor(
            ContextCompat.getColor(
                this,
                R.color.drag_sort_background
            )
        )
        // Posted so the app bar has been measured before its height is read.
        appBarLayout.post { adjustContentTopMargin(appBarLayout) }
    }

    /**
     * 调整内容区域的顶部边距
     */
    private fun adjustContentTopMargin(appBarLayout: AppBarLayout) {
        val layoutParams = findViewById<FrameLayout>(R.id.fragment_container).layoutParams
        if (layoutParams is ConstraintLayout.LayoutParams) {
            // The margin grows by the bar height plus content_top_margin; for example, 0 + 168 +
            // 24 gives 192 px.
            layoutParams.topMargin += appBarLayout.measuredHeight + resources.getDimensionPixelSize(
                CommonR.dimen.content_top_margin
            )
        }
        findViewById<FrameLayout>(R.id.fragment_container).requestLayout()
    }

    override fun applyInsetsPadding(insets: Insets) {
        // On large screens the base class's inset padding is skipped.
        if (!ScreenUtils.isLargeScreen(this)) {
            super.applyInsetsPadding(insets)
        }
    }

    override fun getProgressTitleRes(): Int {
        return getLoadingTextRes()
    }

    override fun onEditDataChanged(s: String?) {
        LogUtils2.logDebug(TAG, "onChangeEditId=$s currentEditDataId=$currentEditDataId")
        // Changes to this activity's own edit id are ignored; only another edit triggers a
        // refresh.
        if (currentEditDataId == s) return
        dragSortFragment?.onEditDataChange()
        // When the cache holds no documents, there is nothing left to sort, so the activity
        // closes.
        if (DocumentFileCacheManager.getInstance().getDocumentCount() == 0) finish()
    }

    override fun getLoadingTextRes(): Int {
        return if (isPagerRestore) CommonR.string.loading_restore else super.getLoadingTextRes()
    }

    override fun onProgressCancelled() {
        LogUtils2.logDebug(TAG, "onDialogCancel")
        // Marks the load as cancelled, stops the fragment's add task, drops any pending delayed
        // show or hide, and clears the timer so the next show starts fresh.
        dragViewModel.setLoadingCancelled(true)
        dragSortFragment?.cancelAddTask()
        showJob?.cancel()
        showStartTime = -1
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val uiMode = newConfig.uiMode
        // The dialog and theme colors are rebuilt only when uiMode differs from the last recorded
        // value; other configuration changes skip this.
        if (uiMode != lastUiMode) {
            LogUtils2.logDebug(TAG, "onConfigurationChanged uiMode")
            refreshThemeColors()
            dragSortFragment?.refreshAdapter()
            recreateProgressDialog()
        }
        lastUiMode = uiMode
        // Horizontal padding is reapplied on every configuration change because the dimension can
        // differ per configuration.
        findViewById<FrameLayout>(R.id.fragment_container).apply {
            val padding =
                resources.getDimension(R.dimen.drag_sort_content_padding_horizontal)
                    .toInt()
            setPadding(padding, paddingTop, padding, paddingBottom)
        }
    }

    /**
     * 刷新主题相关的颜色和控件样式
     */
    private fun refreshThemeColors() {
        toolbar?.let {
            it.dismissPopupMenus()
            it.s()
            it.overflowIcon = AppCompatResources.getDrawable(this, R.drawable.ic_overflow)
        }

        appBarLayout?.setBackgroundColor(
            ContextCompat.getColor(
                this,
                R.color.drag_sort_background
            )
        )
        findViewById<View>(android.R.id.content).setBackgroundColor(
            ContextCompat.getColor(
                this,
                R.color.drag_sort_background
            )
        )

        findViewById<View>(R.id.root_layout).setBackgroundColor(
            ContextCompat.getColor(
                this,
                R.color.drag_sort_background
            )
        )
        getNavLayoutHelper()?.d(isLightStatusBar())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_drag_sort)
        initSetupFragment()
        observePicCount()
        observeLoadingStatus()
        // Paired with removeListener in onDestroy.
        DocumentEditDataManager.getInstance().addListener(this)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_drag_sort, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        showJob = null
        DocumentEditDataManager.getInstance().removeListener(this)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // A fast repeat tap is consumed without acting.
        if (ClickUtils.isFastDoubleClick()) {
            return true
        }
        if (item.itemId == R.id.menu_add_from_album) {
            dragSortFragment?.addPicsFromAlbum()
        }
        if (item.itemId == R.id.menu_take_photo) {
            dragSortFragment?.takePhoto()
        }
        return true
    }

    override fun onResume() {
        super.onResume()
        // Records the current uiMode so a later configuration change is compared with what was
        // last shown.
        lastUiMode = resources.configuration.uiMode
    }

    /**
     * Keeps the dialog visible for at least SHOW_MIN_SHOW_TIME. If shown at t=0 and hidden at 300
     * ms, elapsed is 300, so the hide waits 700 ms; if hidden at 1500 ms, it waits 100 ms. A hide
     * with no recorded start measures from -1, so elapsed is huge and it takes the 100 ms branch.
     * show true runs func without delay.
     */
    private suspend fun showAtLeastTime(show: Boolean, func: () -> Unit) {
        if (show && showStartTime == -1L) {
            showStartTime = System.currentTimeMillis()
        }
        val currentJob = lifecycleScope.launch(Dispatchers.Main) {
            val elapsedTime = System.currentTimeMillis() - showStartTime
            if (elapsedTime < 1_000 && !show) {
                val delayTime = SHOW_MIN_SHOW_TIME - elapsedTime.coerceAtMost(SHOW_MIN_SHOW_TIME)
                    .coerceAtLeast(0L)
                LogUtils2.logDebug(TAG, "show delayTime $delayTime")
                delay(delayTime)
            } else if (!show) {
                delay(100)
            }
            if (!show) {
                showStartTime = -1
            }
            func()
        }
        showJob = currentJob
        // Joining suspends the collector until func runs, so later loading states are applied in
        // order.
        currentJob.join()
    }

    companion object {
        private const val TAG = "DragSortActivity"
        private const val EXTRA_IS_DOCUMENT_PAGER_RESTORE = "is_document_pager_restore"
        private const val EXTRA_DOCUMENT_EDIT_SELF = "document_edit_self"
        private const val EXTRA_DOCUMENT_EDIT_ID = "document_edit_id"
        /**
         * Minimum dialog display time in milliseconds.
         */
        private const val SHOW_MIN_SHOW_TIME = 1_000L
    }
}
