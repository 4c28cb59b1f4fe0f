/*
 * Finds code regions in a camera frame or bitmap with a process-wide DetectAndDecode detector and
 * turns each detected box into its own FrameData for later stages. detectImageByBitmap converts
 * raw YUV bytes to an upright bitmap when none is present, stores it and its dimensions back on
 * the input frame, then runs the detector. parseBBoxes then pads and clamps each box. The instance
 * must come from get(), which also creates and initializes the shared detector.
 */
package com.oplus.scanengine.detector

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.YuvImage
import android.os.Environment
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicYuvToRGB
import android.renderscript.Type
import android.util.Log

import com.oplus.scanengine.DetectAndDecode
import com.oplus.scanengine.core.data.FrameData
import com.oplus.scanengine.common.utils.ImageUtil
import com.oplus.scanengine.detect.BBox
import com.oplus.scanengine.tools.utils.LogUtils
import com.oplus.scanengine.tools.utils.recycleBitmap

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Built only through get(), so an instance exists only while codeDetector initialized
 * successfully.
 */
class ImageDetector private constructor() {
    /**
     * Time of the last save accepted by savePic, used to skip saves less than a second apart.
     */
    var currentTime: Long = 0
    companion object {
        private var instance: ImageDetector? = null
        private var codeDetector: DetectAndDecode? = null
        const val TAG = "DetectImage"

        /**
         * Lazily creates both instance and detector; when init() returns false both are reset to
         * null and null is returned, so the next call tries again. detectImageByBitmap relies on
         * this pairing to dereference codeDetector.
         */
        fun get(): ImageDetector? {
            return if (instance != null) {
                instance
            } else {
                LogUtils.d(TAG, "codeDetector init ")
                instance = ImageDetector()
                codeDetector =
                    DetectAndDecode()
                if (!codeDetector!!.init()) {
                    instance = null
                    codeDetector = null
                    LogUtils.d(TAG, "codeDetector init  fail")
                }
                instance
            }
        }


    }

