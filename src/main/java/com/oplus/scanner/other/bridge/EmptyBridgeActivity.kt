/*
 * An invisible bridge activity that takes entry intents, reads the "extra_entrance_function" extra
 * and routes each request to a scanner flow. Those flows are unit text translation in a panel,
 * screenshot-based shopping, code or object recognition, direct image detection, and
 * image-to-document, Excel, PDF or super-text conversion. onCreate and onNewIntent share one path:
 * privacy routing, injection and receiver registration (onCreate only), intent parsing in
 * handleIntentExtras, then dispatchEntrance. Screenshot flows hide the window, capture on a worker
 * into DetectTemp and come back through handleFunctionResult on the main thread. Conversion flows
 * first pass the privacy and permission gates, then run in IO coroutines on lifecycleScope. Fields
 * filled during parsing are read later by worker tasks, so parsing must finish before any
 * dispatch.
 */
package com.oplus.scanner.other.bridge

import app.bralara.AiScenePluginDownloader
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.os.Parcelable
import android.os.RemoteException
import android.view.LayoutInflater
import android.view.OplusWindowManager
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.lifecycle.lifecycleScope
import animres.AnimIds
import camera.CameraStateManager
import com.oplus.anim.EffectiveAnimationView
import com.oplus.scanner.common.base.datas.SubjectInfo
import com.oplus.scanner.common.base.types.ClassifyType
import com.oplus.scanner.common.base.types.SubjectType
import com.oplus.scanner.common.core.contract.Scanner
import com.oplus.scanner.common.core.di.DI
import com.oplus.scanner.common.core.others.DetectTemp
import com.oplus.scanner.common.database.RecordRepository
import com.oplus.scanner.common.utils.ActivityStateUtils
import com.oplus.scanner.common.utils.BitmapUtils
import com.oplus.scanner.common.utils.Constants
import com.oplus.scanner.common.utils.FileUtils2
import com.oplus.scanner.common.utils.ImageUtils
import com.oplus.scanner.common.utils.LockScreenUtil
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.common.utils.PkgUtils
import com.oplus.scanner.common.utils.ThreadUtils
import com.oplus.scanner.common.utils.ToastUtil
import com.oplus.scanner.common.utils.WorkExecutor
import com.oplus.scanner.unit.translate.engine.language.LanguageListener
import com.oplus.scanner.unit.translate.engine.language.LanguageManager
import com.oplus.scanner.unit.translate.engine.panel.PanelListener
import com.oplus.scanner.unit.translate.engine.panel.TextTranslationPanel
import com.oplus.scanner.unit.translate.engine.panel.TranslatePanelData
import com.oplus.scanner.unit.translate.engine.translate.TextTranslateCallback2
import com.oplus.scanner.unit.translate.engine.translate.TranslateManager
import com.oplus.splitscreen.OplusSplitScreenManager
import commonres.CommonStrings
import qrdetect.QrDetector
import inject.Inject
import dialog.DialogBuilder
import app.resids.secondary.IdIds
import dialogres.StyleIds
import processor.ExcelProcessor
import app.inject.FieldInjector
import java.io.File
import java.io.FileOutputStream
import java.lang.ref.WeakReference
import java.util.Locale
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import analytics.gate.PermissionDialogHelper
import analytics.gate.PrivacyPolicyAlert
import app.core2.ResourceIdsC
import app.core2.ResourceIdsD
import app.scan.callback.ScanHelper
import screen.WindowAnim
import res.ids.StringIds
import translation.StyleIds as TranslationStyleIds

/**
 * Acts as LanguageListener and PanelListener so the language manager and the translation panel
 * call back into it, and as PermissionCallback for the rationale dialog, whose grant only sets
 * privacyReady for onResume to act on.
 */
