/*
 * Runs the main scanner screen inside a camera activity: it builds one ViewPager2 page per
 * injected "MainPage" entry that passes the feature checks, keeps the tab strip, shutter, progress
 * view and album button in step with the selected page, and hands captured or picked bitmaps to
 * the visible page. onCreate registers the result launchers, the "set_main_status" receiver and
 * the preview observer. onCameraViewCreated then inflates the controls and calls
 * initMainViewPager, which fills tabToPageIndex; every page-id lookup depends on that map.
 * Lifecycle flags gate behaviour: isResumed gates the shutter, isInBackground gates privacy
 * results, and isFirstLaunch decides whether onResume re-syncs the page. A privacy activity guards
 * the translate page (page id 7).
 */
package com.oplus.scanner.ui.main

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.media.MediaActionSound
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.ArrayMap
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.oplus.scanner.common.core.di.DI
import com.oplus.scanner.common.core.mainpage.MainPageListener
import com.oplus.scanner.common.core.mainpage.PageListenerHolder
import com.oplus.scanner.common.core.observables.PreviewObservable
import com.oplus.scanner.common.core.observables.ScanStateListener
import com.oplus.scanner.common.core.others.DetectTemp
import com.oplus.scanner.common.database.RecordRepository
import com.oplus.scanner.common.utils.BitmapUtils
import com.oplus.scanner.common.utils.FeatureFlags
import com.oplus.scanner.common.utils.FeatureFlags2
import com.oplus.scanner.common.utils.ImageUtils
import com.oplus.scanner.common.utils.PkgUtils
import com.oplus.scanner.common.utils.PreferenceUtils
import com.oplus.scanner.common.utils.ThreadUtils
import com.oplus.scanner.common.utils.ToastUtil
import com.oplus.scanner.common.utils.ClickGuard
import com.oplus.scanner.common.utils.AppLog
import com.oplus.scanner.common.utils.AnimationUtils2
import com.oplus.scanner.common.utils.animateAlphaTo
import com.oplus.scanner.common.utils.animateDimmed
import com.oplus.scanner.common.utils.getDimAlpha
import com.oplus.scanner.common.utils.setDimmed
import com.oplus.scanner.router.api.init.ComponentInit
import com.oplus.scanner.ui.main.PhotoTranslatePrivacyHelper
import com.oplus.scanner.ui.main.MainPagerAdapter
import com.oplus.scanner.ui.main.MainIdResources
import com.oplus.scanner.ui.main.MainLayoutResources
import com.oplus.scanner.ui.main.MainTabLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import res.ids.StringIds
import app.camera3.CameraActivityCallbacks
import app.camera3.CameraViewHolder
import camera.CameraStateManager
import app.ixsavan.DocTypeSettings
import broadcast.BroadcastHelper
import capture.CaptureCallback
import capture.stack.CaptureDispatcher
import inject.InjectEntry
import java.io.ByteArrayOutputStream
import kotlin.math.abs

/**
 * Receives the host activity's lifecycle and camera-view callbacks, handles clicks on the shutter
 * and album buttons, and listens to scan state through PreviewObservable from onCreate until
 * onDestroy.
 */
class MainModule : CameraActivityCallbacks(), View.OnClickListener, ScanStateListener {
    private var mainViewPager: ViewPager2? = null
    private var mainTabLayout: MainTabLayout? = null
    /**
     * Set in onResume and cleared in onPause; isShutterAvailable refuses both capture and album
     * picking while it is false.
     */
    private var isResumed = false
    /**
     * True from onStop until the next onResume or onNewIntent; onPhotoPrivacyResult ignores any
     * result that arrives while it is set.
     */
    private var isInBackground = false

    private var shutterButton: View? = null
    private var secondaryView: View? = null
    private var shutterProgressView: View? = null
    private var albumButton: ImageView? = null

    /**
     * Tab to fall back to if the privacy activity is declined; set just before launching it and
     * cleared after the result or after a failed launch.
     */
    private var pendingTranslatePos: Int? = null
    /**
     * Last tab reported by onPageSelected, or the tab chosen after a declined privacy result.
     */
    private var currentTabIndex = 0
    private var isImageTranslationSupported = false
    private var privacyAgreed = false
    /**
     * Stays true while a privacy activity result is awaited, so repeated page selections cannot
     * stack launches.
     */
    private var isPhotoPrivacyLaunching = false
    /**
     * Maps an injected page id (key) to its tab position (value); filled in buildMainPageList, and
     * getPageIndexForTab searches it in reverse.
     */
    private val tabToPageIndex = ArrayMap<Int, Int>()
    /**
     * One label per visible tab, in tab order; its size is the tab count used for broadcasts and
     * the single-tab checks.
     */
    private val mainPageTabTexts = ArrayList<String>()
    private val shutterSound = MediaActionSound()
    private lateinit var hostActivity: AppCompatActivity
    private lateinit var resources: Resources
    /**
     * Cleared by initMainViewPager and onPhotoPrivacyResult so that the next onResume skips
     * setCurrentMainPage, and set again by that onResume so later resumes re-sync the page.
     */
    private var isFirstLaunch = true

    private var pickMultiLauncher: ActivityResultLauncher<Int>? = null
    private var exportSingleLauncher: ActivityResultLauncher<String>? = null
    private var photoPrivacyLauncher: ActivityResultLauncher<Intent>? = null


    /**
     * Has no MIME type; the contract returns it when exactly one picture is requested.
     */
    private val pickOnePhotoIntent: Intent by lazy {
        Intent(Intent.ACTION_GET_CONTENT)
    }

