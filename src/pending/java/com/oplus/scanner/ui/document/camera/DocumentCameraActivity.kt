/*
 * Hosts the document camera screen and passes every lifecycle, key, back, insets, intent and
 * permission callback on to a DocumentCameraActivityDelegate, which fans each call out to its
 * camera modules. Detection results from DetectTemp reach the DocumentTrackViewModel only while
 * the activity is resumed. The view model then feeds two streams back: track points, which redraw
 * the overlay rectangle, and confirm points, which open DocumentCameraConfirmActivity. When that
 * screen returns result code 1004, its data is handed on to this activity's caller and the
 * activity finishes.
 */
package com.oplus.scanner.ui.document.camera

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.WindowManager
import androidx.core.graphics.Insets
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import cameramodule.CameraViewHolder
import cameraui.Ids as CameraIds
import cameraui.Layouts as CameraLayouts
import com.garberex.appcompat.toolbar.COUIToolbar
import com.google.android.material.appbar.AppBarLayout
import com.oplus.scanner.common.base.activities.BaseActivity
import com.oplus.scanner.common.core.observables.PreviewObservable
import com.oplus.scanner.common.core.observables.PreviewObserver
import com.oplus.scanner.common.core.others.DetectTemp
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.ui.document.mainpage.common.DocumentTrackViewModel
import com.oplus.scanner.ui.document.mainpage.widget.DocumentTrackRectView
import commonui.Dimens
import detect.DetectData
import documentui.Drawables
import documentui.Ids as DocumentIds
import documentui.Layouts as DocumentLayouts
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DocumentCameraActivity : BaseActivity(), DetectTemp.DetectListener, PreviewObserver {

    /**
     * Created on first access in onCreate, so the delegate's module list is built at that point.
     */
    private val activityDelegate by lazy {
        DocumentCameraActivityDelegate()
    }

    /**
     * Stays null until onCreate inflates the overlay, and every use goes through ?. so a missing
     * view is skipped rather than crashing.
     */
    private var trackRectView: DocumentTrackRectView? = null

    /**
     * Gates both onDetect and updateTrackRectUI; it is true only between onResume and onPause.
     */
    private var resumed = false

    private val viewModel: DocumentTrackViewModel by lazy {
        ViewModelProvider(this)[DocumentTrackViewModel::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Modules receive onCreate before setContentView, so the camera view containers do not
        // exist yet; they get the view holder separately at dispatchCameraViewHolder.
        activityDelegate.dispatchCreate(this, savedInstanceState)
        setContentView(CameraLayouts.activity_document_camera)
        val cameraViewHolder = CameraViewHolder(
            findViewById(CameraIds.preview_container),
            findViewById(CameraIds.overlay_container),
            findViewById(CameraIds.control_container)
        )
        activityDelegate.dispatchCameraViewHolder(cameraViewHolder)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Registered for the whole created lifetime and removed in onDestroy, so preview resets
        // are handled even while paused.
        PreviewObservable.addObserver(this)
        // inflate with a root attaches the track layout into overlay_container and returns that
        // root, so findViewById searches the overlay for the rectangle view.
        trackRectView = LayoutInflater.from(this)
            .inflate(
                DocumentLayouts.layout_track_rect,
                findViewById(CameraIds.overlay_container)
            )
            .findViewById(DocumentIds.track_rect_view)
        // Runs after trackRectView is assigned, so the first track update already has a view to
        // draw into.
        bindViewModel()
    }

    override fun onDestroy() {
        super.onDestroy()
        activityDelegate.dispatchDestroy()
        PreviewObservable.removeObserver(this)
    }

    override fun onPause() {
        super.onPause()
        // Cleared first so that detections and track updates arriving during the rest of the pause
        // are dropped.
        resumed = false
        viewModel.setActive(false)
        activityDelegate.dispatchPause()
        trackRectView?.stopAll()
        // Pairs with addListener in onResume, so this activity is registered as a listener only
        // while it is resumed.
        DetectTemp.removeListener(this)
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        viewModel.setActive(true)
        activityDelegate.dispatchResume()
        DetectTemp.addListener(this)
    }

    override fun onStart() {
        super.onStart()
        activityDelegate.dispatchStart()
    }

    override fun onStop() {
        super.onStop()
        activityDelegate.dispatchStop()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        activityDelegate.dispatchConfigurationChanged(newConfig)
    }

    // Detection results are only forwarded while the activity is resumed
    override fun onDetect(data: DetectData?): Boolean {
        if (resumed && data != null) {
            viewModel.handleDetectData(data)
        }
        // The result is false whether or not the data was forwarded.
        return false
    }

    override fun onPreviewReset() {
        // The track is reset on every preview reset, whether or not the activity is resumed.
        viewModel.resetTrack()
    }

    companion object {
        /**
         * The request code is matched in onActivityResult; the result code is both expected from
         * the confirm screen and passed on to this activity's caller.
         */
        private const val REQUEST_CODE_PHOTO_CONFIRM = 1003
        private const val RESULT_CODE_CAPTURED = 1004
    }

    private fun bindViewModel() {
        viewModel.trackPointsData().observe(this) {
            updateTrackRectUI(it)
        }
        viewModel.confirmPointsData().observe(this) {
            // The launch is tied to lifecycleScope, so it is cancelled if the activity is
            // destroyed before it runs.
            lifecycleScope.launch(Dispatchers.Main) {
                jumpToCameraConfirm(it)
            }
        }
        // Clear the view models once the activity is destroyed
        lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) {
                viewModelStore.clear()
            }
        })
    }

    private fun updateTrackRectUI(data: IntArray?) {
        // Updates that arrive while paused are dropped, not queued, so the rectangle shows the
        // next update that follows a resume.
        if (resumed) {
            LogUtils2.logDebug("DocumentCameraActivity", "updateTrackRectUI")
            trackRectView?.setPointArray(data)
        }
    }

    /**
     * Read from the launching intent on first use: a missing extra gives false, and true is used
     * only when there is no intent at all.
     */
    private val fromSelf by lazy {
        intent?.getBooleanExtra(
            "document_edit_self",
            false
        ) ?: true
    }

    private fun jumpToCameraConfirm(cachePoints: IntArray?) {
        lifecycleScope.launch(Dispatchers.Main) {
            val intent = Intent(
                this@DocumentCameraActivity,
                DocumentCameraConfirmActivity::class.java
            )
            // Without cached points no rect extra is sent; otherwise the points are converted
            // against the preview size current at launch time.
            if (cachePoints != null) {
                intent.putExtra(
                    "document_camera_rect_result_key",
                    viewModel.convertPoints(cachePoints, PreviewObservable.getPreviewSize())
                )
            }
            // Forwarded unchanged, so the confirm screen sees the same flag this activity was
            // started with.
            intent.putExtra(
                "document_edit_self",
                fromSelf
            )
            startActivityForResult(intent, REQUEST_CODE_PHOTO_CONFIRM)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result, such as a cancel, keeps this activity open so the user can capture
        // again.
        if (requestCode == REQUEST_CODE_PHOTO_CONFIRM && resultCode == RESULT_CODE_CAPTURED) {
            // The confirm screen's data intent is returned as is.
            setResult(RESULT_CODE_CAPTURED, data)
            finish()
        }
    }

    override fun initToolbar(appBarLayout: AppBarLayout, toolbar: COUIToolbar) {
        title = ""
        appBarLayout.setBackgroundColor(getColor(android.R.color.transparent))
        // Only the top padding is replaced; left, right and bottom keep their current values.
        toolbar.setPadding(
            toolbar.paddingLeft,
            toolbar.resources.getDimensionPixelSize(Dimens.toolbar_padding_top),
            toolbar.paddingRight,
            toolbar.paddingBottom
        )
        toolbar.setNavigationIcon(Drawables.ic_navigation_back)
        super.initToolbar(appBarLayout, toolbar)
    }

    override fun hasToolbar() = true

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The base class handles the result first, then every module sees the same arrays.
        activityDelegate.dispatchRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onApplyInsets(insets: Insets) {
        super.onApplyInsets(insets)
        activityDelegate.dispatchInsets(insets)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        activityDelegate.dispatchNewIntent(intent)
    }

    override fun onKeyDown(
        keyCode: Int,
        event: KeyEvent?
    ): Boolean {
        // A null from the delegate means no module answered, so default handling applies; a module
        // returning false still blocks super.
        return activityDelegate.dispatchKeyDown(keyCode, event)
            ?: super.onKeyDown(keyCode, event)
    }

    override fun onKeyUp(
        keyCode: Int,
        event: KeyEvent?
    ): Boolean {
        // Uses the same rule as onKeyDown: the first non-null module answer wins, otherwise super
        // decides.
        return activityDelegate.dispatchKeyUp(keyCode, event) ?: super.onKeyUp(keyCode, event)
    }

    override fun onBackPressed() {
        // If any module consumes back, the dispatcher is skipped; otherwise default back handling
        // runs.
        if (!activityDelegate.handleBackPressed()) {
            onBackPressedDispatcher.onBackPressed()
        }
    }
}
