/*
 * Turns a detected code region (a DetectData with score, rect, codeFormat and a bitmap, a YUV byte
 * buffer, or both) into a QBarScanResult. decode() filters by score and box size, crops the image,
 * and enlarges the box for private formats. It returns private formats undecoded; for other
 * formats it hands the crop to decodeAdapter (bitmap) and then to decodeByteArray (bytes). Both
 * run a fixed ladder of attempts and stop at the first hit: rotations for 1D, a direct ZXing pass
 * with native fallbacks, colour inversion and native JNI passes for 2D, and a rectified image when
 * tryHarderDecode is set. Each ladder builds its own MultiFormatReader from buildDecodeReader, so
 * the only shared state is the format tables.
 */
package com.oplus.scanengine.decoder

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Rect
import com.oplus.scanengine.common.data.BarcodeFormat
import com.oplus.scanengine.common.data.ByteArrayEntity
import com.oplus.scanengine.common.data.DetectData
import com.oplus.scanengine.common.data.QBarScanResult
import com.oplus.scanengine.common.settings.DecodeSettings
import com.oplus.scanengine.common.utils.BitmapUtil
import com.oplus.scanengine.common.utils.ByteArrayUtil
import com.oplus.scanengine.common.utils.ImageUtil
import com.oplus.scanengine.common.utils.LogUtils
import com.oplus.scanengine.common.utils.recycleSafe
import com.oplus.scanengine.decode.AlgorithmDecoder
import com.google.zxing.BinaryBitmap
import com.oplus.zxing.BitmapLuminanceSource
import com.oplus.zxing.BitmapLuminanceSourceColorInversion
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.Result
import com.google.zxing.common.HybridBinarizer
import com.oplus.zxing.qrcode.QRCodeUtils
import com.oplus.zxing.toQBarScanResult
import java.util.EnumMap
import java.util.EnumSet
import java.util.HashMap
import kotlin.math.max
import kotlin.math.min

/**
 * @description: 识别管理类
 */
object DecodeManager {

    private const val TAG = "DecodeManager"
    /**
     * codeFormat values read from DetectData: 0 and 1 go through the ZXing and native decode
     * ladders, while 2 to 5 are private formats that decode() only vets, crops and returns.
     */
    private const val ONE_FORMAT = 0         // 一维码
    private const val TWO_FORMAT = 1         // 二维码
    private const val WX_FORMAT = 2          // 微信码
    private const val DY_FORMAT = 3          // 抖音码
    private const val ZFB_FORMAT = 4         // 支付宝码
    private const val TB_FORMAT = 5          // 淘宝码

    /**
     * Single-format sets that buildDecodeReader combines; they hold this project's BarcodeFormat,
     * which is converted to ZXing's enum by name.
     */
    private val QR_CODE_FORMATS = EnumSet.of(BarcodeFormat.QR_CODE)
    private val DATA_MATRIX_FORMATS = EnumSet.of(BarcodeFormat.DATA_MATRIX)
    private val AZTEC_FORMATS = EnumSet.of(BarcodeFormat.AZTEC)
    private val PDF417_FORMATS = EnumSet.of(BarcodeFormat.PDF_417)
    /**
     * Retail symbologies; together with INDUSTRIAL_FORMATS they make up the 1D list used for
     * ONE_FORMAT.
     */
    private val PRODUCT_FORMATS: MutableSet<BarcodeFormat> = EnumSet.of(
        BarcodeFormat.UPC_A,
        BarcodeFormat.UPC_E,
        BarcodeFormat.EAN_13,
        BarcodeFormat.EAN_8,
        BarcodeFormat.RSS_14,
        BarcodeFormat.RSS_EXPANDED
    )
    private val INDUSTRIAL_FORMATS: MutableSet<BarcodeFormat> = EnumSet.of(
        BarcodeFormat.CODE_39,
        BarcodeFormat.CODE_93,
        BarcodeFormat.CODE_128,
        BarcodeFormat.ITF,
        BarcodeFormat.CODABAR
    )
    /**
     * Starts as a copy of PRODUCT_FORMATS; init then adds INDUSTRIAL_FORMATS, so it ends with
     * eleven 1D formats.
     */
    private val ONE_D_FORMATS = EnumSet.copyOf(PRODUCT_FORMATS)
    /**
     * Maps a mode name string to a format set, filled in init; PRODUCT_MODE holds the same set
     * instance as PRODUCT_FORMATS, so a change through either one affects both.
     */
    private val FORMATS_FOR_MODE: MutableMap<String, MutableSet<BarcodeFormat>>