    /**
     * The same instance is reused on every launch, so createIntent's changes to its package and
     * count extra are made again each time.
     */
    private val pickMultiPhotoIntent: Intent by lazy {
        Intent(Intent.ACTION_GET_CONTENT).apply {
            type = "image/*"
            putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        }
    }

    /**
     * Turns a picture count into a picker intent and turns the picker's result into a URI list; a
     * cancelled pick or a missing intent yields an empty list.
     */
    private val multiPhotoContract = object : ActivityResultContract<Int, List<Uri>>() {
        override fun createIntent(context: Context, input: Int): Intent {
            AppLog.logDebug("MainModule", "createIntent input=$input")
            // A count of 1 uses the single-pick intent; any other count, including 0, uses the
            // multi-pick intent.
            return if (input == 1) {
                AppLog.logDebug("MainModule", "pickOne = ${pickOnePhotoIntent.resolveActivity(context.packageManager) != null}")
                pickOnePhotoIntent
            } else {
                pickMultiPhotoIntent.apply {
                    // Targets one particular gallery package when it is installed; if that package
                    // then cannot resolve the intent, the package is cleared so any picker can
                    // answer.
                    if (PkgUtils.isPackageInstalled(hostActivity, "com.coloros.gallery3d")) {
                        setPackage("com.coloros.gallery3d")
                    }

                    if (resolveActivity(hostActivity.packageManager) == null) {
                        setPackage(null)
                    }
                    // Passes the requested count to the picker as its selection limit.
                    putExtra("max-count-limit", input)
                }
            }
        }

        // Collects the URIs from every clipData item first. The plain data URI is used only when
        // clipData gave none, so a single pick reported both ways is not added twice.
        override fun parseResult(resultCode: Int, intent: Intent?): List<Uri> {
            val result = ArrayList<Uri>()
            intent?.let { resultIntent ->
                resultIntent.clipData?.let { clipData ->
                    for (i in 0 until clipData.itemCount) {
                        result.add(clipData.getItemAt(i).uri)
                    }
                }

                resultIntent.data?.let {
                    if (result.isEmpty()) {
                        result.add(it)
                    }
                }
            }
            return result
        }
    }

