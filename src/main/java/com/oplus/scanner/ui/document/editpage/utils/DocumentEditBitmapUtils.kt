/*
 * Loads, resizes and rotates bitmaps for the document edit page, and computes geometry for a
 * rotated ImageView inside its root layout. The two suspend loaders run on Dispatchers.IO; each
 * logs any Throwable and returns null instead of throwing. getImageViewScaleRatio relies on
 * getRotatedSize, and getDeleteIconLocation relies on getCornerPoints. Both read the view's
 * rotation and measured size, so they give useful results only after the view has been measured.
 */
package com.oplus.scanner.ui.document.editpage.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.PointF
import android.view.ViewGroup
import android.widget.ImageView
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.ui.document.editpage.bean.DocumentEditFileData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import res.R
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

object DocumentEditBitmapUtils {

    private const val TAG = "DocumentEditBitmapUtils"

    /**
     * Grows a bitmap that is smaller than the root along its longer side, keeping the aspect
     * ratio. A bitmap at least that large keeps its own size, so this never shrinks an image.
     */
    @JvmStatic
    suspend fun createBitmapForMatchRootView(viewGroup: ViewGroup, bitmap: Bitmap?): Bitmap? = withContext(Dispatchers.IO) {
        try {
            LogUtils2.logInfo(TAG, "createBitmapForMatchRootView")
            if (bitmap == null) return@withContext null

            var bitmapWidth = viewGroup.width
            var bitmapHeight = viewGroup.height
            val originWidth = bitmap.width
            val originHeight = bitmap.height

            // Example: a 500x300 bitmap in a 1000-wide root gives 1000x600. A 300x500 bitmap in a
            // 1000-high root gives 600x1000. Here the untouched dimension stays equal to the
            // root's size.
            if (originWidth >= originHeight) {
                if (originWidth < bitmapWidth) {
                    val scaleRadio = bitmapWidth.toFloat() / originWidth.toFloat()
                    bitmapHeight = (originHeight.toFloat() * scaleRadio).toInt()
                } else {
                    bitmapHeight = originHeight
                    bitmapWidth = originWidth
                }
            } else {
                if (originHeight < bitmapHeight) {
                    val scaleRadio = bitmapHeight.toFloat() / originHeight.toFloat()
                    bitmapWidth = (originWidth.toFloat() * scaleRadio).toInt()
                } else {
                    bitmapHeight = originHeight
                    bitmapWidth = originWidth
                }
            }

            LogUtils2.logInfo(TAG, "createBitmapForMatchRootView,$bitmapWidth,$bitmapHeight")
            val bitmapTarget = Bitmap.createScaledBitmap(bitmap, bitmapWidth, bitmapHeight, true)
            bitmapTarget
        } catch (e: Throwable) {
            LogUtils2.logError(TAG, "createBitmapForMatchRootView, e:${e.message}")
            null
        }
    }

