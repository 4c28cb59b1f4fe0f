/*
 * Runs live text recognition on camera preview frames for one tab of the camera main page, and
 * opens a separate text screen when an image is captured. onCreate builds the SuperTextController
 * and registers two broadcast receivers. onViewCreated attaches the controller to the layout and
 * wires its icon and selection panel. onStart and onResume turn it on, onPause and onStop turn it
 * off, reset and stop it, and onDestroy releases it and unregisters the receivers. Broadcast
 * events keep the host's tabs, shutter, selector, back animation and preview in step with the
 * floating panel.
 */
package com.oplus.scanner.ui.text.supertext

import app.bralara.BralaRaManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import broadcast.BroadcastHelper
import camera.CameraStateManager
import com.oplus.scanner.common.core.contract.Scanner
import com.oplus.scanner.common.core.di.DI
import com.oplus.scanner.common.core.mainpage.MainPageFragment
import com.oplus.scanner.common.core.observables.PreviewObservable
import com.oplus.scanner.common.core.others.DetectTemp
import com.oplus.scanner.common.core.observables.PreviewObserverHub
import com.oplus.scanner.common.core.observables.ScanStateListener
import com.oplus.scanner.common.utils.setAccessibilityText
import com.oplus.scanner.common.utils.ActivityUtils
import com.oplus.scanner.common.utils.ClickGuard
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.common.utils.ScreenUtils
import com.oplus.supertext.SuperTextController
import com.oplus.supertext.core.data.LinkType
import com.oplus.supertext.core.utils.OcrVersionUtils
import com.oplus.supertext.core.utils.SuperTextPrefUtils
import supertext.floating.ExtractionCallback
import supertext.floating.ExtractionListener
import supertext.floating.FloatViewCallback
import app.scanner.result.Nv21Data
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import mainpageres.MainPageIds
import noteres.NoteLayoutIds
import noteres.NoteMenuIds
import note.TextNoteMode
import res.ids.DimenIds
import res.ids.StringIds
import app.resids.primary.ColorIds
import app.supertext.track.SuperTextTracker

class SuperTextMainPageFragment : MainPageFragment(), ScanStateListener {

    private var toolContainer: ConstraintLayout? = null
    private var mainContainer: ConstraintLayout? = null

    private var secondaryView: View? = null
    private var anchorView: View? = null

    private var superTextController: SuperTextController? = null

    /**
     * Set by the selection panel's visibility callback and cleared in onStop. While true, isActive
     * is false and handleEvent takes each frame without passing it on.
     */
    private var floatViewVisible = false
    /**
     * True only between onResume and onPause. It also decides whether extraction state changes
     * reach PreviewObserverHub.
     */
    private var pageResumed = false
    /**
     * Stays null until the coroutine started in onStart finishes. The checks treat null the same
     * as false.
     */
    private var superTextEnabled: Boolean? = null
    /**
     * Lazy, so the manager is first built by whichever of onStart or onStop runs first.
     */
    private val bralaRaManager by lazy {
        BralaRaManager()
    }

    init {
        // Runs on every construction of the fragment, so each new instance adds one to the stored
        // tips count.
        SuperTextPrefUtils.addTipsCount(SuperTextApp.instance.application)
    }

    /**
     * Reads the flag that onCreate sets, so a call made before onCreate sees the value left by an
     * earlier instance.
     */
    override fun getHintResId(): Int {
        LogUtils2.logDebug("SuperTextMainPageFragment", "secondaryTabTipsRes isTextNote${TextNoteMode.isTextNote}")
        if (TextNoteMode.isTextNote) {
            return StringIds.textNoteTips
        } else {
            return StringIds.superTextTips
        }
    }
    override fun isLoading(): Boolean {
        // Reports false when no controller was built, for example when onCreate found no activity.
        return superTextController?.isOpened() ?: false
    }

    override fun isActive(): Boolean {
        if (floatViewVisible || !pageResumed) {
            LogUtils2.logWarn("SuperTextMainPageFragment", "super text float view visible")
            return false
        }
        // Only a confirmed true passes. For null, null != false gives true and returns false. For
        // true, false != false is false, so the checks go on. For false, true != false returns
        // false.
        if (superTextEnabled?.not() != false) {
            return false
        }
        if (!CameraStateManager.isCameraOpened()) {
            return false
        }
        return true
    }

    override fun setSelected(selected: Boolean) = Unit

    override fun setDimmed(dimmed: Boolean) = Unit

    /**
     * Fractions are cut toward zero, so 12.9f becomes 12 and -3.7f becomes -3.
     */
    override fun setOffset(offsetX: Float, offsetY: Float) {
        superTextController?.setViewport(offsetX.toInt(), offsetY.toInt())
    }

