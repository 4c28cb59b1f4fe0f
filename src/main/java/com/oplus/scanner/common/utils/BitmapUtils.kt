/*
 * Bitmap helpers for loading, decoding, sampling, scaling, cropping, rotating, JPEG encoding and
 * saving pictures, exposed as static functions so Java can call them. Many entry points check for
 * null, recycled or empty input and report failure with null or false instead of throwing.
 * Decoding by path runs in two passes: it first reads only the bounds and then decodes with a
 * power-of-two sample size. The functions after the existing comment near the end only forward to
 * the earlier ones. Loading by Uri is offered both as a blocking call and as a suspend call on the
 * Default dispatcher.
 */
package com.oplus.scanner.common.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Rect
import android.net.Uri
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.Base64
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object BitmapUtils {

    private const val TAG = "BitmapUtils"

    /**
     * Loads the picture at the Uri through ImageUtils, scaled to the given bounds, and keeps only
     * the bitmap from the returned pair; any exception is logged and becomes null.
     */
    private fun loadRotatedBitmap(
        context: Context,
        uri: Uri,
        maxWidth: Int,
        maxHeight: Int
    ): Bitmap? {
        val bitmap = try {
            ImageUtils.loadBitmapWithScale(
                context = context,
                uri = uri,
                width = maxWidth,
                height = maxHeight
            ).first
        } catch (e: Exception) {
            LogUtils2.logError(TAG, "rotate bitmap error=$e")
            return null
        }
        bitmap ?: return null
        return bitmap
    }

    /** Writes the bitmap as a JPEG file at the path; false when it can't be written. */
    @JvmStatic
    fun saveBitmap(bitmap: Bitmap?, path: String?): Boolean {
        // Rejected up front because compressing a recycled bitmap throws.
        if (bitmap == null || bitmap.isRecycled || path.isNullOrEmpty()) return false
        return try {
            // The result of mkdirs is ignored; if the folder can't be made, FileOutputStream
            // throws an IOException, which is caught below and yields false.
            java.io.File(path).parentFile?.mkdirs()
            // Returns compress's own success flag at JPEG quality 95; use closes the stream even
            // when compress throws.
            java.io.FileOutputStream(path).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        } catch (e: IOException) {
            LogUtils2.logError(TAG, "saveBitmap error=$e")
            false
        }
    }

    /** Decodes the file at the path, sampled down by powers of two to about the given size. */
    @JvmStatic
    fun decodeSampledBitmap(context: Context?, path: String?, reqWidth: Int, reqHeight: Int): Bitmap? {
        if (path.isNullOrEmpty()) return null
        // The first decode only fills outWidth and outHeight. The loop doubles the sample while
        // one more halving still meets both requested sides. Example: a 4000x3000 file with a
        // 1000x1000 request reaches sample 2, because 4000/4 = 1000 passes but 3000/4 = 750 fails,
        // so the decode is about 2000x1500.
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, options)
        var sample = 1
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2
        }
        options.inJustDecodeBounds = false
        options.inSampleSize = sample
        return BitmapFactory.decodeFile(path, options)
    }

    @JvmStatic
    fun saveBitmap(bitmap: Bitmap?, file: java.io.File): Boolean = saveBitmap(bitmap, file.absolutePath)

    /** Decodes the file at the path to about the given size (sampled by powers of two). */
    @JvmStatic
    fun decodeScaledBitmap(context: Context?, path: String?, reqWidth: Int, reqHeight: Int): Bitmap? =
        decodeSampledBitmap(context, path, reqWidth, reqHeight)

    /** Only the picture's size, read without decoding it; null when the file can't be read. */
    @JvmStatic
    fun decodeBoundsOptions(path: String?): BitmapFactory.Options? {
        if (path.isNullOrEmpty()) return null
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, options)
        // A failed bounds decode leaves the sizes at zero or below, and that becomes null here.
        return if (options.outWidth > 0 && options.outHeight > 0) options else null
    }

    /** The rotation that the picture's EXIF orientation asks for, in degrees (0 when none). */
    @JvmStatic
    fun readRotationDegree(path: String?): Int =
        if (path.isNullOrEmpty()) 0 else exif.ExifUtils.readExifRotation(path).toInt()

    /** The bitmap drawn at the given size; null for a missing bitmap or an empty size. */
    @JvmStatic
    fun scaleBitmap(bitmap: Bitmap?, width: Int, height: Int): Bitmap? {
        if (bitmap == null || bitmap.isRecycled || width <= 0 || height <= 0) return null
        // The true flag turns on filtering so the scaled picture is smoothed.
        return Bitmap.createScaledBitmap(bitmap, width, height, true)
    }

    /** Shows the picture file in the view with rounded corners of the given radius. */
    @JvmStatic
    fun loadRoundImage(view: android.widget.ImageView, path: String?, radius: Float, placeholder: Int) {
        // max(…, 1) keeps the request positive when the view has not been laid out yet and reports
        // a size of 0.
        val bitmap = decodeSampledBitmap(view.context, path, max(view.width, 1), max(view.height, 1))
        if (bitmap == null) {
            // A placeholder of 0 means none, so on a failed decode the view keeps whatever it
            // showed before.
            if (placeholder != 0) view.setImageResource(placeholder)
            return
        }
        view.setImageDrawable(androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
            .create(view.resources, bitmap).apply { cornerRadius = radius })
    }

    @JvmStatic
    fun base64ToBitmap(base64Str: String?): Bitmap? = runCatching {
        // java.util.Base64's basic decoder throws on line breaks or characters outside the
        // alphabet, and a null string throws too; runCatching turns these, and any decode failure,
        // into null after a debug log.
        Base64.getDecoder().decode(base64Str)?.let { bytes ->
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        }
    }.onFailure { e ->
        LogUtils2.logDebug(TAG, "stringToBitmap error $e")
    }.getOrNull()

    @JvmStatic
    fun bitmapToJpegBytes(bitmap: Bitmap, quality: Int): ByteArray {
        val outputStream = ByteArrayOutputStream()
        // Quality runs from 0 to 100, as Bitmap.compress expects.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream)
        return outputStream.toByteArray()
    }

    @JvmStatic
    @Throws(IOException::class)
    fun recompressBitmap(bitmap: Bitmap): Bitmap {
        val outputStream = ByteArrayOutputStream()
        // Round-trips through JPEG at quality 80 in memory, so the result is a newly decoded
        // bitmap carrying JPEG artifacts and no alpha channel.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream)
        val byteArray = outputStream.toByteArray()
        val byteArrayInputStream = ByteArrayInputStream(byteArray)
        val recompressedBitmap = BitmapFactory.decodeStream(byteArrayInputStream)
        byteArrayInputStream.close()
        outputStream.close()
        return recompressedBitmap
    }

    // 裁剪结果最大为1024 * 1024
    @JvmStatic
    fun cropSubjectBitmap(
        sourceBitmap: Bitmap,
        subjectRect: Rect,
        expanToSquare: Boolean
    ): Bitmap {
        val bmpWidth = sourceBitmap.width
        val bmpHeight = sourceBitmap.height
        // subjectRect is changed in place, so the caller's Rect changes too. The shorter side
        // grows by half the difference at each end. Example: a 200x100 rect at top 50 gets
        // inset(0, -50), giving top 0 and bottom 200, a 200x200 square. An odd difference leaves
        // it one pixel short of square.
        if (expanToSquare) {
            if (subjectRect.width() > subjectRect.height()) {
                subjectRect.inset(
                    0,
                    -((subjectRect.width() - subjectRect.height()) / 2)
                )
            } else {
                subjectRect.inset(
                    -((subjectRect.height() - subjectRect.width()) / 2),
                    0
                )
            }
            // These shifts move the rect without resizing it; a square larger than the bitmap
            // still sticks out, and the clamping below trims it.
            if (subjectRect.left < 0) {
                subjectRect.offsetTo(0, subjectRect.top)
            }
            if (subjectRect.top < 0) {
                subjectRect.offsetTo(subjectRect.left, 0)
            }
            if (subjectRect.right > bmpWidth) {
                subjectRect.offsetTo(
                    bmpWidth - subjectRect.width(),
                    subjectRect.top
                )
            }
            if (subjectRect.bottom > bmpHeight) {
                subjectRect.offsetTo(
                    subjectRect.left,
                    bmpHeight - subjectRect.height()
                )
            }
        }
        // 防止Rect越界
        var cropX = subjectRect.left
        var cropY = subjectRect.top
        // The origin is clamped into the bitmap, but the size is kept, and the width and height
        // are cut next.
        if (cropX < 0) {
            cropX = 0
        } else if (cropX > bmpWidth) {
            cropX = bmpWidth
        }
        if (cropY < 0) {
            cropY = 0
        } else if (cropY > bmpHeight) {
            cropY = bmpHeight
        }
        val bmpArgoWidth = subjectRect.width()
        val bmpArgoHeight = subjectRect.height()
        // A rect that runs past the right or bottom edge is cut to what remains. Example: a bitmap
        // 1000 wide with cropX 900 and rect width 200 gives a width of 100.
        val cutLeft = cropX + bmpArgoWidth > bmpWidth
        val argoWidth = if (cutLeft) bmpWidth - cropX else bmpArgoWidth
        val cutTop = cropY + bmpArgoHeight > bmpHeight
        val argoHeight = if (cutTop) bmpHeight - cropY else bmpArgoHeight
        if (argoWidth > 0 && argoHeight > 0) {
            // Scaling only shrinks: a longest side of 2048 gives a scale of 0.5, and anything up
            // to 1024 keeps 1, so the output's longer side is at most 1024.
            val maxSize = max(argoWidth, argoHeight)
            // 裁剪后最大尺寸控制到1024
            val resultScale = (1024f / maxSize).coerceAtMost(1f)
            val matrix = Matrix().apply {
                setScale(resultScale, resultScale)
            }
            return Bitmap.createBitmap(
                sourceBitmap,
                cropX,
                cropY,
                argoWidth,
                argoHeight,
                matrix,
                false
            )
        } else {
            LogUtils2.logWarn(TAG, "cropSubjectBitmap return")
            // An empty crop returns the source instance itself, not a copy.
            return sourceBitmap
        }
    }

    @JvmStatic
    fun rotateBitmap(
        bitmap: Bitmap,
        rotationAngle: Float
    ): Bitmap {
        // Zero returns the same instance; other angles return a new bitmap rotated about its
        // centre. createBitmap sizes the output to the rotated bounds, so 90° turns 400x300 into
        // 300x400. Only Exceptions are caught, and on one of those the original is returned.
        if (rotationAngle == 0f) {
            return bitmap
        }
        return try {
            val matrix = Matrix()
            matrix.setRotate(
                rotationAngle,
                bitmap.width / 2f,
                bitmap.height / 2f
            )

            Bitmap.createBitmap(
                bitmap,
                0,
                0,
                bitmap.width,
                bitmap.height,
                matrix,
                true
            )
        } catch (e: Exception) {
            LogUtils2.logError(TAG, "rotate bitmap error=$e")
            bitmap
        }
    }

    @JvmStatic
    suspend fun rotateBitmapByUri(
        context: Context,
        uri: Uri,
        w: Int,
        h: Int
    ): Bitmap? = withContext(Dispatchers.Default) {
        // Moves the blocking load onto Dispatchers.Default so the suspending caller's thread isn't
        // held; the result is the same as from loadBitmap.
        loadRotatedBitmap(context, uri, w, h)
    }

    // The names other callers use for the calls above.
    @JvmStatic
    fun cropBitmap(sourceBitmap: Bitmap, subjectRect: Rect, expanToSquare: Boolean): Bitmap =
        cropSubjectBitmap(sourceBitmap, subjectRect, expanToSquare)

    /**
     * Blocking counterpart of rotateBitmapByUri, for callers outside coroutines.
     */
    @JvmStatic
    fun loadBitmap(context: Context, uri: Uri, maxWidth: Int, maxHeight: Int): Bitmap? =
        loadRotatedBitmap(context, uri, maxWidth, maxHeight)

    @JvmStatic
    fun toBytes(bitmap: Bitmap, quality: Int): ByteArray = bitmapToJpegBytes(bitmap, quality)

    @JvmStatic
    fun decodeBase64(base64Str: String?): Bitmap? = base64ToBitmap(base64Str)

    @JvmStatic
    fun scaleDrawableForDisplay(
        drawable: android.graphics.drawable.Drawable,
        width: Int,
        height: Int,
        manager: android.view.WindowManager?,
        context: Context?
    ): android.graphics.drawable.Drawable = BitmapUtils2.scaleDrawableForDisplay(drawable, width, height, manager, context)
}
