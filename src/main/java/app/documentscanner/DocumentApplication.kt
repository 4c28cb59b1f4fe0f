/*
 * Sets up the scanner's application process by installing bridge objects that connect
 * document-side interfaces to the host's logging, preview, tracking, camera, cache, event bus and
 * converter code. Most bridges are anonymous objects that forward each call to a host singleton or
 * turn it into a named broadcast. The preview and temp-image registries keep an ArrayMap from the
 * caller's object to the wrapper they created, so a later remove can find that same wrapper.
 * attachBaseContext sets the instance and installs every bridge before onCreate runs. onCreate
 * then registers the main-tab receiver, which clears cached edit data when the tab changes, except
 * on the first change after a continue-add camera jump.
 */
package app.documentscanner

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.ArrayMap
import app.base.BaseApplication
import app.camera.ui.CameraModule
import app.camera3.CameraActivityCallbacks
import app.ixsavan.DocTypeSettings
import app.inject.FieldInjector
import app.lifecycle2.ActivityCallbackAdapter
import app.log.DocScannerLog
import app.scanner.result.BatchRecord
import app.scanner.result.DocumentFileItem
import app.scanner.result.LatexConvertResult
import app.scanner.result.Nv21Data
import appcontext.AppContextHolder
import batch.BatchInput
import batch.BatchResult
import batch.BitmapBatchProcessor
import valvono.bridge.ValvoNoBridge
import broadcast.BroadcastHelper
import camera.CameraStateManager
import capture.stack.CaptureDispatcher
import com.oplus.docscanner.host.cloud.formula.FormulaConverResult
import com.oplus.docscanner.host.di.DIInterface
import com.oplus.docscanner.host.log.LogInterface
import com.oplus.docscanner.ui.document.cache.DocumentFileCacheManager
import com.oplus.docscanner.ui.document.editpage.manager.DocumentEditDataManager
import com.oplus.scanner.common.core.cache.DiskCacheManager
import com.oplus.scanner.common.core.contract.Scanner
import com.oplus.scanner.common.core.di.DI
import com.oplus.scanner.common.core.observables.PreviewObservable
import com.oplus.scanner.common.core.observables.ScanStateListener
import com.oplus.scanner.common.core.others.DetectTemp
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.common.utils.ThreadUtils
import com.oplus.scanner.common.utils.WorkExecutor
import com.oplus.scanner.router.api.init.ComponentInit
import registry.ConverterRegistry
import detect.BitmapUtils2
import detect.DetectTempCallback
import detect.DetectTempRegistry
import eventbus.DocumentEditEvents
import eventbus.EventBus
import recognition.FormulaConverterProvider
import frame.FrameData
import app.bitmap.cache.BitmapDecoder
import app.bitmap.cache.ImageCache
import inject.InjectEntry
import inject.Inject
import mapping.Mapper
import pagestate.DocumentEventTracker
import pagestate.MainPageStateProvider
import preview.DocumentLifecycleListener
import preview.FormulaPanelController
import preview.PreviewDelegateRegistry
import preview.PreviewListenerRegistry
import preview.PreviewObservableRegistry
import processing.BitmapProcessor
import processing.FormulaConverter
import processing.ImageRepository
import task.AsyncResult
import remote.query.ConvertResult
import remote.query.StringQueryService
import usage.UsageObservable
import usage.status.ModeSwitchListener
import usage.status.UsageStatusManager

class DocumentApplication : BaseApplication() {
    /**
     * Assigned only in onCreate, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var app: Application

    /**
     * Set from jumpToCamera's continueAdd argument and reset to false by the next main-tab
     * broadcast. While it is true, that one broadcast records the new index and skips clearing
     * edit items and the file cache.
     */
    private var isContinueAdd: Boolean = false

    ;@Inject
    /**
     * Stays null until FieldInjector.inject runs in initConverters. It also stays null if
     * injection supplies nothing, and initConverters then registers a null provider.
     */
    private var formulaConverter: FormulaConverter? = null

    ;@Inject
    private var imageRepository: ImageRepository? = null

    ;@Inject
    private var bitmapProcessor: BitmapProcessor? = null

