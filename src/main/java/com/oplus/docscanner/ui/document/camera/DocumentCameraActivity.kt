/*
 * Runs a document camera screen that detects a document outline on preview frames and then either
 * hands the result to a confirm page or replaces a photo in place. While the activity is resumed,
 * preview frames go to the track view model. The view model publishes a track rectangle, which the
 * overlay draws, and a raw rectangle. The raw-rect observer sends it one of three ways: skip it
 * after a gallery pick, run the in-place rectify animation in replace-photo mode, or start the
 * confirm activity with request code 1003. The replace path does its detection and cache-key work
 * on Dispatchers.Default, switches to Main to animate, and finishes with result code 1004. Most
 * lifecycle, key, insets and permission callbacks are forwarded to the delegate.
 */
package com.oplus.docscanner.ui.document.camera

import resources.R

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.Insets
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.garberex.appcompat.toolbar.COUIToolbar
import com.google.android.material.appbar.AppBarLayout
import com.oplus.docscanner.common.utils.ActivityUtils
import com.oplus.docscanner.ui.document.rensalia.DocRectificationHelper
import com.oplus.docscanner.ui.document.mainpage.common.DetectDocumentData
import com.oplus.docscanner.ui.document.mainpage.common.DocumentTrackViewModel
import com.oplus.docscanner.ui.document.mainpage.widget.DocumentRectifyView
import com.oplus.docscanner.ui.document.mainpage.widget.DocumentTrackRectView

import app.ui.base.BaseActivity
import app.camera.ui.CameraViewHolder
import nv21.Nv21Data
import detect.BitmapUtils2
import detect.DetectTempListener
import app.bitmap.cache.BitmapDecoder
import pagestate.DocumentEventTracker
import app.log.DocScannerLog
import preview.FormulaPanelController
import preview.PreviewListenerRegistry

import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * [DocumentCameraActivity] is a camera screen that detects the document outline and either opens
 * the confirm page or replaces a photo with the rectified result.
 */
class DocumentCameraActivity : BaseActivity(), DetectTempListener, FormulaPanelController {
    /**
     * Holds only the log tag shared by every log call in this activity.
     */
    companion object {
        private const val TAG = "DocumentCameraActivity"
    }

    /**
     * Created lazily on first use in onCreate, so every forwarded callback after that reaches the
     * same delegate instance.
     */
    private val activityDelegate: DocumentCameraActivityDelegate by lazy {
        DocumentCameraActivityDelegate()
    }

    /**
     * Overlay that draws the live outline; it is found inside the inflated track layout in
     * onCreate, and its reset2 runs on pause and again before the replace animation.
     */
    private var trackRectView: DocumentTrackRectView? = null
    /**
     * Gates both preview-frame detection and track-rect drawing; it is true only between onResume
     * and onPause.
     */
    private var resumed = false

    // ViewModel and components
    private val viewModel: DocumentTrackViewModel by lazy {
        // Scoped to this activity's ViewModelStore, which the ON_DESTROY observer in bindViewModel
        // clears explicitly.
        ViewModelProvider(this)[DocumentTrackViewModel::class.java]
    }
    private var contentLayout: ConstraintLayout? = null
    /**
     * Reads the "document_edit_self" extra, defaulting to false, and is forwarded unchanged to the
     * confirm page in jumpToCameraConfirm.
     */
    private val fromSelf: Boolean by lazy {
        intent?.getBooleanExtra("document_edit_self", false) ?: true
    }
    // Set once a gallery image has been handed back, so replacePhoto is skipped afterwards
    private var isFromGallery = false
    /**
     * Nullable, so every check compares with == true and a null value takes the non-replace path.
     */
    private val isReplacePhoto: Boolean? by lazy {
        intent?.getBooleanExtra("document_camera_replace_photo", false)
    }

    // ========================== Lifecycle Methods ==========================

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The delegate gets onCreate before the layout is set, and gets the camera views only
        // after setContentView makes them findable.
        activityDelegate.onCreate(this, savedInstanceState)
        setContentView(R.layout.document_activity_camera)