    /**
     * Runs after the property initializers above it, so every set it references is already built;
     * FORMATS_FOR_MODE has no initializer and must be assigned here.
     */
    init {
        ONE_D_FORMATS.addAll(INDUSTRIAL_FORMATS)
        FORMATS_FOR_MODE = HashMap()
        FORMATS_FOR_MODE["ONE_D_MODE"] = ONE_D_FORMATS
        FORMATS_FOR_MODE["PRODUCT_MODE"] = PRODUCT_FORMATS
        FORMATS_FOR_MODE["QR_CODE_MODE"] = QR_CODE_FORMATS
        FORMATS_FOR_MODE["DATA_MATRIX_MODE"] = DATA_MATRIX_FORMATS
        FORMATS_FOR_MODE["AZTEC_MODE"] = AZTEC_FORMATS
        FORMATS_FOR_MODE["PDF417_MODE"] = PDF417_FORMATS
    }

    /**
     * Native 1D fallback: returns null for any codeFormat other than ONE_FORMAT or when the native
     * library is not loaded. Any hit is reported as CODE_128, whatever the actual symbology, with
     * the caller's score and rect.
     */
    private fun zBarDecode(
        bitmap: Bitmap, codeFormat: Int, score: Float, rect: Rect
    ): QBarScanResult? {
        if (codeFormat == ONE_FORMAT && AlgorithmDecoder.isLoaded()) {
            // 识别bitmap
            val result: String? = AlgorithmDecoder.zBarDecodeBitmap(bitmap, 2)
            if (result != null) {
                LogUtils.d(TAG, "zBarDecode Bitmap result = $result")
                return QBarScanResult(result, BarcodeFormat.CODE_128, score, rect)
            }
        }
        return null
    }

    /**
     * Same fallback for a binarized image: the BinaryBitmap is flattened by getPixels into black
     * and white ARGB pixels and passed with its width and height.
     */
    private fun zBarDecode(
        bitmap: BinaryBitmap, codeFormat: Int, score: Float, rect: Rect
    ): QBarScanResult? {

        if (codeFormat == ONE_FORMAT && AlgorithmDecoder.isLoaded()) {
            val result: String? =
                AlgorithmDecoder.zBarDecodePixels(getPixels(bitmap), bitmap.width, bitmap.height, 2)
            if (result != null) {
                LogUtils.d(TAG, "zBarDecode BinaryBitmap result = $result")
                return QBarScanResult(result, BarcodeFormat.CODE_128, score, rect)
            }
        }
        return null
    }

    /**
     * Builds a fresh reader restricted through POSSIBLE_FORMATS. ONE_FORMAT gives the 11 1D
     * formats, TWO_FORMAT gives QR, Data Matrix and Aztec, and any other value gives all 14.
     * PDF417 is never included.
     */
    private fun buildDecodeReader(codeFormat: Int): MultiFormatReader {
        val decodeFormats: MutableSet<BarcodeFormat> = EnumSet.noneOf(BarcodeFormat::class.java)
        when(codeFormat) {
            ONE_FORMAT -> {
                decodeFormats.addAll(PRODUCT_FORMATS)
                decodeFormats.addAll(INDUSTRIAL_FORMATS)
            }
            TWO_FORMAT -> {
                decodeFormats.addAll(QR_CODE_FORMATS)
                decodeFormats.addAll(DATA_MATRIX_FORMATS)
                decodeFormats.addAll(AZTEC_FORMATS)
            }
            else -> {
                decodeFormats.addAll(PRODUCT_FORMATS)
                decodeFormats.addAll(INDUSTRIAL_FORMATS)
                decodeFormats.addAll(QR_CODE_FORMATS)
                decodeFormats.addAll(DATA_MATRIX_FORMATS)
                decodeFormats.addAll(AZTEC_FORMATS)
            }
        }
        val hints: MutableMap<DecodeHintType, Any> = EnumMap(DecodeHintType::class.java)
        // Each name is resolved with ZXing's BarcodeFormat.valueOf, which throws
        // IllegalArgumentException for a name ZXing lacks; every name in these sets exists there.
        hints[DecodeHintType.POSSIBLE_FORMATS] = decodeFormats.map { com.google.zxing.BarcodeFormat.valueOf(it.name) }
        val reader = MultiFormatReader()
        // setHints is required because decodeBinaryBitmap calls decodeWithState, which reuses the
        // hints stored here instead of taking its own.
        reader.setHints(hints)
        return reader
    }

