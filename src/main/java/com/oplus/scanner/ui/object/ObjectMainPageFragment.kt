/*
 * Runs live object detection and tracking on camera preview frames, draws tappable subject signs,
 * and opens a result panel for a tapped subject or a captured photo. handleEvent passes each frame
 * to detectFrame and trackFrame. These throttle frames to one per 1000 ms and one per 200 ms, drop
 * blurred frames, store the accepted frame in a FrameSubjectCache and process it on their own
 * HandlerThread. Tracking runs only while detectCache holds subjects. To open the panel, the
 * subject list is written as JSON to the disk cache under the hash of that JSON, the picture goes
 * to DetectTemp, and only the key is passed to the panel. The threads are created in onCreate and
 * released in onDestroy, while onResume and onPause turn frame handling on and off.
 */
package com.oplus.scanner.ui.`object`

import app.bralara.BralaRaManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import broadcast.BroadcastHelper
import app.cache.FrameSubjectCache
import camera.CameraStateManager
import com.alibaba.fastjson.JSON
import com.oplus.scanner.common.base.datas.SubjectInfo
import com.oplus.scanner.common.base.types.ClassifyType
import com.oplus.scanner.common.core.cache.DiskCacheManager
import com.oplus.scanner.common.core.contract.Scanner
import com.oplus.scanner.common.core.di.DI
import com.oplus.scanner.common.core.mainpage.MainPageFragment
import com.oplus.scanner.common.core.observables.PreviewObservable
import com.oplus.scanner.common.core.observables.ScanStateListener
import com.oplus.scanner.common.core.others.DetectTemp
import com.oplus.scanner.common.utils.HashUtils
import com.oplus.scanner.common.utils.ThreadUtils
import com.oplus.scanner.common.utils.WorkExecutor
import com.oplus.scanner.common.utils.isActivityAlive
import com.oplus.scanner.common.utils.logDebug
import com.oplus.scanner.common.utils.logWarn
import com.oplus.scanner.common.utils.nv21ToBitmapRotated90
import com.oplus.scanner.sdk.detect.feature.DetectType
import com.oplus.scanner.sdk.detect.widget.SubjectSignView
import qrdetect.QrDetector
import app.scanner.result.Nv21Data
import inject.Inject
import app.inject.FieldInjector
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import strings.StringIds
import views.ViewIds

class ObjectMainPageFragment : MainPageFragment(), ScanStateListener, SubjectSignView.SignClickListener {

