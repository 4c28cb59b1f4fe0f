/*
 * Turns a bitmap into an ImageRequestData that carries its size and a Base64 JPEG. When resizing
 * is allowed, the image is first scaled so its pixel allocation drops below 1 MiB. It is then
 * compressed again at lower quality until it falls under targetSizeKb or the retries run out. An
 * optional cancel checker stops the retry loop early, and the last compressed bytes are still
 * encoded.
 */
package com.oplus.scanner.common.base.networks.client

import android.graphics.Bitmap
import android.graphics.Matrix
import android.os.SystemClock

import result.CancelChecker
import app.scanner.result.DocumentFileItem

import com.oplus.scanner.common.utils.Base64Utils
import com.oplus.scanner.common.utils.LogUtils2

import image.model.ImageRequestData

import java.io.ByteArrayOutputStream

import kotlin.math.abs
import kotlin.math.sqrt

/**
 * 图片搜索请求体：负责图片缩放、JPEG压缩与Base64编码
 */
open class ImageSearchBody constructor(open val bitmap: Bitmap?) {

    /**
     * 请求体发送的字节数据
     */
    var compressedBytes: ByteArray? = null
    var cancelChecker: CancelChecker? = null

    /**
     * Limit in KB that the JPEG loop tries to get under. The measured size is whole kilobytes with
     * the remainder dropped.
     */
    var targetSizeKb: Int = 512
    private var createdTimeMs = SystemClock.elapsedRealtime().toInt()
    private var outputWidth = 600
    private var outputHeight = 600

    /**
     * Returns null for a null or recycled bitmap, and also for one with zero allocation when
     * resizing. Only the resizing path updates outputWidth and outputHeight.
     */
    open fun buildRequestImageData(bitmap: Bitmap?, allowResize: Boolean = true): ImageRequestData? {
        if (bitmap == null) {
            return null
        }

        if (allowResize) {
            val bitmap = resizeBitmap(bitmap) ?: return null
            val imageBase64 = encodeImageBase64(bitmap)
            return if (imageBase64 != null) {
                outputWidth = bitmap.width
                outputHeight = bitmap.height
                ImageRequestData(outputWidth, outputHeight, imageBase64)
            } else {
                null
            }
        } else {
            val imageBase64 = encodeImageBase64(bitmap)
            return if (imageBase64 != null) {
                ImageRequestData(bitmap.width, bitmap.height, imageBase64)
            } else {
                null
            }
        }
    }

    open fun buildRequestImageDataFromFile(
        documentFileItem: DocumentFileItem,
        allowResize: Boolean,
    ): ImageRequestData? {
        // Returns null when the file item yields no bitmap.
        val bitmap = documentFileItem.loadBitmap() ?: return null
        return buildRequestImageData(bitmap,allowResize)
    }

    private fun compressToJpeg(src: Bitmap, quality: Int, tagKb: Int, count: Int): ByteArray {
        val stream = ByteArrayOutputStream()
        src.compress(Bitmap.CompressFormat.JPEG, quality, stream)
        val bytes = stream.toByteArray()
        val size = bytes.size / 1024
        LogUtils2.logDebug(
            TAG, "compress count=$count, " +
                    "quality=$quality, " + "size=$size" +
                    " tagKb=$tagKb" + " isCanceled=$isCanceled"
        )
        // Each retry lowers quality by 22, so starting from count 4 the qualities tried are 100,
        // 78, 56, 34 and 12. At count 0, or once cancelled, the current bytes are returned even if
        // they are still too large.
        return if (size >= tagKb && count != 0 && !isCanceled) {
            compressToJpeg(src, quality - 22, tagKb, count - 1)
        } else {
            bytes
        }
    }

    private fun encodeImageBase64(src: Bitmap?): String? {
        val bitmap = src?.takeUnless { it.isRecycled } ?: return null
        LogUtils2.logDebug(TAG, "Body encodeImageBase64 size(${bitmap.width},${bitmap.height})")
        val bytes = compressToJpeg(bitmap, 100, targetSizeKb, 4)
        val base64 = Base64Utils.encode(bytes)
        LogUtils2.logDebug(TAG, "base64 bytes=${bytes.size / 1024}KB")
        return base64
    }

    /**
     * True only when a checker is set and reports inactive. With no checker, the body never counts
     * as cancelled.
     */
    val isCanceled get() = cancelChecker?.run { !isActive() } == true

    /**
     * resizeBitmap：当图片大于1M，进行缩放
     */
    open fun resizeBitmap(bitmap: Bitmap?): Bitmap? {
        return bitmap?.takeUnless { it.isRecycled }?.takeIf { it.allocationByteCount > 0 }?.run {
            val maxSize = 1024 * 1024
            try {
                // For a 1000x1000 ARGB_8888 bitmap of 4,000,000 bytes, the multiple is about
                // 0.262. After subtracting 0.02 the scale is sqrt(0.242) ≈ 0.492, giving roughly
                // 492x492, or about 968,000 bytes, which is under 1 MiB.
                val multiple = maxSize.toFloat() / allocationByteCount
                if (multiple < 1) {
                    val scale = sqrt(abs(multiple - 0.02f))
                    val width = this@run.width
                    val height = this@run.height
                    val matrix = Matrix()
                    matrix.setScale(scale, scale)
                    Bitmap.createBitmap(this@run, 0, 0, width, height, matrix, true)
                } else {
                    LogUtils2.logDebug(TAG, "not need resize bmp, return")
                    this@run
                }
            } catch (e: Exception) {
                LogUtils2.logDebug(TAG, "resizeBitmap error return src")
                // This return leaves resizeBitmap itself and hands back the unscaled bitmap on any
                // failure.
                return bitmap
            }
        }
    }


    companion object {
        private const val TAG = "SearchBody"
    }
}