    /**
     * Starts at -1, so the first tab broadcast counts as a change whenever its index is not -1.
     * For example, a first broadcast with index 2 compares -1 != 2 and clears the caches.
     */
    private var lastMainIndex = -1
    /**
     * Registered in onCreate for "on_main_tab_changed". It compares the broadcast tab index with
     * lastMainIndex to decide whether document edit state must be dropped.
     */
    private val tabChangeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.let {
                // When the extra is missing, the default is lastMainIndex, so the comparison below
                // finds no change and nothing is cleared.
                val index = it.getIntExtra("main_tab_index", lastMainIndex)
                LogUtils2.logDebug(
                    "DocumentApplication",
                    "changeTabReceiver lastMainIndex $lastMainIndex it= $index"
                )
                // After a continue-add camera jump, the first broadcast only stores the index and
                // consumes the flag. The edit items and file cache gathered so far therefore
                // survive that tab switch, and the following broadcast behaves normally again.
                if (isContinueAdd) {
                    LogUtils2.logDebug(
                        "DocumentApplication",
                        "changeTabReceiver isContinueAdd $isContinueAdd"
                    )
                    lastMainIndex = index
                    isContinueAdd = false
                    return
                }
                // A real tab change clears edit items first and then the file cache. Only after
                // both are cleared does it post the UI update event. For example, lastMainIndex 0
                // and index 1 store 1, clear both, and post "event_update_document_ui". A repeated
                // index 1 then does nothing.
                if (lastMainIndex != index) {
                    lastMainIndex = index
                    DocumentEditDataManager.instance.clearEditItems()
                    DocumentFileCacheManager.instance.clearAllCache()
                    // Posted to the main thread after both clears have finished, so receivers of
                    // the event see the emptied state.
                    ThreadUtils.postToMain {
                        BroadcastHelper.sendEvent("event_update_document_ui")
                    }
                }
            }
        }
    }

    /**
     * Runs before onCreate. It publishes the instance and installs all bridges here, so the
     * registries already hold their implementations when onCreate registers the tab receiver.
     */
    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Set before the null check, so instance is valid even when base is null, although the
        // bridges are then not installed.
        instance = this
        if (base != null) {
            AppContextHolder.setAppContext(base)
            // Skipped when base is null, which leaves every registry below without an
            // implementation.
            initBridges()
        }
    }

    /**
     * Installs the bridges in a fixed order: logging, preview listener, tracking and navigation,
     * preview delegate, usage status, then the helper methods. initConverters comes last and runs
     * field injection itself, so the converter fields are read only after injection.
     */
    private fun initBridges() {
        // DocScannerLog
        DocScannerLog.setLogInterface(object : LogInterface {
            // Each LogInterface method passes its tag and message unchanged to the matching
            // LogUtils2 call. The overload that takes a Throwable goes to logErrorWithCause, so
            // the cause is not dropped.
            override fun e(tag: String, msg: String?) {
                LogUtils2.logError(tag, msg)
            }

            override fun e(tag: String, msg: String, throwable: Throwable) {
                LogUtils2.logErrorWithCause(tag, msg, throwable)
            }

            override fun d(tag: String, msg: String?) {
                LogUtils2.logDebug(tag, msg)
            }

            // Returns LogUtils2's formatted text as is. The debuggable flag below is likewise read
            // from LogUtils2 on every call.
            override fun formatJson(message: String): String {
                return LogUtils2.formatJson(message)
            }

            override fun i(tag: String, msg: String) {
                LogUtils2.logInfo(tag, msg)
            }

            override fun isDebuggable(): Boolean {
                return LogUtils2.isDebuggable()
            }

            override fun w(tag: String, msg: String?) {
                LogUtils2.logWarn(tag, msg)
            }
        })

        // PreviewListenerRegistry
        PreviewListenerRegistry.setPreviewListener(object : PreviewObservableRegistry {

            // Keyed by the caller's controller. removeObserver receives only the controller and
            // needs the map to find the ScanStateListener that was registered with
            // PreviewObservable for it.
            private val observerMap = ArrayMap<FormulaPanelController, ScanStateListener>()
            override fun addObserver(observer: FormulaPanelController) {
                // Adapts each ScanStateListener callback into the matching FormulaPanelController
                // call, so the controller never depends on PreviewObservable directly.
                val listener = object : ScanStateListener {
                    override fun setProgress(progress: Float) {
                        observer.setProgress(progress)
                    }

                    override fun setDimmed(dimmed: Boolean) {
                        observer.setDimmed(dimmed)
                    }

                    override fun isActive(): Boolean {
                        // Reads the controller's isActive on every call and caches nothing, so
                        // PreviewObservable always sees the current value.
                        return observer.isActive
                    }

                    // A null frame returns false without reaching the controller. Otherwise the
                    // nv21 bytes, width and height are wrapped in a FrameData, and the
                    // controller's postDetectResult result is returned.
                    override fun handleEvent(event: Nv21Data?): Boolean {
                        return if (event != null) {
                            observer.postDetectResult(
                                FrameData(
                                    event.nv21,
                                    event.width,
                                    event.height
                                )
                            )
                        } else {
                            false
                        }

                    }

                    override fun setOffset(xOffsetPx: Float, yOffsetPx: Float) {
                        observer.setOffset(xOffsetPx, yOffsetPx)
                    }

                    override fun setSelected(selected: Boolean) {
                        observer.setSelected(selected)
                    }
                }
                // The wrapper is registered with PreviewObservable first and then stored under its
                // controller for later removal.
                PreviewObservable.addObserver(listener)
                observerMap[observer] = listener

            }

            override fun removeObserver(observer: FormulaPanelController) {
                // remove returns null for a controller that was never added or was already
                // removed. In that case let is skipped and PreviewObservable is left untouched.
                observerMap.remove(observer)?.let {
                    PreviewObservable.removeObserver(it)
                }


            }

            override fun getPreviewAlpha(): Float {
                return PreviewObservable.zoomRatio
            }

            override fun getPreviewScale(): Float {
                return PreviewObservable.scaleFactor
            }
        })

        // Tracking and navigation bridge
        ValvoNoBridge.setDIInterface(object : DIInterface {
            // The aiDocumentAction group passes source, flag, value and id positionally to
            // DI.document. If a parameter is reordered here, the call below must be reordered too,
            // or the values reach the wrong slots.
            override fun aiDocumentActionAddPicture(
                source: String,
                flag: Boolean,
                value: Int,
                id: String
            ) {
                DI.document.aiDocumentActionAddPicture(
                    source,
                    flag,
                    value,
                    id
                )
            }

            override fun aiDocumentActionAlgo(
                tag: String,
                source: String,
                flag: Boolean,
                value: Int,
                id: String
            ) {
                DI.document.aiDocumentActionAlgo(
                    tag,
                    source,
                    flag,
                    value,
                    id
                )
            }

            override fun aiDocumentActionApplyAll(
                source: String,
                flag: Boolean,
                value: Int,
                id: String
            ) {
                DI.document.aiDocumentActionApplyAll(
                    source,
                    flag,
                    value,
                    id
                )
            }

            override fun aiDocumentActionBack(
                source: String,
                flag: Boolean,
                value: Int,
                id: String
            ) {
                DI.document.aiDocumentActionBack(
                    source,
                    flag,
                    value,
                    id
                )
            }

            override fun aiDocumentActionCompare(
                source: String,
                flag: Boolean,
                value: Int,
                id: String
            ) {
                DI.document.aiDocumentActionCompare(
                    source,
                    flag,
                    value,
                    id
                )
            }

            override fun aiDocumentActionCrop(
                source: String,
                flag: Boolean,
                value: Int,
                id: String
            ) {
                DI.document.aiDocumentActionCrop(
                    source,
                    flag,
                    value,
                    id
                )
            }

            override fun aiDocumentActionDeReflect(
                source: String,
                flag: Boolean,
                value: Int,
                id: String
            ) {
                DI.document.aiDocumentActionDeReflect(
                    source,
                    flag,
                    value,
                    id
                )
            }

            override fun aiDocumentActionDeShadow(
                source: String,
                flag: Boolean,
                value: Int,
                id: String
            ) {
                DI.document.aiDocumentActionDeShadow(
                    source,
                    flag,
                    value,
                    id
                )
            }

            override fun aiDocumentActionDeblur(
                source: String,
                flag: Boolean,
                value: Int,
                id: String
            ) {
                DI.document.aiDocumentActionDeblur(
                    source,
                    flag,
                    value,
                    id
                )
            }

            override fun aiDocumentActionDeletePicture(
                source: String,
                flag: Boolean,
                value: Int,
                id: String
            ) {
                DI.document.aiDocumentActionDeletePicture(
                    source,
                    flag,
                    value,
                    id
                )
            }

            override fun aiDocumentActionDemoire(
                source: String,
                flag: Boolean,
                value: Int,
                id: String
            ) {
                DI.document.aiDocumentActionDemoire(
                    source,
                    flag,
                    value,
                    id
                )
            }

            override fun aiDocumentActionDrag(
                source: String,
                flag: Boolean,
                value: Int,
                id: String
            ) {
                DI.document.aiDocumentActionDrag(
                    source,
                    flag,
                    value,
                    id
                )
            }

            override fun aiDocumentActionExport(
                source: String,
                flag: Boolean,
                value: Int,
                id: String
            ) {
                DI.document.aiDocumentActionExport(
                    source,
                    flag,
                    value,
                    id
                )
            }

            override fun aiDocumentActionMono(
                source: String,
                flag: Boolean,
                value: Int,
                id: String
            ) {
                DI.document.aiDocumentActionMono(
                    source,
                    flag,
                    value,
                    id
                )
            }

            override fun aiDocumentActionOrigin(
                source: String,
                flag: Boolean,
                value: Int,
                id: String
            ) {
                DI.document.aiDocumentActionOrigin(
                    source,
                    flag,
                    value,
                    id
                )
            }

            override fun aiDocumentActionRotation(
                source: String,
                flag: Boolean,
                value: Int,
                id: String
            ) {
                DI.document.aiDocumentActionRotation(
                    source,
                    flag,
                    value,
                    id
                )
            }

            override fun aiDocumentActionSupertext(
                source: String,
                flag: Boolean,
                value: Int,
                id: String
            ) {
                DI.document.aiDocumentActionSupertext(
                    source,
                    flag,
                    value,
                    id
                )
            }

            override fun aiDocumentEnter(
                source: String,
                flag: Boolean,
                value: Int,
                id: String
            ) {
                DI.document.aiDocumentEnter(
                    source,
                    flag,
                    value,
                    id
                )
            }

            // The export methods take the same four values plus a string map of extra attributes,
            // and the map is forwarded as the same object.
            override fun aiDocumentExportExcel(
                source: String,
                flag: Boolean,
                value: Int,
                id: String,
                map: HashMap<String, String>
            ) {
                DI.document.aiDocumentExportExcel(
                    source,
                    flag,
                    value,
                    id,
                    map
                )
            }

            override fun aiDocumentExportPdf(
                source: String,
                flag: Boolean,
                value: Int,
                id: String,
                map: HashMap<String, String>
            ) {
                DI.document.aiDocumentExportPdf(
                    source,
                    flag,
                    value,
                    id,
                    map
                )
            }

            override fun aiDocumentExportPicture(
                source: String,
                flag: Boolean,
                value: Int,
                id: String,
                map: HashMap<String, String>
            ) {
                DI.document.aiDocumentExportPicture(
                    source,
                    flag,
                    value,
                    id,
                    map
                )
            }

            override fun aiDocumentExportPpt(
                source: String,
                flag: Boolean,
                value: Int,
                id: String,
                map: HashMap<String, String>
            ) {
                DI.document.aiDocumentExportPpt(
                    source,
                    flag,
                    value,
                    id,
                    map
                )
            }

            override fun aiDocumentExportWord(
                source: String,
                flag: Boolean,
                value: Int,
                id: String,
                map: HashMap<String, String>
            ) {
                DI.document.aiDocumentExportWord(
                    source,
                    flag,
                    value,
                    id,
                    map
                )
            }

            // All six ints go to DI.document in the same positional order. Nothing here interprets
            // them.
            override fun algorithmHandleResult(
                first: Int,
                second: Int,
                third: Int,
                fourth: Int,
                fifth: Int,
                sixth: Int
            ) {
                DI.document.algorithmHandleResult(
                    first,
                    second,
                    third,
                    fourth,
                    fifth,
                    sixth
                )
            }

            // This call and the other click, preview and scanner-session calls that use DI.preview
            // go to the preview side, not the document side. Keep that target when the bridge
            // changes.
            override fun clickAddToDisk(flag: Boolean) {
                DI.preview.clickAddToDisk(flag)
            }

            override fun clickAlbum() {
                DI.preview.clickAlbum()
            }

            override fun clickDocCommonMenu(menu: String) {
                DI.document.clickDocCommonMenu(menu)
            }

            override fun clickDocProcessMenu(
                menuType: String,
                result: String
            ) {
                DI.document.clickDocProcessMenu(
                    menuType,
                    result
                )
            }

            // The Int and String parameters alternate. They are forwarded in declaration order, so
            // first, diType, trackType, result, second and third keep their positions.
            override fun clickDocTransfer(
                first: Int,
                diType: String,
                trackType: String,
                result: String,
                second: Int,
                third: Int
            ) {
                DI.document.clickDocTransfer(
                    first,
                    diType,
                    trackType,
                    result,
                    second,
                    third
                )
            }

            override fun clickFlashLight(flag: Boolean) {
                DI.preview.clickFlashLight(flag)
            }

            override fun clickMainPageTab(
                sourcePackage: String,
                tabName: String
            ) {
                DI.document.clickMainPageTab(
                    sourcePackage,
                    tabName
                )
            }

            override fun clickMenu() {
                DI.preview.clickMenu()
            }

            override fun clickPreviewSuperText() {
                DI.preview.clickPreviewSuperText()
            }

            override fun clickSettings() {
                DI.preview.clickSettings()
            }

            override fun clickTakePhoto() {
                DI.preview.clickTakePhoto()
            }

            override fun convertExcel(flag: Boolean) {
                DI.document.convertExcel(flag)
            }

            override fun cutPageClick(
                menuType: String,
                value: Int
            ) {
                DI.document.cutPageClick(
                    menuType,
                    value
                )
            }

            override fun cutPageExposure() {
                DI.document.cutPageExposure()
            }

            // time is a Long here, unlike the Int values in the other tracking calls, and it is
            // forwarded without conversion.
            override fun detectFormula(
                flag: Boolean,
                first: Int,
                second: Int,
                time: Long
            ) {
                DI.document.detectFormula(
                    flag,
                    first,
                    second,
                    time
                )
            }

            override fun docProcessTime(time: String) {
                DI.document.docProcessTime(time)
            }

            override fun valvoNoTime() {
                DI.document.valvoNoTime()
            }

            override fun enterSydeNiaSavePage(value: Int) {
                DI.document.enterSydeNiaSavePage(value)
            }

            override fun enterSydeNiaSharePage(value: Int) {
                DI.document.enterSydeNiaSharePage(value)
            }

            override fun enterSydeNiaViewPage(value: Int) {
                DI.document.enterSydeNiaViewPage(value)
            }

            override fun enterScanDoc(key: String) {
                DI.document.enterScanDoc(key)
            }

            override fun enterScanner(
                sourcePkgName: String,
                value: Int
            ) {
                DI.preview.enterScanner(
                    sourcePkgName,
                    value
                )
            }

            // The runnable is handed to WorkExecutor and does not run on the caller's thread.
            override fun execute(runnable: Runnable) {
                WorkExecutor.execute(runnable)
            }

            override fun formulaResultClick(menuType: String) {
                DI.document.formulaResultClick(menuType)
            }

            override fun formulaResultExposure(value: Int) {
                DI.document.formulaResultExposure(value)
            }

            override fun formulaResultSave(
                menuType: String,
                value: Int
            ) {
                DI.document.formulaResultSave(
                    menuType,
                    value
                )
            }

            // Builds a new list of CameraModule objects on every call, creating fresh callback
            // instances each time. For example, camera_activity creators with ids 1004, 1002 and
            // 1001 sort to 1001, 1002, 1004. Filtering then keeps 1001 and 1004, and every
            // main_photo creator follows them.
            override fun getPreviewCameraActivityModule(): ArrayList<CameraModule> {

                // Module ids taken over from the camera activity into the preview
                val preview = listOf<Int>(
                    1001,
                    1004
                )

                val previewModules = arrayListOf<CameraModule>()
                // Sorting happens before filtering, so the kept camera_activity modules always
                // appear in ascending id order, whatever order ComponentInit returns them in.
                val cameraAdapters =
                    ComponentInit.findInjectCreators(
                        "camera_activity",
                        CameraActivityCallbacks::class.java
                    ).sortedBy { it.id }

                val previewCameraCallbacks = arrayListOf<InjectEntry<CameraActivityCallbacks>>()
                cameraAdapters.forEach {
                    if (preview.contains(it.id)) {
                        previewCameraCallbacks.add(it)
                    }
                }

                previewCameraCallbacks.forEach {
                    // Each created CameraActivityCallbacks is wrapped in ActivityCallbackAdapter,
                    // which is what lets it be stored as a CameraModule.
                    previewModules.add(ActivityCallbackAdapter(it.createInstance()))
                }

                // main_photo creators are neither filtered nor sorted. They are appended after the
                // camera_activity modules in the order ComponentInit returns them.
                ComponentInit.findInjectCreators(
                    "main_photo",
                    CameraActivityCallbacks::class.java
                ).forEach {
                    previewModules.add(ActivityCallbackAdapter(it.createInstance()))
                }

                return previewModules
            }

            override fun imgToPdfResult(value: Int) {
                DI.document.imgToPdfResult(value)
            }

            // The key is checked against DocTypeSettings on each call.
            override fun isEnable(key: String): Boolean {
                return DocTypeSettings.isEnabled(key)
            }

            override fun jumpToCamera(
                context: Context,
                target: String?,
                bundle: Bundle?,
                flag: Boolean,
                continueAdd: Boolean
            ) {
                // The flag is stored before the camera starts, so it is already set when the tab
                // broadcast caused by the jump reaches tabChangeReceiver.
                isContinueAdd = continueAdd
                Scanner.startCamera(
                    context,
                    target,
                    bundle,
                    flag,
                    null
                )
            }

            override fun jumpToSuperText(
                context: Context,
                flag: Boolean,
                secondPageID: String
            ) {
                // Unlike jumpToCamera, this does not touch isContinueAdd, so a tab broadcast after
                // a super-text jump clears edit data as usual.
                Scanner.startSuperText(
                    context,
                    flag,
                    secondPageID
                )
            }

            override fun paperStore(flag: Boolean) {
                DI.document.paperStore(flag)
            }

            override fun previewDetectQR(value: Int) {
                DI.preview.previewDetectQR(value)
            }

            override fun sydeNiaSavePageClick(
                first: Int,
                second: Int,
                third: Int
            ) {
                DI.document.sydeNiaSavePageClick(
                    first,
                    second,
                    third
                )
            }

            override fun sydeNiaSharePageClick(
                first: Int,
                second: Int,
                third: Int
            ) {
                DI.document.sydeNiaSharePageClick(
                    first,
                    second,
                    third
                )
            }

            override fun sydeNiaViewPageClick(value: Int) {
                DI.document.sydeNiaViewPageClick(value)
            }

            override fun startExcelTime() {
                DI.document.startExcelTime()
            }

            override fun startPaperTime() {
                DI.document.startPaperTime()
            }

            override fun startPreview() {
                DI.preview.startPreview()
            }

            override fun startScanTime() {
                DI.document.startScanTime()
            }

            override fun startTransferTime() {
                DI.document.startTransferTime()
            }

            override fun startUseScanner() {
                DI.preview.startUseScanner()
            }

            override fun stopPreview() {
                DI.preview.stopPreview()
            }

            override fun stopUseScanner() {
                DI.preview.stopUseScanner()
            }

            override fun viewMainPage() {
                DI.preview.viewMainPage()
            }

        })

        // PreviewDelegateRegistry
        PreviewDelegateRegistry.setDelegate(object : DocumentLifecycleListener {
            // Show and hide from the document side go straight to CaptureDispatcher, as its pause
            // and stop.
            override fun showPreview() {
                CaptureDispatcher.pause()
            }

            override fun hidePreview() {
                CaptureDispatcher.stop()
            }
        })

        // UsageStatusManager
        UsageStatusManager.setUsageStatusImpl(object : ModeSwitchListener {
            // Session start and stop map one to one onto UsageObservable's beginUse and endUse.
            // Nothing here counts or checks whether the calls are balanced.
            override fun startUsage() {
                UsageObservable.beginUse()
            }

            override fun stopUsage() {
                UsageObservable.endUse()
            }
        })

        // ImageCache
        initImageCache()

        // Page state
        initPageState()

        // DetectTemp
        initDetectTemp()

        // Document events
        initDocumentEvents()

        // Converters and services
        initConverters()
    }

    /**
     * Lets document code store and read bitmaps through DiskCacheManager. The key returned by
     * putBitmap is the only handle for reading the bitmap back with getBitmap, and both calls
     * fetch the manager through instanceLazy each time.
     */
    private fun initImageCache() {
        BitmapDecoder.setImpl(object : ImageCache {
            override fun putBitmap(bitmap: Bitmap?): String {
                return DiskCacheManager.instanceLazy().putBitmap(bitmap)
            }

            override fun getBitmap(key: String): Bitmap? {
                return DiskCacheManager.instanceLazy().getBitmap(key)
            }
        })
    }

    /**
     * FieldInjector.inject must run first, because the three fields read below are null before it.
     * Each field is copied into a local val, so the registered object captures a non-null value
     * and keeps using that one even if the field changes later.
     */
    private fun initConverters() {
        FieldInjector.inject(this)

        // FormulaConverter
        val converter = formulaConverter
        if (converter == null) {
            // With no injected converter, null is registered explicitly rather than leaving the
            // registry untouched.
            ConverterRegistry.setFormulaConverterProvider(null)
        } else {
            ConverterRegistry.setFormulaConverterProvider(object : FormulaConverterProvider {
                override fun convert(bitmap: Bitmap?): AsyncResult<FormulaConverResult> {
                    LogUtils2.logDebug("DocumentApplication", "latexIndex")
                    // Logs at debug level on every call, then converts the converter's result type
                    // into the document-side FormulaConverResult through FormulaResultMapper.
                    return converter.convert(bitmap).map(FormulaResultMapper)
                }
            })
        }

        // StringQueryService
        val repository = imageRepository
        if (repository == null) {
            ConverterRegistry.setStringQueryService(null)
        } else {
            ConverterRegistry.setStringQueryService(object : StringQueryService {
                override fun queryByName(imageKey: String): AsyncResult<ConvertResult> {
                    // The three lookups use three separate mappers: Third for queryByName, First
                    // for queryByKeyword and Second for queryByCode. All three copy the same four
                    // fields.
                    return repository.queryByName(imageKey).map(ImageRecordMapperThird)
                }

                override fun queryByKeyword(imageKey: String): AsyncResult<ConvertResult> {
                    return repository.queryByKeyword(imageKey).map(ImageRecordMapperFirst)
                }

                override fun queryByCode(code: String?): AsyncResult<ConvertResult> {
                    return repository.queryByCode(code).map(ImageRecordMapperSecond)
                }
            })
        }

        // BatchProcessor
        val processor = bitmapProcessor
        if (processor == null) {
            ConverterRegistry.setBatchProcessor(null)
        } else {
            ConverterRegistry.setBatchProcessor(object : BitmapBatchProcessor {
                override fun processAsync(bitmaps: List<BatchInput>): AsyncResult<BatchResult> {
                    // Each BatchInput becomes a DocumentFileItem built positionally from docFile,
                    // rotate, srcFile and array. The order must match that constructor, and an
                    // empty input list yields an empty list that is still passed on.
                    val modelInputs = bitmaps.map {
                        DocumentFileItem(it.docFile, it.rotate, it.srcFile, it.array)
                    }
                    // The asynchronous path maps results with BatchResultMapperSecond, while
                    // process below uses BatchResultMapperFirst.
                    return processor.processAsync(modelInputs).map(BatchResultMapperSecond)
                }

                override fun process(bitmaps: List<BatchInput>): AsyncResult<BatchResult> {
                    val modelInputs = bitmaps.map {
                        DocumentFileItem(it.docFile, it.rotate, it.srcFile, it.array)
                    }
                    return processor.process(modelInputs).map(BatchResultMapperFirst)
                }

                // cancel and isRunning pass straight to the injected processor without extra
                // state, so isRunning reflects only the processor's own flag.
                override fun cancel() {
                    processor.cancel()
                }

                override fun isRunning(): Boolean {
                    return processor.isRunning
                }
            })
        }
    }

    private fun initDetectTemp() {
        BitmapUtils2.setDetectTempRegistry(object : DetectTempRegistry {
            // Keyed by the caller's callback, so removeListener can find the
            // DetectTemp.DetectTempListener that was registered with DetectTemp for it.
            private val listeners = ArrayMap<DetectTempCallback, DetectTemp.DetectTempListener>()

            override fun saveTempBitmap(bitmap: Bitmap?) {
                // Saving and both loads go straight to DetectTemp. This registry keeps no bitmap
                // of its own.
                DetectTemp.saveTempBitmap(bitmap)
            }

            override fun loadConfirmBitmap(): Bitmap? {
                return DetectTemp.loadConfirmBitmap()
            }

            override fun loadTempBitmap(): Bitmap? {
                return DetectTemp.loadTempBitmap()
            }

            override fun addListener(listener: DetectTempCallback) {
                // Turns DetectTemp's onChanged notification into a call on the caller's callback,
                // which keeps the callback free of any DetectTemp dependency.
                val detectListener = object : DetectTemp.DetectTempListener {
                    override fun onChanged() {
                        listener.onChanged()
                    }
                }
                DetectTemp.addListener(detectListener)
                listeners[listener] = detectListener
            }

            override fun removeListener(listener: DetectTempCallback) {
                // A callback that was never added or was already removed finds no entry, and
                // DetectTemp is not called.
                listeners.remove(listener)?.let {
                    DetectTemp.removeListener(it)
                }
            }
        })
    }

    /**
     * Each event is a sender that packs its arguments into a Bundle and broadcasts a fixed action,
     * paired with a register method for that same action. Senders and receivers match only through
     * these literal action strings and Bundle keys, so a rename has to change both sides.
     */
    private fun initDocumentEvents() {
        EventBus.setDelegate(object : DocumentEditEvents {
            override fun showAddDialog(show: Boolean) {
                val data = Bundle()
                data.putBoolean("is_show_add_dialog", show)
                BroadcastHelper.sendEvent(
                    "on_document_edit_show_add_dialog",
                    data
                )
            }

            override fun registerShowAddDialog(receiver: BroadcastReceiver) {
                BroadcastHelper.registerReceiver(
                    "on_document_edit_show_add_dialog",
                    receiver
                )
            }

            override fun secondPageDepend(editId: String) {
                val data = Bundle()
                data.putString("document_second_page_depend_KEY", editId)
                // This is the only event here sent with postEvent. All the others use sendEvent.
                BroadcastHelper.postEvent("on_document_second_page_depend", data)
            }

            override fun registerSecondPageDepend(receiver: BroadcastReceiver) {
                BroadcastHelper.registerReceiver(
                    "on_document_second_page_depend",
                    receiver
                )
            }

            // Delete, add and swap share one action, and the document_drag_method_key value tells
            // them apart. Delete carries an index, add a count, swap a from and to pair, and every
            // one carries the edit id.
            override fun dragDelete(index: Int, editId: String) {
                val data = Bundle()
                data.putString(
                    "document_drag_method_key",
                    "document_delete"
                )
                data.putInt("document_drag_index_key", index)
                data.putString("document_edit_id", editId)
                BroadcastHelper.sendEvent("on_document_drag_data_changed", data)
            }

            override fun dragAdd(addCount: Int, editId: String) {
                val data = Bundle()
                data.putString(
                    "document_drag_method_key",
                    "document_add"
                )
                data.putInt("document_drag_count_key", addCount)
                data.putString("document_edit_id", editId)
                BroadcastHelper.sendEvent("on_document_drag_data_changed", data)
            }

            override fun dragSwap(from: Int, to: Int, editId: String) {
                val data = Bundle()
                data.putString(
                    "document_drag_method_key",
                    "document_swap"
                )
                data.putInt("document_drag_from_key", from)
                data.putInt("document_drag_to_key", to)
                data.putString("document_edit_id", editId)
                BroadcastHelper.sendEvent("on_document_drag_data_changed", data)
            }

            override fun registerDragDataChanged(receiver: BroadcastReceiver) {
                BroadcastHelper.registerReceiver(
                    "on_document_drag_data_changed",
                    receiver
                )
            }

            override fun setBackAnimEnable(enable: Boolean) {
                val data = Bundle()
                data.putBoolean("back_anim_enable_key", enable)
                BroadcastHelper.sendEvent("back_anim_enable", data)
            }

            override fun fileChanged() {
                BroadcastHelper.sendEvent("on_document_edit_file_is_changed")
            }

            override fun registerFileChanged(receiver: BroadcastReceiver) {
                BroadcastHelper.registerReceiver(
                    "on_document_edit_file_is_changed",
                    receiver
                )
            }

            // The config change type is sent as an Int under a single key. This file gives the
            // values no meaning.
            override fun cfgChanged(type: Int) {
                val data = Bundle()
                data.putInt("document_edit_cfg_update_key", type)
                BroadcastHelper.sendEvent("on_document_edit_cfg_changed", data)
            }

            override fun registerCfgChanged(receiver: BroadcastReceiver) {
                BroadcastHelper.registerReceiver(
                    "on_document_edit_cfg_changed",
                    receiver
                )
            }

            override fun loadFormulaUrl(url: String) {
                val data = Bundle()
                data.putString("formula_url_key", url)
                BroadcastHelper.sendEvent("formula_load_url", data)
            }

            override fun registerFormulaLoadUrl(receiver: BroadcastReceiver) {
                BroadcastHelper.registerReceiver("formula_load_url", receiver)
            }

            // Sent with an explicit null Bundle, so receivers get the action with no extras.
            override fun loadFormulaImg() {
                BroadcastHelper.sendEvent("formula_load_img", null)
            }

            override fun registerFormulaLoadImg(receiver: BroadcastReceiver) {
                BroadcastHelper.registerReceiver("formula_load_img", receiver)
            }

            override fun formulaStopCrop() {
                BroadcastHelper.sendEvent("formula_stop_crop")
            }

            override fun registerFormulaStopCrop(receiver: BroadcastReceiver) {
                BroadcastHelper.registerReceiver("formula_stop_crop", receiver)
            }

            override fun formulaResult(result: FormulaConverResult?) {
                val data = Bundle()
                // result may be null, and a null Parcelable is stored under the key as is, so
                // receivers have to handle a null result.
                data.putParcelable("formula_detect_result", result)
                BroadcastHelper.sendEvent("on_formula_result", data)
            }

            override fun registerFormulaResult(receiver: BroadcastReceiver) {
                BroadcastHelper.registerReceiver("on_formula_result", receiver)
            }

            override fun updateDocumentUi() {
                // This is the same action tabChangeReceiver posts after clearing caches, so
                // receivers registered through registerDocumentUi also react to tab changes.
                BroadcastHelper.sendEvent("event_update_document_ui", null)
            }

            override fun registerDocumentUi(receiver: BroadcastReceiver) {
                BroadcastHelper.registerReceiver(
                    "event_update_document_ui",
                    receiver
                )
            }

            override fun paperRestoreUpdate(task: Int) {
                val data = Bundle()
                data.putInt("document_paper_restore_task_key", task)
                BroadcastHelper.sendEvent("on_document_edit_paper_restore_update", data)
            }

            override fun registerPaperRestoreUpdate(receiver: BroadcastReceiver) {
                BroadcastHelper.registerReceiver("on_document_edit_paper_restore_update", receiver)
            }

            override fun addPicFinish(addCount: Int) {
                val data = Bundle()
                data.putInt("document_edit_add_pic_count_key", addCount)
                BroadcastHelper.sendEvent("on_document_edit_add_pic_finish", data)
            }

            override fun registerAddPicFinish(receiver: BroadcastReceiver) {
                BroadcastHelper.registerReceiver("on_document_edit_add_pic_finish", receiver)
            }

            override fun setMainStatus(
                progress: Boolean?,
                shutterEnable: Boolean?,
                selectorEnable: Boolean?,
                displayTab: Boolean?,
                scrollTab: Boolean?,
                showTabDismissAnimation: Boolean?,
                requestShowGuide: Boolean?
            ) {
                // Only non-null arguments are put into the Bundle, so a receiver can tell "not
                // set" from false by checking containsKey. For example, setMainStatus(progress =
                // true, all others null) sends a Bundle whose only entry is is_shutter_progress.
                val data = Bundle()
                progress?.let { data.putBoolean("is_shutter_progress", it) }
                shutterEnable?.let { data.putBoolean("is_shutter_enable", it) }
                selectorEnable?.let { data.putBoolean("is_selector_enable", it) }
                displayTab?.let { data.putBoolean("is_tab_display", it) }
                scrollTab?.let { data.putBoolean("is_tab_scrollable", it) }
                showTabDismissAnimation?.let { data.putBoolean("is_show_tab_dismiss_animation", it) }
                requestShowGuide?.let { data.putBoolean("is_request_show_guide", it) }
                BroadcastHelper.sendEvent("set_main_status", data)
            }

            override fun registerMainStatus(receiver: BroadcastReceiver) {
                BroadcastHelper.registerReceiver("set_main_status", receiver)
            }

            override fun removeTransitionView() {
                BroadcastHelper.sendEvent("on_doc_extract_remove_transition_view")
            }

            override fun registerRemoveTransitionView(receiver: BroadcastReceiver) {
                BroadcastHelper.registerReceiver("on_doc_extract_remove_transition_view", receiver)
            }

            // A single unregister covers receivers registered through any of the register methods
            // above.
            override fun unregister(receiver: BroadcastReceiver) {
                BroadcastHelper.unregisterReceiver(receiver)
            }
        })
    }

    private fun initPageState() {
        // Answers main-page state questions from CameraStateManager on every call, so no position
        // or mode is cached here.
        DocumentEventTracker.setMainPageStateProvider(object : MainPageStateProvider {
            override fun getPositions(): List<Int>? {
                return CameraStateManager.supportedModes()
            }

            override fun getCurrentPosition(): Int {
                return CameraStateManager.currentFeature()
            }

            // A position reported by document code becomes CameraStateManager's state through
            // setState.
            override fun notifyPosition(position: Int) {
                CameraStateManager.setState(position)
            }

            override fun isDocumentMode(): Boolean {
                return CameraStateManager.isDocumentMode()
            }

            override fun isCameraOpened(): Boolean {
                return CameraStateManager.isCameraOpened()
            }

            override fun isPanelShown(): Boolean {
                return CameraStateManager.isPanelShown()
            }

            // Always reports false and does not consult CameraStateManager.
            override fun isSwitching(): Boolean {
                return false
            }
        })
    }

    /**
     * Runs after attachBaseContext, so every bridge is already installed when the tab receiver
     * starts getting broadcasts.
     */
    override fun onCreate(app: Application) {
        super.onCreate(app)
        this.app = app
        BroadcastHelper.registerReceiver("on_main_tab_changed", tabChangeReceiver)
    }

    companion object {
        /**
         * Set in attachBaseContext. Reading it before that point throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: DocumentApplication
    }
}

/**
 * Converts the common-data FormulaConverResult into the host's FormulaConverResult of the same
 * simple name. It copies reqID, code, text and ocrType, and the fully qualified name in the
 * signature keeps the two types apart.
 */
private object FormulaResultMapper :
    Mapper<com.oplus.scanner.common.base.datas.FormulaConverResult, FormulaConverResult> {
    override fun apply(result: com.oplus.scanner.common.base.datas.FormulaConverResult): FormulaConverResult {
        return FormulaConverResult(
            reqID = result.reqID,
            code = result.code,
            text = result.text,
            ocrType = result.ocrType
        )
    }
}

/**
 * Used by the synchronous process path. It copies docFile, resultPath, rotate and status from
 * BatchRecord into BatchResult.
 */
private object BatchResultMapperFirst : Mapper<BatchRecord, BatchResult> {
    override fun apply(record: BatchRecord): BatchResult {
        return BatchResult(
            docFile = record.docFile,
            resultPath = record.resultPath,
            rotate = record.rotate,
            status = record.status
        )
    }
}

/**
 * Used by the processAsync path. It copies the same four fields as BatchResultMapperFirst.
 */
private object BatchResultMapperSecond : Mapper<BatchRecord, BatchResult> {
    override fun apply(record: BatchRecord): BatchResult {
        return BatchResult(
            docFile = record.docFile,
            resultPath = record.resultPath,
            rotate = record.rotate,
            status = record.status
        )
    }
}

/**
 * Used by queryByKeyword. It copies reqId, code, suffix and latex from LatexConvertResult into
 * ConvertResult.
 */
private object ImageRecordMapperFirst : Mapper<LatexConvertResult, ConvertResult> {
    override fun apply(result: LatexConvertResult): ConvertResult {
        return ConvertResult(
            reqId = result.reqId,
            code = result.code,
            suffix = result.suffix,
            latex = result.latex
        )
    }
}

/**
 * Used by queryByCode. It copies the same four fields, reqId, code, suffix and latex.
 */
private object ImageRecordMapperSecond : Mapper<LatexConvertResult, ConvertResult> {
    override fun apply(result: LatexConvertResult): ConvertResult {
        return ConvertResult(
            reqId = result.reqId,
            code = result.code,
            suffix = result.suffix,
            latex = result.latex
        )
    }
}

/**
 * Used by queryByName. It copies the same four fields as the other two image record mappers.
 */
private object ImageRecordMapperThird : Mapper<LatexConvertResult, ConvertResult> {
    override fun apply(result: LatexConvertResult): ConvertResult {
        return ConvertResult(
            reqId = result.reqId,
            code = result.code,
            suffix = result.suffix,
            latex = result.latex
        )
    }
}