    /**
     * Decodes the edited file and, if that fails, the original source file.
     */
    @JvmStatic
    suspend fun getBitmapFromFile(fileData: DocumentEditFileData?): Bitmap? = withContext(Dispatchers.IO) {
        try {
            LogUtils2.logInfo(TAG, "getBitmapFromFile")
            val documentInfo = fileData?.documentInfo
            val editFile = documentInfo?.editFile
            if (documentInfo == null || editFile == null) return@withContext null

            // decodeFile returns null rather than throwing on a bad file. If the source also
            // fails, the createBitmap call below throws, and the catch turns that into null.
            var bitmap = BitmapFactory.decodeFile(editFile.absolutePath)
            if (bitmap == null) {
                LogUtils2.logError(TAG, "getBitmapFromFile, decodeEditFile error")
                bitmap = BitmapFactory.decodeFile(documentInfo.srcFile.absolutePath)
            }
            Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, Matrix(), true)
        } catch (e: Throwable) {
            LogUtils2.logError(TAG, "getBitmapFromFile, e:${e.message}")
            null
        }
    }

    @JvmStatic
    fun getDeleteIconLocation(
        imageView: ImageView,
        left: Float,
        top: Float,
        scale: Float = 1.0f
    ): Pair<Float, Float> {
        // Half the icon width; it is 0 when the view has no context. Only x is shifted by it, and
        // y is left at the corner.
        val deleteIconHalfWidth = imageView.context?.resources?.getDimension(R.dimen.docs_loupe_dot_width) ?: 0f
        val vertices = getCornerPoints(
            left,
            top,
            imageView.measuredWidth.toFloat(),
            imageView.measuredHeight.toFloat(),
            imageView.rotation,
            scale
        )

        // The rotation is truncated to an int, and the remainder keeps its sign. abs then maps -90
        // and 90 to the same case, and likewise -270 and 270.
        val degree = ((imageView.rotation.toInt()) % 360)
        LogUtils2.logInfo(TAG, "getDeleteIconLocation, degree：$degree")
        // The indices refer to getCornerPoints' order: 0 top-left, 1 top-right, 2 bottom-left, 3
        // bottom-right, as corners before rotation. Angles that are not an exact multiple of 90
        // fall back to corner 1, the same as 0.
        val index = when (abs(degree)) {
            270 -> 0
            180 -> 2
            90 -> 3
            0 -> 1
            else -> 1
        }

        val xCenter = (vertices[index].x).toFloat() - deleteIconHalfWidth
        val yCenter = (vertices[index].y).toFloat()
        val (x, y) = Pair(xCenter, yCenter)
        LogUtils2.logInfo(TAG, "getDeleteIconLocation, x:$x,y:$y")
        return Pair(x, y)
    }

    /**
     * 计算旋转后的图片适配根布局的缩放比例
     */
    @JvmStatic
    fun getImageViewScaleRatio(viewGroup: ViewGroup, imageView: ImageView): Float {
        // Example: a root of 1080x1920 and a view of 800x600 at 90 degrees give bounds of 600x800.
        // The ratios are then 1.8 and 2.4, so the scale is 1.8. The result can exceed 1 and
        // enlarge the view. A zero bound produces a non-finite float rather than an exception.
        val rootWidth = viewGroup.width
        val rootHeight = viewGroup.height
        val boundWidth = getRotatedSize(imageView).first
        val boundHeight = getRotatedSize(imageView).second
        var widthScale = 1.0f
        var heightScale = 1.0f
        // All four branches compute the same two ratios, so the result is their minimum whatever
        // the orientation.
        if (boundWidth >= boundHeight) {
            if (boundWidth > rootWidth) {
                widthScale = rootWidth.toFloat() / boundWidth
                heightScale = rootHeight.toFloat() / boundHeight
            } else {
                widthScale = rootWidth.toFloat() / boundWidth
                heightScale = rootHeight.toFloat() / boundHeight
            }
        } else {
            if (boundHeight <= rootHeight) {
                heightScale = rootHeight.toFloat() / boundHeight
                widthScale = rootWidth.toFloat() / boundWidth
            } else {
                heightScale = rootHeight.toFloat() / boundHeight
                widthScale = rootWidth.toFloat() / boundWidth
            }
        }

        val scale = min(widthScale, heightScale)
        LogUtils2.logInfo(TAG, "getImageViewScaleRatio,$scale")
        return scale
    }


    /**
     * 获取旋转后view的尺寸
     */
    @JvmStatic
    private fun getRotatedSize(view: ImageView): Pair<Int, Int> {
        val rotateAngle = view.rotation.toDouble()
        val radian = Math.toRadians(rotateAngle)

        val width = view.measuredWidth
        val height = view.measuredHeight

        // Taking abs makes the bounding-box formula hold in every quadrant. Example: 800x600 at 30
        // degrees gives 992.8 and 919.6, which truncate to 992x919.
        val cosA = abs(cos(radian))
        val sinA = abs(sin(radian))

        val boundWidth = (width * cosA + height * sinA).toInt()
        val boundHeight = (width * sinA + height * cosA).toInt()
        return Pair(boundWidth, boundHeight)
    }

    /**
     * 计算绕中心旋转并缩放后的四个角点
     */
    @JvmStatic
    private fun getCornerPoints(
        left: Float,
        top: Float,
        width: Float,
        height: Float,
        angleDegrees: Float,
        scale: Float
    ): List<PointF> {
        // Corners are made relative to the centre, rotated with the standard 2D matrix, scaled
        // about the centre and moved back. The returned points are in the same space as left and
        // top.
        val centerX = left + width / 2
        val centerY = top + height / 2

        // The order is top-left, top-right, bottom-left, bottom-right, and getDeleteIconLocation
        // indexes into it by position.
        val corners = listOf(
            Pair(left - centerX, top - centerY),
            Pair(left + width - centerX, top - centerY),
            Pair(left - centerX, top + height - centerY),
            Pair(left + width - centerX, top + height - centerY)
        )

        val rotatedCorners = mutableListOf<PointF>()
        val angleRad = Math.toRadians(angleDegrees.toDouble())

        for ((dx, dy) in corners) {
            val rotatedX = ((dx * cos(angleRad) - dy * sin(angleRad)) * scale + centerX).toFloat()
            val rotatedY = ((dx * sin(angleRad) + dy * cos(angleRad)) * scale + centerY).toFloat()
            rotatedCorners.add(PointF(rotatedX, rotatedY))
        }

        return rotatedCorners
    }


    /**
     * A null input gives null. On failure, the input bitmap is returned unchanged instead of null.
     */
    @JvmStatic
    fun getRotateBitmap(bitmap: Bitmap?, angle: Float): Bitmap? {
        try {
            if (bitmap == null) {
                return null
            }
            LogUtils2.logInfo(TAG, "getRotateBitmap")
            val matrix = Matrix().apply {
                postRotate(angle % 360)
            }

            // createBitmap sizes the result to the rotated bounds, so a 400x300 bitmap at 90
            // degrees becomes 300x400. The last argument enables filtering for angles that are not
            // right angles.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        } catch (e: Throwable) {
            LogUtils2.logError(TAG, "getRotateBitmap, e:${e.message}")
            return bitmap
        }
    }

}