        // Built from the full-screen root, the detect container and the function menu, in that
        // order.
        val cameraViewHolder = CameraViewHolder(
            findViewById(R.id.common_full),
            findViewById(R.id.rl_document_camera_detect_container),
            findViewById(R.id.common_function_menu)
        )
        activityDelegate.onCameraViewReady(cameraViewHolder)

        // Everything in this block applies only when the caller asked for replace-photo mode.
        if (isReplacePhoto == true) {
            // Show the album entry button
            cameraViewHolder.operateContainer.findViewById<View>(R.id.document_camera_album_entry)
                ?.apply { visibility = View.VISIBLE }

            // Show the hint text and adjust its top margin
            findViewById<AppCompatTextView>(R.id.document_camera_detect_hint_tips)?.apply {
                visibility = View.VISIBLE
                // True only when neither AI-detect nor unbroken-formula mode is on; in that case
                // the replace-photo margin is used, and either special mode keeps the default hint
                // margin.
                val isGenericFormula =
                    !DocumentEventTracker.isAiDetectMode() && !DocumentEventTracker.isUnbrokenFormulaMode()

                // AI-detect is checked first, so if both modes report true the AI-detect tip is
                // shown.
                text = when {
                    DocumentEventTracker.isAiDetectMode() -> getString(R.string.document_camera_ai_detect_tip)
                    DocumentEventTracker.isUnbrokenFormulaMode() -> getString(R.string.document_camera_unbroken_formula_tip)
                    else -> getString(R.string.document_ui_camera_detect_hint_tips)
                }

                (layoutParams as? ConstraintLayout.LayoutParams)?.let { lp ->
                    lp.topMargin = resources.getDimensionPixelSize(
                        if (isGenericFormula) R.dimen.document_replace_photo_hint_margin_top
                        else R.dimen.document_ui_camera_detect_hint_tips_margin_top
                    )
                    // Assigning layoutParams back is what makes the view apply the new top margin.
                    layoutParams = lp
                }
            }

        }

        // Keep screen on
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Set up document detection listener
        PreviewListenerRegistry.addObserver(this)
        // The !! throws if the container is missing. Because inflate is called with a parent, the
        // track layout is attached to the container and the parent is returned, so the following
        // findViewById searches the whole container.
        val trackRectLayoutParent = findViewById<ViewGroup>(R.id.rl_document_camera_detect_container)!!
        val view = LayoutInflater.from(this)
            .inflate(R.layout.document_camera_track_view_layout, trackRectLayoutParent)
        trackRectView = view.findViewById(R.id.document_camera_detect_track_rect)


        // Observers are bound after trackRectView is set, so the first track-rect emission already
        // has a view to draw into.
        bindViewModel()

        // The same detect container; mapCachePointsToScreen uses its global visible rect as the
        // origin offset.
        contentLayout = findViewById(R.id.rl_document_camera_detect_container)

