/*
 * Base fragment for a main page that inflates a shared layout, shows an optional hint in the
 * toolbar text and hands orientation changes to an OrientationViewManager. Subclasses supply the
 * hint and load the content. On each resume the fragment reloads content and records a page view
 * through DI.preview. The interactive flag and the event sent by setMainStatus change together:
 * clearing a selection disables the main controls, and a refresh or a captured image enables them
 * again.
 */
package com.oplus.scanner.common.core.mainpage

import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import app.core2.CoreApplication
import app.core2.LayoutIds
import app.core2.ViewIds
import broadcast.BroadcastHelper
import capture.stack.CaptureDispatcher
import com.oplus.scanner.common.core.di.DI
import com.oplus.scanner.common.core.skillhelper.OperationManualHelper
import com.oplus.scanner.common.utils.AppLog
import com.oplus.scanner.common.utils.ToastUtil
import res.ids.StringIds

abstract class MainPageFragment : Fragment(), MainPageListener {

    /**
     * Resolved on first use, so the application instance is looked up only when the hint is bound.
     */
    private val appContext: Context by lazy { CoreApplication.instance.application }

    protected val statusView: TextView? = null
    abstract fun getHintResId(): Int
    abstract fun loadContent()
    private var resumed = false
    private val layoutHelper = OrientationViewManager()
    open fun onConfigChanged(isLandscape: Boolean) {
    }

    open fun trackPageView() {
        DI.preview.viewMainPage()
    }

    override fun onRefresh() {
        ToastUtil.showResToast(this.context, StringIds.refresh_toast_text)
        setMainStatus(false)
        CaptureDispatcher.pause()
    }

    /**
     * With disable = true, interactive becomes false and the event carries is_shutter_progress
     * true, is_tab_scrollable false and is_selector_enable false; disable = false flips all three.
     */
    protected fun setMainStatus(disable: Boolean) {
        interactive = !disable
        BroadcastHelper.sendEvent("set_main_status", Bundle().apply {
            putBoolean("is_shutter_progress", disable)
            putBoolean("is_tab_scrollable", !disable)
            putBoolean("is_selector_enable", !disable)
        })
    }

    private fun bindStatusView(view: TextView) {
        val hintResId = getHintResId()
        // A hint id of zero or below hides the toolbar text instead of looking up a string.
        if (hintResId > 0) {
            view.visibility = View.VISIBLE
            view.text = appContext.getString(hintResId)
        } else {
            view.visibility = View.GONE
        }
    }

    private var interactive = true

    /**
     * Returns the interactive flag, which is true after onResume or onRefresh and false after
     * clearSelection.
     */
    override fun isEditMode(): Boolean {
        return interactive
    }

    override fun getPageCount(): Int {
        return 1
    }

    override fun isLoading(): Boolean = false

    override fun showUris(uris: List<Uri?>) {
    }

    /**
     * Stops capture before disabling the controls; they stay disabled until a capture, a refresh
     * or a resume.
     */
    override fun clearSelection() {
        CaptureDispatcher.stop()
        setMainStatus(true)
    }

    override fun onImageCaptured(bitmap: Bitmap?, isVideo: Boolean, uri: Uri?) {
        setMainStatus(false)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The helper works out the orientation from newConfig and passes the resulting Boolean to
        // the onConfigChanged hook.
        layoutHelper.onConfigurationChangedLayouts(newConfig) {
            onConfigChanged(it)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        AppLog.logDebug(TAG, "onCreateView")
        return inflater.inflate(LayoutIds.mainpage_fragment_main, container, false)
    }

    override fun onPause() {
        super.onPause()
        AppLog.logDebug(TAG, "onPause")
        resumed = false
    }

    override fun onResume() {
        super.onResume()
        // Resets interactive without sending the status event, so the broadcast state is not
        // updated here.
        interactive = true
        AppLog.logDebug(TAG, "onResume")
        resumed = true
        loadContent()
        trackPageView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppLog.logDebug(TAG, "onViewCreated")
        // Throws if the inflated layout has no tool_bar_text view.
        bindStatusView(view.findViewById(ViewIds.tool_bar_text)!!)
        // The first two layout slots are passed as null; only the three containers found in this
        // layout are handed over.
        layoutHelper.setLayouts(
            null,
            null,
            view.findViewById<ConstraintLayout>(ViewIds.included_scan_tools_container),
            view.findViewById<ConstraintLayout>(ViewIds.included_scan_container),
            view.findViewById<ConstraintLayout>(ViewIds.common_tags_container)
        )
        OperationManualHelper.sendTag()
    }

    companion object {
        private const val TAG = "MainPageFragment"
    }
}
