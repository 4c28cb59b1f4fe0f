/*
 * Hosts a drag-to-sort fragment in the fragment container and wires the toolbar, loading dialog
 * and edit-data notifications around it. onCreate must set the content view first, then attach the
 * fragment, start both observers and register with DocumentEditDataManager; onDestroy removes that
 * registration. Loading tasks from TaskViewModel.taskFlow pass through showAtLeastTime, which
 * shares showStartTime and showJob with onProgressCancelled. The picture count from loadingCount
 * enables or disables the toolbar overflow button, and a change of uiMode reapplies the page
 * background colours.
 */
package com.oplus.docscanner.ui.document.dragsort

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.Insets
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.garberex.appcompat.toolbar.COUIToolbar
import com.google.android.material.appbar.AppBarLayout
import com.oplus.docscanner.common.utils.ActivityUtils
import com.oplus.docscanner.common.utils.DimensionUtils
import com.oplus.docscanner.common.utils.ToastUtil
import com.oplus.docscanner.ui.document.DocumentConstants
import com.oplus.docscanner.ui.document.cache.DocumentFileCacheManager
import com.oplus.docscanner.ui.document.editpage.manager.DocumentEditDataManager
import app.log.DocScannerLog
import document.edit.DocumentEditBaseActivity
import res.BoolResources
import res.ColorResources
import res.DimenResources
import res.IdRes
import res.LayoutRes
import res.StringResources
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class DragSortActivity() : DocumentEditBaseActivity(), DocumentEditDataManager.EditDataListener {
    companion object {
        private const val TAG = "DragSortActivity"
        /**
         * Minimum time in milliseconds the loading dialog stays visible once shown.
         */
        private const val SHOW_TIME = 1000L
    }

    private var fragment: DragSortFragment? = null
    private var toolbar: COUIToolbar? = null
    private var appBarLayout: AppBarLayout? = null
    /**
     * Latest coroutine launched by showAtLeastTime, kept so onProgressCancelled can cancel a
     * pending hide.
     */
    private var showJob: Job? = null

    // 是否为页面恢复
    private val pagerRestoreFlag by lazy {
        intent.getBooleanExtra(
            "is_document_pager_restore",
            false
        )
    }
    private val fromSelfFlag by lazy { intent.getBooleanExtra("document_edit_self", false) }
    private val viewModel: TaskViewModel by lazy {
        ViewModelProvider(this)[TaskViewModel::class.java]
    }
    /**
     * -1 means no loading is being timed; it is set when a show starts and reset on hide or
     * cancel.
     */
    private var showStartTime = -1L
    /**
     * Stays -1 until onResume records the current mode.
     */
    private var lastUiMode = -1
    /**
     * Falls back to the current time in milliseconds, as a string, when the intent carries no id.
     */
    private val currentEditDataId by lazy { intent?.getStringExtra("document_edit_id") ?: System.currentTimeMillis().toString() }

    override fun isToolbarEnabled(): Boolean = true

    override fun isLightNavigationBar(): Boolean = resources.getBoolean(BoolResources.lightNavigationBar)

    override fun onToolbarReady(appBarLayout: AppBarLayout, toolbar: COUIToolbar) {
        title = resources.getString(StringResources.dragSortTitle)
        toolbar.setSubtitle(StringResources.dragSortSubtitle)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        toolbar.setPadding(
            toolbar.paddingLeft,
            toolbar.paddingTop,
            toolbar.paddingRight,
            toolbar.resources.getDimensionPixelSize(DimenResources.toolbarBottomPadding)
        )
        this.toolbar = toolbar
        this.appBarLayout = appBarLayout
        appBarLayout.setBackgroundColor(getColor(ColorResources.pageBackground))
        // Posted so appBarLayout has been measured; the container's top margin grows by the bar
        // height so the fragment starts below it, and it grows again on each call.
        appBarLayout.post {
            // The top view starts hidden and loses its side margins; setTopViewAlpha shows it
            // later.
            findViewById<View?>(IdRes.topView)?.apply {
                alpha = 0f
                layoutParams?.apply {
                    if (this is ViewGroup.MarginLayoutParams) {
                        leftMargin = 0
                        rightMargin = 0
                        requestLayout()
                    }
                }
            }
            (findViewById<FrameLayout>(IdRes.fragmentContainer).layoutParams
                    as? ConstraintLayout.LayoutParams)?.apply {
                topMargin += appBarLayout.measuredHeight
            }
            findViewById<FrameLayout>(IdRes.fragmentContainer).requestLayout()
        }
    }

    /**
     * The title follows the loading title, so a restored pager shows the restore title.
     */
    override fun getTitleRes(): Int {
        return getLoadingTitleRes()
    }

    override fun getLoadingTitleRes(): Int {
        if (isPagerRestore()) {
            return StringResources.restoreLoadingTitle
        }
        return super.getLoadingTitleRes()
    }

    @JvmName("currentEditDataIdOf")
    private fun getCurrentEditDataId(): String {
        return currentEditDataId
    }

    private fun getDragViewModel(): TaskViewModel {
        return viewModel
    }

    private fun isFromSelf(): Boolean {
        return fromSelfFlag
    }

    /**
     * The fragment receives the self flag and edit id as arguments under the same keys as the
     * intent extras, and the reference is kept for later callbacks.
     */
    private fun initSetupFragment() {
        ActivityUtils.removeFragments(this)
        val newFragment = DragSortFragment()
        DocScannerLog.d(TAG, "initSetupFragment")
        val bundle = Bundle()
        bundle.putBoolean("document_edit_self", isFromSelf())
        bundle.putString("document_edit_id", getCurrentEditDataId())
        newFragment.arguments = bundle
        supportFragmentManager.beginTransaction().replace(
            IdRes.fragmentContainer, newFragment
        ).commit()
        fragment = newFragment
    }

    private fun isPagerRestore(): Boolean {
        return pagerRestoreFlag
    }

    /**
     * Collection pauses below STARTED and restarts on start; because showAtLeastTime joins its
     * job, the next task is handled only after the previous hide delay ends.
     */
    private fun observeLoadingStatus() {
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                getDragViewModel().taskFlow.collect {
                    DocScannerLog.d(TAG, "observeLoadingStatus $it")
                    if (it is TaskViewModel.UiTask.ShowLoadingTask) {
                        showAtLeastTime(it.show) {
                            setProgressDialogShow(it.show)
                            refreshProgress(it.process)
                        }
                    }

                    if(it is TaskViewModel.UiTask.ShowToastTask) {
                        ToastUtil.showToastText(this@DragSortActivity,it.toast)
                    }
                }
            }
        }
    }

    /**
     * The overflow button is enabled while the count is below DocumentConstants.getMaxSize(); a
     * count equal to or above it dims the button to 0.3 alpha and disables it.
     */
    private fun observePicCount() {
        getDragViewModel().loadingCount.observe(this) {
            DocScannerLog.d(TAG, "observePicCount itemcount change $it")
            toolbar?.post {
                if (it < DocumentConstants.getMaxSize()) {
                    toolbar?.overFlowMenuButton?.alpha = 1f
                    toolbar?.overFlowMenuButton?.isEnabled = true
                } else {
                    toolbar?.overFlowMenuButton?.alpha = 0.3f
                    toolbar?.overFlowMenuButton?.isEnabled = false
                }
            }

        }
    }


    override fun onInsetsChanged(insets: Insets) {
        // On large screens the insets are not handed to the base handling.
        if (!DimensionUtils.isLargeScreen(this)) {
            super.onInsetsChanged(insets)
        }
    }

    /**
     * After a uiMode change, popups are dismissed, the toolbar is refreshed, and the page
     * background is reapplied to the app bar, content and root views along with the navigation bar
     * appearance.
     */
    private fun applyToolbarColors() {
        toolbar?.apply {
            dismissPopupMenus()
            refresh()
        }
        appBarLayout?.setBackgroundColor(getColor(ColorResources.pageBackground))
        findViewById<View>(android.R.id.content).setBackgroundColor(getColor(ColorResources.pageBackground))
        findViewById<View>(IdRes.rootLayout).setBackgroundColor(getColor(ColorResources.pageBackground))
        insetsController?.isAppearanceLightNavigationBars = isLightNavigationBar()
    }

    // Keeps the loading state visible for at least SHOW_TIME before hiding it
    private suspend fun showAtLeastTime(show: Boolean, func: () -> Unit) {
        if (show && showStartTime == -1L) {
            showStartTime = System.currentTimeMillis()
        }
        showJob = lifecycleScope.launch(Dispatchers.Main) {
            val currentTime = System.currentTimeMillis()
            val showTime = SHOW_TIME
            // If a hide comes with showStartTime at -1, the difference is about the current time,
            // so the 100 ms branch applies.
            val delayTime = currentTime - showStartTime
            if (delayTime < showTime && !show) {
                // The clamping keeps the wait between 0 and SHOW_TIME even if the clock moved
                // backwards.
                val delayMills = showTime - delayTime.coerceAtMost(showTime).coerceAtLeast(0L)
                DocScannerLog.d(TAG, "show delayTime $delayMills")
                delay(delayMills)
            } else if (!show) {
                delay(100L)
            }
            if (!show) {
                showStartTime = -1
            }
            func()
        }
        // Suspends the caller until func has run or the job was cancelled.
        showJob?.join()

    }

    fun setTopViewAlpha(show: Boolean) {
        findViewById<View?>(IdRes.topView)?.apply {
            alpha = if (show) 1f else 0f
        } ?: return
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set first because the fragment transaction and toolbar lookups need
        // its views.
        setContentView(LayoutRes.activityDragSort)
        initSetupFragment()
        observePicCount()
        observeLoadingStatus()
        DocumentEditDataManager.getInstance().addEditDataListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with addEditDataListener in onCreate.
        showJob = null
        DocumentEditDataManager.getInstance().removeEditDataListener(this)
    }

    override fun onEditDataChanged(id: String) {
        DocScannerLog.d(TAG, "onChangeEditId=$id currentEditDataId=$currentEditDataId")
        // Only an id different from this page's own id triggers a fragment refresh, and the page
        // closes once the document cache count is zero.
        if (currentEditDataId != id) {
            // 更新UI
            fragment?.onEditDataChange()
            // 这里要结束页面
            if (DocumentFileCacheManager.getInstance().getDocumentCount() == 0) {
                finish()
            }
        }
    }

    override fun onProgressCancelled() {
        DocScannerLog.d(TAG, "onDialogCancel")
        // Cancelling the dialog also cancels the fragment's add job and any pending hide.
        // Resetting showStartTime makes the next show start timing afresh.
        getDragViewModel().setLoading(true)
        fragment?.cancelAddItemJob()
        showJob?.cancel()
        showStartTime = -1L
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // lastUiMode holds the last seen mode, so colours, selection and mode-dependent UI are
        // refreshed only when the mode actually changes.
        if (newConfig.uiMode != lastUiMode) {
            DocScannerLog.d(TAG, "onConfigurationChanged uiMode")
            applyToolbarColors()
            fragment?.resetSelection()
        }
        lastUiMode = newConfig.uiMode
        val rootView = findViewById<FrameLayout>(IdRes.fragmentContainer)!!
        // The horizontal padding is read again on every configuration change because the dimension
        // can differ per configuration.
        val padding = rootView.resources.getDimension(DimenResources.containerHorizontalPadding).toInt()
        rootView.setPadding(padding, rootView.paddingTop, padding, rootView.paddingBottom)
    }

    override fun onResume() {
        super.onResume()
        // Records the mode so the first configuration change compares against the mode currently
        // on screen.
        lastUiMode = resources.configuration.uiMode
    }
}