    /**
     * Returns the input itself for a zero angle, otherwise a new rotated bitmap, recycling the
     * input only when mustRecycle is set; a null bitmap yields null.
     */
    private fun correctRotation(bitmap: Bitmap?, rotationDegree: Int, mustRecycle: Boolean): Bitmap? {
        if (bitmap == null) {
            return null
        }
        if (LogUtils.isDebuggable) {
            LogUtils.d(TAG, "correctRotation degree:$rotationDegree")
        }
        var resultBitmap = bitmap
        if (rotationDegree != 0) {
            val matrix = Matrix()
            matrix.postRotate(rotationDegree.toFloat())
            resultBitmap =
                Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, false)
            if (mustRecycle) {
                bitmap.recycle()
            }
        }
        return resultBitmap
    }

    /**
     * Padding is 10% of the box's longer side, never below one pixel. Example: a 200×80 box gets
     * 20; a 6×4 box gets 0.6, raised to 1.
     */
    private fun calculateMargin(width: Float, height: Float): Float {
        return if (height > width) kotlin.math.max(1f, height * 0.1f) else kotlin.math.max(1f, width * 0.1f)
    }

    /**
     * Converts NV21 bytes by compressing to JPEG at quality 100 and decoding it, then turning the
     * result 90 degrees; empty data or an IllegalArgumentException during conversion yields null.
     */
    private fun getBitmapByFrame(data: ByteArray?, width: Int, height: Int): Bitmap? {
        if ((data == null) || (data.size == 0)) {
            LogUtils.e(TAG, "data is null")
            return null
        }
        val image = YuvImage(data, ImageFormat.NV21, width, height, null)
        var outputStream: ByteArrayOutputStream? = null
        var result: Bitmap? = null
        try {
            outputStream = ByteArrayOutputStream()
            image.compressToJpeg(Rect(0, 0, width, height), 100, outputStream)
            val img = outputStream.toByteArray()
            result = BitmapFactory.decodeByteArray(img, 0, img.size)
            result = ImageUtil.rotate(result, 90f)
        } catch (error: IllegalArgumentException) {
            LogUtils.e(TAG, "getBitmapByFrame err =  " + error.message)
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close()
                } catch (error: IOException) {
                    LogUtils.e(
                        TAG,
                        "close ByteArrayOutputStream err = " + error.message
                    )
                }
            }
        }
        return result
    }


    /**
     * Makes one FrameData per box, sharing the frame's bitmap and byte array and carrying the
     * box's label, score and blur score plus the padded rectangle; returns null rather than an
     * empty list when nothing was found.
     */
    private fun parseBBoxes(frameData: FrameData, bboxes: Array<BBox>): ArrayList<FrameData>? {
        val frameList = ArrayList<FrameData>()
        val frameHeight = frameData.height
        val frameWidth = frameData.width
        for (bbox in bboxes) {
            LogUtils.d(
                TAG, "BBox  " + bbox.x1.toString() + " " + bbox.y1.toString() + " " + bbox.x2.toString() + " " + bbox.y2.toString()
                        + " " + bbox.label + " " + bbox.score + " " + bbox.blurScore
            )
            var diff = bbox.x2 - bbox.x1
            var diffH = bbox.y2 - bbox.y1
            var margin = calculateMargin(diff,
                diffH
            )
            // Edges move out by the margin, are truncated to Int and clamped to the frame.
            // Example: box 100,50 to 300,130 in a 310×400 frame gets margin 20, giving left 80,
            // top 30, right min(310, 320) = 310, bottom 150.
            var x1 = (bbox.x1 - margin).toInt()
            x1 = kotlin.math.max(0, x1)
            var x2 = (bbox.x2 + margin).toInt()
            x2 = kotlin.math.min(frameWidth, x2)
            var y1 = (bbox.y1 - margin).toInt()
            y1 = kotlin.math.max(0, y1)
            var y2 = (bbox.y2 + margin).toInt()
            y2 = kotlin.math.min(frameHeight, y2)
            val processBox = Rect(
                x1, y1, x2, y2
            )

            frameList.add(
                FrameData(
                    frameData.byteArray,
                    frameData.bitmap,
                    null,
                    frameData.width,
                    frameData.height,
                    frameData.isFromCamera,
                    bbox.label,
                    bbox.score,
                    bbox.blurScore,
                    processBox
                )
            )
        }
        return if (frameList.size > 0) {
            frameList
        } else null
    }

    /**
     * A given bitmap is used as is; otherwise the bytes are converted and the frame's width and
     * height are overwritten with the rotated bitmap's, so they swap. The byte array is cleared
     * before parseBBoxes, so the box frames carry null bytes. Returns null without a usable bitmap
     * or when no box is found.
     */
    fun detectImageByBitmap(context: Context?, frameData: FrameData): ArrayList<FrameData>? {
        var processBitmap = frameData.bitmap
        LogUtils.d(TAG, "start getBitmapByFrame")
        val byteArray = frameData.byteArray
        if ((processBitmap == null) && (byteArray != null)) {
            processBitmap = yuv2Bitmap(context, byteArray, frameData.width, frameData.height)
            frameData.width = processBitmap?.width ?: frameData.width
            frameData.height = processBitmap?.height ?: frameData.height
        }
        frameData.bitmap = processBitmap
        frameData.byteArray = null
        LogUtils.d(TAG, "bitmap: width = " + frameData.width + "  height = " + frameData.height)
        if (processBitmap == null) {
            return null
        }
        if (processBitmap.isRecycled) {
            return null
        }
        // codeDetector is non-null whenever get() returned an instance.
        val bboxes = codeDetector!!.codeDetectByBitmap(processBitmap)
        LogUtils.d(TAG, "codeDetectByBitmap  success ; boxes size = " + bboxes.size)
        return parseBBoxes(frameData, bboxes)
    }

    /**
     * The whole array goes in as a one-dimensional byte allocation and comes out as a
     * dataWidth×dataHeight RGBA allocation. All RenderScript objects are destroyed before the
     * bitmap is turned 90 degrees clockwise with filtering, and the unrotated one is recycled.
     * Example: a 1920×1080 frame yields a 1080×1920 bitmap.
     */
    private fun yuv2Bitmap(context: Context?, data: ByteArray, dataWidth: Int, dataHeight: Int): Bitmap? {
        val rs = RenderScript.create(context)
        val yuvToRgbIntrinsic = ScriptIntrinsicYuvToRGB.create(rs, Element.U8_4(rs))
        val yuvType: Type.Builder = Type.Builder(rs, Element.U8(rs)).setX(data.size)
        val inAllocation = Allocation.createTyped(rs, yuvType.create(), Allocation.USAGE_SCRIPT)
        val rgbaType: Type.Builder = Type.Builder(rs, Element.RGBA_8888(rs))
            .setX(dataWidth)
            .setY(dataHeight)

        val outAllocation = Allocation.createTyped(rs, rgbaType.create(), Allocation.USAGE_SCRIPT)

        inAllocation.copyFrom(data)
        yuvToRgbIntrinsic.setInput(inAllocation)
        yuvToRgbIntrinsic.forEach(outAllocation)
        var bmpout = Bitmap.createBitmap(dataWidth, dataHeight, Bitmap.Config.ARGB_8888)
        outAllocation.copyTo(bmpout)
        inAllocation.destroy()
        outAllocation.destroy()
        yuvToRgbIntrinsic.destroy()
        rs.destroy()

        val matrix = Matrix()
        matrix.postRotate(90f)
        val resizedBitmap = Bitmap.createBitmap(bmpout, 0, 0, bmpout.width, bmpout.height, matrix, true)
        recycleBitmap(bmpout)
        return resizedBitmap
    }


    /**
     * Maps a rectangle through a clockwise quarter turn of an image whose height is size. Rect
     * takes left, top, right, bottom, so the result is left = size - bottom, top = left, right =
     * size - top, bottom = right. Example: (10,20,30,40) with size 100 becomes (60,10,80,30).
     */
    private fun rotateClockwise90(source: Rect, size: Int): Rect {
        val top = size - source.bottom
        val left = source.left
        val right = size - source.top
        val bottom = source.right
        return Rect(top, left, right, bottom)
    }

    /**
     * Counterclockwise counterpart, with size as the image width: left = top, top = size - right,
     * right = bottom, bottom = size - left. Example: (10,20,30,40) with size 100 becomes
     * (20,70,40,90).
     */
    private fun counterclockwise90(source: Rect, size: Int): Rect {
        val top = source.top
        val left = size - source.right
        val right = source.bottom
        val bottom = size - source.left
        return Rect(top, left, right, bottom)
    }

    /**
     * Writes a quality-100 JPEG named by the current millisecond time into test/scan under the
     * public Pictures directory, on a new thread so the caller does not wait.
     */
    private fun savePic(save: Bitmap?){
        Thread {
            // save at most one picture per second
            var now = System.currentTimeMillis()
            if (now - currentTime < 1000) {
                return@Thread
            }
            currentTime = now
            if (save != null) {
                val file = File(
                    Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES
                    ).path + "/test/" + "scan"
                )
                if (!file.exists()) {
                    file.mkdirs()
                }
                try {
                    val pngFile = File(
                        file.path + "/" + System.currentTimeMillis() + ".jpg"
                    )
                    if (pngFile.exists()) {
                        pngFile.delete()
                    }

                    val collectFileOutputStream = FileOutputStream(pngFile)
                    val result = save.compress(
                        Bitmap.CompressFormat.JPEG, 100, collectFileOutputStream
                    )
                    if (result) {
                        collectFileOutputStream.flush()
                        collectFileOutputStream.close()
                        Log.d(
                            "DetectImage",
                            "saveToLocal: 保存成功"
                        )
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        }.start()
    }
}
