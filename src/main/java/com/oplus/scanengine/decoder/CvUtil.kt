/*
 * Holds OpenCV image-enhancement helpers: contrast-limited histogram equalization and morphology
 * on Android bitmaps, plus luma equalization and unsharp masking on Mats. The bitmap helpers
 * convert through Utils.bitmapToMat and matToBitmap and return a new ARGB_8888 bitmap of the input
 * size, which stays blank if OpenCV throws before writing it. The Mat helpers return a new Mat and
 * leave the input unchanged; the caller must release the returned Mat.
 */
package com.oplus.scanengine.decoder

import android.graphics.Bitmap

import com.oplus.scanengine.tools.utils.LogUtils

import org.opencv.android.Utils
import org.opencv.core.Core
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.Scalar
import org.opencv.core.Size
import org.opencv.imgproc.CLAHE
import org.opencv.imgproc.Imgproc

object CvUtil {
    private const val TAG = "CvUtil"
    fun adaptiveClahe(originBitmap: Bitmap): Bitmap {
        // A clip limit of 2.0 bounds how much contrast each tile can gain. The image is split into
        // a 10x10 grid of tiles, each tile is equalized separately, and the results are
        // interpolated across tile borders.
        val clahe: CLAHE = Imgproc.createCLAHE(2.0, Size(10.0, 10.0))
        val bitmap = Bitmap.createBitmap(originBitmap.width, originBitmap.height, Bitmap.Config.ARGB_8888)
        val mat = Mat()
        val gray = Mat()
        try {
            Utils.bitmapToMat(originBitmap, mat)
            // CLAHE works on a single 8-bit channel, so the RGBA input is reduced to gray and its
            // colour is lost. The result is expanded back to RGBA only so that matToBitmap can
            // write the ARGB_8888 bitmap.
            Imgproc.cvtColor(mat, gray, Imgproc.COLOR_RGBA2GRAY)
            val equalized = Mat(gray.size(), CvType.CV_8UC1, Scalar.all(0.0))
            clahe.apply(gray, equalized)
            Imgproc.cvtColor(equalized, equalized, Imgproc.COLOR_GRAY2RGBA)
            Utils.matToBitmap(equalized, bitmap)
            equalized.release()
        } catch (e: Exception) {
            LogUtils.e(TAG, "opencv error, " + e.message)
        } finally {
            // Released in finally, so the native memory of these two Mats is freed on both success
            // and error.
            mat.release()
            gray.release()
        }
        return bitmap
    }

    fun eqHistRgb(imgBGR: Mat): Mat? {
        // The clone is the output Mat, so the caller's image is not modified.
        val imgYCrCb = imgBGR.clone()
        // Only channel 0 (luma after the BGR-to-YUV conversion) is equalized, so brightness
        // contrast is stretched while chroma keeps its values.
        Imgproc.cvtColor(imgBGR, imgYCrCb, Imgproc.COLOR_BGR2YUV)
        val channels: MutableList<Mat> = ArrayList<Mat>()
        Core.split(imgYCrCb, channels)
        val mat = channels[0]
        Imgproc.equalizeHist(mat, mat)
        channels[0] = mat
        Core.merge(channels, imgYCrCb)
        Imgproc.cvtColor(imgYCrCb, imgYCrCb, Imgproc.COLOR_YUV2BGR)
        return imgYCrCb
    }

    /**
     * isOpen true applies opening (erode, then dilate, with a 5x5 rectangle), which removes bright
     * specks smaller than the kernel. false applies closing, which fills small dark gaps.
     */
    fun openOrCloseOperater(isOpen: Boolean, bitmap: Bitmap): Bitmap {
        val afterOpist = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        try {
            val beforeSrc = Mat()
            val afterSrc = Mat()
            val element = Imgproc.getStructuringElement(Imgproc.MORPH_RECT, Size(5.0, 5.0))
            Utils.bitmapToMat(bitmap, beforeSrc)
            Imgproc.cvtColor(beforeSrc, afterSrc, Imgproc.COLOR_RGB2HSV)
            if (isOpen) {
                Imgproc.morphologyEx(
                    beforeSrc, afterSrc, Imgproc.MORPH_OPEN, element
                )
            } else {
                Imgproc.morphologyEx(beforeSrc, afterSrc,
                    Imgproc.MORPH_CLOSE, element)
            }
            Utils.matToBitmap(afterSrc, afterOpist)
            afterSrc.release()
            element.release()
            beforeSrc.release()
        } catch (e: java.lang.Exception) {
            LogUtils.e(TAG, "oplus_system_folding_mode: $e")
        }
        return afterOpist
    }

    /**
     * Unsharp mask: result = img + 1.5 × (img − blur), where blur is a Gaussian with sigma 3 and a
     * kernel size derived from sigma, because Size is 0. For a pixel of 100 whose blurred value is
     * 90, the result is 100 + 1.5 × 10 = 115. With 8-bit input, subtract clips negative
     * differences to 0, so a pixel of 80 with a blurred value of 90 stays 80.
     */
    fun usm(imgBGR: Mat): Mat? {
        val imgGauss = imgBGR.clone()
        val sub = Mat()
        val addGauss = Mat()
        Imgproc.GaussianBlur(imgBGR, imgGauss, Size(0.0, 0.0), 3.0, 3.0)
        Core.subtract(imgBGR, imgGauss, sub)
        Core.addWeighted(imgBGR, 1.0, sub, 1.5, 0.0, addGauss)
        imgGauss.release()
        sub.release()
        return addGauss
    }
}