        // Orientation is locked to portrait only when the back animation is not supported.
        if (!ActivityUtils.isBackAnimSupported()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    override fun onStart() {
        super.onStart()
        activityDelegate.onStart()
    }

    override fun onResume() {
        super.onResume()
        // Set before detection is enabled, so frames arriving right after resume pass the check in
        // onPreviewFrame.
        resumed = true
        viewModel.setDetectEnabled(true)
        viewModel.setTrackRectUiActive(true)
        activityDelegate.onResume()
        // Registers for BitmapUtils2 callbacks only while resumed; onPause removes the
        // registration.
        BitmapUtils2.addListener(this@DocumentCameraActivity)
    }

    override fun onPause() {
        super.onPause()
        // Cleared first, so frames and track updates that arrive during the rest of pause are
        // dropped.
        resumed = false
        viewModel.setTrackRectUiActive(false)
        viewModel.setDetectEnabled(false)
        activityDelegate.onPause()
        trackRectView?.reset2()
        BitmapUtils2.removeListener(this@DocumentCameraActivity)
    }

    override fun onStop() {
        super.onStop()
        activityDelegate.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        activityDelegate.onDestroy()
        // Paired with addObserver in onCreate; preview-frame and preview-click callbacks stop
        // after destroy.
        PreviewListenerRegistry.removeObserver(this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        activityDelegate.onNewIntent(intent)
    }

    override fun onBackPressed() {
        // While any delegate module is active, the back press is not passed to super and the
        // activity stays open.
        if (!activityDelegate.isAnyModuleActive()) {
            super.onBackPressed()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        activityDelegate.onConfigurationChanged(newConfig)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        activityDelegate.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        // A non-null answer from the delegate is returned as is; null falls through to the default
        // key handling.
        activityDelegate.onKeyUp(keyCode, event)?.let { return it }
        return super.onKeyUp(keyCode, event)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        activityDelegate.onKeyDown(keyCode, event)?.let { return it }
        return super.onKeyDown(keyCode, event)
    }

    // ========================== ViewModel ==========================

    private fun bindViewModel() {
        // Observed with the activity as owner, so updates stop once the activity is destroyed.
        viewModel.getTrackRectLiveData().observe(this) { trackRect ->
            updateTrackRectUI(trackRect)
        }

        // Raw-rect routing order: a completed gallery pick blocks everything, replace-photo mode
        // comes next, and confirm navigation is the default.
        viewModel.getRawRectLiveData().observe(this) { cachePoints ->
            // A gallery image has already been returned, so replacePhoto must not run again
            if (isFromGallery) {
                DocScannerLog.debug(TAG, "Gallery image already processed, skip replacePhoto")
                return@observe
            }

            if (isReplacePhoto == true) {
                replacePhoto(cachePoints)
                return@observe
            }

            // Launched in lifecycleScope, so the navigation is cancelled if the activity is
            // destroyed first.
            lifecycleScope.launch(Dispatchers.Main) {
                jumpToCameraConfirm(cachePoints)
            }
        }

        // Clears every ViewModel in this store on destroy, including a destroy caused by a
        // configuration change.
        lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    viewModelStore.clear()
                }
            }
        })
    }

    // ========================== UI ==========================

    override fun onToolbarReady(appBarLayout: AppBarLayout, toolbar: COUIToolbar) {
        // The title is blanked, the app bar made transparent and the toolbar's top padding taken
        // from a dimen before the base class finishes setup.
        setTitle("")
        appBarLayout.setBackgroundColor(getColor(android.R.color.transparent))
        toolbar.setPadding(
            toolbar.paddingLeft,
            toolbar.resources.getDimensionPixelSize(R.dimen.document_toolbar_padding_top),
            toolbar.paddingRight,
            toolbar.paddingBottom
        )
        toolbar.setNavigationIcon(R.drawable.document_toolbar_navigation_icon)
        super.onToolbarReady(appBarLayout, toolbar)
    }

    override fun onInsetsChanged(insets: Insets) {
        super.onInsetsChanged(insets)
        // Inset changes are forwarded so the delegate can lay out the camera views.
        activityDelegate.onApplyWindowInsets(insets)
    }

    // ==================== Formula Panel — preview click ====================

    override fun isPreviewClickEnabled(): Boolean {
        // Preview taps are always accepted on this screen.
        return true
    }

    override fun onPreviewClick() {
        // A tap on the preview asks the view model to post the raw rectangle.
        viewModel.postRawRect()
    }

    override fun onPreviewFrame(data: Nv21Data?): Boolean {
        // Frames are ignored while paused or when no data arrives.
        if (resumed && data != null) {
            viewModel.detectPreviewNvData(data)
        }
        return false // false means the frame is not consumed
    }

    override fun isToolbarEnabled(): Boolean {
        return true
    }

    // ==================== Formula Panel — Helper Methods ====================

    private fun finishWithResult(
        bitmapArray: Array<String>,
        originalPoints: IntArray?,
    ) {
        // The result carries the three cache keys and the original detected points under fixed
        // extra keys.
        val result = Intent().apply {
            putExtra(
                "document_camera_bitmap_array_result_key",
                bitmapArray,
            )
            putExtra(
                "document_camera_source_array_result_key",
                originalPoints,
            )
        }
        // 1004 is the same result code used for the forwarded confirm result and the gallery
        // result.
        setResult(1004, result)
        finish()
    }

    private fun updateTrackRectUI(trackRect: IntArray?) {
        // Updates are dropped while paused, so a stale outline is not drawn behind another screen.
        if (!resumed) {
            return
        }
        DocScannerLog.debug(TAG, "updateTrackRectUI")
        trackRectView?.setPointArray(trackRect)
    }

    /**
     * Offset the points by the global position of the content layout.
     * Without points, the corners of the content layout are returned.
     */
    private fun mapCachePointsToScreen(
        originalPoints: IntArray?,
    ): IntArray {
        // If contentLayout is null the rect stays at zero, and points are returned unchanged.
        val rect = android.graphics.Rect()
        contentLayout?.getGlobalVisibleRect(rect)

        // Requires at least eight ints (four x,y pairs). For example, a rect left 0, top 120 maps
        // point (100, 200) to (100, 320).
        return originalPoints?.let {
            val outArray = IntArray(8)
            outArray[0] = it[0] + rect.left
            outArray[1] = it[1] + rect.top
            outArray[2] = it[2] + rect.left
            outArray[3] = it[3] + rect.top
            outArray[4] = it[4] + rect.left
            outArray[5] = it[5] + rect.top
            outArray[6] = it[6] + rect.left
            outArray[7] = it[7] + rect.top
            outArray
        } ?: run {
            // With no points, the container corners are returned in order top-left, top-right,
            // bottom-right, bottom-left; a rect (0,120)-(1080,1800) gives 0,120, 1080,120,
            // 1080,1800, 0,1800.
            val outArray = IntArray(8)
            outArray[0] = rect.left
            outArray[1] = rect.top
            outArray[2] = rect.right
            outArray[3] = rect.top
            outArray[4] = rect.right
            outArray[5] = rect.bottom
            outArray[6] = rect.left
            outArray[7] = rect.bottom
            return outArray
        }
    }

    /**
     * Request code 1003 is matched in onActivityResult, where a 1004 reply is forwarded to this
     * activity's caller.
     */
    private fun jumpToCameraConfirm(cachePoints: IntArray?) {
        lifecycleScope.launch(Dispatchers.Main) {
            val intent = Intent(
                this@DocumentCameraActivity,
                DocumentCameraConfirmActivity::class.java
            )
            // When there are no points, the rect extra is left out entirely, and fromSelf is still
            // sent.
            cachePoints?.let {
                val scaledPoint = viewModel.scaleRect(
                    it,
                    PreviewListenerRegistry.getPreviewScale()
                )
                intent.putExtra(
                    "document_camera_rect_result_key",
                    scaledPoint
                )
            }
            intent.putExtra("document_edit_self", fromSelf)
            startActivityForResult(
                intent,
                1003
            )
        }
    }

    /**
     * Compute the crop rect for [DocumentRectifyView.startRectifyAnimation]: the bitmap fitted
     * inside the detect container's global visible rect, inset by the image view padding.
     */
    private fun computeCropRect(bitmap: Bitmap?): RectF {
        // The bitmap is fit inside the padded container. Example: a 1080x1920 container at the
        // origin with padding 40 leaves 1000x1840, a view ratio of about 0.54. A 2000x1000 bitmap
        // has ratio 2, so it is width-limited: halfHeight = 1000 / 2 / 2 = 250, giving (40, 710,
        // 1040, 1210).
        val containerView = findViewById<View>(R.id.rl_document_camera_detect_container)!!
        val containerRect = android.graphics.Rect()
        containerView?.getGlobalVisibleRect(containerRect)
        val padding = resources.getDimensionPixelSize(R.dimen.document_image_view_padding).toFloat()
        val availableWidth = (containerRect.width() - 2 * padding)
        val availableHeight = (containerRect.height() - 2 * padding)

        // A null bitmap yields the whole padded container rect.
        return if (bitmap == null) {
            RectF(
                containerRect.left + padding,
                containerRect.top + padding,
                containerRect.right - padding,
                containerRect.bottom - padding
            )
        } else {
            val bitmapRatio = bitmap.width.toFloat() / bitmap.height
            val viewRatio = availableWidth / availableHeight
            RectF().apply {
                if (bitmapRatio > viewRatio) {
                    // Width limited by container width
                    val centerY = containerRect.top + containerRect.height() / 2f
                    val left = containerRect.left + padding
                    val right = containerRect.right - padding
                    val halfHeight = availableWidth / bitmapRatio / 2f
                    set(
                        left,
                        centerY - halfHeight,
                        right,
                        centerY + halfHeight
                    )
                } else {
                    // Height limited by container height
                    val centerX = containerRect.left + containerRect.width() / 2f
                    val top = containerRect.top + padding
                    val bottom = containerRect.bottom - padding
                    val halfWidth = availableHeight * bitmapRatio / 2f
                    set(
                        centerX - halfWidth,
                        top,
                        centerX + halfWidth,
                        bottom
                    )
                }
            }
        }
    }

    // ========================== Replace Photo ==========================

    /**
     * Process the image selected from the gallery.
     * Extracts the selected image URI and finishes the activity with the result.
     */
    private fun processGalleryImage(data: Intent) {
        // Extract URIs
        val uriList = mutableListOf<Uri>()
        // clipData takes priority and data.data is read only when clipData is null; items whose
        // uri is null are skipped.
        data.clipData?.let { clipData ->
            for (i in 0 until clipData.itemCount) {
                clipData.getItemAt(i).uri?.let { uriList.add(it) }
            }
        } ?: run { data.data?.let { uriList.add(it) } }

        // If no URIs found, finish without a result
        if (uriList.isEmpty()) {
            DocScannerLog.error(TAG, "processGalleryImageAndFinish: no image URI found")
            overridePendingTransition(0, 0)
            finish()
            return
        }

        // Mark as processed to prevent replacePhoto from being called again
        isFromGallery = true

        val result = Intent().apply {
            putParcelableArrayListExtra(
                "document_camera_gallery_uri_key",
                ArrayList(uriList)
            )
        }

        // Multiple picks are returned together as one parcelable URI list under result code 1004.
        setResult(1004, result)
        overridePendingTransition(0, 0)
        DocScannerLog.debug(TAG, "processGalleryImageAndFinish: finishing with image URI")
        finish()
    }

    private fun replacePhoto(cachePoints: IntArray?) {
        DocScannerLog.debug(TAG, "replacePhoto")
        // Bitmap work runs off the main thread; each exit that touches the activity switches back
        // to Main.
        lifecycleScope.launch(Dispatchers.Default) {
            try {
                val scaleFactor = PreviewListenerRegistry.getPreviewScale()
                // Without a detect bitmap the activity finishes on Main without setting a result.
                val rawBitmap = BitmapUtils2.getDetectBitmap() ?: run {
                    DocScannerLog.error(TAG, "detectBitmap is null")
                    finishOnMain()
                    return@launch
                }
                // Scale the detected points by the preview scale.
                val rectifiedCacheArray =
                    cachePoints?.let { viewModel.scaleRect(it, scaleFactor) }

                // If no detection data can be built, the activity finishes on Main without a
                // result.
                val documentData = DocRectificationHelper()
                    .createDetectData(rawBitmap, prevPts = rectifiedCacheArray) ?: run {
                    DocScannerLog.error(TAG, "documentData is null")
                    finishOnMain()
                    return@launch
                }

                // The three cache keys are computed before any view work, so the animation
                // callbacks only need to finish.
                val rectirySourceBitmap = buildCacheKeyArrayParallel(documentData)

                // Start the replace animation on the Main thread.
                withContext(Dispatchers.Main) {
                    startReplaceAnimation(documentData, rectirySourceBitmap, rectifiedCacheArray)
                }

            } catch (e: IOException) {
                DocScannerLog.error(TAG, "replacePhoto error: ${e.message}")
                withContext(Dispatchers.Main) { finish() }
            }
        }
    }

    /**
     * Add a [DocumentRectifyView] on the Main thread and play
     * [DocumentRectifyView.startRectifyAnimation], then finish with the result.
     */
    private fun startReplaceAnimation(
        documentData: DetectDocumentData,
        cacheKeyArray: Array<String>,
        originalPoints: IntArray?,
    ) {
        DocScannerLog.debug(TAG, "startReplaceAnimation")
        val rectifyView = DocumentRectifyView(this)
        // If the full-screen root is missing, the animation is skipped and the result is returned
        // at once.
        val commonFull = findViewById<ViewGroup>(R.id.common_full) ?: run {
            DocScannerLog.warn(TAG, "common_full view not found, finish directly")
            finishWithResult(cacheKeyArray, originalPoints)
            return
        }
        trackRectView?.reset2()
        // The rectify view is added to the full-screen root, above the camera preview.
        commonFull.addView(rectifyView)
        rectifyView.visibility = View.VISIBLE

        val scaleFactor = PreviewListenerRegistry.getPreviewScale()
        val alphaScale = PreviewListenerRegistry.getPreviewAlpha()

        // The detected source points are passed to scaleRect with the ratio alphaScale /
        // scaleFactor; a null sourceArray leaves previewSourceArray null.
        val previewSourceArray = documentData.sourceArray?.let { sourceArray ->
            viewModel.scaleRect(sourceArray, alphaScale / scaleFactor)
        }

        // Null points fall back to the container's corners, so the animation then starts from the
        // whole container.
        val startPoints: IntArray = mapCachePointsToScreen(
            previewSourceArray
        )

        // The same rect is passed as both rect arguments of startRectifyAnimation below.
        val cropRect = computeCropRect(documentData.rectifyBitmap)

        rectifyView.setRectifyAnimListener(
            object : DocumentRectifyView.RectifyAnimListener {
                override fun onMaxAnimationStart() {
                    DocScannerLog.debug(TAG, "onMaxScaleAnimStart")
                }

                // Either end callback finishes with the result; post defers finishing until the
                // current animation callback has returned.
                override fun onMinAnimationEnd() {
                    DocScannerLog.debug(TAG, "onAnimEnd")
                    rectifyView.post {
                        finishWithResult(cacheKeyArray, originalPoints)
                    }
                }

                override fun onMaxAnimationEnd() {
                    DocScannerLog.debug(TAG, "onInterceptMinScaleAnim")
                    rectifyView.post {
                        finishWithResult(cacheKeyArray, originalPoints)
                    }
                }

                override fun onMinAnimationStart() {
                    DocScannerLog.debug(TAG, "onMinScaleAminStart")
                }
            })

        // rectifyBitmap must be non-null at this point; the animation starts from the on-screen
        // points at offset 0.
        rectifyView.startRectifyAnimation(
            startPoints,
            0,
            cropRect,
            cropRect,
            documentData.rectifyBitmap!!
        )
    }

    /**
     * awaitAll keeps list order, so the array is always source, render-icon, rectify, whatever
     * order the keys finish in.
     */
    private suspend fun buildCacheKeyArrayParallel(documentData: DetectDocumentData): Array<String> =
        withContext(Dispatchers.Default) {
            DocScannerLog.debug(TAG, "buildCacheKeyArrayParallel")
            listOf(
                async { BitmapDecoder.keyFor(documentData.sourceBitmap) },
                async { BitmapDecoder.keyFor(documentData.renderIconBitmap) },
                async { BitmapDecoder.keyFor(documentData.rectifyBitmap) }
            ).awaitAll().toTypedArray()
        }

    /**
     * Lets the Default-dispatcher code in replacePhoto end the activity on Main.
     */
    private suspend fun finishOnMain() = withContext(Dispatchers.Main) {
        finish()
    }

    // ========================== Activity Result Handling ==========================

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        DocScannerLog.debug(TAG, "onActivityResult requestCode=$requestCode, resultCode=$resultCode")

        // The confirm-page branch is checked first; any result matching neither branch is ignored
        // and the activity stays open.
        when {
            requestCode == 1003
                    && resultCode == 1004 -> {

                // Forward the result from DocumentCameraConfirmActivity to the caller
                setResult(1004, data)
                finish()
            }
            isReplacePhoto == true
                    && resultCode == RESULT_OK
                    && data != null -> {
                // No data available, return immediately
                if (data.clipData == null && data.data == null) {
                    return
                }

                DocScannerLog.debug(TAG, "onActivityResult: isFromGallery=true, processing gallery image")
                processGalleryImage(data)
            }
        }
    }
}
