/*
 * Base fragment for a home page that the camera home drives through MainPageListener. Subclasses
 * supply the title and subtitle resources and the refresh logic. This class inflates a shared
 * layout, binds the subtitle and passes configuration changes to an OrientationViewManager, which
 * reports pad mode. Each resume re-enables the page, refreshes its data and reports a page view. A
 * failure (onRefresh to onError) shows a toast, calls setInteractive(false) and hides the preview.
 * A back press the page handles shows the preview and calls setInteractive(true). The enabled flag
 * these calls set also answers isEditMode.
 */
package com.oplus.docscanner.common.core.mainpage

import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import app.log.DocScannerLog
import appcontext.AppContextHolder
import valvono.bridge.ValvoNoBridge
import uistate.UiStateManager
import preview.PreviewDelegateRegistry
import res.R
import com.oplus.docscanner.common.core.skillhelper.OperationManualHelper
import com.oplus.docscanner.common.utils.ToastUtil
import com.oplus.scanner.common.core.mainpage.MainPageListener

/**
 * @Description : 主页面基础Fragment
 * The camera home hosts it as one of its main pages (MainPageListener): its tab shows the title.
 */
abstract class MainPageFragment : Fragment(), MainPageListener {

    private var resumed = false

    private val configWatcher = OrientationViewManager()

    private val ctx: Context by lazy { AppContextHolder.getAppContext() }

    /**
     * Runs during base construction, before subclass property initializers, so getTitleRes must
     * not rely on subclass state. It uses the app context because no host context is attached yet.
     * ctx must stay declared above this block, because initializers run in order.
     */
    init {
        arguments = Bundle().apply {
            putString(
                "ARG_TITLE",
                ctx.getString(getTitleRes())
            )
        }
    }

    /**
     * Starts true and is set back to true on each resume. setInteractive stores the inverse of its
     * argument here.
     */
    private var enabled = true

    @StringRes
    abstract fun getTitleRes(): Int

    @StringRes
    abstract fun getSubtitleRes(): Int

    abstract fun refreshData()

    open fun reportMainPageView() {
        ValvoNoBridge.viewMainPage()
    }

    open fun onLayoutModeChanged(isPadMode: Boolean) {}

    open fun onPageHidden() {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        DocScannerLog.debug(TAG, "onViewCreated")
        // The !! makes a layout without tv_subtitle fail here, before any binding.
        val subtitleView: TextView = view.findViewById<TextView>(R.id.tv_subtitle)!!
        bindSubtitle(subtitleView)

        // The three containers are handed over once per view, and later configuration changes work
        // on them.
        configWatcher.setLayouts(
            view.findViewById<ConstraintLayout>(R.id.cl_pad),
            view.findViewById<ConstraintLayout>(R.id.cl_mini_pad),
            view.findViewById<ConstraintLayout>(R.id.cl_phone)
        )

        OperationManualHelper.sendTagOnce()
    }

    private fun bindSubtitle(target: TextView) {
        val resId = getSubtitleRes()
        // A resource id of 0 or less hides the subtitle instead of resolving a string.
        if (resId > 0) {
            target.visibility = View.VISIBLE
            target.text = ctx.getString(resId)
        } else {
            target.visibility = View.GONE
        }
    }

    open fun getPageStyle(): Int {
        return PAGE_STYLE_1
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The watcher works out pad mode from the new configuration and passes it to subclasses
        // through onLayoutModeChanged.
        configWatcher.onConfigurationChanged(newConfig) { isPadMode ->
            onLayoutModeChanged(isPadMode)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        DocScannerLog.debug(TAG, "onCreateView")
        return inflater.inflate(R.layout.fragment_base_main_page, container, false)
    }

    /** The home's back press: true when the page takes it ([handlesBackPress]). */
    override fun onBackPressed(): Boolean {
        // Pages that keep the default false leave the back press to the home.
        if (!handlesBackPress()) return false
        PreviewDelegateRegistry.showPreview()
        // With true, the UI is made interactive, but tabs and actions are passed false and enabled
        // becomes false.
        setInteractive(true)
        return true
    }

    override fun onPause() {
        super.onPause()
        DocScannerLog.debug(TAG, "onPause")
        resumed = false
    }

    override fun onResume() {
        super.onResume()
        // Clears any state left by setInteractive before the data is refreshed and the view is
        // reported.
        enabled = true
        DocScannerLog.debug(TAG, "onResume")
        resumed = true
        refreshData()
        reportMainPageView()
    }

    protected fun setInteractive(enable: Boolean) {
        // For example, setInteractive(true) stores enabled = false and calls
        // setInteractiveState(true, tabsEnabled = false, actionsEnabled = false). An argument of
        // false gives the opposite values.
        enabled = !enable
        UiStateManager.setInteractiveState(enable, tabsEnabled = !enable, actionsEnabled = !enable)
    }

    open fun isEnabled(): Boolean {
        return enabled
    }

    open fun handlesBackPress(): Boolean {
        return false
    }

    open fun onImagesReceived(uris: List<Uri>) {}

    /**
     * Returns the title string resource id, so the span count equals whatever getTitleRes returns.
     */
    override fun getSpanCount(): Int = getTitleRes()

    override fun isLoading(): Boolean = false

    /** The home's shutter is open while the page is. */
    override fun isEditMode(): Boolean = isEnabled()

    /**
     * Each page reports exactly one page to the home.
     */
    override fun getPageCount(): Int = 1

    override fun clearSelection() {}

    /**
     * Received URIs go to onImagesReceived, which does nothing unless a subclass overrides it.
     */
    override fun showUris(uris: List<Uri>) = onImagesReceived(uris)

    /** The home calls this when its photo failed. */
    override fun onRefresh() = onError()

    override fun onImageCaptured(bitmap: Bitmap?, isCroped: Boolean, imageUri: Uri?) {}

    /**
     * Default failure handling: a toast through the fragment's current context, then
     * setInteractive(false), which sets enabled to true and turns tabs and actions on, and finally
     * the preview is hidden.
     */
    open fun onError() {
        ToastUtil.showToastRes(context, R.string.valvono_toast_base_recognition_failure)
        setInteractive(false)
        PreviewDelegateRegistry.hidePreview()
    }

    companion object {
        private const val TAG = "MainPageFragment"
        /**
         * The style that getPageStyle returns unless a subclass overrides it.
         */
        const val PAGE_STYLE_1 = 1
    }
}