open class EmptyBridgeActivity : AppCompatActivity(), LanguageListener, PanelListener,
    PermissionDialogHelper.PermissionCallback {

    companion object {
        /**
         * Subject types treated as codes in runQrRecognition; a detected subject of any other type
         * is neither cropped nor passed to recognition.
         */
        private val qrSubjectTypes = listOf(
            SubjectType.QrCode,
            SubjectType.BarCode,
            SubjectType.DouYinCode,
            SubjectType.TaoBaoCode,
            SubjectType.AliPayCode,
            SubjectType.WeChatCode
        )
    }

    /**
     * Set only by onPermissionGranted and cleared in onDestroy; while it is false, onResume does
     * nothing beyond logging.
     */
    private var privacyReady = false
    /**
     * Set when an auto entrance is sent to the privacy screen with request code 100;
     * dispatchEntrance then returns without dispatching, and onActivityResult resumes the flow.
     */
    private var selfCallReturned = false
    /**
     * Size of the focused split-screen window, filled by setupSplitScreenView and passed to
     * CodePanelBridge; both stay 0 when no usable split-screen frame is found.
     */
    private var screenWidth = 0
    private var screenHeight = 0
    private var translatePanel: TextTranslationPanel? = null
    /**
     * Restored from the "isInitialized" key, which onSaveInstanceState always writes as true, so a
     * recreated activity skips dealObject.
     */
    private var initialized = false
    /**
     * Both injected engines stay null until FieldInjector.inject runs in initAndRegister, and
     * every use goes through a null check.
     */
    @Inject
    private var ocrEngine: ScanHelper? = null
    @Inject
    private var objectDetector: QrDetector? = null
    private var fromSpeechAssistant = false
    /**
     * scanType, requestId, extraParam and fromPackageName are derived in handleIntentExtras and
     * later handed to the panel bridge built in dealObjectOnWorker.
     */
    private var scanType = 0
    private var loadingDialog: AlertDialog? = null
    /**
     * Text read from "src_text"; when no entrance function is given, a non-empty value selects
     * unit translation instead of screen shopping.
     */
    private var srcText = ""
    private val languageManagerHolder = lazy(LanguageManagerProvider)
    private var entranceFunction = ""
    private var fromPackage = ""
    private var topAppName = ""
    /**
     * Stays -1 until handleIntentExtras reads it through BridgeParams.getRequestId.
     */
    private var requestId = -1
    /**
     * Computed on first access and cached; a later intent arriving through onNewIntent does not
     * change this value, even though PkgUtils.updateSourcePackage is called again.
     */
    private val sourcePackageHolder = lazy { PkgUtils.getActivityReferrer(this, false) }
    /**
     * These entrances go through dispatchFunction after the privacy and permission gates, not
     * through the capture switch in dispatchEntrance.
     */
    private val autoEntranceFunctions = listOf(
        "convert_doc", "convert_hq_doc", "convert_excel", "pic_to_pdf", "super_text"
    )
    /**
     * Each lazy holder below reads the intent that is current at its first access; after
     * onNewIntent replaces the intent, values already read stay cached.
     */
    private val appNameHolder = lazy { intent.extras?.getString("appName") ?: "" }
    private val dataFromPackageHolder = lazy { intent.extras?.getString("data_from_package") }
    private val needShotScreenHolder = lazy { intent.extras?.getString("need_shot_screen") ?: "" }
    private val scenePackageHolder = lazy { intent.extras?.getString("scene_package") ?: "" }
    private val scenePageClassHolder = lazy { intent.extras?.getString("scene_class") ?: "" }
    private var extraParam = ""
    private var fromPackageName = ""
    private val screenCloseReceiver = ScreenCloseReceiver()
    private val privacyAgreedHolder = lazy { PrivacyPolicyAlert.isPrivacyAgreed(this) }
    private val aiPluginDownloaderHolder = lazy(AiScenePluginDownLoaderProvider)
    /**
     * Decoded once from a byte-array extra; null when the extra is absent or the bytes cannot be
     * decoded. The same bitmap serves as the split-screen preview and as the direct-image source.
     */
    private val recognizeBitmapHolder = lazy {
        val bytes = intent.extras?.getByteArray("to_recognize_bitmap_array")
        if (bytes != null) BitmapFactory.decodeByteArray(bytes, 0, bytes.size) else null
    }
    /**
     * Crop region applied to the temp bitmap in dealObjectOnWorker; null means the whole bitmap is
     * used.
     */
    private val selectRectHolder = lazy { intent.extras?.getParcelable("select_area", Rect::class.java) }
    /**
     * A non-empty list makes dealObjectOnWorker build Custom subjects from these rectangles
     * instead of running detection.
     */
    private val subjectRectHolder = lazy { intent.getParcelableArrayListExtra<RectF>("subject_rect") ?: emptyList() }
    private val isFullHolder = lazy { intent.extras?.getBoolean("is_full", false) ?: false }
    private val excelProcessorHolder = lazy(ExcelProcessorHolderProvider)

    /**
     * Listens for the close-system-dialogs broadcast and finishes the entrance only when the
     * reason is "homekey" or "recentapps"; any other reason is ignored.
     */
    private inner class ScreenCloseReceiver : BroadcastReceiver() {
        // Keeps register from registering twice and unregister from removing a receiver that was
        // never added.
        private var registered = false

        fun register() {
            LogUtils2.logDebug("EmptyBridgeActivity", "registerReceiver: $registered")
            if (!registered) {
                val filter = IntentFilter()
                filter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS")
                this@EmptyBridgeActivity.registerReceiver(this, filter, 2)
                registered = true
            }
        }

        fun unregister() {
            LogUtils2.logDebug("EmptyBridgeActivity", "unregisterReceiver: $registered")
            // The catch absorbs the IllegalArgumentException the platform throws for an unknown
            // receiver; finally resets the flag in every case, so register can run again
            // afterwards.
            try {
                if (registered) {
                    this@EmptyBridgeActivity.unregisterReceiver(this)
                }
            } catch (e: IllegalArgumentException) {
                LogUtils2.logError("EmptyBridgeActivity", e.message)
            } finally {
                registered = false
            }
        }

        override fun onReceive(context: Context?, intent: Intent) {
            if ("android.intent.action.CLOSE_SYSTEM_DIALOGS" == intent.action) {
                val reason = intent.getStringExtra("reason")
                LogUtils2.logDebug("EmptyBridgeActivity", "onReceive  $reason")
                if ("homekey" != reason && "recentapps" != reason) return
                finishEntrance()
            }
        }
    }

    /**
     * Runs on a worker 400 ms after hideWindowAndCapture. It captures the screen, rotates the
     * image by the "screen_rotation" extra converted through ActivityStateUtils.rotationToDegree,
     * and stores the result in DetectTemp. It then posts handleFunctionResult to the main thread.
     */
    private val screenShotTask = {
        val extras = intent.extras
        val rotation = extras?.getInt("screen_rotation", 0) ?: 0
        val corrected = ImageUtils.rotateBitmap(
            ScreenshotHelper.captureScreenshot(this),
            ActivityStateUtils.rotationToDegree(rotation),
            true
        )
        LogUtils2.logDebug("EmptyBridgeActivity", "handleLocked mScreenBitmap=$corrected")
        DetectTemp.saveTempBitmap(corrected)
        DetectTemp.loadTempBitmap()
        startScreenshotCapture()
    }

    // Shows the loading dialog once posted to the main thread.
    private val dismissDialogTask = Runnable {
        showLoadingDialog(this)
    }

    /**
     * Removing the pending post first means a flow that ends within the 500 ms delay never shows
     * the dialog at all. Any showing dialog is then dismissed and the reference dropped. It is
     * called from worker threads and IO coroutines as well as from onDestroy.
     */
    internal fun dismissDialog() {
        ThreadUtils.removeMainCallbacks(dismissDialogTask)
        if (loadingDialog?.isShowing == true) {
            loadingDialog?.dismiss()
        }
        loadingDialog = null
    }

    /**
     * The initialized guard stops a recreated activity from running detection again; the work
     * itself runs on WorkExecutor.
     */
    private fun dealObject() {
        if (initialized) {
            LogUtils2.logWarn("EmptyBridgeActivity", "dealObject initialized return")
            return
        }
        WorkExecutor.execute { dealObjectOnWorker(this) }
    }

    /**
     * Runs off the main thread. It crops the temp bitmap to the select rectangle, then picks
     * ProductPanelBridge when fromSpeechAssistant is set and CodePanelBridge otherwise. It builds
     * the subject list, hands it to that bridge with the full bitmap size and inserts an object
     * record.
     */
    private fun dealObjectOnWorker(activity: EmptyBridgeActivity) {
        val fromPackage = activity.fromPackageName
        val selectRect = activity.getSelectRectDefault()
        val subjectRect = activity.getSubjectRect()
        LogUtils2.logDebug(
            "EmptyBridgeActivity",
            "dealObject fromPackageName=$fromPackage selectRectDefault=$selectRect subjectRect=$subjectRect"
        )
        // With no stored temp bitmap it returns silently, so no result is delivered and no record
        // is inserted.
        val bitmap = DetectTemp.loadTempBitmap() ?: return
        // Clamps the rectangle into the bitmap. Example: bitmap 1080x2400 and rect (-20, 100, 500,
        // 700) give left 0, top 100, width min(520, 1080) = 520 and height min(600, 2300) = 600.
        // If either size comes out zero or negative, the uncropped bitmap is used instead.
        val selected = activity.getSelectRectDefault()?.let { rect ->
            val left = max(0, rect.left)
            val top = max(0, rect.top)
            val width = min(rect.width(), bitmap.width - left)
            val height = min(rect.height(), bitmap.height - top)
            if (width > 0 && height > 0 && left <= bitmap.width && top <= bitmap.height) {
                Bitmap.createBitmap(bitmap, left, top, width, height)
            } else bitmap
        } ?: bitmap
        val subjectList = arrayListOf<SubjectInfo>()
        val listener: SubjectBridge = if (activity.fromSpeechAssistant) {
            ProductPanelBridge(
                activity,
                activity.getSelectRectDefault(),
                activity.getAppName(),
                activity.requestId,
                activity.scanType,
                activity.extraParam,
                activity.fromPackageName
            )
        } else {
            CodePanelBridge(
                activity,
                activity.getSelectRectDefault(),
                activity.requestId,
                activity.scanType,
                activity.extraParam,
                activity.fromPackageName,
                activity.screenWidth,
                activity.screenHeight,
                activity.getRecognizeBitmap(),
                activity.isFullScreen()
            )
        }
        // An empty rectangle list means automatic detection. The loading dialog is scheduled 500
        // ms ahead, object detection runs on the cropped bitmap, and the dialog is then cancelled
        // or dismissed.
        if (activity.getSubjectRect().isEmpty()) {
            // Without an injected detector nothing is delivered and no record is written.
            val detector = activity.objectDetector ?: return
            activity.postDismissDelayed()
            val subjects = (detector.detectBitmap(listOf(ClassifyType.Object), selected) ?: emptyList()).toMutableList()
            activity.dismissDialog()
            // The whole uncropped bitmap always becomes the first subject. Every detected subject
            // that shares its subject type is removed, so that type appears only once, as the full
            // image.
            val fullSubject = SubjectInfo.fromBitmap(bitmap)
            subjects.removeIf { it.subjectType == fullSubject.subjectType }
            subjectList.add(fullSubject)
            subjectList.addAll(subjects)
        } else {
            // Each caller-supplied rectangle becomes a Custom subject indexed by its position in
            // the list; no detection runs and no dialog is scheduled.
            for ((index, rect) in activity.getSubjectRect().withIndex()) {
                subjectList.add(SubjectInfo.fromRect(bitmap, index, rect, SubjectType.Custom))
            }
        }
        // The reported width and height are the full bitmap's, even when detection ran on a
        // cropped copy.
        listener.onScanResult(subjectList, bitmap.width, bitmap.height)
        RecordRepository.getInstance().insertObject(activity)
    }

    private fun startQrRecognition() {
        WorkExecutor.execute { runQrRecognition(this) }
    }

    /**
     * Runs on a worker. It detects QR-class subjects in the temp bitmap, crops each code-type
     * subject and asks the OCR engine to recognize it, counting successes. A missing detector, a
     * missing bitmap or zero recognized codes all end in the failure toast and task removal. A
     * code record is inserted whenever detection ran.
     */
    private fun runQrRecognition(activity: EmptyBridgeActivity) {
        val detector = activity.objectDetector ?: return activity.showToastAndFinish()
        val bitmap = DetectTemp.loadTempBitmap()
        if (bitmap == null) {
            activity.showToastAndFinish()
            return
        }
        val subjects = detector.detectBitmap(listOf(ClassifyType.QR), bitmap) ?: emptyList()
        var recognized = 0
        for (subject in subjects) {
            if (qrSubjectTypes.contains(subject.subjectType)) {
                // Float subject bounds are truncated to ints; for example, left 10.7 becomes 10
                // and right 200.9 becomes 200.
                val rect = Rect(
                    subject.subjectRect.left.toInt(),
                    subject.subjectRect.top.toInt(),
                    subject.subjectRect.right.toInt(),
                    subject.subjectRect.bottom.toInt()
                )
                val subjectBitmap = BitmapUtils.cropSubjectBitmap(bitmap, rect, false)
                // With a null ocrEngine the comparison is false, so nothing is counted and the
                // failure toast follows.
                if (activity.ocrEngine?.recognize(subjectBitmap, subject.subjectType) == true) {
                    recognized++
                }
            }
        }
        RecordRepository.getInstance().insertCode(activity)
        if (recognized == 0) {
            activity.showToastAndFinish()
        } else {
            ThreadUtils.postToMain {
                finishAndRemoveTask()
            }
        }
    }

    /**
     * Capture-style entrances return right after starting their flow. Auto entrances go to
     * dispatchFunction unless a privacy round trip is pending. Any unmatched value ends in
     * finishAndRemoveTask.
     */
    private fun dispatchEntrance() {
        if (entranceFunction.isEmpty()) {
            finishAndRemoveTask()
        }
        when (entranceFunction) {
            "assistant_unit_translate" -> {
                callUnitTranslate()
                return
            }
            "screen_shopping" -> {
                // Several entrances share hideWindowAndCapture and only diverge later, in
                // handleFunctionResult, by entranceFunction.
                hideWindowAndCapture()
                return
            }
            "direct_search_for_product" -> {
                startScreenshotFlow()
                return
            }
            "assistant_screen_barcode" -> {
                hideWindowAndCapture()
                return
            }
            "barcode" -> {
                // The "barcode" entrance only releases the OCR engine through performCopy; this
                // branch does not finish the activity.
                performCopy()
                return
            }
            "assistant_screen_translation" -> {
                hideWindowAndCapture()
                return
            }
            "direct_screen_image" -> {
                startDirectImage()
                return
            }
            "assistant_screen_object_recognition" -> {
                hideWindowAndCapture()
                return
            }
        }
        if (autoEntranceFunctions.contains(entranceFunction)) {
            if (selfCallReturned) return
            dispatchFunction()
            return
        }
        finishAndRemoveTask()
    }

    /**
     * Posts to the main thread because its callers run on worker threads after storing the temp
     * bitmap.
     */
    private fun startScreenshotCapture() {
        ThreadUtils.postToMain { handleFunctionResult(this) }
    }

    /**
     * Results arriving after the activity is finishing or destroyed are ignored. Shopping and
     * object recognition set entrance mode 1 and start the capture screen, and translation starts
     * the translate screen; those three then fall through to finishAndRemoveTask. Product search
     * and direct image continue into dealObject, and the barcode entrance into QR recognition;
     * these return without finishing here.
     */
    private fun handleFunctionResult(activity: EmptyBridgeActivity) {
        if (activity.isDestroyed || activity.isFinishing) return
        when (activity.entranceFunction) {
            "screen_shopping" -> {
                CameraStateManager.setEntranceMode(1)
                Scanner.startCaptureExt(activity, 268468224, activity.requestId)
            }
            "direct_search_for_product" -> {
                activity.dealObject()
                return
            }
            "assistant_screen_barcode" -> {
                activity.startQrRecognition()
                return
            }
            "assistant_screen_translation" -> {
                Scanner.startTranslate(activity, 268468224)
            }
            "direct_screen_image" -> {
                activity.dealObject()
                return
            }
            "assistant_screen_object_recognition" -> {
                CameraStateManager.setEntranceMode(1)
                Scanner.startCaptureExt(activity, 268468224, activity.requestId)
            }
        }
        activity.finishAndRemoveTask()
    }

    /**
     * A plain finish keeps the task when unit translation was started by this app itself; every
     * other case removes the whole task.
     */
    private fun finishEntrance() {
        LogUtils2.logDebug("EmptyBridgeActivity", "from package = $fromPackage")
        if (isUnitTranslateFromSelf()) {
            finish()
        } else {
            finishAndRemoveTask()
        }
    }

    internal fun getAiPluginDownloader(): AiScenePluginDownloader = aiPluginDownloaderHolder.value

    private fun getAppName(): String = appNameHolder.value

    private fun getExcelProcessorHolder(): ExcelProcessorHolder = excelProcessorHolder.value

    private fun getLanguageManager(): LanguageManager = languageManagerHolder.value

    private fun getNeedShotScreen(): String = needShotScreenHolder.value

    private fun getRecognizeBitmap(): Bitmap? = recognizeBitmapHolder.value

    private fun getScenePackage(): String = scenePackageHolder.value

    private fun getScenePageClass(): String = scenePageClassHolder.value

    private fun getSelectRectDefault(): Rect? = selectRectHolder.value

    private fun getSourcePackage(): String = sourcePackageHolder.value

    private fun getSubjectRect(): List<RectF> = subjectRectHolder.value

    /**
     * Returns true only when the request was forwarded to EmptyBridgeSelfCallActivity and this
     * instance finished. It returns false both after normal parsing and when extras are missing,
     * in which case task removal has already begun.
     */
    private fun handleIntentExtras(intent: Intent?): Boolean {
        val extras = intent?.extras ?: run {
            finishAndRemoveTask()
            return false
        }
        entranceFunction = extras.getString("extra_entrance_function", "")
        LogUtils2.logDebug("EmptyBridgeActivity", "handleIntentExtras entranceFunction=$entranceFunction")
        fromPackage = extras.getString("extra_from_package", "")
        // Exact package comparison; any other source leaves fromSpeechAssistant false and selects
        // the code-panel path in dealObjectOnWorker.
        fromSpeechAssistant = "com.heytap.speechassist" == fromPackage
        LogUtils2.logDebug(
            "EmptyBridgeActivity",
            "handleIntentExtras fromPackage=$fromPackage fromXiaoBuCUI=$fromSpeechAssistant"
        )
        topAppName = extras.getString("extra_top_app_name", "")
        srcText = extras.getString("src_text", "")
        extras.putBoolean("from_self", false)
        requestId = BridgeParams.getRequestId(extras)
        // Reading getScenePackage and getAppName here fixes their lazy values for the rest of this
        // instance's life.
        scanType = BridgeParams.getScanType(getScenePackage(), getAppName())
        extraParam = BridgeParams.getExtraParam(fromPackage, getScenePackage(), getScenePageClass())
        fromPackageName = fromPackage
        // Default entrance: with no function given, text in "src_text" means unit translation,
        // otherwise screen shopping.
        if (entranceFunction.isEmpty()) {
            entranceFunction = if (srcText.isEmpty()) "screen_shopping" else "assistant_unit_translate"
        }
        if (jumpToSelfCallActivity()) {
            finish()
            return true
        }
        // Only requests that stay in this activity reach the entrance analytics event.
        reportEntranceSource()
        return false
    }

    /**
     * Injection must come first, because the two engines are null until FieldInjector fills them.
     * The receiver registered here is unregistered in onDestroy.
     */
    private fun initAndRegister() {
        FieldInjector.inject(this)
        screenCloseReceiver.register()
        ocrEngine?.attach(this)
        objectDetector?.init(this)
    }

    /**
     * Returns a rectangle only when both the split-screen manager and the activity report
     * multi-window mode. It prefers the focused window frame and falls back to the first
     * split-area region when that frame is empty. It returns null on RemoteException or when no
     * region exists.
     */
    private fun getFocusedWindowRect(): Rect? {
        try {
            val isInSplitScreenMode = OplusSplitScreenManager.getInstance().isInSplitScreenMode
            val isMultiWindowMode = isInMultiWindowMode
            LogUtils2.logDebug(
                "EmptyBridgeActivity",
                "isInMultiWindowMode=$isMultiWindowMode isInSplitScreenMode=$isInSplitScreenMode"
            )
            if (!isInSplitScreenMode || !isMultiWindowMode) return null
            val frame = Rect()
            val wm = OplusWindowManager()
            wm.getFocusedWindowFrame(frame)
            LogUtils2.logDebug("EmptyBridgeActivity", "getFocusedWindowFrame=$frame")
            if (frame.width() > 0 && frame.height() > 0) return frame
            val splitAreaRegion = wm.splitAreaRegion
            LogUtils2.logDebug("EmptyBridgeActivity", "splitAreaRegion=$splitAreaRegion")
            if (splitAreaRegion == null || splitAreaRegion.size <= 0) return null
            frame.set(splitAreaRegion[0] as Rect)
            LogUtils2.logDebug("EmptyBridgeActivity", "focusRect=$frame")
            return frame
        } catch (e: RemoteException) {
            LogUtils2.logDebug("EmptyBridgeActivity", "initFocusRect error ${e.message}")
            return null
        }
    }

    /**
     * Appends URIs in tiers: a single STREAM extra, then a STREAM list, and, only when both yield
     * nothing, the serializable "pic_uri_list" extra. Each read is wrapped on its own so a type
     * mismatch in one does not stop the others. Non-Uri entries in the gallery list are skipped.
     */
    private fun collectImageUris(intent: Intent?, list: ArrayList<Uri>) {
        intent ?: return
        try {
            val single = intent.getParcelableExtra<Parcelable>("android.intent.extra.STREAM") as? Uri
            if (single != null) list.add(single)
        } catch (e: Exception) {
            LogUtils2.logError("EmptyBridgeActivity", "error uri=$e")
        }
        try {
            val multi = intent.getParcelableArrayListExtra<Uri>("android.intent.extra.STREAM")
            multi?.forEach { list.add(it) }
        } catch (e: Exception) {
            LogUtils2.logError("EmptyBridgeActivity", "error uris=$e")
        }
        LogUtils2.logDebug("EmptyBridgeActivity", "uris size=${list.size}")
        if (list.size == 0) {
            try {
                LogUtils2.logDebug("EmptyBridgeActivity", "read from gallery")
                if (intent.hasExtra("pic_uri_list")) {
                    val uris = intent.getSerializableExtra("pic_uri_list", ArrayList::class.java) as ArrayList<*>
                    LogUtils2.logDebug("EmptyBridgeActivity", "read from gallery size=${uris.size}")
                    for (uri in uris) {
                        if (uri is Uri) list.add(uri)
                    }
                }
            } catch (e: Exception) {
                LogUtils2.logError("EmptyBridgeActivity", "error uris pic=$e")
            }
        }
    }

    /**
     * Builds a visible layout only in split-screen; otherwise the activity sets no content view.
     * The preview is sized to the focused window, and the recognize bitmap goes into the full or
     * the partial container chosen by the "is_full" extra.
     */
    private fun setupSplitScreenView() {
        val focusedRect = getFocusedWindowRect()
        if (focusedRect == null || focusedRect.width() <= 0 || focusedRect.height() <= 0) return
        this.setContentView(BridgeLayoutResources.resId)
        val view = LayoutInflater.from(this).inflate(ResourceIdsD.previewLayout, null)
        screenWidth = focusedRect.width()
        screenHeight = focusedRect.height()
        val root = findViewById<FrameLayout>(BridgeIdResources.resId)
        root.addView(view, ViewGroup.LayoutParams(screenWidth, screenHeight))
        val imageView = ImageView(this)
        imageView.setForceDarkAllowed(false)
        val container = view.findViewById<ViewGroup>(
            if (isFullScreen()) ResourceIdsC.fullContainer else ResourceIdsC.partContainer
        )
        container.addView(imageView, ViewGroup.LayoutParams(-1, -1))
        if (getRecognizeBitmap() != null) {
            imageView.setImageBitmap(getRecognizeBitmap())
        }
    }

    private fun isFullScreen(): Boolean = isFullHolder.value

    private fun isPrivacyAgreed(): Boolean = privacyAgreedHolder.value

    /**
     * True only when the cached referrer equals this app's package and the entrance is unit
     * translation. This choice drives both finish versus finishAndRemoveTask and the self-call
     * hop.
     */
    private fun isUnitTranslateFromSelf(): Boolean {
        return getSourcePackage() == applicationContext.packageName &&
            entranceFunction == "assistant_unit_translate"
    }

    /**
     * Forwards a self-originated unit-translate request once to EmptyBridgeSelfCallActivity with
     * all extras plus "is_empty_from_self" set to true. Because the forwarded intent carries that
     * flag, the receiving instance returns false here and the hop cannot repeat.
     */
    private fun jumpToSelfCallActivity(): Boolean {
        val extras = intent.extras
        if (extras == null) {
            LogUtils2.logWarn("EmptyBridgeActivity", "jumpToEmptyBridgeSelfCallActivity extras is null")
            return false
        }
        val isSelfCall = extras.getBoolean("is_empty_from_self")
        LogUtils2.logDebug(
            "EmptyBridgeActivity",
            "jumpToEmptyBridgeSelfCallActivity, isSelfCall=$isSelfCall, sourcePackage=${getSourcePackage()}"
        )
        if (!isUnitTranslateFromSelf()) return false
        if (isSelfCall) return false
        val targetIntent = Intent()
        targetIntent.setClass(this, EmptyBridgeSelfCallActivity::class.java)
        if (getIntent().extras != null) {
            targetIntent.putExtras(getIntent().extras!!)
        }
        targetIntent.putExtra("is_empty_from_self", true)
        startActivity(targetIntent)
        return true
    }

    /**
     * Runs on a worker after onPanelReady. Both language extras are lowercased, and an empty or
     * missing one falls back to the language manager's resolved code. Example: "EN" and "" set
     * "en" and the resolved target code. Only when the intent has no extras at all do both stay
     * null and no codes are set. Translation then starts with a callback that holds the activity
     * weakly.
     */
    private fun initTranslateLanguages() {
        val srcLanguage = intent.extras?.getString("src_language", "")
        val dstLanguage = intent.extras?.getString("dist_language", "")
        val srcLang = srcLanguage?.lowercase(Locale.ROOT)?.let {
            if (it.isEmpty()) getLanguageManager().resolveFromLanguage().code else it
        }
        val dstLang = dstLanguage?.lowercase(Locale.ROOT)?.let {
            if (it.isEmpty()) getLanguageManager().resolveToLanguage().code else it
        }
        if (!srcLang.isNullOrEmpty() && !dstLang.isNullOrEmpty()) {
            getLanguageManager().setFromLanguageCode(srcLang)
            getLanguageManager().setToLanguageCode(dstLang)
        }
        TranslateManager.getInstance().translateText(srcText, TranslateCallbackImpl(WeakReference(this)))
    }

    /**
     * Called from onPause to stop both text-to-speech playbacks of the panel.
     */
    private fun pausePanel() {
        translatePanel?.releaseFromTtsPlay()
        translatePanel?.releaseToTtsPlay()
    }

    /**
     * Reads the extra straight from the intent because routeToScanner runs before
     * handleIntentExtras has filled entranceFunction.
     */
    private fun isAutoEntrance(): Boolean {
        val entrance = intent.extras?.getString("extra_entrance_function", "")
        return autoEntranceFunctions.contains(entrance)
    }

    /**
     * The loading dialog appears only if the work is still running 500 ms later; dismissDialog
     * cancels this post.
     */
    private fun postDismissDelayed() {
        ThreadUtils.postToMainDelayed(dismissDialogTask, 500L)
    }

    /**
     * Stores the dialog so dismissDialog can close it. It returns early when the dialog has no
     * decor view. Otherwise it adjusts the text and layout gravity, sets the loading string, and
     * ties the animation to window attach and detach through LoadingAnimAttachListener.
     */
    private fun showLoadingDialog(activity: EmptyBridgeActivity) {
        val alertDialog = DialogBuilder(activity, StyleIds.loadingDialog).show()
        activity.loadingDialog = alertDialog
        val decorView = alertDialog?.window?.decorView ?: return
        val textView = decorView.findViewById<TextView>(IdIds.loadingText)
        textView.gravity = 1
        val params = textView.layoutParams as LinearLayout.LayoutParams
        params.gravity = 1
        textView.layoutParams = params
        textView.text = textView.resources.getString(CommonStrings.loading)
        val animationView = decorView.findViewById<EffectiveAnimationView>(AnimIds.loadingAnimation)
        decorView.viewTreeObserver?.addOnWindowAttachListener(LoadingAnimAttachListener(animationView))
    }

    /**
     * Maps each capture or translate entrance to an analytics event name; auto entrances and
     * unknown values log an empty name together with the source package.
     */
    private fun reportEntranceSource() {
        val entranceName = when (entranceFunction) {
            "assistant_unit_translate" -> "unit_translation"
            "screen_shopping" -> "Shopping"
            "direct_search_for_product" -> "DirectSearchForProduct"
            "assistant_screen_barcode" -> "QR"
            "assistant_screen_translation" -> "Translation"
            "direct_screen_image" -> "DirectImage"
            "assistant_screen_object_recognition" -> "DetectObject"
            else -> ""
        }
        DI.other.logEvent(entranceName, fromPackage)
    }

    /**
     * Posts to the main thread because the recognition workers call it.
     */
    private fun showToastAndFinish() {
        ThreadUtils.postToMain { showToastAndFinishTask(this) }
    }

    /**
     * Builds panel data with the language manager's currently resolved source and target
     * languages; result is null on the error path.
     */
    private fun createTranslateParams(text: String, result: String?): TranslatePanelData {
        return TranslatePanelData(
            text,
            result,
            getLanguageManager().resolveFromLanguage(),
            getLanguageManager().resolveToLanguage()
        )
    }

    private fun showToastAndFinishTask(activity: EmptyBridgeActivity) {
        Toast.makeText(activity, StringIds.operationFailed, 0).show()
        activity.finishAndRemoveTask()
    }

    private fun performCopy() {
        ocrEngine?.release()
    }

    private fun startScreenshotFlow() {
        startScreenshotCapture()
    }

    /**
     * On IO, it schedules the dialog, decodes the "pic_uri" image and runs default Excel
     * processing. The editor opens on the main thread only when both the file and the int array
     * come back. Any exception inside the try is logged. After the try, the document record,
     * dialog dismissal and finishExcelEdit run whether or not the editor opened.
     */
    private fun callExcelEdit() {
        lifecycleScope.launch(Dispatchers.IO) {
            postDismissDelayed()
            try {
                var pair: Pair<File?, IntArray?>? = null
                val uri = intent.getParcelableExtra<Parcelable>("pic_uri") as? Uri
                if (uri != null) {
                    val bitmap = BitmapFactory.decodeStream(contentResolver.openInputStream(uri))
                    val processor = getExcelProcessorHolder().getExcelProcessor()
                    // A null decode throws here and lands in the catch below, so the editor is
                    // skipped.
                    pair = processor?.processDefaultExcel(bitmap!!)
                }
                val file = pair?.first
                val array = pair?.second
                if (file != null && array != null) {
                    withContext(Dispatchers.Main) {
                        launchExcelEdit(file, array)
                    }
                }
            } catch (e: Exception) {
                LogUtils2.logError("EmptyBridgeActivity", "error uri=$e")
            }
            RecordRepository.getInstance().insertDocument(this@EmptyBridgeActivity)
            dismissDialog()
            withContext(Dispatchers.Main) {
                finishExcelEdit()
            }
        }
    }

    /**
     * PDF export is forced off for "convert_doc" coming from the same referrer package that sets
     * fromSpeechAssistant; otherwise "extra_export_pdf" decides, defaulting to true.
     */
    private fun callHqDocEdit(isHqDocEdit: Boolean = false) {
        val shouldExportPdf = if (getSourcePackage() == "com.heytap.speechassist" && entranceFunction == "convert_doc") {
            false
        } else {
            intent.getBooleanExtra("extra_export_pdf", true)
        }
        // Each call first clears the image_to_doc directory, so only the current batch remains. In
        // HQ mode the original bytes are copied; otherwise each image is decoded and saved again
        // as a bitmap. A failing URI is logged and skipped, but idx still advances, so a failed
        // second image leaves files suffixed _0 and _2.
        lifecycleScope.launch(Dispatchers.IO) {
            val uriList = arrayListOf<Uri>()
            val currentIntent = intent ?: return@launch
            try {
                val listUris = currentIntent.getParcelableArrayListExtra<Uri>("pic_uri_list")
                listUris?.forEach { uriList.add(it) }
            } catch (e: Exception) {
                LogUtils2.logError("EmptyBridgeActivity", "error uris=$e")
            }
            LogUtils2.logDebug("EmptyBridgeActivity", "doc size=${uriList.size}")
            try {
                val dir = File(filesDir, "image_to_doc/")
                FileUtils2.deleteRecursively(dir)
                if (!dir.exists()) dir.mkdirs()
                val paths = arrayListOf<String>()
                var idx = 0
                uriList.forEach { uri ->
                    try {
                        val stream = contentResolver.openInputStream(uri)
                        val fileName = "${System.currentTimeMillis()}_$idx.jpg"
                        val file = File(dir, fileName)
                        if (isHqDocEdit) {
                            FileUtils2.copyStream(stream, FileOutputStream(file))
                            paths.add(file.absolutePath)
                        } else {
                            val bitmap = BitmapFactory.decodeStream(stream)
                            LogUtils2.logDebug(
                                "EmptyBridgeActivity",
                                "bitmap size=(${bitmap.width},${bitmap.height})"
                            )
                            ImageUtils.saveBitmap(bitmap, file)
                            paths.add(file.absolutePath)
                        }
                    } catch (e: Exception) {
                        LogUtils2.logError("EmptyBridgeActivity", "save error=$e")
                    }
                    idx++
                }
                RecordRepository.getInstance().insertDocument(this@EmptyBridgeActivity)
                withContext(Dispatchers.Main) {
                    launchHqDocEdit(paths, shouldExportPdf)
                }
            } catch (e: Exception) {
                LogUtils2.logError("EmptyBridgeActivity", "error uris pic=$e")
            }
        }
    }

    /**
     * "need_shot_screen" equal to "shot_screen" forces a fresh screenshot; otherwise the bitmap
     * carried in the intent is used.
     */
    private fun startDirectImage() {
        if ("shot_screen" == getNeedShotScreen()) {
            hideWindowAndCapture()
        } else {
            ThreadUtils.postToWork { captureDirectImage(this) }
        }
    }

    /**
     * Runs on a worker. It stores the intent bitmap, which may be null, as the temp bitmap and
     * then continues exactly like the screenshot path.
     */
    private fun captureDirectImage(activity: EmptyBridgeActivity) {
        DetectTemp.saveTempBitmap(activity.getRecognizeBitmap())
        DetectTemp.loadTempBitmap()
        activity.startScreenshotCapture()
    }

    /**
     * Same per-image loop as the doc flow, but URIs come from collectImageUris. Each saved JPEG
     * also gets the source image's EXIF orientation, read through a file descriptor that finally
     * always closes.
     */
    private fun callPic2Pdf() {
        postDismissDelayed()
        lifecycleScope.launch(Dispatchers.IO) {
            val uriList = arrayListOf<Uri>()
            collectImageUris(intent, uriList)
            val dir = File(filesDir, "image_to_pdf/")
            FileUtils2.deleteRecursively(dir)
            if (!dir.exists()) dir.mkdirs()
            val paths = arrayListOf<String>()
            var idx = 0
            uriList.forEach { uri ->
                var pfd: ParcelFileDescriptor? = null
                try {
                    val stream = contentResolver.openInputStream(uri)
                    val fileName = "${System.currentTimeMillis()}_$idx.jpg"
                    val file = File(dir, fileName)
                    val bitmap = BitmapFactory.decodeStream(stream)
                    ImageUtils.saveBitmap(bitmap, file)
                    LogUtils2.logDebug(
                        "EmptyBridgeActivity",
                        "callPic2Pdf bitmapSize=(${bitmap.width},${bitmap.height})"
                    )
                    pfd = contentResolver.openFileDescriptor(uri, "r")
                    ImageUtils.writeExifOrientation(file, ImageUtils.getExifOrientation(pfd?.fileDescriptor))
                    paths.add(file.absolutePath)
                } catch (e: Exception) {
                    LogUtils2.logError("EmptyBridgeActivity", "save error=$e")
                } finally {
                    pfd?.close()
                }
                idx++
            }
            RecordRepository.getInstance().insertDocument(this@EmptyBridgeActivity)
            withContext(Dispatchers.Main) {
                launchPic2Pdf(paths)
            }
        }
    }

    /**
     * The window is made fully transparent with no dim, so that its own window is invisible when
     * the screen is captured 400 ms later on a worker.
     */
    private fun hideWindowAndCapture() {
        WindowAnim.hideWindow(this)
        val lp = window.attributes
        lp.alpha = 0.0f
        lp.dimAmount = 0.0f
        window.attributes = lp
        ThreadUtils.postToWorkDelayed({ screenShotTask() }, 400L)
    }

    /**
     * Uses only the first collected URI, decoded with rotation applied and bounded to 4096 by
     * 4096. It stores that image as the temp bitmap and opens super text on the main thread. No
     * images or a failed decode produce a toast and task removal.
     */
    private fun callSuperText() {
        postDismissDelayed()
        lifecycleScope.launch(Dispatchers.IO) {
            val uriList = arrayListOf<Uri>()
            collectImageUris(intent, uriList)
            if (uriList.isEmpty()) {
                LogUtils2.logDebug("EmptyBridgeActivity", "callSuperText uris is empty")
                ToastUtil.showResToast(this@EmptyBridgeActivity, StringIds.imageLoadFailed)
                dismissDialog()
                finishAndRemoveTask()
                return@launch
            }
            val firstUri = uriList[0]
            val rotateBitmap = BitmapUtils.rotateBitmapByUri(
                this@EmptyBridgeActivity,
                firstUri,
                4096,
                4096
            )
            if (rotateBitmap == null) {
                LogUtils2.logDebug("EmptyBridgeActivity", "callSuperText rotateBitmap is null")
                ToastUtil.showResToast(this@EmptyBridgeActivity, StringIds.imageLoadFailed)
                dismissDialog()
                finishAndRemoveTask()
                return@launch
            }
            DetectTemp.saveTempBitmap(rotateBitmap)
            withContext(Dispatchers.Main) {
                launchSuperText()
            }
        }
    }

    /**
     * The engine check runs on IO; a needed download or empty text finishes the entrance. An
     * already showing panel has its callback cleared and is dismissed first. The new panel shows
     * its loading view, and translation starts only once onPanelReady fires.
     */
    private fun callUnitTranslate() {
        lifecycleScope.launch {
            val needDownloadAiEngine = withContext(Dispatchers.IO) {
                needDownloadAiEngine()
            }
            if (needDownloadAiEngine) {
                LogUtils2.logWarn("EmptyBridgeActivity", "callUnitTranslate, need download ai engine")
                finishEntrance()
                return@launch
            }
            if (srcText.isEmpty()) {
                LogUtils2.logWarn("EmptyBridgeActivity", "callUnitTranslate, origin data is empty.")
                finishEntrance()
                return@launch
            }
            val panel = translatePanel
            if (panel != null && panel.isDialogShowing()) {
                translatePanel?.setOnPanelCallback(null)
                translatePanel?.dismissPanel(false)
            }
            getLanguageManager().removeLanguageListener(this@EmptyBridgeActivity)
            getLanguageManager().addLanguageListener(this@EmptyBridgeActivity)
            // A missing "source_app" extra is reported as "outer.app".
            val sourcePackage = intent.getStringExtra("source_app") ?: "outer.app"
            LogUtils2.logDebug(
                "EmptyBridgeActivity",
                "callUnitTranslate, outer app open translate panel package=$sourcePackage"
            )
            DI.translate.enterUnifiedTranslate(sourcePackage)
            val textPanel = TextTranslationPanel(this@EmptyBridgeActivity)
            textPanel.setOnPanelCallback(this@EmptyBridgeActivity)
            val panelTitle = resources.getString(StringIds.translatePanelTitle)
            textPanel.show(panelTitle, TranslationStyleIds.panelStyle, null)
            textPanel.showLoadingView()
            translatePanel = textPanel
        }
    }

    /**
     * Returns true only when privacy is not agreed and the entrance is not automatic; then the
     * privacy screen gets the original action and extras and the task is removed. For auto
     * entrances the privacy screen starts with request code 100, selfCallReturned is set and false
     * lets the caller continue. The agreement is cached in privacyAgreedHolder, so later intents
     * see the first answer.
     */
    private fun routeToScanner(): Boolean {
        if (!isPrivacyAgreed()) {
            LockScreenUtil.dismissKeyguardIfLocked(this)
            if (!isAutoEntrance()) {
                Scanner.startPrivacy(this, intent.action, intent.extras)
                finishAndRemoveTask()
                return true
            } else {
                Scanner.startPrivacy(this, arguments = intent.extras, requestCode = 100)
                selfCallReturned = true
                return false
            }
        }
        return false
    }

    /**
     * Missing permissions trigger a request whose answer is handled in onRequestPermissionsResult.
     * Only the five auto entrances have a branch here; any other value does nothing.
     */
    private fun dispatchFunction() {
        if (!PermissionDialogHelper.hasAllPermissions(this)) {
            PermissionDialogHelper.requestPermissions(this)
            return
        }
        when (entranceFunction) {
            "convert_hq_doc" -> {
                callHqDocEdit(true)
            }
            "convert_excel" -> {
                callExcelEdit()
            }
            "super_text" -> {
                callSuperText()
            }
            "convert_doc" -> {
                callHqDocEdit()
            }
            "pic_to_pdf" -> {
                callPic2Pdf()
            }
        }
    }

    override fun onLanguageChanged() {
        LogUtils2.logDebug("EmptyBridgeActivity", "onLanguageSwitched")
    }

    override fun onLanguageReset() {
        LogUtils2.logDebug("EmptyBridgeActivity", "onLanguageReset")
    }

    /**
     * Only marks readiness; onResume performs the actual dispatch.
     */
    override fun onPermissionGranted() {
        privacyReady = true
    }

    /**
     * On non-export builds, every resource lookup pins the font scale to 1.0, so the system font
     * size does not affect this activity's layouts.
     */
    override fun getResources(): Resources {
        val res = super.getResources()
        if (!PkgUtils.isExport(this)) {
            val fontScale = res.configuration.fontScale
            val config = res.configuration
            config.fontScale = 1.0f
            res.updateConfiguration(config, res.displayMetrics)
        }
        return res
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtils2.logDebug(
            "EmptyBridgeActivity",
            "result requestCode=$requestCode resultCode=$resultCode"
        )
        // Request code 100 is the privacy screen started by routeToScanner. Only an explicit
        // "is_privacy_agree" of true with an auto entrance continues; anything else, including a
        // null result intent, removes the task.
        if (requestCode == 100) {
            if (data?.getBooleanExtra("is_privacy_agree", false) == true &&
                autoEntranceFunctions.contains(entranceFunction)
            ) {
                dispatchFunction()
                return
            }
            finishAndRemoveTask()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        LogUtils2.logDebug("EmptyBridgeActivity", "onBackPressed")
    }

    /**
     * A visible translation panel is rebuilt on every configuration change. The old panel's
     * callback is cleared before dismissal, so that dismissal cannot reach onPanelDismiss and
     * finish the entrance. The new panel shows the loading view if translation was still running,
     * or else the last result text as a success.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val panel = translatePanel
        if (panel == null || !panel.isDialogShowing()) return
        LogUtils2.logDebug("EmptyBridgeActivity", "onConfigurationChanged showing change")
        val isTranslating = panel.getIsLoading()
        val currentData = panel.translateData
        panel.setOnPanelCallback(null)
        panel.dismissPanel(false)
        translatePanel = null
        val newPanel = TextTranslationPanel(this)
        newPanel.setOnPanelCallback(this)
        val panelTitle = resources.getString(StringIds.translatePanelTitle)
        newPanel.show(panelTitle, TranslationStyleIds.panelStyle, null)
        if (isTranslating) {
            newPanel.showLoadingView()
        } else {
            val params = createTranslateParams(srcText, currentData?.toText)
            newPanel.updateTranslateData(params, Constants.TranslateResultCode.SUCCESS.code)
        }
        translatePanel = newPanel
    }

    /**
     * initialized is read before super.onCreate. Privacy routing comes first, so a redirected
     * request never injects engines or registers the receiver. The split-screen layout is set up
     * before parsing, and dispatch follows unless a self-call hop has taken place.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        val controller = WindowCompat.getInsetsController(window, window.decorView)
        controller?.isAppearanceLightStatusBars = true
        initialized = savedInstanceState?.getBoolean("isInitialized", false) ?: false
        LogUtils2.logDebug(
            "EmptyBridgeActivity",
            "onCreate isInitialized = $initialized ${intent.action}"
        )
        super.onCreate(savedInstanceState)
        PkgUtils.updateSourcePackage(PkgUtils.getActivityReferrer(this, false))
        if (routeToScanner()) return
        initAndRegister()
        setupSplitScreenView()
        if (handleIntentExtras(intent)) {
            LogUtils2.logInfo(
                "EmptyBridgeActivity",
                "onCreate need jumpToEmptyBridgeSelfCallActivity"
            )
        } else {
            dispatchEntrance()
        }
    }

    /**
     * Clears the panel callback before dismissing it, so this teardown does not run
     * onPanelDismiss. unregister tolerates a receiver that was never registered, for example when
     * routeToScanner returned early in onCreate.
     */
    override fun onDestroy() {
        dismissDialog()
        LogUtils2.logDebug("EmptyBridgeActivity", "onDestroy")
        translatePanel?.setOnPanelCallback(null)
        translatePanel?.dismissPanel(false)
        translatePanel = null
        super.onDestroy()
        TranslateManager.getInstance().release()
        screenCloseReceiver.unregister()
        PermissionDialogHelper.dismissDialog(this)
        privacyReady = false
    }

    /**
     * Repeats the onCreate path without injection, receiver registration or split-screen layout,
     * which remain from the first creation. setIntent comes first so the helpers read the new
     * extras, except the lazy values already cached.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        LogUtils2.logDebug("EmptyBridgeActivity", "onNewIntent")
        PkgUtils.updateSourcePackage(PkgUtils.getActivityReferrer(this, false))
        val isPrivacyAgreed = routeToScanner()
        if (isPrivacyAgreed) return
        if (handleIntentExtras(intent)) {
            LogUtils2.logInfo(
                "EmptyBridgeActivity",
                "onNewIntent need jumpToEmptyBridgeSelfCallActivity"
            )
        } else {
            dispatchEntrance()
        }
    }

    override fun onPause() {
        super.onPause()
        LogUtils2.logDebug("EmptyBridgeActivity", "onPause")
        pausePanel()
    }

    /**
     * For request code 10, all permissions granted together with an auto entrance resumes
     * dispatchFunction. Any other outcome shows the rationale dialog, whose grant callback sets
     * privacyReady.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            10 -> {
                if (PermissionDialogHelper.hasAllPermissions(this) &&
                    autoEntranceFunctions.contains(entranceFunction)
                ) {
                    dispatchFunction()
                } else {
                    LogUtils2.logDebug("EmptyBridgeActivity", "checkPermissions $this")
                    PermissionDialogHelper.showPermissionRationale(this, this)
                }
            }
        }
    }

    /**
     * Once privacyReady is set, coming back to the activity re-checks permissions for auto
     * entrances: still missing removes the task, granted dispatches. Other entrances are
     * unaffected.
     */
    override fun onResume() {
        super.onResume()
        LogUtils2.logDebug("EmptyBridgeActivity", "onResume $this")
        if (!privacyReady) return
        if (autoEntranceFunctions.contains(entranceFunction)) {
            if (!PermissionDialogHelper.hasAllPermissions(this)) {
                finishAndRemoveTask()
            } else {
                dispatchFunction()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Always writes true, which onCreate reads back to skip dealObject after recreation.
        outState.putBoolean("isInitialized", true)
    }

    /**
     * Translation starts only after the panel reports ready, and runs on WorkExecutor.
     */
    override fun onPanelReady() {
        WorkExecutor.execute { this.initTranslateLanguages() }
    }

    /**
     * Any dismissal that still reaches this callback removes the language listener and ends the
     * entrance.
     */
    override fun onPanelDismiss() {
        LogUtils2.logDebug("EmptyBridgeActivity", "onPanelDismiss")
        getLanguageManager().removeLanguageListener(this)
        finishEntrance()
    }

    /**
     * Holds the activity through a WeakReference; callbacks that arrive after it has been
     * collected are dropped, and the rest are posted to the main thread.
     */
    class TranslateCallbackImpl(private val weakActivity: WeakReference<EmptyBridgeActivity>) :
        TextTranslateCallback2 {
        override fun onError(errorCode: Int, message: String?) {
            LogUtils2.logError(
                "EmptyBridgeActivity",
                "TranslateCallback onTranslateError $errorCode $message"
            )
            weakActivity.get()?.let {
                // Known result codes map to specific messages and every other code to the generic
                // failure string; the raw code still goes to the panel.
                val errorMsg = when (errorCode) {
                    Constants.TranslateResultCode.NO_NETWORK.code -> StringIds.noNetwork
                    Constants.TranslateResultCode.OMNI_NET_WORK_ERROR.code -> StringIds.networkError
                    Constants.TranslateResultCode.OFFLINE_PACKAGE_NOT_EXIST.code -> StringIds.offlinePackageMissing
                    Constants.TranslateResultCode.PARAMS_ERROR.code -> StringIds.paramsError
                    else -> StringIds.operationFailed
                }
                ThreadUtils.postToMain { showTranslateError(it, errorMsg, errorCode) }
            }
        }

        override fun onResult(translateResult: String) {
            LogUtils2.logDebug("EmptyBridgeActivity", "TranslateCallback onTranslateResult")
            weakActivity.get()?.let {
                ThreadUtils.postToMain { updateTranslateData(it, translateResult) }
            }
        }

        private fun showTranslateError(it: EmptyBridgeActivity, errorMsg: Int, errorCode: Int) {
            ToastUtil.showResToastThrottled(it, errorMsg)
            it.translatePanel?.updateTranslateData(it.createTranslateParams(it.srcText, null), errorCode)
        }

        private fun updateTranslateData(it: EmptyBridgeActivity, translateResult: String) {
            it.translatePanel?.updateTranslateData(
                it.createTranslateParams(it.srcText, translateResult),
                Constants.TranslateResultCode.SUCCESS.code
            )
        }
    }

    /**
     * Each instance injects its processor while it is constructed; getExcelProcessor returns null
     * when injection leaves the field unset.
     */
    internal class ExcelProcessorHolder {
        @Inject
        private var excelProcessor: ExcelProcessor? = null

        init {
            FieldInjector.inject(this)
        }

        fun getExcelProcessor(): ExcelProcessor? = excelProcessor
    }

    /**
     * Plays the loading animation while the dialog window is attached and cancels it on detach; a
     * null animation view makes both calls no-ops.
     */
    private class LoadingAnimAttachListener(
        private val animationView: EffectiveAnimationView?
    ) : ViewTreeObserver.OnWindowAttachListener {
        override fun onWindowAttached() {
            animationView?.playAnimation()
        }

        override fun onWindowDetached() {
            animationView?.cancelAnimation()
        }
    }
}