    /**
     * Wraps a Y-plane buffer as a binarized ZXing image cropped to rect. The unrotated branch
     * reads the buffer as height wide and width tall, then maps rect into that layout: left
     * becomes rect.top, top becomes width - rect.right, and the crop is rect.height() by
     * rect.width(). Example: width 640, height 480, rect (0,0,640,480) gives data 480x640, crop
     * origin (0,0) and crop 480x640.
     */
    private fun createBinaryBitmap(
        byteArray: ByteArray, width: Int, height: Int, rect: Rect, rotate: Boolean
    ): BinaryBitmap {
        val source: PlanarYUVLuminanceSource = if (rotate) {
            // The rotated branch first turns the bytes by 90° and then uses width, height and rect
            // unchanged.
            val rotateByteArray: ByteArray = ByteArrayUtil.rotationByteArray90(byteArray, width, height)
            PlanarYUVLuminanceSource(
                rotateByteArray, width, height, rect.left, rect.top, rect.width(), rect.height(), false
            )
        } else {
            // PlanarYUVLuminanceSource throws IllegalArgumentException when the crop exceeds the
            // data size, so rect must fit the mapped layout.
            PlanarYUVLuminanceSource(
                byteArray, height, width, rect.top, width - rect.right, rect.height(), rect.width(), false
            )
        }
        // HybridBinarizer thresholds in local blocks rather than with one global level, which
        // copes with uneven lighting.
        return BinaryBitmap(HybridBinarizer(source))
    }

    /**
     * Bitmap decode ladder that stops at the first non-null result: 90° rotation, direct pass,
     * extra 1D rotations, a native 2D pass, then rectification when enabled, followed by a native
     * 2D pass on the rectified image. The input bitmap is not recycled here; only the rectified
     * copy is, on every exit after it is made.
     */
    private fun decodeAdapter(
        bitmap: Bitmap?, codeFormat: Int, score: Float, rect: Rect
    ): QBarScanResult? {
        // A missing or recycled bitmap yields a non-null ERROR_FORMAT result rather than null, so
        // decode() returns it without trying the byte buffer.
        if (bitmap == null || bitmap.isRecycled) {
            LogUtils.e(TAG, "bitmap error")
            return QBarScanResult(BarcodeFormat.ERROR_FORMAT)
        }

        LogUtils.d(TAG, "decodeByteArray, width:" + bitmap.width + ", height:" + bitmap.height)
        // One reader serves every pass below; its hints are fixed by codeFormat.
        val reader = buildDecodeReader(codeFormat)

        // 尝试bitmap直接旋转90度识别
        var result = decodeRotationBitmap(bitmap, reader, bitmap.width, codeFormat, score, rect)
        if (result != null) {
            return result
        }

        // 直接识别
        result = decodeBitmap(bitmap, reader, codeFormat, score, rect)
        if (result != null) {
            return result
        }

        // 1D only: rotates the whole bitmap by 30° and, if that fails, by 90°. With a rotating
        // matrix, createBitmap enlarges the output to hold the turned corners, and the true flag
        // filters the resampled pixels.
        if (codeFormat == ONE_FORMAT) {
            val matrix = Matrix()
            matrix.postRotate(30f)
            LogUtils.e(TAG, "try bitmap success 30")
            val newBitmap =
                Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
            result = decodeBitmap(newBitmap, reader, codeFormat, score, rect)
            if (result != null) {
                LogUtils.e(TAG, "bitmap success 30")
                recycleSafe(newBitmap)
                return result
            }
            recycleSafe(newBitmap)
            // postRotate adds to the 30° already on the matrix, so this second attempt is at 90°
            // in total, not 60°.
            matrix.postRotate(60f)
            LogUtils.e(TAG, "try bitmap success 60")
            val newBitmap1 =
                Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
            result = decodeBitmap(newBitmap1, reader, codeFormat, score, rect)
            if (result != null) {
                LogUtils.e(TAG, "bitmap success 60")
                recycleSafe(newBitmap1)
                return result
            }
            recycleSafe(newBitmap1)
        }

        // Native 2D pass on the unrectified crop; a hit is wrapped as QR_CODE with the source
        // bitmap attached.
        if (codeFormat == TWO_FORMAT && AlgorithmDecoder.isLoaded()) {
            LogUtils.d(TAG, "decodeFromJNIZxing bitmap")
            val zxingResult = AlgorithmDecoder.decodeFromJNIZxing(bitmap, false)
            if (zxingResult != null) {
                return QBarScanResult(bitmap, null, zxingResult, BarcodeFormat.QR_CODE, score, rect)
            }
        }

        // Rectification runs only when tryHarderDecode is on and the native library is loaded;
        // otherwise rectifiedBitmap stays null and the next two blocks do nothing.
        var rectifiedBitmap: Bitmap? = null
        if (DecodeSettings.INSTANCE.tryHarderDecode && AlgorithmDecoder.isLoaded()) {
            rectifiedBitmap = AlgorithmDecoder.codeRectifyByBitmap(bitmap, codeFormat)
        }
        if (rectifiedBitmap != null) {
            LogUtils.d(
                TAG,
                "rectifiedBitmap, width:" + rectifiedBitmap.getWidth() + ", height:" + rectifiedBitmap.getHeight()
            )

            // 尝试bitmap直接旋转90度识别
            result = decodeRotationBitmap(rectifiedBitmap, reader, rectifiedBitmap.width, codeFormat, score, rect)
            // The rectified image gets the same rotation and direct passes as the original; both
            // success exits recycle the rectified copy before returning.
            if (result != null) {
                recycleBitmapWhenSuccess(bitmap, rectifiedBitmap)
                return result
            }

            // 直接识别
            result = decodeBitmap(rectifiedBitmap, reader, codeFormat, score, rect)
            if (result != null) {
                recycleBitmapWhenSuccess(bitmap, rectifiedBitmap)
                return result
            }
        }

        if (codeFormat == TWO_FORMAT) {
            LogUtils.d(TAG, "decodeFromJNIZxing rectifiedBitmap")
            // Runs only when a rectified image exists; the result carries the original bitmap, not
            // the rectified one, which is recycled just after.
            val zxingResult = rectifiedBitmap?.let {
                AlgorithmDecoder.decodeFromJNIZxing(it, true)
            }
            if (zxingResult != null) {
                val qBarScanResult = QBarScanResult(bitmap, null, zxingResult, BarcodeFormat.QR_CODE, score, rect)
                recycleBitmapWhenSuccess(bitmap, rectifiedBitmap)
                return qBarScanResult
            }
        }

        // Failure path: release the rectified copy and return null, so decode() goes on to the
        // byte buffer.
        recycleBitmapWhenSuccess(bitmap, rectifiedBitmap)
        return null
    }

