/*
 * Tries to read a barcode from a bitmap by brute force: each image variant made by resizing,
 * rotating, normalizing, sharpening and thresholding with OpenCV goes to a ZXing Reader until one
 * decodes. The constructor fills five option lists according to codeFormat, and decode walks them
 * as nested loops in list order, so the earliest successful combination wins. Each loop level
 * clones its parent Mat and releases its own copy when its iteration ends. On success, every live
 * Mat in the chain is released before the result is returned. With an empty sizes list, decode
 * returns null without calling the reader.
 */
package com.oplus.scanengine.decoder

import android.graphics.Bitmap
import android.util.Log

import com.google.zxing.BinaryBitmap
import com.google.zxing.NotFoundException
import com.google.zxing.Reader
import com.google.zxing.Result
import com.google.zxing.common.HybridBinarizer
import com.oplus.scanengine.common.data.QBarScanResult
import com.oplus.zxing.BitmapLuminanceSource
import com.oplus.zxing.qrcode.QRCodeUtils
import com.oplus.zxing.toQBarScanResult

import org.opencv.android.Utils
import org.opencv.core.Core
import org.opencv.core.Mat
import org.opencv.core.Point
import org.opencv.core.Size
import org.opencv.imgproc.Imgproc

/**
 * width and height only shape the option lists and the adaptive-threshold block size; the bitmap
 * given to decode may have other dimensions, since each variant is first resized to an entry of
 * sizes.
 */
