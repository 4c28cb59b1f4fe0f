/*
 * Runs code detection on bitmaps or camera byte frames through one shared single-thread executor
 * and turns each detector box into a DetectData holding the source image, the box rectangle,
 * label, score and blur score. get has to be called first: it creates the executor and, on that
 * executor, builds the instance and loads the detector from assets. A failed load leaves instance
 * null, so the next get tries again. The public detect calls block the caller until the executor
 * finishes, and parseBBoxes drops weak boxes and sets wxRouteType from zoom, box area, box shape,
 * darkness and the global function type.
 */
package com.oplus.scanengine.detector

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Environment
import com.oplus.scanengine.common.data.ByteArrayEntity
import com.oplus.scanengine.common.data.DetectData
import com.oplus.scanengine.common.settings.FunctionType
import com.oplus.scanengine.common.settings.GlobalConfig
import com.oplus.scanengine.common.utils.LogUtils
import com.oplus.scanengine.detect.AlgorithmDetector
import com.oplus.scanengine.detect.BBox
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException

class DetectManager private constructor() {

    companion object {
        const val TAG = "DetectImage"
        /**
         * clear shuts this down and sets it to null; detect calls then get null from the safe
         * calls, and a submit that races the shutdown throws RejectedExecutionException, which
         * they turn into null.
         */
        @Volatile
        private var executorService: ExecutorService? = null

        /**
         * Both fields are assigned only inside initCodeDetector, which get runs on the executor
         * thread, and are read by get and the detect paths.
         */
        private var codeDetector: AlgorithmDetector? = null
        private var instance: DetectManager? = null


        /**
         * Shut down the detect executor
         */
        @Synchronized
        fun clear() {
            executorService?.shutdown()
            executorService = null
        }


        /**
         * Get instance
         */
        @JvmStatic
        @Synchronized
        fun get(context: Context): DetectManager? {
            // Made lazily, so a get after clear builds a fresh executor while any existing
            // instance is kept.
            if (executorService == null)
                executorService = Executors.newSingleThreadExecutor()

            if (instance == null) {
                // get() blocks until initialization ends, so the value returned below already
                // reflects whether the detector loaded.
                executorService?.submit { initCodeDetector(context) }?.get()
            }
            return instance
        }

        /**
         * Initialize code detector
         */
        @JvmStatic
        private fun initCodeDetector(context: Context) {
            LogUtils.d(TAG, "codeDetector init ")
            // The instance is set before the detector loads and is reset together with
            // codeDetector when initCodeDetector reports false.
            instance = DetectManager()
            codeDetector = AlgorithmDetector()
            if (codeDetector?.initCodeDetector(context.assets) == false) {
                instance = null
                codeDetector = null
                LogUtils.d(TAG, "codeDetector init  fail")
            }
        }
    }

    /**
     * Read and written only by savePic to space saved images at least 1000 ms apart.
     */
    var currentTime: Long = 0

    /**
     * Detect codes in a bitmap on the detect executor.
     *
     * @param bitmap
     * @return detected code regions, or null if none
     */
    fun detectImageByBitmap(bitmap: Bitmap, currentZoom: Float): ArrayList<DetectData>? {
        return try {
            // Submitted as a Callable so the Future carries the list back; with no executor the
            // call returns null without detecting.
            executorService?.submit(Callable { detectImageByBitmapInner(bitmap, currentZoom) })?.get()
        } catch (e: RejectedExecutionException) {
            null
        }
    }

    /**
     * Detect codes in a bitmap on the calling thread.
     * @param bitmap
     * @return detected code regions, or null if none
     */
    private fun detectImageByBitmapInner(bitmap: Bitmap, currentZoom: Float): ArrayList<DetectData>? {
        LogUtils.d(TAG, "start detectImageByBitmap")
        if (bitmap.isRecycled) {
            LogUtils.e(TAG, "bitmap isRecycled")
            return null
        }
        // Passes false in the same argument position where the byte path passes true.
        val bBoxes = codeDetector?.codeDetectByBitmap(bitmap, false)

        return if (bBoxes == null || bBoxes.isEmpty()) {
            LogUtils.d(TAG, "bBoxes is Null Or Empty")
            null
        } else {
            LogUtils.d(TAG, "codeDetectByBitmap  success ; boxes size = ${bBoxes.size}")
            // The bitmap path gives parseBBoxes the bitmap and a null entity, with the frame size
            // taken from the bitmap.
            val data = parseBBoxes(bitmap, null, bitmap.width, bitmap.height, bBoxes, currentZoom)
            data
        }
    }