    /**
     * Runs one ZXing attempt. Any exception, including ZXing's NotFoundException when no code is
     * found, is logged and turned into null. On success, the result's score and rect are set to
     * the caller's values.
     */
    private fun decodeBinaryBitmap(
        reader: MultiFormatReader, bitmap: BinaryBitmap, score: Float, rect: Rect
    ): QBarScanResult? {
        var qBarScanResult: QBarScanResult? = null
        try {
            val result: Result = reader.decodeWithState(bitmap)
            LogUtils.w(TAG, "decodeBinaryBitmap result = $result")
            qBarScanResult = result.toQBarScanResult()
            qBarScanResult.setScore(score)
            qBarScanResult.setRect(rect)
        } catch (e: Exception) {
            LogUtils.w(TAG, "decodeBinaryBitmap error, ${e.message}")
        }
        return qBarScanResult
    }

    /**
     * Three passes on the same bitmap: ZXing on its luminance, the native 1D fallback, and for
     * TWO_FORMAT ZXing again on colour-inverted luminance, so light-on-dark codes can be read. The
     * bitmap is not recycled here.
     */
    private fun decodeBitmap(
        bitmap: Bitmap, reader: MultiFormatReader, codeFormat: Int, score: Float, rect: Rect
    ): QBarScanResult? {
        val source = BitmapLuminanceSource(bitmap)
        val binaryBitmap = BinaryBitmap(HybridBinarizer(source))
        var result: QBarScanResult? = decodeBinaryBitmap(reader, binaryBitmap, score, rect)

        if (result == null) {
            result = zBarDecode(bitmap, codeFormat, score, rect)
        }

        LogUtils.d(TAG, "decodeBitmap bitmap : $bitmap")
        if (result == null && codeFormat == TWO_FORMAT) {
            // 黑白反转
            LogUtils.d(TAG, "decodeBitmap with BitmapLuminanceSourceColorInversion")
            val invertedSource = BitmapLuminanceSourceColorInversion(bitmap)
            val invertedBinaryBitmap = BinaryBitmap(HybridBinarizer(invertedSource))
            result = decodeBinaryBitmap(reader, invertedBinaryBitmap, score, rect)
        }
        return result
    }