    /**
     * Detection and tracking each use their own thread, so a slow detection does not hold back
     * tracking. The handlers are null before onCreate and after onDestroy, and every post goes
     * through ?., so posts do nothing then.
     */
    private var detectThread: HandlerThread? = null
    private var detectHandler: Handler? = null
    private var trackThread: HandlerThread? = null
    private var trackHandler: Handler? = null
    /**
     * These are written only after a frame passes both the throttle and the blur check, so
     * rejected frames do not restart the wait.
     */
    private var lastDetectTime = 0L
    private var lastTrackTime: Long = 0
    /**
     * Set in onPause and read by renderRects and openSubjectResult, so queued handler work neither
     * draws signs nor opens the panel after a pause.
     */
    private var paused: Boolean = false
    /**
     * While true, updateSignVisibility(false) leaves the signs alone, so blank or blurred frames
     * cannot wipe them while the panel opens; onResume resets it.
     */
    private var clickHandled: Boolean = false
    private var selectedSubject: SubjectInfo? = null
    private var signView: SubjectSignView? = null
    private val classifyTypes: List<ClassifyType> = listOf(ClassifyType.Object)
    /**
     * Each cache holds the last accepted frame and its subjects; cacheAndPrepareClick prefers
     * trackCache when it has subjects.
     */
    private val detectCache: FrameSubjectCache = FrameSubjectCache()
    private val trackCache: FrameSubjectCache = FrameSubjectCache()
    @Inject
    private var detector: QrDetector? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection fills detector and must run before the next line initialises it.
        FieldInjector.inject(this)
        activity?.let { ctx -> detector?.init(ctx) }
        val detectThread = HandlerThread("detect_thread").also { it.start() }
        detectHandler = Handler(detectThread.looper)
        this.detectThread = detectThread
        val trackThread = HandlerThread("track_thread").also { it.start() }
        trackHandler = Handler(trackThread.looper)
        this.trackThread = trackThread
        BroadcastHelper.registerReceiver(PREF_ON_PREVIEW_STICK, stickReceiver)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The detector field is cleared first, so any detection that runs later sees null. Queued
        // runs are then dropped, and release is posted so it runs after a detection already in
        // progress on that thread; with no handler, it is released inline.
        val releasedDetector = detector
        detector = null
        detectHandler?.removeCallbacksAndMessages(null)
        detectHandler?.post { releasedDetector?.release() } ?: releasedDetector?.release()
        detectHandler = null
        // quitSafely lets the already posted release run before the looper stops.
        detectThread?.quitSafely()
        detectThread = null
        trackHandler?.removeCallbacksAndMessages(null)
        trackHandler = null
        trackThread?.quitSafely()
        trackThread = null
        BroadcastHelper.unregisterReceiver(stickReceiver)
    }

    override fun onPause() {
        super.onPause()
        PreviewObservable.removeObserver(this)
        detectCache.enabled = false
        trackCache.enabled = false
        // Paired with the cache flags above, so work already queued on the handler threads stops
        // drawing signs or opening the panel.
        paused = true
        selectedSubject = null
        sensorManager.stopTracking()
    }

    override fun onResume() {
        super.onResume()
        PreviewObservable.addObserver(this)
        // Clearing here keeps subjects from before the pause from being reused on the next click.
        detectCache.clear()
        detectCache.enabled = true
        trackCache.clear()
        trackCache.enabled = true
        paused = false
        // Lets blank frames hide the signs again after returning from the panel.
        clickHandled = false
        sensorManager.startTracking()
    }

    override fun onStart() {
        super.onStart()
        lifecycleScope.launch(Dispatchers.IO) {
            // The download runs on the IO dispatcher and is paired with checkAndStopDownload in
            // onStop.
            bralaRaManager.checkAndStartDownload("ai_scan", 1)
        }
    }

    override fun onStop() {
        super.onStop()
        bralaRaManager.checkAndStopDownload("ai_scan")
        signView?.removeAllSignViews()
        signView?.clearSubjects()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The sign view is built in code and added to the layout container, with this fragment
        // receiving its clicks.
        signView = SubjectSignView(view.context).also {
            it.signClickListener = this
            view.findViewById<ViewGroup>(ViewIds.layout).addView(it)
        }
        updateSignVisibility(true)
    }

    override fun onImageCaptured(bitmap: Bitmap?, isTakePhoto: Boolean, uri: Uri?) {
        // A taken photo sets source 0 and an image from elsewhere sets 1; a sign click uses 2.
        if (isTakePhoto) {
            DI.capture.setScanSource(0)
            DI.panel.setEnterSource(0)
        } else {
            DI.capture.setScanSource(1)
            DI.panel.setEnterSource(1)
        }
        bitmap?.let {
            lifecycleScope.launch(Dispatchers.IO) {
                // getDetectSubject always puts the whole-image subject first, so index 0 below
                // exists even when the detector finds nothing.
                val detectResultList = getDetectSubject(it)
                // the panel reads the picture from the detect temp, as after a sign click
                DetectTemp.saveTempBitmap(it)
                val json = JSON.toJSON(detectResultList).toString()
                // The panel gets this key rather than the list, and looks the JSON up in the disk
                // cache.
                val jsonKey = HashUtils.hash(json)
                DiskCacheManager.instanceLazy().putString(jsonKey, json)
                withContext(Dispatchers.Main) {
                    // If the activity is gone, the code returns without calling super.
                    if (!isActivityAlive(activity)) {
                        logWarn(TAG, "onSelectedOrTakePhoto activity is not usable")
                        return@withContext
                    }
                    renderRects(detectResultList, true)
                    activity?.let { context ->
                        clickHandled = true
                        // 直接拉起拍摄图片对应的检测结果页
                        Scanner.startPanel(context, jsonKey, detectResultList[0].subjectIndex, false)
                    }
                    super.onImageCaptured(bitmap, isTakePhoto, uri)
                }
            }
        } ?: run {
            // A null bitmap skips detection and goes straight to the default handling.
            super.onImageCaptured(bitmap, isTakePhoto, uri)
        }
    }

    override fun setVisible(visible: Boolean) {
        super<ScanStateListener>.setVisible(visible)
    }

    override fun loadContent() {
        CameraStateManager.setState(1)
    }

    override fun handleEvent(frame: Nv21Data?): Boolean {
        // When the camera is not ready, null frames go to both paths, which clear their caches and
        // hide the signs on the handler threads. Both branches return false.
        if (!CameraStateManager.isReady()) {
            detectFrame(null)
            trackFrame(null)
            return false
        }
        detectFrame(frame)
        trackFrame(frame)
        return false
    }

    override fun getHintResId(): Int = StringIds.objectHint

    override fun isActive(): Boolean = true

    override fun getSpanCount(): Int = StringIds.objectTitle

    override fun setProgress(progress: Float) {
        super<ScanStateListener>.setProgress(progress)
    }

    override fun setOffset(x: Float, y: Float) {
        logDebug(TAG, "tracker on FocusPoint")
    }

    override fun setDimmed(dimmed: Boolean) {
    }

    override fun setSelected(selected: Boolean) {
        logDebug(TAG, "tracker on TorchStateChanged")
    }

    override fun clearSelection() {
        super.clearSelection()
        DI.preview.reset()
    }

    override fun onSignClick(index: Int) {
        DI.preview.reset()
        DI.capture.setScanSource(2)
        DI.panel.setEnterSource(2)
        dealSubjectClick(index)
    }

    /**
     * Called from the detect and track threads. Empty results or a paused state hide the signs,
     * though not while clickHandled is true. Otherwise the sign view gets the new subjects on the
     * main thread, with isDetect telling it which path they came from.
     */
    private fun renderRects(subjects: List<SubjectInfo>, isDetect: Boolean) {
        activity?.run {
            if (paused || subjects.isEmpty()) {
                // clear all signs and subjects
                updateSignVisibility(false)
                return
            }
            updateSignVisibility(true)
            // The subjects are converted with the detectType that runObjectDetection last set.
            val results = SubjectResultBuilder(this, detectType, subjects)
            logDebug(TAG, "Render Rect ${if (isDetect) "[Detect]" else "[Tracker]"} = ${results.results}")
            ThreadUtils.postToMain {
                signView?.updateSubjects(results.results, isDetect)
            }
        }
    }

    private fun updateSignVisibility(isShow: Boolean) {
        // Every change is posted to the main thread, because callers run on the handler threads.
        ThreadUtils.postToMain {
            if (isShow) {
                signView?.visibility = View.VISIBLE
            } else if (!clickHandled) {
                signView?.removeAllSignViews()
                signView?.clearSubjects()
                signView?.visibility = View.GONE
            }
        }
    }

    private fun trackFrame(frame: Nv21Data?) {
        if (frame == null) {
            trackHandler?.post {
                resetTrackCacheOnEmpty()
            }
            return
        }
        // tracking only makes sense once detection has found subjects
        if (detectCache.subjects.isEmpty()) {
            logWarn(TAG, "detect nothing, so no need do track")
            trackHandler?.post {
                resetTrackCacheOnEmpty()
            }
            return
        }
        val ms = System.currentTimeMillis()
        // Example: with the last track at 1000 ms, a frame at 1150 gives 150, which is dropped,
        // while a frame at 1200 passes.
        if (abs(ms - lastTrackTime) < 200L) {
            return
        }
        if (!isBlurChecked(frame)) {
            logWarn(TAG, "isBlurChecked track resetCache")
            trackHandler?.post {
                resetTrackCacheOnBlur()
            }
            return
        }
        lastTrackTime = ms
        // The frame is stored before posting. Removing queued messages means only the newest frame
        // waits, and an older queued run is discarded.
        trackCache.storeFrame(frame)
        trackHandler?.removeCallbacksAndMessages(null)
        trackHandler?.post {
            runTracking(frame)
        }
    }

    private fun resetTrackCacheOnEmpty() {
        trackCache.clear()
        updateSignVisibility(false)
    }

    private fun resetTrackCacheOnBlur() {
        trackCache.clear()
        updateSignVisibility(false)
    }

    /**
     * If a reset has cleared the cached frame, tracking is skipped. A null service or result
     * leaves trackCache and the signs unchanged. Otherwise the frame is tracked with the sensor
     * speed, and at most five subjects are stored and drawn.
     */
    private fun runTracking(frame: Nv21Data) {
        val start = System.currentTimeMillis()
        val fetchFrame = trackCache.frame
        if (fetchFrame != null) {
            val trackSubjects = ObjectRepository.getService()?.track(frame, sensorManager.getSpeed())?.let { result ->
                filterSubjects(result)
            }
            trackSubjects?.let { subjects ->
                trackCache.setSubjects(subjects)
                renderRects(subjects, false)
            }
        }
        logDebug(TAG, "track on preview, cost = ${System.currentTimeMillis() - start}ms")
    }

    private fun dealSubjectClick(subjectIndex: Int) {
        // The activity is checked here, then JSON encoding and bitmap conversion run on a worker
        // thread.
        activity?.let {
            if (!isActivityAlive(it)) {
                return
            }
            WorkExecutor.execute {
                cacheAndPrepareClick(subjectIndex)
            }
        }
    }

    /**
     * do sth in work thread
     * */
    private fun cacheAndPrepareClick(subjectIndex: Int) {
        // resolve track and result subjects
        val cache = if (trackCache.subjects.isNotEmpty()) {
            // trackCache is used when it has subjects and detectCache otherwise; when both are
            // empty the click does nothing.
            trackCache
        } else {
            detectCache
        }
        if (cache.subjects.isEmpty()) {
            // do nothing if no subjects found
            return
        }
        // save result subjects to cache
        val subjectsJson = JSON.toJSON(cache.subjects).toString()
        // The key uses the same hash-of-JSON scheme as onImageCaptured.
        val jsonKey = HashUtils.hash(subjectsJson)
        DiskCacheManager.instanceLazy().putString(jsonKey, subjectsJson)
        // save the frame's bitmap for subject click
        val frame = cache.frame
        val context = activity
        if (frame != null && context != null && isActivityAlive(context)) {
            // The picture is rotated 90 degrees from the cached NV21 frame and stored for the
            // panel to read.
            val bitmap = nv21ToBitmapRotated90(context, frame.nv21, frame.width, frame.height)
            DetectTemp.saveTempBitmap(bitmap)
        }
        ThreadUtils.postToMain {
            openSubjectResult(cache, subjectIndex, jsonKey)
        }
    }

    /**
     * do sth in main thread
     * */
    private fun openSubjectResult(cache: FrameSubjectCache, subjectIndex: Int, jsonKey: String) {
        // The conditions are checked again on the main thread, because they may have changed while
        // the worker ran.
        if (paused) {
            return
        }
        // The subject is looked up by its index in the chosen cache, not by its position in the
        // list.
        val enterSubject = cache.findSubject(subjectIndex)
        if (enterSubject == null) {
            logWarn(TAG, "dealSubjectClick clickSubject null")
            return
        }
        if (!isActivityAlive(activity)) {
            logWarn(TAG, "dealSubjectClick activity unuse")
            return
        }
        DI.preview.setSubjectType(enterSubject.subjectType)
        activity?.run {
            clickHandled = true
            Scanner.startPanel(this, jsonKey, subjectIndex, false)
        }
    }

    private fun detectFrame(frame: Nv21Data?) {
        if (frame == null) {
            detectHandler?.post {
                resetDetectCache()
            }
            return
        }
        val ms = System.currentTimeMillis()
        // Example: with the last detection at 5000 ms, a frame at 5900 gives 900, which is
        // dropped, while one at 6000 passes.
        if (abs(ms - lastDetectTime) < 1000L) {
            return
        }
        if (!isBlurChecked(frame)) {
            logWarn(TAG, "isBlurChecked detect resetCache")
            detectHandler?.post {
                resetDetectCacheOnBlur()
            }
            return
        }
        lastDetectTime = ms
        detectCache.storeFrame(frame)
        // As in trackFrame, only the latest frame stays queued.
        detectHandler?.removeCallbacksAndMessages(null)
        detectHandler?.post {
            runObjectDetection()
        }
    }

    private fun runObjectDetection() {
        val start = System.currentTimeMillis()
        val fetchFrame = detectCache.frame
        if (fetchFrame != null) {
            // A null detector gives filterSubjects(null), an empty list, so detectCache loses its
            // subjects and the signs are hidden.
            val subjects = filterSubjects(detector?.detect(classifyTypes, fetchFrame))
            logDebug(TAG, "detectService detect object result: ${subjects.size}")
            detectType = DetectType.Object
            detectCache.setSubjects(subjects)
            // The service gets the frame and the kept subjects after the cache is updated and
            // before the signs are drawn.
            ObjectRepository.getService()?.recordDetection(fetchFrame, subjects)
            renderRects(subjects, true)
            logDebug(TAG, "detect on preview, cost = ${System.currentTimeMillis() - start}ms")
        }
    }

    private fun resetDetectCache() {
        resetDetectCacheOnEmpty()
    }

    private fun resetDetectCacheOnBlur() {
        detectCache.clear()
        updateSignVisibility(false)
    }

    private fun resetDetectCacheOnEmpty() {
        detectCache.clear()
        updateSignVisibility(false)
    }

    /**
     * Keeps the first five entries in their original order; for example, seven raw subjects keep
     * indices 0 to 4. A null input gives an empty list.
     */
    private fun filterSubjects(rawSubjects: List<SubjectInfo>?): List<SubjectInfo> {
        val subjects = ArrayList<SubjectInfo>()
        rawSubjects?.forEachIndexed { index, subjectInfo ->
            if (index < 5) {
                subjects.add(subjectInfo)
            }
        }
        return subjects
    }

    /**
     * The detector results are capped at five before any subject covering the same region as the
     * whole image is removed. The result is the whole-image subject plus up to five more, so at
     * most six.
     */
    private fun getDetectSubject(image: Bitmap): ArrayList<SubjectInfo> {
        val subjects = ArrayList<SubjectInfo>()
        val detectSubjects = filterSubjects(detector?.detectBitmap(classifyTypes, image)).toMutableList()
        val wholeSubject = SubjectInfo.createWholeSubject(image)
        detectSubjects.removeIf { SubjectInfo.isSameRegion(wholeSubject, it) }
        subjects.add(wholeSubject)
        subjects.addAll(detectSubjects)
        return subjects
    }

    /**
     * With no service or no score, the frame counts as blurred. The score must be above 10.0, so
     * exactly 10.0 fails.
     */
    private fun isBlurChecked(frame: Nv21Data): Boolean {
        val blur = ObjectRepository.getService()?.blurScore(frame)
        if (blur == null) {
            logWarn(TAG, "isBlurChecked is blured can't use")
            return false
        }
        if (blur <= 10.0) {
            logWarn(TAG, "is blured can't use")
        }
        return blur > 10.0
    }

    private val stickReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Missing extras default to false and an empty owner, and only the owner
            // "stick_camera" is acted on. A true is_stick hides the signs, and false shows them.
            val isStick = intent?.getBooleanExtra("is_stick", false) ?: false
            val stickOwner: String = intent?.getStringExtra("stick_owner") ?: ""
            logDebug(TAG, "stick receiver, isStick=$isStick, stickOwner=$stickOwner")
            if (stickOwner == "stick_camera") {
                updateSignVisibility(!isStick)
            }
        }
    }

    /**
     * Created on first use, which is normally onResume, where tracking starts.
     */
    private val sensorManager: SpeedSensorTracker by lazy { SpeedSensorTracker() }
    private val bralaRaManager: BralaRaManager by lazy {
        BralaRaManager()
    }

    /**
     * Written on the detect thread and read by renderRects on both handler threads.
     */
    @Volatile
    private var detectType: DetectType = DetectType.Object

    companion object {
        private const val TAG = "ObjectMainPageFragment"
        private const val PREF_ON_PREVIEW_STICK = "on_preview_stick"
    }

}