    override fun loadContent() {
        CameraStateManager.setCurrentTab(4)
    }

    /**
     * Returns true only when the float view is up or the page is not resumed. Every other path
     * returns false, including the one that pushes the frame.
     */
    override fun handleEvent(data: Nv21Data?): Boolean {
        if (floatViewVisible || !pageResumed) {
            LogUtils2.logWarn("SuperTextMainPageFragment", "super text float view visible")
            return true
        }
        if (superTextEnabled?.not() != false) {
            return false
        }
        if (data == null) {
            return false
        }
        if (!CameraStateManager.isCameraOpened()) {
            return false
        }

        // Frames are counted only after every gate has passed, just before they are handed to the
        // controller.
        DI.capture.onFrameReceived()
        superTextController?.pushData(data.nv21, data.width, data.height)
        return false
    }

    override fun getSpanCount(): Int {
        return StringIds.superTextTitle
    }

    override fun onImageCaptured(bitmap: Bitmap?, isFromCamera: Boolean, uri: Uri?) {
        // the super-text screen reads the picture from the detect temp
        DetectTemp.saveTempBitmap(bitmap)
        // The bitmap is saved and super is still called when there is no activity; only the screen
        // launch is skipped. Entry type is 0 for camera shots and 1 for other sources.
        activity?.let {
            if (isFromCamera) {
                SuperTextTracker.setEntryType(0)
            } else {
                SuperTextTracker.setEntryType(1)
            }
            if (TextNoteMode.isTextNote) {
                Scanner.startSuperTextNote(it, true)
            } else {
                Scanner.startSuperText(it, true)
            }
        }
        super.onImageCaptured(bitmap, isFromCamera, uri)
    }

