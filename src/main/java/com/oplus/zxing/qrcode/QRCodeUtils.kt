/*
 * Collects scan-evaluation statistics in one process-wide object: stage counters (detection,
 * finder patterns, version lookup, perspective transform, decode per code family), a Pair of an
 * int and a flag, and eight lists of integer samples, some tagged with a BarcodeFormat. Callers
 * change this shared state directly. toString turns the counters into a percentage report against
 * fixed sample totals, and clear resets the counters, the Pair and the lists so a new run starts
 * from zero. Alongside, it writes bitmaps as JPEG files under external storage and renders a
 * BitMatrix as a black-and-white Bitmap.
 */
package com.oplus.zxing.qrcode

import android.graphics.Bitmap
import android.os.Environment
import android.util.Log
import com.oplus.scanengine.common.data.BarcodeFormat
import com.google.zxing.common.BitMatrix
import java.io.File
import java.io.FileOutputStream

object QRCodeUtils {
    const val isDebuggable = true
    const val isDetailInfoAble = true
    const val isSaveFileAble = true
    const val isSaveBitmap = false
    /**
     * Directory for the two-argument saveToLocal; nothing here creates it, so when it is missing
     * the FileOutputStream call throws and the exception is only printed.
     */
    private val PATH = Environment.getExternalStorageDirectory().path + "/calculate"
    val PATH3 = Environment.getExternalStorageDirectory().path + File.separator + "Android/data/com.coloros.ocrscanner"
    val PATH0 = File.separator + "storage/emulated/0/Android/data/com.oplus.camera"

    val PATH1 = "success"
    val PATH2 = "fail"
    val PATH4 = "screenShot"

    val PATH5 = "blur"

    var saveBitmapCounts = 1

    const val totalPicture = 1426

    const val twoCodeTotal = 1846
    private const val oneCodeTotal = 265
    private const val privateWxCodeTotal = 44
    private const val privateZfbCodeTotal = 21
    private const val privateTbCodeTotal = 90
    private const val privateDyCodeTotal = 20

    /**
     * Worked out at compile time: 265 + 1846 + 20 + 90 + 21 + 44 = 2286, the denominator for the
     * detection rate and the overall decode rate in toString.
     */
    const val allCodeTotal = oneCodeTotal + twoCodeTotal + privateDyCodeTotal + privateTbCodeTotal + privateZfbCodeTotal + privateWxCodeTotal

    var detectTimes = 0
    var detectPointSuccessTimes = 0
    var detectJZFailTimes = 0

    var getVersionSuccessTimes = 0
    var transformSuccessTimes = 0
    var decodeSuccessTimes = 0
    var otherTwoDecodeSuccessTimes = 0
    var oneDecodeSuccessTimes = 0
    var privateDecodeSuccessTimes = 0

    var rectifiedQuadTimes = 0

    var name = "name"

    var index = 0

    /**
     * These lists are reachable only through the getters below, which hand out the live instances,
     * so callers append to them directly and clear() empties the same objects.
     */
    private val decodeSuccessfulDuring = arrayListOf<Pair<BarcodeFormat, Int>>()
    private val decodeFailDuring = arrayListOf<Pair<BarcodeFormat, Int>>()
    private val recognizeSuccessfulDuring = arrayListOf<Int>()
    private val recognizeFailDuring = arrayListOf<Int>()
    private val fullSuccessfulDuring = arrayListOf<Int>()
    private val fullFailDuring = arrayListOf<Int>()
    private val fullMultiSuccessfulDuring = arrayListOf<Int>()
    private val fullMultiFailDuring = arrayListOf<Int>()