    /**
     * Acts only for ONE_FORMAT with score above 0.75 on a crop at least as tall as wide. Turning
     * it 90° makes it wider than tall, e.g. 200x600 becomes 600x200. The rotated copy is recycled
     * on both paths; every other case returns null without work.
     */
    private fun decodeRotationBitmap(
        bitmap: Bitmap, reader: MultiFormatReader, width: Int, codeFormat: Int, score: Float, rect: Rect,
    ): QBarScanResult? {
        // 尝试bitmap直接旋转90度识别
        if (codeFormat == ONE_FORMAT && score > 0.75 && bitmap.height >= bitmap.width) {
            LogUtils.d(TAG, "try decodeRotationBitmap")
            val rotateBitmap: Bitmap = ImageUtil.rotate(bitmap, 90F)
            val result = decodeBitmap(rotateBitmap, reader, codeFormat, score, rect)
            if (result != null) {
                recycleSafe(rotateBitmap)
                return result
            }
            recycleSafe(rotateBitmap)
        }
        return null
    }

    /**
     * Placeholder for when nothing decodes: empty text plus a MAYBE_* format that tells the caller
     * what kind of code was detected. codeFormat values outside 0..5 map to ERROR_FORMAT.
     */
    private fun defaultQBarScanResult(codeFormat: Int, score: Float, rect: Rect): QBarScanResult {
        when (codeFormat) {
            ONE_FORMAT -> {
                return QBarScanResult("", BarcodeFormat.MAYBE_ONE_FORMAT, score, rect)
            }
            TWO_FORMAT -> {
                return QBarScanResult("", BarcodeFormat.MAYBE_TWO_FORMAT, score, rect)
            }
            WX_FORMAT, DY_FORMAT, ZFB_FORMAT, TB_FORMAT -> {
                return QBarScanResult("", BarcodeFormat.MAYBE_PRIVATE_FORMAT, score, rect)
            }
            else -> {
                return QBarScanResult("", BarcodeFormat.ERROR_FORMAT, score, rect)
            }
        }
    }

    /**
     * Recycles only the rectified copy; the bitmap argument is left untouched and stays with the
     * caller.
     */
    private fun recycleBitmapWhenSuccess(bitmap: Bitmap?, rectifiedBitmap: Bitmap?) {
        if (rectifiedBitmap != null) {
            recycleSafe(rectifiedBitmap)
        }
    }