    /**
     * Lets other components drive the controls through the "set_main_status" event. Each extra is
     * applied on its own, and an extra that is absent leaves its control unchanged.
     */
    private val mainStatusReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent == null) return
            if (intent.hasExtra("is_shutter_enable")) {
                setShutterButtonEnabled(intent.getBooleanExtra("is_shutter_enable", true), true)
            }
            if (intent.hasExtra("is_selector_enable")) {
                setSelectorEnabled(intent.getBooleanExtra("is_selector_enable", true))
            }
            if (intent.hasExtra("is_tab_display")) {
                // Unless the sender turns it off, the tab show or hide is animated.
                val animation = if (intent.hasExtra("is_show_tab_dismiss_animation")) {
                    intent.getBooleanExtra("is_show_tab_dismiss_animation", true)
                } else {
                    true
                }
                applyTabDisplay(intent.getBooleanExtra("is_tab_display", true), animation)
            }
            if (intent.hasExtra("is_shutter_progress")) {
                setShutterProgressDisplay(intent.getBooleanExtra("is_shutter_progress", false))
            }
            if (intent.hasExtra("is_tab_scrollable")) {
                setTabEnabled(intent.getBooleanExtra("is_tab_scrollable", true))
            }
        }
    }

    /**
     * A single URI is decoded here and passed to the page; several URIs go to the page's showUris
     * as they are. A use record is written on the IO dispatcher in both cases, while an empty list
     * does nothing.
     */
    private fun handlePhotoSelected(uriList: List<Uri>) {
        if (uriList.isEmpty()) return
        BroadcastHelper.postEvent("on_selected_photo")
        if (uriList.size == 1) {
            selectOnePhoto(uriList[0])
        } else {
            getCurrentMainPage()?.showUris(uriList)
        }
        hostActivity.lifecycleScope.launch(Dispatchers.IO) {
            saveRecordByPage()
        }
    }

    /**
     * Decodes on the IO dispatcher and then hands the bitmap to the visible page through
     * dealSelectedOrTokenPic with isTakePhoto false and the source URI.
     */
    private fun selectOnePhoto(uri: Uri) {
        if (TextUtils.isEmpty(uri.toString())) return

        hostActivity.lifecycleScope.launch(Dispatchers.IO) {
            // Both decoders are bounded by MAX_IMAGE_SIZE on each side; the ImageUtils fallback
            // runs only when BitmapUtils returns null.
            val bitmap = BitmapUtils.loadBitmap(hostActivity, uri, MAX_IMAGE_SIZE, MAX_IMAGE_SIZE)
                ?: ImageUtils.loadBitmapWithScale(hostActivity, uri, MAX_IMAGE_SIZE, MAX_IMAGE_SIZE)
                    .first

            // When both decoders fail, the toast has to be shown from the main dispatcher, and the
            // page is never called.
            if (bitmap == null) {
                withContext(Dispatchers.Main) {
                    ToastUtil.showResToast(hostActivity, StringIds.gallery_unknown_err)
                }
                return@launch
            }

            dealSelectedOrTokenPic(bitmap, false, uri)

        }
    }

    /**
     * Moves the pager and tab strip to the page that matches the current camera state. It hides
     * the progress view first, so a pending capture spinner cannot stay on screen across the
     * switch.
     */
    private fun setCurrentMainPage(shouldAnim: Boolean) {
        setShutterProgressDisplay(false)
        val pageIndex = getCurrentPageType()
        // When the page for the current camera state was filtered out of the tabs (the launcher's
        // Document page on a device without the document feature), the pager's current tab, the
        // first one on a start, stays current.
        val tabIndex = tabToPageIndex[pageIndex] ?: mainViewPager?.currentItem
        AppLog.logDebug("MainModule", "setCurrentMainPage, $tabIndex, $pageIndex")
        if (tabIndex != null) {
            setPageVisibility(tabIndex, shouldAnim)
            mainViewPager?.setCurrentItem(tabIndex, false)
            mainTabLayout?.setCurrentTabIndex(tabIndex)
            // Runs after the pager has moved, so it sees the new current item when it checks for
            // the translate page.
            tryShowTranslatePrivacy()
        }
    }

    /**
     * Used after a declined privacy result; it always animates the shutter state and, unlike
     * setCurrentMainPage, does not check privacy again.
     */
    private fun switchToTab(position: Int) {
        setPageVisibility(position, true)
        mainViewPager?.setCurrentItem(position, false)
        mainTabLayout?.setCurrentTabIndex(position)
    }

    private fun setSelectorEnabled(enable: Boolean) {
        albumButton?.let { it.isEnabled = enable }
        albumButton?.animateDimmed(enable)
    }

    /**
     * Enables or disables the shutter and dims it, either animated or at once.
     */
    private fun setShutterButtonEnabled(enable: Boolean, animation: Boolean) {
        val buttonView = shutterButton ?: return
        val currentAlpha = buttonView.alpha
        // Skips the work when both the enabled state and the alpha already match, so an animation
        // that is already finished is not replayed.
        if (buttonView.isEnabled == enable &&
            currentAlpha == buttonView.getDimAlpha(enable)
        ) {
            AppLog.logWarn("MainModule", "no need change enable && alpha")
        } else {
            buttonView.isEnabled = enable
            if (animation) {
                buttonView.animateDimmed(enable)
            } else {
                buttonView.setDimmed(enable)
            }
        }
    }

    /**
     * Posts to the main thread because it is also called from capture callbacks and from the IO
     * coroutine in onCapture.
     */
    private fun setShutterProgressDisplay(isDisplay: Boolean) {
        AppLog.logDebug("MainModule", "setShutterProgressDisplay isDisplay=$isDisplay")
        ThreadUtils.postToMain { updateShutterProgressViews(isDisplay) }
    }

    /**
     * The shutter and the progress view swap places; exactly one of them is visible.
     */
    private fun updateShutterProgressViews(isDisplay: Boolean) {
        if (isDisplay) {
            shutterButton?.visibility = View.GONE
            shutterProgressView?.visibility = View.VISIBLE
        } else {
            shutterButton?.visibility = View.VISIBLE
            shutterProgressView?.visibility = View.GONE
        }
    }

    /**
     * isEnabled follows the visibility so that a faded-out tab strip does not take input;
     * onPreviewSlide also ignores slides while its alpha is 0.
     */
    private fun applyTabDisplay(display: Boolean, animation: Boolean) {
        AppLog.logDebug("MainModule", "setTabDisplay $display anim=$animation")
        val tabView = mainTabLayout ?: return
        tabView.isEnabled = display
        if (animation) {
            tabView.animateAlphaTo(if (display) 1.0f else 0.0f)
        } else {
            tabView.alpha = if (display) 1.0f else 0.0f
        }
    }

    private fun setTabEnabled(enable: Boolean) {
        mainTabLayout?.isEnabled = enable
    }

    /**
     * Privacy always counts as not agreed when image translation is unsupported; otherwise the
     * stored state is read again on every call.
     */
    private fun updateTranslatePrivacy() {
        if (!isImageTranslationSupported) {
            privacyAgreed = false
            return
        }
        privacyAgreed = PhotoTranslatePrivacyHelper.isPrivacyAgreed(hostActivity)
    }

    /**
     * Launches the privacy activity only when translation is supported, the pager's current tab
     * holds page id 7, privacy is not agreed and no launch is pending.
     */
    private fun tryShowTranslatePrivacy() {
        if (!isImageTranslationSupported) {
            return
        }
        val currentItem = mainViewPager?.currentItem ?: return
        if (getPageIndexForTab(currentItem) != 7) {
            return
        }
        updateTranslatePrivacy()
        AppLog.logDebug(
            "MainModule",
            "tryShowTranslatePhotoPrivacyIfOnTranslatePage: isPrivacyAgreed=$privacyAgreed"
        )

        if (!privacyAgreed && !isPhotoPrivacyLaunching) {
            // currentTabIndex can be the translate tab itself. In that case onPhotoPrivacyResult
            // rejects it and falls back to findFirstNonTranslatePage.
            pendingTranslatePos = currentTabIndex
            AppLog.logDebug(
                "MainModule",
                "current page is translate, privacy not agreed, launching privacy activity, pendingTranslatePagePos=$pendingTranslatePos"
            )
            launchPhotoPrivacyActivity()
        }

    }


    // Samples the compressed bytes; differing samples mean the image is not uniform.
    private fun checkBitmapNotBlank(bitmap: Bitmap?): Boolean {
        // A null bitmap counts as blank, which sends the capture down the error path.
        bitmap ?: return false

        val byteArrayOutputStream = ByteArrayOutputStream()
        with(bitmap) {
            // A quality of 2 keeps the encoded bytes few, because only their variation is
            // inspected.
            compress(Bitmap.CompressFormat.JPEG, 2, byteArrayOutputStream)
        }

        byteArrayOutputStream.toByteArray().run {
            // Reads about 50 evenly spaced bytes; a 5,000-byte JPEG gives a step of 100, so bytes
            // 0, 100, 200 and so on are compared.
            val step = size / 50
            var sample = -1
            var i = 0
            while (i < size) {
                val byte = get(i)
                // A sample is compared only when the previous sample is positive; the first such
                // mismatch reports the image as not blank.
                if (sample > 0 && sample != byte.toInt()) {
                    return true
                }
                sample = byte.toInt()
                i += step
            }
        }
        return false
    }

    /**
     * Reads the translate app's manifest meta-data; support means the integer
     * "support_image_translation" equals 1. A missing package or meta-data, or a
     * SecurityException, gives false.
     */
    private fun checkImageTranslationSupport(): Boolean {
        return try {
            val bundle = hostActivity.packageManager.getApplicationInfo(
                "com.coloros.translate",
                PackageManager.GET_META_DATA
            ).metaData
            val supportsImageTranslation = bundle?.getInt("support_image_translation") == 1
            AppLog.logDebug(
                "MainModule",
                "checkImageTranslationSupport: supportsImageTranslation=$supportsImageTranslation"
            )
            return supportsImageTranslation
        } catch (e: PackageManager.NameNotFoundException) {
            AppLog.logErrorWithCause(
                "MainModule",
                "checkImageTranslationSupport error (NameNotFoundException): ${e.message}",
                e
            )
            return false
        } catch (e: SecurityException) {
            AppLog.logErrorWithCause(
                "MainModule",
                "checkImageTranslationSupport error (SecurityException): ${e.message}",
                e
            )
            return false
        }
    }

    private fun isPageFeatureAvailable(pageIndex: Int): Boolean {
        val supportedModes = CameraStateManager.supportedModes()
        if (supportedModes.isEmpty()) return true
        // An empty list of supported modes places no restriction. Each page id needs its own mode
        // value (the text page 2 and its test-mode form 3 share 4), page 6 accepts any of three,
        // and an unknown id is hidden.
        return when (pageIndex) {
            1 -> supportedModes.contains(1)
            2, 3 -> supportedModes.contains(4)
            4 -> supportedModes.contains(2)
            5 -> supportedModes.contains(64)
            6 -> supportedModes.contains(16)
                    || supportedModes.contains(128)
                    || supportedModes.contains(32)

            7 -> supportedModes.contains(8)
            8 -> supportedModes.contains(0x100)
            else -> false
        }
    }

    /**
     * The argument is a tab position, converted to a page id first. Page id 4 disables the shutter
     * and every other page enables it; with map {1:0, 4:1}, tab 1 disables it.
     */
    private fun setPageVisibility(pageIndex: Int, animation: Boolean) {
        val pageType = getPageIndexForTab(pageIndex)
        if (pageType == 4) {
            setShutterButtonEnabled(false, animation)
        } else {
            setShutterButtonEnabled(true, animation)
        }
    }

    /**
     * Stores the bitmap with DetectTemp, then delivers it to the visible page on the main
     * dispatcher; camera captures pass Uri.EMPTY.
     */
    private suspend fun dealSelectedOrTokenPic(
        bitmap: Bitmap,
        isTakePhoto: Boolean,
        uri: Uri
    ) {
        DetectTemp.saveConfirmBitmap(bitmap)
        withContext(Dispatchers.Main) {
            getCurrentMainPage()?.onImageCaptured(bitmap, isTakePhoto, uri)
        }
    }

    /**
     * Asks the visible page to refresh after a failed or blank capture.
     */
    private suspend fun dealTakePhotoError() {
        withContext(Dispatchers.Main) { getCurrentMainPage()?.onRefresh() }
    }

    /**
     * Does nothing unless isShutterAvailable passes. The progress view is shown before the capture
     * request, and each failure path hides it again.
     */
    private fun executeMainShut() {
        AppLog.logDebug("MainModule", "executeMainShut")
        if (!isShutterAvailable()) return
        DI.preview.clickTakePhoto()
        // The progress view replaces the shutter until onCaptureFail or a blank capture hides it,
        // or a page change calls setCurrentMainPage.
        setShutterProgressDisplay(true)
        CaptureDispatcher.requestCapture(object : CaptureCallback() {
            override fun onCaptureFail() {
                AppLog.logDebug("MainModule", "onCaptureFail")
                hostActivity.lifecycleScope.launch(Dispatchers.IO) {
                    dealTakePhotoError()
                }
                setShutterProgressDisplay(false)
            }

            override fun onCapture(bitmap: Bitmap) {
                AppLog.logDebug("MainModule", "onCapture")
                hostActivity.lifecycleScope.launch(Dispatchers.IO) {
                    // Runs on the IO dispatcher, so the JPEG sampling stays off the main thread.
                    if (checkBitmapNotBlank(bitmap)) {
                        dealSelectedOrTokenPic(bitmap, true, Uri.EMPTY)
                    } else {
                        dealTakePhotoError()
                        setShutterProgressDisplay(false)
                    }
                }
            }

            override fun onCaptureStart() {
                AppLog.logDebug("MainModule", "onCaptureStart")
                hostActivity.lifecycleScope.launch(Dispatchers.Main) {
                    getCurrentMainPage()?.clearSelection()
                }
                // Shutter sound is on unless the "open_shutter_enable" preference is false; the
                // sound is loaded in onCreate and released in onDestroy.
                val isShutterSoundEnabled =
                    PreferenceUtils.getPreference(hostActivity, "open_shutter_enable", true) as Boolean
                if (isShutterSoundEnabled) {
                    shutterSound.play(0)
                }
            }
        })
        // Sent as soon as the request is made, without waiting for the capture result.
        BroadcastHelper.sendEvent("on_click_main_button")
    }

    /**
     * Called for each page selection: it updates the shutter, calls CaptureDispatcher.stop(),
     * broadcasts "on_main_tab_changed" and reports the tab label to DI.document.
     */
    private fun setTabIndex(index: Int) {
        // Despite its name this holds the page id of the tab at index, which is the newly selected
        // tab.
        val oldPage = getPageIndexForTab(index)
        setPageVisibility(index, true)
        CaptureDispatcher.stop()
        val data = Bundle().apply {
            putInt("main_tab_index", index)
            putInt("main_page_index", oldPage)
            putInt("main_page_tab_count", mainPageTabTexts.size)
            putInt("main_page_task_id", hostActivity.taskId)
        }
        BroadcastHelper.sendEvent("on_main_tab_changed", data)
        // index must be a valid tab position, because the label is read from mainPageTabTexts by
        // index.
        DI.document.clickMainPageTab(PkgUtils.normalizePkg(PkgUtils.getReferrer()), mainPageTabTexts[index])
    }


    /**
     * Returns the lowest tab whose page id is not 7, or null when every tab is a translate page.
     */
    private fun findFirstNonTranslatePage(): Int? {
        for (i in mainPageTabTexts.indices) {
            if (getPageIndexForTab(i) != 7) {
                return i
            }
        }
        return null
    }

    /**
     * Picks the first fragment that is visible, added and a MainPageListener; any exception gives
     * null, and every caller handles null.
     */
    private fun getCurrentMainPage(): MainPageListener? {
        return try {
            hostActivity.supportFragmentManager.fragments.firstOrNull { fragment ->
                fragment is MainPageListener && fragment.isVisible && fragment.isAdded
            } as? MainPageListener
        } catch (t: Throwable) {
            AppLog.logDebug("MainModule", "getCurrentFragment fail, $t")
            null
        }
    }

    /**
     * Maps the camera state to a page id. The first matching check wins, so the order matters, and
     * an unmatched state falls back to 1.
     */
    private fun getCurrentPageType(): Int {
        val s = CameraStateManager
        return when {
            s.isCameraMode() -> 4
            s.isTranslateMode() -> 7
            // Matches isPageTabVisible, which shows page 2 outside test mode and page 3 only in
            // test mode.
            s.isCaptureMode() -> if (FeatureFlags.isTestMode()) 3 else 2
            s.isDocumentMode() -> 5
            s.isCertificateMode() -> 1
            s.isPhotoMode() || s.isFilterMode() || s.isScanMode() -> 6
            s.isTextMode() -> 8
            else -> 1
        }
    }

    /**
     * Reverse lookup from tab position to page id; with map {1:0, 4:1, 7:2}, tab 2 gives 7, and a
     * tab not in the map gives 0.
     */
    private fun getPageIndexForTab(index: Int): Int {
        return tabToPageIndex.firstNotNullOfOrNull { if (it.value == index) it.key else null }
            ?: 0
    }

    /**
     * The page list must be built first, because it fills tabToPageIndex and the tab labels that
     * everything below reads.
     */
    private fun initMainViewPager(pager: ViewPager2, tabLayout: MainTabLayout) {
        val pages = buildMainPageList()
        pager.adapter = MainPagerAdapter(
            hostActivity.supportFragmentManager,
            hostActivity.lifecycle,
            pages
        )

        // Users cannot swipe between pages; pages change only through setCurrentItem from this
        // class or the tab strip.
        pager.isUserInputEnabled = false
        pager.setPageTransformer { page, position -> applyPageTransform(page, position) }
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Records the previous tab before anything else, so that a declined privacy prompt can
            // send the user back to it.
            override fun onPageSelected(position: Int) {
                val pageType = getPageIndexForTab(position)
                AppLog.logDebug("MainModule", "onPageSelected position=$position pageIndex=$pageType")
                val previousTabIndex = currentTabIndex
                currentTabIndex = position
                setTabIndex(position)

                if (!isImageTranslationSupported || pageType != 7) {
                    return
                }
                updateTranslatePrivacy()

                if (privacyAgreed) {
                    return
                }
                AppLog.logDebug(
                    "MainModule",
                    "Selected translate_photo page, privacy not agreed, launching privacy activity"
                )
                // Return target for the translate tab selected here: the tab that was current
                // before the selection.
                pendingTranslatePos = previousTabIndex
                launchPhotoPrivacyActivity()
                return
            }
        })

        tabLayout.setTabList(mainPageTabTexts)
        AppLog.logDebug(
            "MainModule",
            "mainPageTabTextList visible=${tabLayout.visibility} size=${mainPageTabTexts.size}"
        )
        // With a single page the tab strip is hidden.
        if (mainPageTabTexts.size == 1) {
            tabLayout.visibility = View.GONE
        } else if (tabLayout.visibility != View.VISIBLE) {
            tabLayout.visibility = View.VISIBLE
        }

        // Cleared here so that the first onResume after setup does not run setCurrentMainPage a
        // second time.
        isFirstLaunch = false
        AppLog.logDebug("MainModule", "initMainViewPager setCurrentMainPage")
        setCurrentMainPage(false)
        tabLayout.setupWithViewPager(mainViewPager)

        // Announces the starting tab with the same bundle keys that setTabIndex uses.
        val selectedTabIndex = mainViewPager?.currentItem ?: 0
        val data = Bundle().apply {
            putInt("main_tab_index", selectedTabIndex)
            putInt("main_page_index", getPageIndexForTab(selectedTabIndex))
            putInt("main_page_tab_count", mainPageTabTexts.size)
            putInt("main_page_task_id", hostActivity.taskId)
        }
        BroadcastHelper.sendEvent("on_main_tab_changed", data)
    }

    /**
     * Undoes the pager's own sliding through translationX, so pages stay in place and cross-fade.
     * At position 0.25 a page is shifted back by a quarter of its width and drawn at alpha 0.75;
     * beyond ±1 it is transparent.
     */
    private fun applyPageTransform(page: View, position: Float) {
        AppLog.logDebug("MainModule", "position = $position")
        page.translationX = -page.width * position
        page.alpha = when {
            position < -1f -> 0f
            position > 1f -> 0f
            else -> 1f - abs(position)
        }
    }

    private fun saveRecordByPage() {
        // This runs on the IO dispatcher from handlePhotoSelected. The picture use is counted
        // under the feature of the current tab (tab bits as CameraIntentFilter maps them); other
        // tabs count as object recognition.
        when (CameraStateManager.currentFeature()) {
            2 -> RecordRepository.getInstance().insertCode(hostActivity)
            4 -> RecordRepository.getInstance().insertSupertext(hostActivity)
            8 -> RecordRepository.getInstance().insertTranslate(hostActivity)
            16 -> RecordRepository.getInstance().insertDocument(hostActivity)
            64 -> RecordRepository.getInstance().insertFormula(hostActivity)
            else -> RecordRepository.getInstance().insertObject(hostActivity)
        }
    }


    /**
     * Sorts the injected entries by id, drops the hidden ones, and gives consecutive tab positions
     * to the rest. Visible ids 1, 4 and 7 become tabs 0, 1 and 2.
     */
    private fun buildMainPageList(): List<InjectEntry<MainPageListener>> {
        val pages = ArrayList<InjectEntry<MainPageListener>>()
        var tab = 0
        for (entry in ComponentInit.findInjectCreators("MainPage", MainPageListener::class.java)
            .sortedWith(pageOrder())) {
            if (!isPageTabVisible(entry)) {
                continue
            }
            pages.add(entry)
            // Each label is the string whose resource id comes from getSpanCount() on a fresh
            // instance of the entry.
            tabToPageIndex[entry.id] = tab
            tab++
            mainPageTabTexts.add(hostActivity.getString(entry.createInstance().getSpanCount()))
        }
        return pages
    }

    /**
     * Ordering by id keeps tab order stable, and getPageCount relies on the same ordering.
     */
    private fun pageOrder(): Comparator<InjectEntry<MainPageListener>> =
        compareBy { it.id }

    /**
     * A page first needs its camera mode, and then passes its own rule. Pages 2 and 3 exclude each
     * other through test mode; page 5 needs two flags and a non-export build; page 8 needs offline
     * mode.
     */
    private fun isPageTabVisible(entry: InjectEntry<*>): Boolean {
        if (!isPageFeatureAvailable(entry.id)) return false
        return when (entry.id) {
            2 -> !FeatureFlags.isTestMode()
            3 -> FeatureFlags.isTestMode()
            5 -> {
                FeatureFlags2.isHqValvoNoEnabled(hostActivity) &&
                        DocTypeSettings.isEnabled("enable_formula") &&
                        !PkgUtils.isExport(hostActivity)
            }
            6 -> FeatureFlags2.isHqValvoNoEnabled(hostActivity)
            8 -> FeatureFlags.isOfflineMode()
            else -> true
        }
    }

    /**
     * Results arrive in onPhotoPrivacyResult through photoPrivacyLauncher, which onCreate
     * registers.
     */
    private fun launchPhotoPrivacyActivity() {
        if (isPhotoPrivacyLaunching) {
            AppLog.logDebug(
                "MainModule",
                "launchPhotoPrivacyActivity skipped: already launched, awaiting result"
            )
            return
        }
        // Set before the launch so that a page selection during the launch cannot start a second
        // one.
        isPhotoPrivacyLaunching = true
        try {
            val intent = Intent()
                .setClassName(
                    "com.coloros.translate",
                    "com.coloros.translate.photo.PhotoPrivacyActivity"
                )

            photoPrivacyLauncher?.launch(intent)
        } catch (e: ActivityNotFoundException) {
            AppLog.logErrorWithCause(
                "MainModule",
                "PhotoPrivacyActivity not found: ${e.message}",
                e
            )
            // A failed launch clears the guard and the return tab, so the next visit to the
            // translate page can try again.
            isPhotoPrivacyLaunching = false
            pendingTranslatePos = null
        } catch (e: SecurityException) {
            AppLog.logErrorWithCause(
                "MainModule",
                "No permission to launch PhotoPrivacyActivity: ${e.message}",
                e
            )
            isPhotoPrivacyLaunching = false
            pendingTranslatePos = null
        } catch (e: IllegalArgumentException) {
            AppLog.logErrorWithCause(
                "MainModule",
                "Invalid intent for PhotoPrivacyActivity: ${e.message}",
                e
            )
            isPhotoPrivacyLaunching = false
            pendingTranslatePos = null
        }
    }


    /**
     * The visible page gets the back press first; if it declines, or if reading it throws, the
     * base class decides.
     */
    override fun isBackHandled(): Boolean {
        runCatching {
            if (getCurrentMainPage()?.onBackPressed() == true) {
                return true
            }
        }.onFailure {
            AppLog.logDebug("MainModule", "getCurrentFragment fail, $it")
        }
        return super.isBackHandled()
    }

    /**
     * Forwards preview slides to the tab strip unless the strip is fully transparent.
     */
    override fun onPreviewSlide(offset: Float) {
        val tabView = mainTabLayout ?: return
        if (tabView.alpha == 0.0f) {
            return
        }
        tabView.scrollToNeighbor(offset)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Activity result launchers must be registered before the activity is started, so they are all
     * created here, ahead of any click.
     */
    override fun onCreate(activity: AppCompatActivity, savedInstanceState: Bundle?) {
        hostActivity = activity
        resources = activity.resources
        exportSingleLauncher =
            activity.registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
                onExportSingleResult(uri)
            }
        pickMultiLauncher = activity.registerForActivityResult(
            multiPhotoContract
        ) { uriList ->
            onMultiPhotoPicked(uriList)
        }
        photoPrivacyLauncher =
            activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                onPhotoPrivacyResult(activity, result)
            }

        BroadcastHelper.registerReceiver("set_main_status", mainStatusReceiver)
        PreviewObservable.addObserver(this)
        shutterSound.load(MediaActionSound.SHUTTER_CLICK)
        // Translation support is read once per creation and is not checked again later.
        isImageTranslationSupported = checkImageTranslationSupport()
        updateTranslatePrivacy()
        isInBackground = false
        AppLog.logDebug(
            "MainModule",
            "onCreate: isImageTranslationSupported=$isImageTranslationSupported, isPrivacyAgreed=$privacyAgreed"
        )
    }

    /**
     * Undoes the receiver and observer registrations from onCreate and releases the shutter sound.
     */
    override fun onDestroy() {
        super.onDestroy()
        BroadcastHelper.unregisterReceiver(mainStatusReceiver)
        PreviewObservable.removeObserver(this)
        shutterSound.release()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean? {
        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        isResumed = false
    }

    /**
     * Counts visible pages with the same filter and order as buildMainPageList, but without
     * touching the tab map or the labels.
     */
    fun getPageCount(): Int {
        return ComponentInit.findInjectCreators("MainPage", MainPageListener::class.java)
            .sortedWith(pageOrder())
            .count { isPageTabVisible(it) }
    }

    override fun onResume() {
        super.onResume()
        if (isInBackground) {
            isInBackground = false
            AppLog.logDebug("MainModule", "App returned from background in onActivityResume")
        }
        isResumed = true
        // Re-syncs the page with the camera state, animating the shutter, unless setup or a
        // privacy result has just cleared the flag.
        if (isFirstLaunch) {
            setCurrentMainPage(true)
        } else {
            isFirstLaunch = true
        }
    }

    /**
     * Handles the album and shutter buttons; both go through isShutterAvailable first.
     */
    override fun onClick(v: View?) {
        v ?: return
        when (v.id) {
            MainIdResources.shutter_album -> {
                if (!isShutterAvailable()) return
                // Picking is refused while the host CameraActivity reports that it cannot switch
                // pages by focus.
                if (hostActivity is CameraActivity && !(hostActivity as CameraActivity).canSwitchPageByFocus()) return
                BroadcastHelper.sendEvent("on_preview_blur")
                DI.preview.clickAlbum()
                // The visible page decides how many pictures may be picked; with no page, one is
                // assumed.
                var count = getCurrentMainPage()?.getPageCount() ?: 1
                AppLog.logDebug("MainModule", "main_photo size=$count")
                // In export builds a single pick falls back to the GetContent contract when
                // nothing resolves the plain single-pick intent; otherwise count is forced to 1,
                // so the contract uses that intent.
                if (count <= 1 && PkgUtils.isExport(hostActivity)) {
                    if (pickOnePhotoIntent.resolveActivity(hostActivity.packageManager) == null) {
                        exportSingleLauncher?.launch("image/*")
                        BroadcastHelper.sendEvent("on_click_main_button")
                        return
                    }
                    count = 1
                }
                pickMultiLauncher?.launch(count)
                BroadcastHelper.sendEvent("on_click_main_button")
            }

            MainIdResources.shutter_capture -> {
                executeMainShut()
            }
        }
    }

    /**
     * Clears any tab index the tab layout is holding before the activity goes to the background.
     */
    override fun onStop() {
        super.onStop()
        isInBackground = true
        AppLog.logDebug("MainModule", "App went to background")
        mainTabLayout?.clearPendingIndex()
    }

    /**
     * Chooses layouts by PageListenerHolder.isSupported(): when it is supported, the tab strip is
     * inflated separately into the full container; otherwise it is found inside the content view.
     */
    override fun onCameraViewCreated(cameraViewHolder: CameraViewHolder) {
        val supported = PageListenerHolder.isSupported()
        val content = if (supported) {
            LayoutInflater.from(hostActivity).inflate(MainLayoutResources.main_content_view, cameraViewHolder.operateContainer)
        } else {
            LayoutInflater.from(hostActivity).inflate(MainLayoutResources.main_content_view_op15, cameraViewHolder.operateContainer)
        }
        val tabView = if (supported) {
            LayoutInflater.from(hostActivity).inflate(MainLayoutResources.main_tab_view, cameraViewHolder.fullContainer)
        } else {
            content
        }
        val viewPager = ViewPager2(hostActivity)
        mainViewPager = viewPager
        // -1 is MATCH_PARENT, so the pager fills the preview container.
        cameraViewHolder.previewContainer.addView(
            viewPager, ConstraintLayout.LayoutParams(-1, -1)
        )
        mainTabLayout = tabView.findViewById(MainIdResources.main_tab_cxlayout)
        secondaryView = content.findViewById(MainIdResources.camera_second)
        shutterProgressView = content.findViewById(MainIdResources.shutter_progress)
        val capture = content.findViewById<ImageView>(MainIdResources.shutter_capture)
        capture.setOnClickListener(this)
        AnimationUtils2.bindFeedback(2, capture, capture)
        shutterButton = capture
        val album = content.findViewById<ImageView>(MainIdResources.shutter_album)
        album.setOnClickListener(this)
        AnimationUtils2.bindFeedback(2, album, album)
        albumButton = album
        // The pager is created just above and assigned to the field, so the pager is always
        // present; setup runs whenever the tab layout was found.
        val viewPagerInstance = mainViewPager
        val tabLayoutInstance = mainTabLayout
        if (viewPagerInstance != null && tabLayoutInstance != null) {
            initMainViewPager(viewPagerInstance, tabLayoutInstance)
        }
        AppLog.logDebug("MainModule", "onContentViewInit end")
    }

    /**
     * A new intent can carry a different camera state, so the page is re-synced without animation.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (isInBackground) {
            isInBackground = false
            AppLog.logDebug("MainModule", "App returned from background in onNewIntent")
        }
        AppLog.logDebug("MainModule", "onNewIntent setCurrentMainPage")
        setCurrentMainPage(false)
    }

    /**
     * Requires the resumed state, then a click-rate check, and then a visible page in edit mode
     * (or no page) with the tab strip not scrolling.
     */
    private fun isShutterAvailable(): Boolean {
        AppLog.logDebug("MainModule", "isResume = $isResumed")
        if (!isResumed) {
            return false
        }
        val facing = CameraStateManager.currentFeature()
        // Features 1, 4 and 8 reject clicks that come within 1300 ms of the previous one; other
        // features use ClickGuard.isSlowClick.
        if (facing == 1 || facing == 4 || facing == 8) {
            if (ClickGuard.isRapidClickWithin(1300L)) {
                return false
            }
        } else if (ClickGuard.isSlowClick()) {
            return false
        }

        val tabLayout = mainTabLayout
        AppLog.logDebug(
            "MainModule",
            "isShutterEnable=${getCurrentMainPage()?.isEditMode()} ${tabLayout?.isScrolling()}"
        )
        return (getCurrentMainPage()?.isEditMode() ?: true) && tabLayout?.isScrolling() != true
    }

    companion object {
        /**
         * Upper bound on each side, in pixels, when a picked picture is decoded.
         */
        private const val MAX_IMAGE_SIZE = 4096
    }

    /**
     * A null URI means the user cancelled the single picker.
     */
    private fun onExportSingleResult(uri: Uri?) {
        if (uri != null) {
            BroadcastHelper.postEvent("on_selected_photo")
            selectOnePhoto(uri)
        } else {
            AppLog.logDebug("MainModule", "cancel exportSingleLauncher")
        }
    }

    private fun onMultiPhotoPicked(uriList: List<Uri>) {
        handlePhotoSelected(uriList)
    }

    /**
     * Handles the result of the privacy activity. Agreement keeps the translate page. Refusal
     * finishes the activity when it is the only tab; otherwise it returns to the saved tab or to
     * the first non-translate tab.
     */
    private fun onPhotoPrivacyResult(activity: AppCompatActivity, result: ActivityResult) {
        // Cleared before any other check, so the guard is released even if the result is ignored.
        isPhotoPrivacyLaunching = false

        if (isInBackground) {
            AppLog.logDebug(
                "MainModule",
                "photoPrivacyLauncher callback ignored: app is in background"
            )
            return
        }

        val resultCode = result.resultCode
        AppLog.logDebug("MainModule", "photoPrivacyLauncher resultCode=$resultCode")

        if (resultCode == Activity.RESULT_OK) {
            AppLog.logDebug(
                "MainModule",
                "PhotoPrivacyActivity granted, staying on translate_photo page"
            )
            privacyAgreed = true
        } else {
            // With a single tab there is no other page to show, so the activity is closed.
            if (mainPageTabTexts.size == 1) {
                AppLog.logDebug(
                    "MainModule",
                    "PhotoPrivacyActivity not agreed, only translate tab, finishing activity"
                )
                activity.finish()
            } else {
                AppLog.logDebug(
                    "MainModule",
                    "PhotoPrivacyActivity not agreed, switching back to previous page"
                )
                var backToPos: Int? = null
                // The saved tab is used only if it is not itself a translate page; when there are
                // tabs {0: page 7, 1: page 2} and the saved tab is 0, tab 1 is chosen.
                if (pendingTranslatePos != null) {
                    val posPage = getPageIndexForTab(pendingTranslatePos!!)
                    if (posPage != 7) {
                        backToPos = pendingTranslatePos!!
                    }
                }
                if (backToPos == null) {
                    backToPos = findFirstNonTranslatePage()
                }
                if (backToPos != null) {
                    switchToTab(backToPos)
                    currentTabIndex = backToPos
                } else {
                    AppLog.logWarn(
                        "MainModule",
                        "PhotoPrivacyActivity not agreed, no non-translate tab to switch to"
                    )
                }
            }
        }
        pendingTranslatePos = null
        // Stops the onResume that follows the privacy activity from re-running setCurrentMainPage
        // and replacing the tab just chosen.
        isFirstLaunch = false
    }

}