    const val DEFAULT = "SCAN_DEFAULT"
    /**
     * Deleting first means the output always replaces an earlier file of the same name; JPEG
     * quality is 100, and `use` closes the stream even when compress fails. Any exception, such as
     * a missing directory, is caught and printed, so the caller never learns that the write
     * failed.
     */
    fun saveToLocal(bitmap: Bitmap, bitName: String) {
        try {
            val file = File("$PATH/$bitName.jpg")
            if (file.exists()) {
                file.delete()
            }
            FileOutputStream(file).use { out ->
                if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                    out.flush()
                    Log.e("QRCodeUtils", "saveToLocal: 保存成功")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun saveMatrix(matrix: BitMatrix?, name: String) {
    }

    fun saveBitmap(bitmap: Bitmap?, name: String) {
    }

    /**
     * Unlike the two-argument form, this creates PATH3 and PATH3/path before opening the stream,
     * so missing directories are made on demand; failures are logged with their message only.
     */
    fun saveToLocal(bitmap: Bitmap, bitName: String, path: String) {
        try {
            Log.e("QRCodeUtils", "1")
            val rootDir = File(PATH3)
            Log.e("QRCodeUtils", "2")
            makeDir(rootDir)
            Log.e("QRCodeUtils", "3")
            val pathDir = File(rootDir, path)
            makeDir(pathDir)
            Log.e("QRCodeUtils", "4")
            // The file lands inside pathDir, the same PATH3/path directory created above.
            val file = File("$PATH3${File.separator}${path}${File.separator}$bitName.jpg")
            if (file.exists()) {
                file.delete()
            }
            FileOutputStream(file).use { out ->
                if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                    out.flush()
                    Log.e("QRCodeUtils", "saveToLocal: 保存成功")
                }
            }
        } catch (e: Exception) {
            Log.e("QRCodeUtils", "error ${e.message}")
        }
    }

    /**
     * mkdirs also creates parent directories; its boolean result is ignored, so a failure shows up
     * later as an exception when the stream is opened.
     */
    private fun makeDir(file: File) {
        if (!file.exists()) {
            file.mkdirs()
        }
    }


    /**
     * Resets every counter, name, index, currentState and all eight lists; saveBitmapCounts is
     * left as it is.
     */
    fun clear() {
        detectTimes = 0
        detectPointSuccessTimes = 0
        detectJZFailTimes = 0
        getVersionSuccessTimes = 0
        transformSuccessTimes = 0
        decodeSuccessTimes = 0
        otherTwoDecodeSuccessTimes = 0
        oneDecodeSuccessTimes = 0
        privateDecodeSuccessTimes = 0
        rectifiedQuadTimes = 0
        name = "name"
        index = 0
        currentState = Pair(0, false)

        decodeSuccessfulDuring.clear()
        decodeFailDuring.clear()
        recognizeSuccessfulDuring.clear()
        recognizeFailDuring.clear()
        fullSuccessfulDuring.clear()
        fullFailDuring.clear()
        fullMultiSuccessfulDuring.clear()
        fullMultiFailDuring.clear()
    }

    /**
     * Pair is immutable, so the update methods build a new Pair that keeps the untouched half:
     * from (0, false), updateFirst(120) gives (120, false), then updateSecond(true) gives (120,
     * true).
     */
    var currentState: Pair<Int, Boolean> = Pair(0, false)

    fun updateFirst(time: Int) {
        currentState = Pair(time, currentState.second)
    }

    fun updateSecond(time: Boolean) {
        currentState = Pair(currentState.first, time)
    }

    fun updateFull(first: Int, second: Boolean) {
        currentState = Pair(first, second)
    }
    /**
     * Fills a row-major ARGB array where pixel (x, y) sits at y * width + x; for a 3x2 matrix, (2,
     * 1) lands at index 5. A set bit becomes -0x1000000 (0xFF000000, opaque black) and a clear bit
     * -0x1 (0xFFFFFFFF, opaque white). setPixels then copies the whole array with stride width.
     */
    fun generateBitmaps(result: BitMatrix): Bitmap {
        val width = result.width
        val height = result.height
        Log.d("QRCodeUtils","generateBitmaps->   $width  $height")
        val pixels = IntArray(width * height)
        for (y in 0 until height) {
            val offset = y * width
            for (x in 0 until width) {
                pixels[offset + x] = if (result[x, y]) -0x1000000 else -0x1
            }
        }
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
        return bitmap
    }

    /**
     * Percentages use integer division and truncate: 923 decodes gives 923 * 100 / 1846 = 50. Some
     * stage rates divide by the previous stage's counter (version by finder successes, transform
     * by version successes) and fall back to 0 when that counter is zero. The other rates divide
     * by the fixed nonzero totals, so they are measured against the whole sample set.
     */
    override fun toString(): String {
        return "总码数: $allCodeTotal \n一维码总码数: $oneCodeTotal \n二维码总码数: $twoCodeTotal \n私有码总码数: ${privateDyCodeTotal + privateTbCodeTotal + privateZfbCodeTotal + privateWxCodeTotal} " +
                "\n目标检测成功数: $detectTimes , 目标检测成功率: ${detectTimes * 100 / allCodeTotal}% " +
                "\n使用矫正图片次数: $rectifiedQuadTimes , " +
                "\nQRCode-----------定位符检测成功数: $detectPointSuccessTimes , QRCode-----------定位符检测成功率: ${detectPointSuccessTimes * 100 / twoCodeTotal}% " +
                "\nQRCode-----------矫正符检测成功数: ${detectPointSuccessTimes - detectJZFailTimes} , QRCode-----------矫正符检测成功率: ${if (detectPointSuccessTimes == 0) 0 else ((detectPointSuccessTimes - detectJZFailTimes) * 100 / detectPointSuccessTimes)}% " +
                "\nQRCode-----------获取版本号成功数: $getVersionSuccessTimes , QRCode-----------获取版本号成功率: ${if (detectPointSuccessTimes == 0) 0 else (getVersionSuccessTimes * 100 / detectPointSuccessTimes)}% " +
                "\nQRCode-----------透视变化成功数: $transformSuccessTimes , QRCode-----------透视变化成功率: ${if (getVersionSuccessTimes == 0) 0 else (transformSuccessTimes * 100 / getVersionSuccessTimes)}% " +
                "\nQRCode-----------透视变化decode成功数: $decodeSuccessTimes , QRCode-----------透视变化decode成功率: ${decodeSuccessTimes * 100 / twoCodeTotal}% " +
                "\n其他二维码解码成功数: $otherTwoDecodeSuccessTimes , " +
                "\n二维码解码成功数: ${decodeSuccessTimes + otherTwoDecodeSuccessTimes} , 二维码解码成功率: ${(decodeSuccessTimes + otherTwoDecodeSuccessTimes) * 100 / twoCodeTotal}% , " +
                "\n一维码解码成功数: $oneDecodeSuccessTimes , 一维码解码成功率: ${oneDecodeSuccessTimes * 100 / oneCodeTotal}% , " +
                "\n私有码解码成功数: $privateDecodeSuccessTimes , 私有码解码成功率: ${privateDecodeSuccessTimes * 100 / (privateDyCodeTotal + privateTbCodeTotal + privateZfbCodeTotal + privateWxCodeTotal)}% , " +
                "\n全部码制解码成功数: ${decodeSuccessTimes + otherTwoDecodeSuccessTimes + oneDecodeSuccessTimes + privateDecodeSuccessTimes} , 全部码制解码成功率: ${(decodeSuccessTimes + otherTwoDecodeSuccessTimes + oneDecodeSuccessTimes + privateDecodeSuccessTimes) * 100 / allCodeTotal}% " +
                "\n"
    }

    /**
     * Returns the backing list itself rather than a copy, so later reads include any samples a
     * caller adds, and clear() wipes them.
     */
    fun getDecodeSuccessfulDuring(): ArrayList<Pair<BarcodeFormat, Int>> {
        return decodeSuccessfulDuring
    }

    fun getDecodeFailDuring(): ArrayList<Pair<BarcodeFormat, Int>> {
        return decodeFailDuring
    }

    fun getRecognizeSuccessfulDuring(): ArrayList<Int> {
        return recognizeSuccessfulDuring
    }

    fun getRecognizeFailDuring(): ArrayList<Int> {
        return recognizeFailDuring
    }

    fun getFullSuccessfulDuring(): ArrayList<Int> {
        return fullSuccessfulDuring
    }

    fun getFullFailDuring(): ArrayList<Int> {
        return fullFailDuring
    }

    fun getFullMultiSuccessfulDuring(): ArrayList<Int> {
        return fullMultiSuccessfulDuring
    }

    fun getFullMultiFailDuring(): ArrayList<Int> {
        return fullMultiFailDuring
    }
}