    /**
     * requestLayout comes before post, so the rect is read after the next layout pass and matches
     * the new orientation. The controller is then hidden. Nothing happens on unsupported devices.
     */
    override fun onConfigChanged(isPortrait: Boolean) {
        if (ActivityUtils.isSupportedDevice()) {
            superTextController?.iconController?.let { iconController ->
                anchorView?.requestLayout()
                anchorView?.post {
                    val rect = Rect()
                    anchorView?.getGlobalVisibleRect(rect)
                    LogUtils2.logDebug("SuperTextMainPageFragment", "position view rect=$rect")
                    iconController.setMargins(Gravity.START or Gravity.TOP, rect.left, rect.top, 0, 0)
                }
            }
            superTextController?.setVisible(false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This receiver is registered before the activity check below, so it exists even when no
        // controller gets built.
        BroadcastHelper.registerReceiver(
            "on_insert_note_text",
            insertNoteReceiver
        )
        val activity = activity ?: return
        // The builder order is auto refresh, then link types, then network, then three 1000 ms
        // timeouts.
        val builder = SuperTextController.Builder(activity)
            .enableAutoRefresh(true)
        configureLinkBuilder(builder)
        superTextController = builder
            .enableNetwork(true)
            .setTimeouts(1000L, 1000L, 1000L)
            .build()
        val anchorOffsetY =
            activity.resources.getDimensionPixelSize(DimenIds.anchorOffsetY)
        val anchorOffsetX =
            activity.resources.getDimensionPixelSize(DimenIds.anchorOffsetX)
        // Y is passed before X.
        superTextController?.onScrolled(anchorOffsetY, anchorOffsetX)

        BroadcastHelper.registerReceiver(
            "on_click_main_button",
            mainButtonReceiver
        )

        // Note mode is on if either extra is true. A missing intent or extra becomes false through
        // the == true comparison.
        val isTextNote = activity.intent?.getBooleanExtra(
            "extra_note_ocr", false
        ) == true || activity.intent?.getBooleanExtra(
            "extra_ocr_document_only",
            false
        ) == true


        LogUtils2.logDebug("SuperTextMainPageFragment", "supertext main isTextNote= $isTextNote")
        TextNoteMode.isTextNote = isTextNote
        // Note mode hides the tabs, stops them scrolling and turns off the dismiss animation.
        // Otherwise only tab display and scrolling are turned on, and no dismiss animation key is
        // sent.
        if (TextNoteMode.isTextNote) {
            val bundle = Bundle()
            bundle.putBoolean("is_tab_display", false)
            bundle.putBoolean("is_tab_scrollable", false)
            bundle.putBoolean("is_show_tab_dismiss_animation", false)
            BroadcastHelper.sendEvent(
                "set_main_status",
                bundle
            )
        } else {
            val bundle = Bundle()
            bundle.putBoolean("is_tab_display", true)
            bundle.putBoolean("is_tab_scrollable", true)
            BroadcastHelper.sendEvent(
                "set_main_status",
                bundle
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The controller is released first, then both receivers are unregistered.
        superTextController?.release()
        BroadcastHelper.unregisterReceiver(mainButtonReceiver)
        BroadcastHelper.unregisterReceiver(insertNoteReceiver)
    }

    override fun onPause() {
        LogUtils2.logDebug("SuperTextMainPageFragment", "super text pause")
        super.onPause()
        // Frames are gated and the observer removed before the controller is disabled and its
        // color mode cleared.
        pageResumed = false
        PreviewObservable.removeObserver(this)
        superTextController?.setEnabled(false)
        superTextController?.setColorMode(false, 0)
    }

    override fun onResume() {
        LogUtils2.logDebug("SuperTextMainPageFragment", "super text resume")
        super.onResume()
        pageResumed = true
        PreviewObservable.addObserver(this)
        superTextController?.setEnabled(true)
    }

    override fun onStart() {
        super.onStart()
        // Started on the main dispatcher. onStop stops this key along with the one started by the
        // float view.
        lifecycleScope.launch(Dispatchers.Main) {
            bralaRaManager.checkAndStartDownload("ai_scan", 4)
        }
        superTextController?.onContextChanged(SuperTextApp.instance.application)
        // The controller is started only outside note mode, but onStop calls stop every time.
        if (!TextNoteMode.isTextNote) {
            superTextController?.start()
        }
        // Assigned asynchronously on the activity's scope. Until it completes, handleEvent and
        // isActive reject everything.
        activity?.lifecycleScope?.launch(Dispatchers.Main) {
            superTextEnabled =
                OcrVersionUtils.isOcrSupported(SuperTextApp.instance.application, false)
        }
    }

    override fun onStop() {
        super.onStop()
        bralaRaManager.checkAndStopDownload("ai_scan")
        bralaRaManager.checkAndStopDownload("text_intent")
        // Cleared here so the next start does not begin with frames blocked by a stale panel
        // state.
        floatViewVisible = false
        superTextController?.setVisible(false)
        superTextController?.reset()
        superTextController?.stop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mainContainer = view.findViewById(MainPageIds.mainContainer)
        val rootLayout = view.findViewById<ConstraintLayout>(MainPageIds.rootLayout)
        toolContainer = view.findViewById(MainPageIds.toolContainer)

        // The panel layout is inflated into the tool container and added to it.
        LayoutInflater.from(view.context)
            .inflate(NoteLayoutIds.layoutSuperTextPanel, toolContainer)

        secondaryView = view.findViewById(NoteMenuIds.secondaryView)
        anchorView = view.findViewById(NoteMenuIds.anchorView)

        mainContainer?.let {
            // Attach runs only when the main container was found. The !! throws if the layout has
            // no root layout.
            superTextController?.attach(view.context, rootLayout!!, it)
        }
        initSuperTextBehavior(view)
    }

    private fun initSuperTextBehavior(view: View) {
        val activity = activity ?: return
        // The icon is pinned to the anchor's global top-left corner once the anchor has been laid
        // out.
        superTextController?.iconController?.let { iconController ->
            anchorView?.post {
                val rect = Rect()
                anchorView?.getGlobalVisibleRect(rect)
                LogUtils2.logDebug("SuperTextMainPageFragment", "position view rect=$rect")
                iconController.setMargins(Gravity.START or Gravity.TOP, rect.left, rect.top, 0, 0)
            }
            val iconView = iconController.iconView
            val descMsg =
                activity.getString(ColorIds.colorSecondary)
            iconView.setAccessibilityText(descMsg)
            iconController.registerExtractionListener(object :
                ExtractionListener {
                // The capture side always learns the new state. Preview observers hear about it
                // only while the page is resumed.
                override fun onExtractionStateChanged(opened: Boolean) {
                    DI.capture.setSuperTextOpened(opened)
                    if (pageResumed) {
                        PreviewObserverHub.notifyObservers(opened)
                    }
                }
            })
            iconController.registerExtractionCallback(FloatWindowCallback())
        }
        superTextController?.selection?.let { selector ->
            val screenSize = ScreenUtils.getRealScreenSize()
            // In portrait the panel width is screen width minus two horizontal margins, and its
            // height is a 4:3 height of that width minus two vertical margins. For width 1080 with
            // margins 24 and 32, that gives 1080-48=1032 wide and 1440-64=1376 high. In landscape,
            // screen width and height each lose twice their margin.
            if (ScreenUtils.getConfigInteger(activity) == Configuration.ORIENTATION_PORTRAIT) {
                selector.resizePanel(
                    screenSize.width - 2 * activity.resources.getDimensionPixelSize(DimenIds.panelMarginHorizontalPortrait),
                    (screenSize.width * (4 / 3f)).toInt() - 2 * activity.resources.getDimensionPixelSize(
                        DimenIds.panelMarginVerticalPortrait
                    )
                )
            } else {
                selector.resizePanel(
                    ScreenUtils.getScreenWidth(activity) - 2 * activity.resources.getDimensionPixelSize(
                        DimenIds.panelMarginHorizontalLandscape
                    ),
                    ScreenUtils.getScreenHeight(activity) - 2 * activity.resources.getDimensionPixelSize(
                        DimenIds.panelMarginVerticalLandscape
                    )
                )
            }
            selector.setVisibilityCallback(object :
                FloatViewCallback {
                // While the panel is visible, the back animation is disabled, the preview is
                // closed and the "text_intent" download starts. Hiding the panel reopens the
                // preview.
                override fun onFloatViewVisibilityChanged(visible: Boolean) {
                    val bundle = Bundle()
                    bundle.putBoolean("back_anim_enable_key", !visible)
                    BroadcastHelper.sendEvent(
                        "back_anim_enable",
                        bundle
                    )
                    floatViewVisible = visible
                    if (floatViewVisible) {
                        DI.preview.clickPreviewSuperText()
                        PreviewObservable.closePreview()
                        this@SuperTextMainPageFragment.lifecycleScope.launch(Dispatchers.Main) {
                            bralaRaManager.checkAndStartDownload("text_intent", 4)
                        }
                    } else {
                        PreviewObservable.openPreview()
                    }
                }

                // The shutter and the tab selector are disabled for as long as the panel controls
                // are shown.
                override fun onFloatViewControlsChanged(show: Boolean) {
                    val bundle = Bundle()
                    bundle.putBoolean("is_shutter_enable", !show)
                    bundle.putBoolean("is_selector_enable", !show)
                    BroadcastHelper.sendEvent(
                        "set_main_status",
                        bundle
                    )
                }
            })
        }
    }

    /**
     * A nested class rather than inner, so it holds no reference to the fragment. onIconClick
     * records entry type 3 before the rapid-click check, so even rapid clicks set it.
     */
    class FloatWindowCallback : ExtractionCallback {
        override fun onIconClick(isSelected: Boolean) {
            SuperTextTracker.setEntryType(3)
            if (ClickGuard.isRapidClick()) return
        }

        override fun onIconDismiss() {
            // Icon dismiss callback, currently no action needed
        }
    }

    companion object {

    }

    /** The link types of the camera page's text controller (link preview only above API 33). */
    private fun configureLinkBuilder(builder: SuperTextController.Builder): SuperTextController.Builder {
        // The builder is changed in place and the same instance returned. onCreate keeps using its
        // own reference and ignores the return value. Link preview needs SDK_INT greater than
        // TIRAMISU, which means 34 or later.
        builder
            .addLinkType(LinkType.Phone)
            .addLinkType(LinkType.Email)
            .addLinkType(LinkType.Web)
            .addLinkType(LinkType.Address)
            .addLinkType(LinkType.Book)
            .addLinkType(LinkType.Schedule)
            .addLinkType(LinkType.Express)
            .addLinkType(LinkType.Traffic)
            .addLinkType(LinkType.Token)
            .addLinkType(LinkType.Unit)
            .enableDebug(false)
            .enableLinkPreview(Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU)
        return builder
    }


    /**
     * An inner class, so it reaches the fragment's controller. Each main button broadcast makes
     * the controller visible.
     */
    private val mainButtonReceiver: MainButtonClickReceiver = MainButtonClickReceiver()
    private inner class MainButtonClickReceiver : BroadcastReceiver() {
        override fun onReceive(
            context: Context?,
            intent: Intent?
        ) {
            superTextController?.setVisible(true)
        }
    }

    /**
     * Registered in onCreate under "on_insert_note_text" and unregistered in onDestroy.
     */
    private val insertNoteReceiver: InsertNoteTextReceiver = InsertNoteTextReceiver()
    private inner class InsertNoteTextReceiver : BroadcastReceiver() {
        override fun onReceive(
            context: Context?,
            intent: Intent?
        ) {
            // The OCR text may be null when the extra is absent. It is still returned with result
            // code 2 before the activity finishes.
            val ocrResult = intent?.getStringExtra("extra_ocr_result")
            activity?.let {
                it.setResult(
                    2,
                    Intent().putExtra("extra_ocr_result", ocrResult)
                )
                it.finish()
            }
        }
    }
}