class OpenCVDecoder(
    private val reader: Reader, width: Int, height: Int, private val codeFormat: Int
) {

    /**
     * Target sizes for Imgproc.resize, each Size given as width then height; this is the outermost
     * loop in decode.
     */
    private val sizes = ArrayList<Size>()
    /**
     * Angles in degrees; decode handles 0, 90, 180 and 270 and passes any other value through
     * unrotated.
     */
    private val rotations = ArrayList<Int>()
    /**
     * These string lists name options that decode matches in its when blocks; a name that no
     * branch matches passes the image through unchanged, and for unsharpen only "usm" changes
     * anything.
     */
    private val normalizes = ArrayList<String>()
    private val unsharpen = ArrayList<String>()
    private val binaries = ArrayList<String>()
    /**
     * Longer and shorter of the constructor's width and height, set by initSize before either
     * format init runs; maxSize drives the block size in decode.
     */
    private var maxSize = 0
    private var minSize = 0
    init {
        //codeFormat  0 -- one-dimensional code ；1 -- two-dimensional code
        initSize(width, height)
        // Any codeFormat other than 0 or 1 leaves every list empty, so decode then always returns
        // null.
        when (codeFormat) {
            0 -> {
                oneFormatInit(width, height)
            }
            1 -> {
                twoFormatInit(width, height)
            }
            else -> {

            }
        }

    }

    /**
     * Equal sides give both fields the same value.
     */
    private fun initSize(width: Int, height: Int) {
        maxSize = width
        minSize = height
        if (height > width) {
            maxSize = height
            minSize = width
        }
    }

    /**
     * Builds aspect-preserving sizes whose shorter side is 50, 100, 150, 200 or 250, adding only
     * steps strictly below the frame's shorter side. Example: 640×480 gives widthFactor ≈ 1.333,
     * min 480, and all five sizes from 66.7×50 to 333.3×250; 120×90 gives only 66.7×50. Square
     * frames take the else branch with both factors 1.
     */
    private fun oneFormatInit(width: Int, height: Int) {
        var min = width
        var widthFactor = 1.0f
        var heightFactor = 1.0f
        if(width < height){
            heightFactor = height * 1f / width
        }else{
            widthFactor = width * 1f / height
            min = height
            heightFactor = 1.0f
        }
        if (min > 50) {
            sizes.add(
                Size(
                    50f * widthFactor.toDouble(),
                    50f * heightFactor.toDouble()
                )
            )
        }
        if (min > 100) {
            sizes.add(
                Size(
                    100f * widthFactor.toDouble(),
                    100f * heightFactor.toDouble()
                )
            )
        }
        if (min > 150) {
            sizes.add(
                Size(
                    150f * widthFactor.toDouble(),
                    150f * heightFactor.toDouble()
                )
            )
        }
        if (min > 200) {
            sizes.add(
                Size(
                    200f * widthFactor.toDouble(),
                    200f * heightFactor.toDouble()
                )
            )
        }
        if (min > 250) {
            sizes.add(
                Size(
                    250f * widthFactor.toDouble(),
                    250f * heightFactor.toDouble()
                )
            )
        }
        // One-dimensional codes try upright and a quarter turn, no normalization or sharpening,
        // and two binarizations, so at most 5×2×2 = 20 reader calls.
        rotations.add(0)
        rotations.add(90)
        normalizes.add("raw")
        binaries.add("raw")
        binaries.add("OTSU")
        unsharpen.add("raw")
    }

    /**
     * Two fixed square sizes regardless of frame shape, so non-square input is stretched; with 3
     * normalizations, 2 sharpen options and 5 binarizations that is at most 60 reader calls.
     */
    private fun twoFormatInit(width: Int, height: Int) {
        sizes.add(
            Size(
                150.0, 150.0
            )
        )
        sizes.add(
            Size(
                250.0, 250.0
            )
        )
        rotations.add(0)
        normalizes.add("raw")
        normalizes.add("max_min")
        normalizes.add("eq_hist")
        binaries.add("Hybrid")
        binaries.add("AdaptiveThresholdMean")
        binaries.add("AdaptiveThresholdGaussian")
        binaries.add("AdaptiveThresholdMeanInv")
        binaries.add("OTSU")
        unsharpen.add("raw")
        unsharpen.add("usm")
    }

    /**
     * Returns the first successful read mapped to QBarScanResult, with decodeImg built from the
     * matched black matrix, or null after every combination fails. Reader exceptions are caught
     * per attempt, so one bad variant does not end the search.
     */
    @Throws(NotFoundException::class)
    fun decode(bitmap : Bitmap): QBarScanResult? {
        // block Size
        var blocksize = maxSize / 10

        // if the blockSize is even add 1
        if ((blocksize % 2) == 0) { blocksize += 1}
        // adaptiveThreshold needs an odd block size above 1, taken from the constructor's longer
        // side rather than the resized image. Example: 1920 gives 192, bumped to 193; a longer
        // side of 20 gives 2, then 3.
        blocksize = Math.max(blocksize,3)
        val imputMat = Mat()
        // bitmapToMat yields a four-channel RGBA Mat; every later stage works on copies of it.
        Utils.bitmapToMat(bitmap, imputMat)
        for (it in sizes) {
            // The clone only supplies a destination; resize reallocates it to the target size.
            val imagetResized = imputMat.clone()
            Imgproc.resize(imputMat, imagetResized, it)
            for (it1 in rotations) {
                var matRotated =imagetResized.clone()
                when (it1) {
                    0 -> {
                        // no rotation
                    }
                    90 -> {
                        // replaceMat frees the unrotated copy and keeps rotate90's new Mat, whose
                        // width and height are swapped.
                        matRotated = replaceMat(matRotated, rotate90(imagetResized))
                    }
                    180 -> {
                        matRotated = replaceMat(matRotated, rotate180(imagetResized))
                    }
                    270 -> {
                        matRotated = replaceMat(matRotated, rotate270(imagetResized))
                    }
                }
                for (it2 in normalizes) {
                    var nts = matRotated.clone()
                    when (it2) {
                        "raw"-> {
                        }
                        "max_min" -> {
                            // Stretches values so the darkest becomes 0 and the brightest 255,
                            // writing into nts while matRotated stays untouched.
                            Core.normalize(matRotated,nts,0.0,255.0, Core.NORM_MINMAX)
                        }
                        "eq_hist" -> {
                            // If eqHistRgb returns null, the elvis yields nts itself and
                            // replaceMat keeps it without releasing.
                            nts = replaceMat(nts, CvUtil.eqHistRgb(matRotated) ?: nts)
                        }
                        else -> {
                        }
                    }
                    for (it3 in unsharpen) {
                        var enhance = nts.clone()
                        if (it3 == "usm"){
                            // Same fallback as eq_hist: a null result keeps the unsharpened copy.
                            enhance = replaceMat(enhance, CvUtil.usm(enhance) ?: enhance)
                        }
                        for (it4 in binaries) {
                            var binary = enhance.clone()
                            // Every branch ends with a single-channel Mat; only the threshold
                            // branches make it black and white here, while Hybrid leaves grey
                            // levels for ZXing's binarizer below.
                            when (it4) {
                                "Hybrid" -> {
                                    Imgproc.cvtColor(enhance, binary, Imgproc.COLOR_BGR2GRAY)
                                }
                                "AdaptiveThresholdGaussian" ->{
                                    // This branch, and the two mean branches for two-dimensional
                                    // codes, also turn the image by 180, 90 or 270 degrees, giving
                                    // the reader extra orientations without another loop level.
                                    binary = replaceMat(binary, rotate180(binary))
                                    Imgproc.cvtColor(binary, binary, Imgproc.COLOR_BGR2GRAY)
                                    Imgproc.adaptiveThreshold(binary,binary,255.0,Imgproc.ADAPTIVE_THRESH_GAUSSIAN_C,Imgproc.THRESH_BINARY,blocksize,2.0)
                                }
                                "AdaptiveThresholdMean" ->{
                                    if(codeFormat == 0){
                                        // For one-dimensional codes the content stays unchanged:
                                        // the copy replaces and releases the original.
                                        binary = replaceMat(binary, binary.clone())
                                    }else{
                                        binary = replaceMat(binary, rotate90(binary))
                                    }
                                    Imgproc.cvtColor(binary, binary, Imgproc.COLOR_BGR2GRAY)
                                    Imgproc.adaptiveThreshold(binary,binary,255.0,Imgproc.ADAPTIVE_THRESH_MEAN_C,Imgproc.THRESH_BINARY,blocksize,2.0)
                                }
                                "AdaptiveThresholdMeanInv" ->{
                                    if (codeFormat == 0){
                                        binary = replaceMat(binary, binary.clone())
                                    }else {
                                        binary = replaceMat(binary, rotate270(binary))
                                    }

                                    Imgproc.cvtColor(binary, binary, Imgproc.COLOR_BGR2GRAY)
                                    // THRESH_BINARY_INV makes dark modules white and the light
                                    // background black.
                                    Imgproc.adaptiveThreshold(binary,binary,255.0,Imgproc.ADAPTIVE_THRESH_MEAN_C,Imgproc.THRESH_BINARY_INV,blocksize,2.0)
                                }
                                "OTSU" -> {
                                    binary = replaceMat(binary, binary.clone())
                                    Imgproc.cvtColor(binary, binary, Imgproc.COLOR_BGR2GRAY)
                                    // With THRESH_OTSU the 155 threshold is replaced by one
                                    // computed from the histogram; pixels above it become 255.
                                    Imgproc.threshold(binary, binary,155.0,255.0, Imgproc.THRESH_OTSU)
                                }
                                else -> {
                                }
                            }

                            // matToBitmap accepts the one-channel Mat and expands it into grey
                            // ARGB pixels of the same size.
                            val tempBitmap = Bitmap.createBitmap(
                                binary.cols(), binary.rows(), Bitmap.Config.ARGB_8888
                            )
                            Utils.matToBitmap(binary, tempBitmap)
                            val source = BitmapLuminanceSource(tempBitmap)
                            // Every variant, thresholded or not, is binarized again by
                            // HybridBinarizer before the reader sees it.
                            val fastGreyscale = HybridBinarizer(source)
                            val binaryBitmap = BinaryBitmap(fastGreyscale)
                            QRCodeUtils.saveBitmap(tempBitmap, "cv")
                            var result: Result? = null
                            try {
                                result = this.reader.decode(binaryBitmap)
                                Log.e(
                                    "OpenCVDecoder",
                                    "bin: $it4; result:$result; width:${tempBitmap.width}; height:${tempBitmap.height}"
                                )
                            } catch (e: Exception) {
                                // A failed read on one variant leaves result null, so the search
                                // moves on to the next binarizer instead of ending.
                            }
                            if (result != null) {
                                val mapperResult = result.toQBarScanResult()
                                // blackMatrix is the matrix the binarizer produced for this
                                // successful attempt.
                                val blackMatrix = binaryBitmap.blackMatrix
                                mapperResult.decodeImg = QRCodeUtils.generateBitmaps(blackMatrix)
                                // The return skips the outer loops' releases, so the whole chain
                                // and the input are freed here.
                                tempBitmap.recycle()
                                binary.release()
                                enhance.release()
                                nts.release()
                                matRotated.release()
                                imagetResized.release()
                                imputMat.release()
                                return mapperResult
                            }
                            // On a miss, only this attempt's bitmap and Mat are freed; parent
                            // copies stay for the next binarizer.
                            tempBitmap.recycle()
                            binary.release()
                        }
                        enhance.release()
                    }
                    nts.release()
                }
                matRotated.release()
            }
            imagetResized.release()
        }
        imputMat.release()
        return null
    }

    /**
     * Quarter turn clockwise: transpose, then mirror left to right (flip code 1); a 100×50 Mat
     * comes out 50×100.
     */
    private fun rotate90(src: Mat): Mat {
        val transposed = Mat()
        Core.transpose(src, transposed)
        val rotated = Mat()
        Core.flip(transposed, rotated, 1)
        transposed.release()
        return rotated
    }

    /**
     * Quarter turn counterclockwise: transpose, then mirror top to bottom (flip code 0).
     */
    private fun rotate270(src: Mat): Mat {
        val transposed = Mat()
        Core.transpose(src, transposed)
        val rotated = Mat()
        Core.flip(transposed, rotated, 0)
        transposed.release()
        return rotated
    }

    /**
     * Half turn about the centre by affine warp; 180 degrees keeps the size, so nothing is
     * cropped, and nearest-neighbour sampling copies pixels without blending.
     */
    private fun rotate180(src: Mat): Mat {
        val dst = Mat()
        val size = src.size()
        val matrix = Imgproc.getRotationMatrix2D(
            Point(src.cols() / 2.0, src.rows() / 2.0), 180.0, 1.0
        )
        Imgproc.warpAffine(src, dst, matrix, size, Imgproc.INTER_NEAREST)
        matrix.release()
        return dst
    }

    /**
     * Releases the old Mat when a stage hands back a different one.
     */
    private fun replaceMat(old: Mat, new: Mat): Mat {
        // The identity check matters: when a stage hands back its input, releasing it would free
        // the Mat being returned.
        if (old !== new) old.release()
        return new
    }

}
