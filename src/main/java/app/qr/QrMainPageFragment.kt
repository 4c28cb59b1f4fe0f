/*
 * Runs QR detection on preview frames and, when codes are found, freezes the preview on that frame
 * with tappable markers. handleEvent passes frames to detectQr, which throttles them, skips
 * near-duplicates by histogram, copies the frame into FrameSubjectCache and posts detection to a
 * dedicated thread. processDetectedFrame crops and parses each subject, keeping parse results by
 * subject index. Valid codes lead to showStickPreview, and none lead to clearStickLater. A single
 * code is dispatched automatically after a delay unless a tap came first. Lifecycle callbacks
 * toggle the cache and isPaused, and create and tear down the detect thread.
 */
package app.qr

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView
import app.cache.FrameSubjectCache
import app.core2.ResourceIdsC
import app.inject.FieldInjector
import app.scan.callback.ScanRouter
import app.scanner.result.Nv21Data
import broadcast.BroadcastHelper
import capture.stack.CaptureDispatcher
import com.oplus.scanengine.common.data.ByteArrayEntity
import com.oplus.scanengine.common.data.ParseData
import com.oplus.scanengine.common.data.QBarScanResult
import com.oplus.scanengine.common.data.UrlParseData
import com.oplus.scanner.common.base.datas.SubjectInfo
import com.oplus.scanner.common.base.types.ClassifyType
import com.oplus.scanner.common.base.types.QrType
import com.oplus.scanner.common.base.types.SubjectType
import com.oplus.scanner.common.core.cache.DiskCacheManager
import com.oplus.scanner.common.core.contract.Scanner
import com.oplus.scanner.common.core.di.DI
import com.oplus.scanner.common.core.others.DetectTemp
import com.oplus.scanner.common.core.mainpage.MainPageFragment
import com.oplus.scanner.common.core.observables.PreviewObservable
import com.oplus.scanner.common.core.observables.ScanStateListener
import com.oplus.scanner.common.core.widgets.ScannerLineView
import com.oplus.scanner.common.utils.ActivityUtils
import com.oplus.scanner.common.utils.BitmapUtils
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.common.utils.ScreenUtils
import com.oplus.scanner.common.utils.ThreadUtils
import com.oplus.scanner.common.utils.isActivityAlive
import com.oplus.scanner.common.utils.YuvBitmapConverter
import com.oplus.scanner.ui.qr.widget.QrSignView
import com.oplus.scanner.ui.qr.widget.SoundPoolUtil
import inject.Inject
import res.ids.StringIds
import camera.CameraStateManager
import qrdetect.QrDetector
import kotlin.math.abs

