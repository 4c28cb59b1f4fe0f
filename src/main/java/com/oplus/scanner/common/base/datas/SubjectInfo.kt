/*
 * Describes one detected subject in an image: its bounding box in original image coordinates, the
 * image and detection sizes, a type and a weight. The companion builds instances from a rectangle
 * on a bitmap or for the whole bitmap, and compares a cropped subject with the whole-image subject
 * by the ratio of their areas. The bitmap and path fields declared after the companion are not set
 * by these factories and start as null.
 */
package com.oplus.scanner.common.base.datas

import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.util.Size

import androidx.annotation.Keep

import com.oplus.scanner.common.base.types.SubjectType
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.common.utils.RectUtils

/**
 * 图像主体信息 该类包含图片主体的相关信息
 */
@Keep
data class SubjectInfo(
    var subjectIndex: Int,//图像主体标识
    var imageWidth: Int,//图像的宽
    var imageHeight: Int,//图像的高
    var subjectType: SubjectType,//图片主体类别/裁剪类型
    var objectType: Int,//图像主体的类别标识
    var subjectRect: RectF,//原始图像图片主体包围框
    var subjectWeight: Double,//主体权重
    var detectBitmapSize: Size,//检测图像的尺寸
    var cropPictureFlag: Boolean = true,
) {
    companion object {
        private const val TAG: String = "SubjectInfo"
        /**
         * Index given to a subject that covers the whole picture; both factories use it instead of
         * the caller's index.
         */
        private const val DEFAULT_FULL_PICTURE_INDEX = 100
        /**
         * Added to the whole-subject area so the similarity ratio never divides by zero when that
         * rectangle is empty.
         */
        private const val DEFAULT_TOLERANCE = 1.0e-8f
        private const val DEFAULT_SIMILARITY_LIMIT = 0.95F
        fun fromRect(
            bitmap: Bitmap,
            index: Int,
            rectF: RectF,
            subjectType: SubjectType,
        ): SubjectInfo {
            // RectF equality compares the four float coordinates exactly. For an 800x600 bitmap
            // only RectF(0,0,800,600) matches, which gives index 100 and cropPictureFlag false;
            // any other rectangle keeps the given index and is marked for cropping.
            val wholeRect = RectF(
                0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat()
            )
            val subjectInfo = SubjectInfo(
                subjectIndex = if (rectF == wholeRect) {
                    DEFAULT_FULL_PICTURE_INDEX
                } else {
                    index
                },
                imageWidth = bitmap.width,
                imageHeight = bitmap.height,
                subjectType = subjectType,
                objectType = 0,
                subjectRect = rectF,
                subjectWeight = RectUtils.computeScore(
                    PointF(rectF.left, rectF.top),
                    PointF(rectF.right, rectF.bottom),
                    bitmap.width,
                    bitmap.height
                ),
                detectBitmapSize = Size(bitmap.width, bitmap.height),
                cropPictureFlag = rectF != wholeRect,
            )
            return subjectInfo
        }

        /**
         * Subject spanning the entire detect bitmap with full weight 1.0, index 100 and cropping
         * turned off.
         */
        fun fromBitmap(
            detectBitmap: Bitmap,
            subjectType: SubjectType = SubjectType.Other,
        ): SubjectInfo {
            return SubjectInfo(
                subjectIndex = DEFAULT_FULL_PICTURE_INDEX,
                imageWidth = detectBitmap.width,
                imageHeight = detectBitmap.height,
                subjectType = subjectType,
                objectType = 0,
                subjectRect = RectF(Rect(0, 0, detectBitmap.width, detectBitmap.height)),
                subjectWeight = 1.0,
                detectBitmapSize = Size(detectBitmap.width, detectBitmap.height),
                cropPictureFlag = false,
            )
        }

        fun isSimilarPictureSubject(
            wholeSubject: SubjectInfo,
            cropSubject: SubjectInfo,
            limit: Float = DEFAULT_SIMILARITY_LIMIT,
        ) : Boolean {
            // Area ratio of crop to whole. With a 1000x1000 whole subject, a 980x980 crop gives
            // 0.9604 and passes the default 0.95 limit, while 970x970 gives 0.9409 and fails.
            val similarity = cropSubject.subjectRect.width() * cropSubject.subjectRect.height() /
                    (wholeSubject.subjectRect.width() * wholeSubject.subjectRect.height() + DEFAULT_TOLERANCE)
            LogUtils2.logDebug(TAG, "isSimilarityPictureSubject similarity=$similarity")
            return similarity >= limit
        }

        // The names other callers use for the calls above.
        fun createWholeSubject(detectBitmap: Bitmap): SubjectInfo = fromBitmap(detectBitmap)

        /**
         * isSameSubject and isSameRegion both apply the default 0.95 limit, so for the same
         * arguments they always give the same answer.
         */
        fun isSameSubject(wholeSubject: SubjectInfo, cropSubject: SubjectInfo): Boolean =
            isSimilarPictureSubject(wholeSubject, cropSubject)

        fun isSameRegion(wholeSubject: SubjectInfo, cropSubject: SubjectInfo): Boolean =
            isSimilarPictureSubject(wholeSubject, cropSubject)
    }

    //图像主体的裁剪图
    var subjectCropBitmap: Bitmap? = null

    //用于显示的裁剪图
    var subjectCropDisplayBitmap: Bitmap? = null

    //用于显示的裁剪图文件路径
    var subjectCropDisplayFilePath: String? = null
}