    /**
     * Entry point. It rejects recycled input and low scores, returns small private-format boxes at
     * once, crops, and vets WX_FORMAT candidates. It then returns private formats undecoded, or
     * tries the bitmap and then the byte buffer. Every path returns a non-null result.
     */
    @Throws(CloneNotSupportedException::class)
    fun decode(data: DetectData): QBarScanResult? {
        val codeFormat: Int = data.codeFormat
        val score: Float = data.score
        val blurScore = data.blurScore
        val rect: Rect = data.rect
        // The source bitmap is converted to ARGB_8888 before any cropping; a null source leaves
        // originBitmap null, and only the byte buffer is used.
        val originBitmap: Bitmap? = data.originBitmap?.let { BitmapUtil.bitmapToARGB888(it) }
        val byteArrayEntity: ByteArrayEntity? = data.byteEntity

        // 判断传入的图像
        var width = 0
        var height = 0
        // Width and height bound the private-box enlargement below. When both inputs exist, the
        // byte buffer's dimensions win because they are read second; with neither input, both stay
        // 0.
        if (originBitmap != null) {
            if (originBitmap.isRecycled) {
                LogUtils.e(TAG, "originBitmap is isRecycled")
                return defaultQBarScanResult(codeFormat, score, rect)
            } else {
                width = originBitmap.width
                height = originBitmap.height
            }
        }
        if (byteArrayEntity != null) {
            width = byteArrayEntity.width
            height = byteArrayEntity.height
        }

        // Score gate: 0.6 or lower skips decoding, so 0.6 itself is rejected while 0.61 proceeds.
        // The recycled check above runs first.
        LogUtils.d(TAG, "codeFormat = $codeFormat")
        // 评分太低 不做识别
        if (score <= 0.6) {
            LogUtils.d(TAG, "score is too low, return defaultQBarScanResult")
            return defaultQBarScanResult(codeFormat, score, rect)
        }

        // 私有码框太小时不做识别
        if ((rect.width() < 100 || rect.height() < 100)
            && (codeFormat == WX_FORMAT || codeFormat == DY_FORMAT || codeFormat == ZFB_FORMAT || codeFormat == TB_FORMAT)
        ) {
            // Private formats need both sides to be at least 100 px, so a 120x90 box comes back
            // undecoded. This also keeps rect.width() nonzero for the WX ratio below.
            return QBarScanResult("", BarcodeFormat.MAYBE_PRIVATE_FORMAT, score, rect)
        }

        // 私有码框向四周各放大四分之一
        var finalRect = rect
        // Enlarges private boxes by a quarter of their size on each side, clamped to the image:
        // rect (200,200,400,400) in a 1000x1000 image becomes (150,150,450,450). Near an edge, the
        // clamp holds left and top at 0 and right and bottom at width and height. Other formats
        // keep rect as given.
        if (codeFormat == WX_FORMAT || codeFormat == DY_FORMAT || codeFormat == ZFB_FORMAT || codeFormat == TB_FORMAT) {
            var left: Int = rect.left - rect.width() / 4
            left = max(left, 0)
            var right: Int = rect.right + rect.width() / 4
            right = min(right, width)
            var top: Int = rect.top - rect.height() / 4
            top = max(top, 0)
            var bottom: Int = rect.bottom + rect.height() / 4
            bottom = min(bottom, height)

            finalRect = Rect(left, top, right, bottom)
        }

        var realBitmap: Bitmap? = null
        if (originBitmap != null) {
            // Bitmap.createBitmap throws IllegalArgumentException when the region leaves the
            // bitmap, so rects for non-private formats must already lie inside it.
            realBitmap = Bitmap.createBitmap(
                originBitmap, finalRect.left, finalRect.top, finalRect.width(), finalRect.height()
            )
        }

        var realByteArrayEntity: ByteArrayEntity? = null
        if (byteArrayEntity != null) {
            // The byte buffer is cut with the same finalRect, so both crops cover the same region
            // for the checks and decoders below.
            realByteArrayEntity = ByteArrayUtil.cropByteArray(byteArrayEntity, finalRect)
        }

        // WX_FORMAT candidates must pass an aspect-ratio test, a blur test and a part-variance
        // test, or they come back as MAYBE_PRIVATE_FORMAT.
        if (codeFormat == WX_FORMAT) {
            // blur starts at 100 so that, when neither image is available, the final below-30
            // check passes.
            var blur = 100.0
            // height/width to two decimals through integer division: height 110 over width 100
            // gives 11000/100 = 110, then 1.10, which is accepted; 120 over 100 gives 1.20, which
            // is rejected as above 1.15.
            val scale: Float = (rect.height() * 100 / rect.width()) / 100f
            LogUtils.d(TAG, "WX_FORMAT scale = $scale")
            if (scale > 1.15f || scale < 0.85f) {
                return QBarScanResult("", BarcodeFormat.MAYBE_PRIVATE_FORMAT, score, rect)
            }
            if (realBitmap != null) {
                blur = AlgorithmDecoder.calBlurCLSFromBitmap(realBitmap)
                LogUtils.d(TAG, "WX_FORMAT  realBitmap blur = $blur")
                // Only the band from 30 up to but not including 40 gets the extra part-variance
                // test; a value above 8 is rejected.
                if (blur in 30.0..<40.0) {
                    val partVar = (AlgorithmDecoder.calPartVarFromBitmap(realBitmap) * 10) / 10f
                    LogUtils.d(TAG, "WX_FORMAT realBitmap partVar : $partVar ")
                    if (partVar > 8.0) {
                        return QBarScanResult("", BarcodeFormat.MAYBE_PRIVATE_FORMAT, score, rect)
                    }
                }
            }
            // The byte crop is rendered to a bitmap and scored again; when both inputs exist, this
            // blur value replaces the bitmap's for the final check. The temporary bitmap is
            // recycled on every path.
            if (realByteArrayEntity != null) {
                val bitmap = ImageUtil.yuv2Bitmap(
                    realByteArrayEntity.byteArray, realByteArrayEntity.height, realByteArrayEntity.width
                )
                if (bitmap != null) {
                    blur = AlgorithmDecoder.calBlurCLSFromBitmap(bitmap)
                    LogUtils.d(TAG, "WX_FORMAT  realByteEntity blur = $blur")
                    if (blur in 30.0..<40.0) {
                        val partVar = (AlgorithmDecoder.calPartVarFromBitmap(
                            bitmap) * 10) / 10f
                        LogUtils.d(TAG, "WX_FORMAT realByteEntity partVar : $partVar ")
                        if (partVar > 8.0) {
                            bitmap.recycle()
                            return QBarScanResult("", BarcodeFormat.MAYBE_PRIVATE_FORMAT, score, rect)
                        }
                    }
                }
                bitmap?.recycle()
            }

            // 模糊度小于30就不认为是微信码
            if (blur < 30.0) {
                return QBarScanResult("", BarcodeFormat.MAYBE_PRIVATE_FORMAT, score, rect)
            }
        }

        // Private formats are returned undecoded, with both crops, finalRect and the fixed text
        // SCAN_DEFAULT attached; other codes are decoded in the else branch.
        when (codeFormat) {
            WX_FORMAT -> {
                return QBarScanResult(
                    realBitmap, realByteArrayEntity, "SCAN_DEFAULT", BarcodeFormat.PRIVATE_CODE_WX, score, finalRect
                )
            }
            DY_FORMAT -> {
                return QBarScanResult(
                    realBitmap, realByteArrayEntity, "SCAN_DEFAULT", BarcodeFormat.PRIVATE_CODE_DY, score, finalRect
                )
            }
            ZFB_FORMAT -> {
                return QBarScanResult(
                    realBitmap, realByteArrayEntity, "SCAN_DEFAULT", BarcodeFormat.PRIVATE_CODE_ALIPAY, score, finalRect
                )
            }
            TB_FORMAT -> {
                return QBarScanResult(
                    realBitmap, realByteArrayEntity, "SCAN_DEFAULT", BarcodeFormat.PRIVATE_CODE_TB, score, finalRect
                )
            }
            else -> {
                // The bitmap crop is tried first, and decodeImg is set to that crop so the caller
                // gets the image that produced the result.
                if (realBitmap != null) {
                    val result =
                        decodeAdapter(realBitmap, codeFormat, score, finalRect)
                    if (result != null) {
                        result.decodeImg = realBitmap
                        return result
                    }
                }
                // Byte fallback: decodeByteArray reports rect as the whole crop from (0,0), so it
                // is replaced here with finalRect in image coordinates.
                if (realByteArrayEntity != null) {
                    val result =
                        decodeByteArray(data, realByteArrayEntity)
                    if (result != null) {
                        result.setRect(finalRect)
                        return result
                    }
                }
                return defaultQBarScanResult(codeFormat, score, finalRect)
            }
        }
    }