class QrMainPageFragment : MainPageFragment(), ScanStateListener,
    QrSignView.SignClickListener {

    /**
     * Read during construction, so QrApplication.app and its application must already be set, or
     * the lateinit access throws.
     */
    private val appContext = QrApplication.app.application
    private val subjectCache = FrameSubjectCache()

    /**
     * Time of the last accepted frame, shared by the 500 ms throttle in detectQr and by isActive.
     */
    private var lastDetectTime = 0L
    /**
     * Only frames that pass the checks replace this, so similarity is always measured against the
     * last frame sent to detection.
     */
    private var lastHistogram: IntArray? = null
    private var lastAutoZoomTime = 0L
    private val classifyTypes: List<ClassifyType> = listOf(ClassifyType.QR)
    /**
     * Written on the detect thread and read on the main thread, so every access is wrapped in
     * synchronized(parseResults).
     */
    private val parseResults = HashMap<Int, ParseData?>()

    private var signView: QrSignView? = null
    private var scannerLine: ScannerLineView? = null
    private var stickImage: ImageView? = null
    /**
     * True while the preview is frozen on a detected frame; it changes only inside main-thread
     * runnables.
     */
    private var isStick = false
    /**
     * Set by a tap so the delayed automatic dispatch for a single code is skipped once; that
     * runnable then resets it.
     */
    private var isClicking = false
    private var isPaused = false
    /**
     * Written on the detect thread and returned by handleEvent on the caller's thread, hence
     * volatile.
     */
    @Volatile private var hasResult = false

    private var detectThread: HandlerThread? = null
    private var detectHandler: Handler? = null

    @Inject
    private var qrDetector: QrDetector? = null

    @Inject
    private var scanRouter: ScanRouter<UrlParseData, ParseData, QBarScanResult>? = null

    private val stickReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val stick = intent?.getBooleanExtra("is_stick", false) ?: false
            val owner = intent?.getStringExtra("stick_owner") ?: ""
            LogUtils2.logDebug(TAG, "stick receiver, isStick=$stick, stickOwner=$owner")
            // Only stick events from the QR owner fade the hint, while the scan line below reacts
            // to stick events from any owner.
            if (owner == "stick_qr") {
                fadeHint(!stick)
            }
            if (stick) {
                hideScanLine()
            } else {
                showScanLine()
            }
        }
    }

    private fun showStickPreview(bitmap: Bitmap, list: ArrayList<SubjectInfo>) {
        ThreadUtils.postToMain(Runnable {
            // The check runs on the main thread, so overlapping detections freeze the preview only
            // once.
            if (isStick) return@Runnable
            SoundPoolUtil.playSound()
            DI.preview.previewDetectQR(list.size)
            signView?.setQrSubject(list.toList())
            isStick = true
            // The back animation stays disabled while stuck; clearStickLater re-enables it.
            BroadcastHelper.sendEvent("back_anim_enable", Bundle().apply {
                putBoolean("back_anim_enable_key", false)
            })
            stickImage?.visibility = View.VISIBLE
            val extras = Bundle().apply {
                putBoolean("is_stick", true)
                putString("stick_owner", "stick_qr")
            }
            BroadcastHelper.sendEvent("on_preview_stick", extras)
            stickImage?.setImageBitmap(bitmap)
            signView?.show()
            PreviewObservable.closePreview()
        })
    }

    private fun autoZoomIfNeeded(subjects: List<SubjectInfo>) {
        val now = System.currentTimeMillis()
        // The timestamp is updated before the mode and empty checks, so even a skipped call starts
        // a new 500 ms window.
        if (now - lastAutoZoomTime < 500) return
        lastAutoZoomTime = now
        if (!CameraStateManager.isFirstModeSelected() || subjects.isEmpty()) return
        val qrSize = subjects.size
        val targetScale = PreviewObservable.zoomRatio
        LogUtils2.logDebug(TAG, "qr detect auto zoom, qr size=$qrSize targetScale=$targetScale")
        val qrRect = subjects[0].subjectRect
        val half = ScreenUtils.getScreenWidth(activity) / 2
        val halfHeight = ScreenUtils.getScreenHeight(activity) / 2
        LogUtils2.logDebug(TAG, "qrw=${qrRect.width()}, qrh=${qrRect.height()}, half=$half halfHeight=$halfHeight")
        // Zoom only when the first code is small at the current ratio. Example: on a 1080 px wide
        // screen half is 540. A 200 px wide code at ratio 2.0 gives 400, which is below 540. If
        // its height also passes, the dispatcher is called.
        if (qrRect.width() * targetScale >= half || qrRect.height() * targetScale >= halfHeight) return
        CaptureDispatcher.rotate(5)
    }

    /**
     * Known types map to single digits and others to -1, which encodeSubjectTypes writes as two
     * characters.
     */
    private fun subjectTypeToCode(type: SubjectType): Int = when (type) {
        SubjectType.BarCode -> 0
        SubjectType.QrCode -> 1
        SubjectType.WeChatCode -> 2
        SubjectType.DouYinCode -> 3
        SubjectType.AliPayCode -> 4
        SubjectType.TaoBaoCode -> 5
        else -> -1
    }

    private fun hideScanLine() {
        // Posting makes the change run on the view's UI thread, whichever thread calls this.
        scannerLine?.post {
            scannerLine?.let {
                it.setScanning(false)
                it.visibility = View.GONE
            }
        }
    }

    private fun onSubjectTap(tappedIndex: Int) {
        // The lookup runs on a worker thread and the dispatch on the main thread, where a paused
        // page drops the tap.
        ThreadUtils.postToWork(Runnable {
            subjectCache.subjects.firstOrNull { it.subjectIndex == tappedIndex }?.let { subject ->
                LogUtils2.logDebug(TAG, "click index = ${subject.subjectIndex}")
                ThreadUtils.postToMain(Runnable {
                    if (isPaused) return@Runnable
                    synchronized(parseResults) { parseResults[subject.subjectIndex] }?.let {
                        // Marks the tap so the pending auto-dispatch from processDetectedFrame is
                        // skipped.
                        isClicking = true
                        scanRouter?.dispatch(it)
                    }
                })
            }
        })
    }

    /**
     * Concatenates one code per subject; for example, a QR code followed by a bar code gives "10".
     */
    private fun encodeSubjectTypes(list: ArrayList<SubjectInfo>): String {
        val sb = StringBuilder()
        for (i in list.indices) {
            sb.append(subjectTypeToCode(list[i].subjectType).toString())
        }
        return sb.toString()
    }

    /**
     * Runs on the detect thread, using the subjects just stored in subjectCache and a bitmap
     * rotated from the same frame.
     */
    private fun processDetectedFrame(bitmap: Bitmap, frame: Nv21Data) {
        val subjects = subjectCache.subjects
        for (subject in subjects) {
            val floatRect = subject.subjectRect
            // Subject rectangles are float, so toInt truncates each edge to form the crop
            // rectangle.
            val intRect = Rect(floatRect.left.toInt(), floatRect.top.toInt(), floatRect.right.toInt(), floatRect.bottom.toInt())
            subject.subjectCropBitmap = BitmapUtils.cropBitmap(bitmap, intRect, false)
        }
        // Crops are refreshed even while stuck, but no parsing or UI change follows.
        if (isStick) {
            LogUtils2.logDebug(TAG, "detectQR isStick return")
            return
        }
        val validSubjects = ArrayList<SubjectInfo>()
        // Cleared before parsing, so indexes from an earlier frame cannot be dispatched.
        synchronized(parseResults) { parseResults.clear() }
        for (subject in subjects) {
            val uri = DiskCacheManager.instanceLazy().putBitmap(subject.subjectCropBitmap)
            val task = scanRouter?.createTask(uri, subject.subjectType)
            if (task != null) {
                LogUtils2.logDebug(TAG, "detectQR parseData：$task")
                // A subject counts as valid only if its parse gives a known type and at least one
                // tag; only valid subjects get a parse result entry.
                if (task.qrType != QrType.UN_KNOW && !task.qrTagList.isEmpty()) {
                    validSubjects.add(subject)
                    // Attaches the raw NV21 bytes and frame dimensions to the parse result.
                    task.parseData?.entity = ByteArrayEntity(frame.nv21, frame.height, frame.width)
                    synchronized(parseResults) { parseResults[subject.subjectIndex] = task.parseData }
                }
            }
        }
        // Auto zoom is attempted only when no subject produced a parse result.
        if (subjects.isEmpty() || synchronized(parseResults) { parseResults.isEmpty() }) {
            autoZoomIfNeeded(subjects)
        }
        // Checked after parsing because the page may have paused while detection and parsing ran.
        if (isPaused) {
            LogUtils2.logDebug(TAG, "qr page pause, no need stick")
            return
        }
        DI.preview.reportDetect(validSubjects.size, encodeSubjectTypes(validSubjects), 1)
        LogUtils2.logDebug(TAG, "validSubjectInfo size：${validSubjects.size}")
        if (validSubjects.isNotEmpty()) {
            showStickPreview(bitmap, validSubjects)
            DI.capture.reportQrCount(validSubjects.size)
            // With exactly one code, the result is dispatched after 1500 ms unless a tap came
            // first; several codes wait for the user to choose.
            if (validSubjects.size == 1) {
                val index = validSubjects[0].subjectIndex
                ThreadUtils.postToMainDelayed(Runnable {
                    if (isPaused) {
                        LogUtils2.logDebug(TAG, "qr page pause, no need router")
                        return@Runnable
                    }
                    if (!isClicking) {
                        scanRouter?.dispatch(synchronized(parseResults) { parseResults[index] }, 1)
                    } else {
                        isClicking = false
                    }
                }, 1500)
            }
        } else {
            // No valid code releases a frozen preview, if there is one.
            clearStickLater()
        }
    }

    private fun detectQr(frame: Nv21Data) {
        DI.capture.reportFrame()
        val now = System.currentTimeMillis()
        // abs makes a clock that moved backwards count as elapsed too. Frames 200 ms apart are
        // dropped; the first frame after 500 ms is processed.
        if (abs(now - lastDetectTime) < 500) return
        lastDetectTime = now
        val histogram = buildHistogram(frame.nv21)
        // A frame is skipped as unchanged when more than 65% of its buckets match the last
        // processed frame.
        if (computeSimilarity(lastHistogram, histogram) > 0.65f) {
            LogUtils2.logWarn(TAG, "similarity value is above 0.65")
            return
        }
        lastHistogram = histogram
        LogUtils2.logDebug(TAG, "start detect qr")
        // The detect thread reads the frame back through subjectCache.frame, which returns null
        // once onPause disables the cache.
        subjectCache.storeFrame(frame)
        // Drops any detection not yet started, so at most one job waits behind a running one.
        detectHandler?.removeCallbacksAndMessages(null)
        detectHandler?.post {
            val begin = System.currentTimeMillis()
            val nv21Data = subjectCache.frame
            if (nv21Data != null) {
                val results = qrDetector?.detect(classifyTypes, nv21Data)
                if (results != null) {
                    // handleEvent returns this, so it reflects the last completed detection rather
                    // than the current frame.
                    hasResult = results.isNotEmpty()
                    LogUtils2.logDebug(TAG, "detect qr result=${results.size}")
                    // The activity must be alive because the bitmap conversion below takes it as
                    // context.
                    if (hasResult && isActivityAlive(activity)) {
                        subjectCache.setSubjects(results)
                        val bitmap = YuvBitmapConverter.nv21ToBitmapRotated90(activity, nv21Data.nv21, nv21Data.width, nv21Data.height)
                        if (bitmap != null && !isPaused) {
                            processDetectedFrame(bitmap, frame)
                        }
                    }
                }
            }
            LogUtils2.logDebug(TAG, "detect QR on preview, cost = " + (System.currentTimeMillis() - begin) + "ms")
        }
    }

    private fun clearStickLater() {
        ThreadUtils.postToMain(Runnable {
            if (!isStick) return@Runnable
            // Reverses showStickPreview: it hides the overlay, broadcasts is_stick false,
            // re-enables the back animation and reopens the preview.
            stickImage?.visibility = View.GONE
            // Replacing the drawable with the icon drops the view's reference to the frozen frame
            // bitmap.
            stickImage?.setImageResource(QrDrawables.stickIcon)
            val extras = Bundle().apply {
                putBoolean("is_stick", false)
                putString("stick_owner", "stick_qr")
            }
            BroadcastHelper.sendEvent("on_preview_stick", extras)
            signView?.hide()
            isStick = false
            BroadcastHelper.sendEvent("back_anim_enable", Bundle().apply {
                putBoolean("back_anim_enable_key", true)
            })
            PreviewObservable.openPreview()
        })
    }

    private fun computeSimilarity(prev: IntArray?, curr: IntArray): Float {
        // With no previous histogram the similarity is 0, so the first frame is always processed.
        if (prev == null) return 0.0f
        var result = 0
        for (i in curr.indices) {
            // Counts buckets whose ratio is within 10%. For example, 700 over 680 is about 1.03
            // and counts, while 700 over 600 is about 1.17 and does not.
            val ratio = prev[i] * 1.0f / curr[i]
            if (ratio in 0.9f..1.1f) {
                result++
            }
        }
        // Fraction of matching buckets. With 100 buckets, 66 matches give 0.66, and detectQr skips
        // that frame.
        val similarity = result * 1.0f / (prev.size * 1.0f)
        LogUtils2.logDebug(TAG, "Similarity ：$similarity")
        return similarity
    }

    private fun buildHistogram(nv21: ByteArray): IntArray {
        // Splits the data into 100 equal runs. For 1000 bytes each bucket sums 10 bytes, and any
        // bytes past 100 × divide are ignored.
        val divide = nv21.size / 100
        val histogram = IntArray(100) { 0 }
        for (i in 0 until 100) {
            var sum = 0
            for (offset in i * divide until (i + 1) * divide) {
                // Kotlin bytes are signed, so each value added lies between -128 and 127.
                sum += nv21[offset]
            }
            histogram[i] = sum
        }
        return histogram
    }

    private fun fadeHint(fadeIn: Boolean) {
        val hint = statusView ?: return
        val animation = if (fadeIn) AlphaAnimation(0.0f, 1.0f) else AlphaAnimation(1.0f, 0.0f)
        LogUtils2.logDebug(TAG, "create anim $hint $fadeIn")
        animation.duration = 300L
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}
            override fun onAnimationRepeat(animation: Animation?) {}
            override fun onAnimationEnd(animation: Animation?) {
                // Final visibility is applied at the end, so the view stays shown or gone after
                // the 300 ms fade.
                hint.visibility = if (fadeIn) View.VISIBLE else View.GONE
            }
        })
        hint.startAnimation(animation)
    }

    private fun showScanLine() {
        scannerLine?.post {
            scannerLine?.let {
                // Resets the bounds to the view's full current size, which picks up a resize after
                // a configuration change.
                it.setScanBounds(it.width, it.height, 0, 0, 0, 0)
                it.setScanning(true)
            }
        }
    }

    override fun setVisible(visible: Boolean) {
        scannerLine?.setAppPreviewStick(visible)
    }

    override fun handleEvent(frame: Nv21Data?): Boolean {
        // Detection runs only in the first camera mode; other modes just get the last hasResult.
        if (CameraStateManager.isFirstModeSelected() && frame != null) {
            detectQr(frame)
        }
        return hasResult
    }

    override fun onImageCaptured(bitmap: Bitmap?, visible: Boolean, uri: Uri?) {
        // the capture page reads the picture from the detect temp, as after the object page
        bitmap?.let { DetectTemp.saveTempBitmap(it) }
        activity?.let { Scanner.startCapture(it) }
        super.onImageCaptured(bitmap, visible, uri)
    }

    override fun onConfigChanged(winModeChanged: Boolean) {
        // On supported devices, a configuration change releases a frozen preview and restarts the
        // scan line with fresh bounds.
        if (ActivityUtils.isSupportedDevice()) {
            clearStickLater()
            hideScanLine()
            showScanLine()
        }
    }

    override fun loadContent() {
        CameraStateManager.setState(2)
    }

    override fun getHintResId(): Int = StringIds.qrHint

    override fun setDimmed(dimmed: Boolean) {
        // intentionally empty
    }

    override fun isLoading(): Boolean {
        // clearStickLater is posted to the main thread, so the value returned is the stick state
        // before clearing.
        if (isStick) clearStickLater()
        return isStick
    }

    /**
     * Reports active once the 500 ms detect throttle window has passed since the last accepted
     * frame.
     */
    override fun isActive(): Boolean = abs(System.currentTimeMillis() - lastDetectTime) >= 500

    override fun setOffset(centerX: Float, centerY: Float) {
        // intentionally empty
    }

    override fun getSpanCount(): Int = StringIds.qrTitle

    override fun setSelected(selected: Boolean) {
        // intentionally empty
    }

    override fun setProgress(progress: Float) {
        // intentionally empty
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come first, because qrDetector and scanRouter stay null until injected, and the
        // null-safe calls below would then do nothing.
        FieldInjector.inject(this)
        BroadcastHelper.registerReceiver("on_preview_stick", stickReceiver)
        activity?.let {
            qrDetector?.init(it)
            scanRouter?.attach(it)
        }
        // Detection runs on this looper thread: detectQr posts to its handler and onDestroy quits
        // it.
        HandlerThread("qr_thread").also {
            it.start()
            detectHandler = Handler(it.looper)
            detectThread = it
        }
        PreviewObservable.addObserver(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        BroadcastHelper.unregisterReceiver(stickReceiver)
        // Pending detections are removed and the release is queued behind a running one on the
        // detect thread, so none runs after release and the main thread does not wait for it.
        detectHandler?.removeCallbacksAndMessages(null)
        val detector = qrDetector
        // A detection that reads the field after this point finds null and skips the detect call.
        qrDetector = null
        // post returns false when the looper is quitting, and a null handler yields null; in both
        // cases the detector is released directly here.
        if (detectHandler?.post { detector?.release() } != true) {
            detector?.release()
        }
        detectHandler = null
        detectThread?.quitSafely()
        detectThread = null
        PreviewObservable.removeObserver(this)
    }

    override fun onPause() {
        super.onPause()
        hideScanLine()
        // Disabling frees the frame buffer, so queued detections find no frame and do nothing.
        subjectCache.enabled = false
        isPaused = true
    }

    override fun onResume() {
        super.onResume()
        showScanLine()
        subjectCache.enabled = true
        isPaused = false
        // Reset so that handleEvent reports no result until a new detection finds one.
        hasResult = false
        clearStickLater()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With a non-null root, inflate attaches the layout to the overlay container and returns
        // that container, so the lookups below search it.
        val container = LayoutInflater.from(view.context).inflate(QrLayouts.qrMainPage, view.findViewById<ViewGroup>(ResourceIdsC.overlayContainer))
        signView = container.findViewById(QrIds.signView)
        scannerLine = container.findViewById(QrIds.scanLine)
        stickImage = container.findViewById(QrIds.stickImage)
        // Marker taps come back through onIconTap, and blank taps through onBlankTap.
        signView?.qrSignClickListener = this
    }

    override fun onIconTap(index: Int) {
        onSubjectTap(index)
    }

    override fun onBlankTap() {
        // intentionally empty
    }

    companion object {
        private const val TAG = "QrMainPageFragment"
    }
}