    /**
     * Detect codes in a byte array on the detect executor.
     *
     * @param context, bytes, width, height
     * @return detected code regions, or null if none
     */
    fun detectImageByByteArray(
        context: Context,
        bytes: ByteArray,
        width: Int,
        height: Int,
        currentZoom: Float
    ): ArrayList<DetectData>? {
        return try {
            executorService?.submit(Callable { detectImageByByteArrayInner(context, bytes, width, height, currentZoom) })?.get()
        } catch (e: RejectedExecutionException) {
            null
        }
    }


    /**
     * Detect codes in a byte array on the calling thread.
     * @param context, byteArray, width, height
     * @return detected code regions, or null if none
     */
    private fun detectImageByByteArrayInner(
        context: Context,
        byte: ByteArray,
        width: Int,
        height: Int,
        currentZoom: Float
    ): ArrayList<DetectData>? {
        LogUtils.d(TAG, "start detectImageByByteArray")
        if (byte.isEmpty()) {
            return null
        }
        // Always true here; the variable is never changed before use.
        var isRotate = true
        LogUtils.d(TAG, "codeDetectByBytes: $isRotate")
        val bBoxes = codeDetector?.codeDetectByBytes(byte, width, height, isRotate)

        if (bBoxes == null || bBoxes.isEmpty()) {
            LogUtils.d(TAG, "bBoxes is Null Or Empty")
            return null
        }
        val byteEntity = ByteArrayEntity(byte, width, height)
        return parseBBoxes(null, byteEntity, width, height, bBoxes, currentZoom)
    }

    private fun parseBBoxes(
        bitmap: Bitmap?,
        byteArrayEntity: ByteArrayEntity?,
        width: Int,
        height: Int,
        bBoxes: Array<BBox>,
        currentZoom: Float
    ): ArrayList<DetectData>? {

        val result = ArrayList<DetectData>()

        // Each box that passes the score filter becomes one DetectData, in the detector's order.
        for (box in bBoxes) {
            LogUtils.d(
                TAG,
                "BBox  ${box.x1} ${box.y1} ${box.x2} ${box.y2} ${box.label} ${box.score} ${box.blurScore}"
            )
            //barcode - en
            if ((box.label == 2 || box.label == 3 || box.label == 4 || box.label == 5)
                && box.score < 0.6
            ) {
                // Labels 2 to 5 need a score of at least 0.6, so label 3 at 0.55 is dropped; other
                // labels, such as 1 at 0.3, are kept whatever their score.
                continue
            }

            // Float corners are truncated toward zero by toInt, so 10.9 becomes 10.
            val codeRect = Rect(
                box.x1.toInt(), box.y1.toInt(),
                box.x2.toInt(), box.y2.toInt()
            )
            val detectData = DetectData(
                byteArrayEntity, bitmap, codeRect,
                box.label, box.score, box.blurScore
            )

            val isFarAway = checkRouteType(currentZoom, codeRect, width, height)
            if (isFarAway) {
                LogUtils.d(TAG, "current is farAway")
            } else {
                LogUtils.d(TAG, "current is not farAway")
            }
            // Only in the OcrScanner function type and for labels 1 or 2 is the route chosen by
            // conditions: -1 if far away, skewed or dark, otherwise 2; every other box gets 1. The
            // darkness check, a detector call, runs only when the box is neither far nor skewed.
            if (checkFunctionType() && checkCodeType(box.label)) {
                detectData.wxRouteType =
                    if (isFarAway || checkSlopeType(codeRect)
                        || checkDarkEnvironment(
                            bitmap,
                            byteArrayEntity
                        )
                    ) -1 else 2
            } else {
                detectData.wxRouteType = 1
            }
            result.add(detectData)
        }
        // An all-filtered frame returns null rather than an empty list, matching the no-box result
        // of the detect methods.
        return if (result.size > 0) result else null
    }