    /**
     * Byte-buffer counterpart of decodeAdapter, working on a crop that rect covers fully. Passes
     * run in order, each only while result is still null: rotated and direct ZXing passes with the
     * native 1D fallback, inversion for 2D, bitmap rotations for 1D, a native 2D pass on the
     * bytes, then the rectified image. Any result gets byteEntity attached.
     */
    @Throws(CloneNotSupportedException::class)
    fun decodeByteArray(data: DetectData, byteEntity: ByteArrayEntity): QBarScanResult? {
        val codeFormat = data.codeFormat
        val score = data.score
        val byteArray = byteEntity.byteArray
        val width = byteEntity.width
        val height = byteEntity.height
        val rect = Rect(0, 0, width, height)

        val reader = buildDecodeReader(codeFormat)
        LogUtils.d(TAG, "decodeByteArray, width:$width, height:$height")

        // 旋转90度
        var result: QBarScanResult? = null
        // Rotation applies to ONE_FORMAT with score above 0.75 when the crop is at least as wide
        // as tall, e.g. 640x480.
        if (codeFormat == ONE_FORMAT && score > 0.75 && width >= height) {
            LogUtils.d(TAG, "try rotationBinaryBitmap")
            val rotationBinaryBitmap = createBinaryBitmap(byteArray, width, height, rect, true)
            result = decodeBinaryBitmap(reader, rotationBinaryBitmap, score, rect)
            if (result == null) {
                result = zBarDecode(rotationBinaryBitmap, codeFormat, score, rect)
            }
        }

        // 直接识别
        if (result == null) {
            LogUtils.d(TAG, "try BinaryBitmap")
            val binaryBitmap = createBinaryBitmap(byteArray, width, height, rect, false)
            result = decodeBinaryBitmap(reader, binaryBitmap, score, rect)
            if (result == null) {
                result = zBarDecode(binaryBitmap, codeFormat, score, rect)
            }

            if (result == null && codeFormat == TWO_FORMAT) {
                LogUtils.d(TAG, "try colorInversion")
                // Inversion works on a clone, so any in-place change made by colorInversion cannot
                // reach byteArray, which the later yuv2Bitmap, native and rectify passes and the
                // attached byteEntity still use.
                val clone = byteArray.clone()
                // 颜色翻转
                val colorInversionArray = ByteArrayUtil.colorInversion(clone, height, width)
                val colorInversionBinaryBitmap =
                    createBinaryBitmap(colorInversionArray, width, height, rect, false)
                result = decodeBinaryBitmap(reader, colorInversionBinaryBitmap, score, rect)
            }
        }

        var bitmap: Bitmap? = null
        // 提前decode一个bitmap
        if (result == null && codeFormat == ONE_FORMAT) {
            // 1D only: the bytes are rendered to a bitmap once, then rotated by 30° and, on the
            // same matrix, by 90° in total. Both rotated copies and the rendered bitmap are
            // recycled whatever the outcome.
            bitmap = ImageUtil.yuv2Bitmap(byteArray, height, width)
            if (bitmap != null) {
                val matrix = Matrix()
                matrix.postRotate(30f)
                LogUtils.e(TAG, "try bitmap success 30")
                val newBitmap =
                    Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                result = decodeBitmap(newBitmap, reader, codeFormat, score, rect)
                if (result != null) {
                    LogUtils.e(TAG, "bitmap success 30")
                }
                newBitmap?.let { recycleSafe(it) }
                if (result == null) {
                    matrix.postRotate(60f)
                    LogUtils.e(TAG, "try bitmap success 60")
                    val newBitmap1 =
                        Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                    result = decodeBitmap(newBitmap1, reader, codeFormat, score, rect)
                    if (result != null) {
                        LogUtils.e(TAG, "bitmap success 60")
                    }
                    recycleSafe(newBitmap1)
                }
            }
            bitmap?.let { recycleSafe(it) }
        }

        // The JNI pass on the raw bytes comes before rectification, which is only attempted when
        // DecodeSettings.INSTANCE.tryHarderDecode is on.
        if (result == null && codeFormat == TWO_FORMAT && AlgorithmDecoder.isLoaded()) {
            LogUtils.d(TAG, "try decodeFromJNIZxingByte")
            val zxingResult = AlgorithmDecoder.decodeFromJNIZxingByte(byteArray, width, height, false)
            if (zxingResult != null) {
                LogUtils.w(TAG, "decodeFromJNIZxingByte result = $zxingResult")
                result = QBarScanResult(null, null, zxingResult, BarcodeFormat.QR_CODE, score, rect)
            }
        }

        var rectifiedBitmap: Bitmap? = null
        if (result == null && DecodeSettings.INSTANCE.tryHarderDecode && AlgorithmDecoder.isLoaded()) {
            // The native rectifier takes the raw bytes; the bitmap it returns then gets the same
            // rotation and direct passes as a bitmap crop.
            rectifiedBitmap = AlgorithmDecoder.codeRectifyByBytes(1, byteArray, height, width)
            if (rectifiedBitmap != null) {
                LogUtils.d(TAG, "rectifiedBitmap, width:$width, height:$height")
            }
        }
        if (result == null && rectifiedBitmap != null) {
            LogUtils.d(TAG, "try rectifiedBitmap")

            // 尝试bitmap直接旋转90度识别
            result =
                decodeRotationBitmap(rectifiedBitmap, reader, width, codeFormat, score, rect)

            if (result == null) {
                // 直接识别
                result = decodeBitmap(rectifiedBitmap, reader, codeFormat, score, rect)
            }
        }

        // Last native 2D pass, run on the rectified image; a hit carries no bitmap or entity until
        // byteEntity is attached below.
        if (result == null && codeFormat == TWO_FORMAT && rectifiedBitmap != null) {
            LogUtils.d(TAG, "try decodeFromJNIZxing ")
            val zxingResult = AlgorithmDecoder.decodeFromJNIZxing(rectifiedBitmap, true)
            if (zxingResult != null) {
                LogUtils.w(TAG, "decodeFromJNIZxing result = $zxingResult")
                result = QBarScanResult(null, null, zxingResult, BarcodeFormat.QR_CODE, score, rect)
            }
        }

        // The source buffer is attached to any hit, and the rectified copy is recycled before
        // returning.
        result?.byteArrayEntity = byteEntity
        if (rectifiedBitmap != null) {
            recycleSafe(rectifiedBitmap)
        }
        return result
    }

    /**
     * Expands the binarized matrix into ARGB pixels row by row, at index y*width + x: black for
     * set bits and white otherwise. Reading blackMatrix runs the binarizer, and ZXing declares
     * NotFoundException on it.
     */
    fun getPixels(image: BinaryBitmap): IntArray {
        val matrix = image.blackMatrix
        val width = matrix.width
        val height = matrix.height
        LogUtils.d(TAG, "getPixels->   $width  $height")
        val pixels = IntArray(width * height)

        var p = 0
        for (y in 0 until height) {
            for (x in 0 until width) {
                pixels[p] = if (matrix[x, y]) {
                    Color.BLACK
                } else {
                    Color.WHITE
                }
                p++
            }
        }
        return pixels
    }

    /**
     * Writes a pixel array as an ARGB_8888 bitmap of the given size to QRCodeUtils.PATH1, named
     * after the current time in milliseconds; pixels must hold at least width*height values.
     */
    fun savePixels(pixels: IntArray, width: Int, height: Int) {
        val red = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        red.setPixels(pixels, 0, width, 0, 0, width, height)
        QRCodeUtils.saveToLocal(
            red,
            System.currentTimeMillis().toString(),
            QRCodeUtils.PATH1
        )

    }
}