    /**
     * Writes a JPEG under Pictures/test/scan on a new thread; calls within 1000 ms of the last
     * save do nothing.
     */
    private fun savePic(bitmap: Bitmap?) {
        Thread {
            val temp = System.currentTimeMillis()
            if (temp - currentTime >= 1000) {
                currentTime = temp
                bitmap?.let {
                    val file = File(
                        Environment
                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).path + "/test/scan"
                    )
                    if (!file.exists()) file.mkdirs()
                    try {
                        val f = File(file.path + "/" + System.currentTimeMillis() + ".jpg")
                        if (f.exists()) {
                            f.delete()
                        }
                        val out = FileOutputStream(f)
                        if (it.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                            out.flush()
                            out.close()
                            LogUtils.d(TAG, "saveToLocal: 保存成功")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }.start()
    }


    /**
     * @param rect, boxWidth, boxHeight
     * @return area ratio of rect in the frame
     */
    fun checkAreaRatio(rect: Rect, boxWidth: Int, boxHeight: Int): Float {

        val codeWidth = rect.right - rect.left
        val codeHeight = rect.bottom - rect.top
        var ratio = 0F
        if (codeWidth > 0 && codeHeight > 0) {
            // Area of the rect over the frame area; a 100x100 box in a 1920x1080 frame gives 10000
            // / 2073600 ≈ 0.0048. A rect with non-positive width or height gives 0.
            ratio = 1.0F * (codeWidth * codeHeight) / boxWidth / boxHeight
            LogUtils.d(TAG, "checkAreaRatio: ratio -> $ratio")
        }
        return ratio

    }

    /**
     * @param type
     * @return Boolean
     */
    fun checkCodeType(type: Int): Boolean {
        LogUtils.d(TAG, "checkCodeType: type -> $type")
        // Only labels 1 and 2 are eligible for the conditional route types in parseBBoxes.
        return (type == 1
                || type == 2)
    }


    /**
     * call the SDK detect dark image method to detect the environment whether is dark
     * @param bitmap, byteArrayEntity
     * @return Boolean
     */
    fun checkDarkEnvironment(bitmap: Bitmap?, byteArrayEntity: ByteArrayEntity?): Boolean {
        // Stays false when codeDetector is null; if both inputs were given the byte result would
        // replace the bitmap one, but parseBBoxes passes only one of them.
        var value = false
        bitmap?.let {
            codeDetector?.let {
                value = it.detectDarkValueByBitmap(bitmap)
            }
        }
        byteArrayEntity?.let {
            codeDetector?.let {
                value = it.detectDarkValueByBytes(
                    byteArrayEntity.byteArray,
                    byteArrayEntity.width,
                    byteArrayEntity.height
                )
            }
        }
        LogUtils.d(TAG, "checkDarkEnvironment: value -> $value")
        return value
    }

    /**
     * get the value of functionType
     * @return Boolean
     */
    fun checkFunctionType(): Boolean {
        LogUtils.d(TAG, "checkFunctionType : ${GlobalConfig.functionType}")
        return (GlobalConfig.functionType == FunctionType.OcrScanner)
    }

    /**
     * check the codeRect is whether far away
     * @return Boolean
     */
    fun checkRouteType(currentZoom: Float, codeRect: Rect, width: Int, height: Int): Boolean {
        LogUtils.d(TAG, "checkRouteType: currentZoom -> $currentZoom")
        val areaRatio = checkAreaRatio(codeRect, width, height)
        // For example, a 0.0048 area ratio is far away at zoom 2.5 (limit 0.009) and at 3.5 (limit
        // 0.018), but not at 1.5; a zoom of -1 or 4 and above always counts as far away. Only a
        // NaN zoom reaches the else branch.
        return when {
            currentZoom == -1f -> true
            currentZoom < 2f -> false
            currentZoom < 3f -> areaRatio <= 0.009
            currentZoom < 4f -> areaRatio <= 0.018
            currentZoom >= 4 -> true
            else -> false
        }
    }

    /**
     * check whether codeRect is skewed
     * @return Boolean
     */
    fun checkSlopeType(codeRect: Rect): Boolean {

        val codeWidth = codeRect.right - codeRect.left
        val codeHeight = codeRect.bottom - codeRect.top

        var value = 0.0F
        if (codeWidth > 0 && codeHeight > 0) {
            // Short side over long side, so 200x100 gives 0.5 and counts as skewed, while 100x80
            // gives 0.8 and does not; a rect with no positive width or height is never skewed.
            value = if (codeWidth > codeHeight) {
                1F * codeHeight / codeWidth
            } else {
                1F * codeWidth / codeHeight
            }
            LogUtils.d(TAG, "checkSlopeType: value -> $value")
            return value <= 0.6
        }
        return false
    }

}
