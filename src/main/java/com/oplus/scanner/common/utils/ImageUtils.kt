/*
 * Loads bitmaps from content URIs and files, downsamples them, rotates them by EXIF orientation,
 * resizes them, JPEG-compresses and Base64-encodes them, and writes them back to disk. The decode
 * paths (decodeStreamFromUri, decodeFile, loadBitmapWithScale) produce a Bitmap.
 * resizeAndEncodeBase64 chains resizeBitmap into encodeImageBase64, which lowers JPEG quality step
 * by step before encoding. decodeFile shares one small LRU of weak references keyed by absolute
 * path, so a cached bitmap can disappear once nothing else holds it. Saving goes through
 * saveBitmapWithQuality, and updateExifAndScan stamps a capture time into the file and asks the
 * media scanner to index it.
 */
package com.oplus.scanner.common.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.media.ExifInterface
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.text.TextUtils
import android.util.LruCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileDescriptor
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

object ImageUtils {
    private const val TAG = "ImageUtils"

    /**
     * Holds at most three paths; because entries are weak, a lookup can hit a key whose bitmap was
     * already collected, and decodeFile then decodes again.
     */
    private val bitmapCache = LruCache<String, WeakReference<Bitmap?>>(3)

    @JvmStatic
    fun loadBitmapFromUri(context: Context, uri: Uri): Bitmap? {
        return decodeStreamFromUri(context, uri)
    }

    @JvmStatic
    fun addBlackBackgroundIfTransparent(inputBitmap: Bitmap?): Bitmap? {
        if (inputBitmap == null) {
            LogUtils2.logWarn(TAG, "addBlackBackgroundIfTransparent bitmap is null")
            return null
        }
        if (!inputBitmap.hasAlpha()) {
            LogUtils2.logInfo(TAG, "addBlackBackgroundIfTransparent bitmap is non-transparent")
            return inputBitmap
        }
        val outputBitmap = Bitmap.createBitmap(
            inputBitmap.width,
            inputBitmap.height,
            Bitmap.Config.ARGB_8888,
        )
        val canvas = Canvas(outputBitmap)
        canvas.drawColor(Color.BLACK)
        canvas.drawBitmap(inputBitmap, 0f, 0f, null)
        return outputBitmap
    }

    /**
     * Compares the longer image side with the larger requested side: below 1.5x gives 1, below 3x
     * gives 2, below 6x gives 4, otherwise 8. Example: a 1000x800 request and a 4000x3000 image
     * give 4000 against 1000, which falls in [3000, 6000), so 4 (about 1000x750). It reads
     * outWidth/outHeight, so the options must come from a bounds-only decode; a zero request
     * always yields 8.
     */
    private fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        val imageHeight: Int = options.outHeight
        val imageWidth: Int = options.outWidth
        val reqSize = maxOf(reqWidth, reqHeight)
        val imageSize = maxOf(imageWidth, imageHeight)
        var inSampleSize = 1
        if (imageSize < reqSize * 1.5f) {
            inSampleSize = 1
        } else if (imageSize >= reqSize * 1.5f && imageSize < reqSize * 3) {
            inSampleSize = 2
        } else if (imageSize >= reqSize * 3 && imageSize < reqSize * 6) {
            inSampleSize = 4
        } else {
            inSampleSize = 8
        }
        return inSampleSize
    }

    /**
     * Re-encodes as JPEG, dropping quality by 20 per round until the size in whole KB is under
     * tagKb or compressCount hits 0. With (100, 512, 4) it tries 100, 80, 60, 40, 20 at most and
     * returns the last result even if it is still large. Integer division means 512.9KB counts as
     * 512, which is not below 512.
     */
    private fun compressBitmapToSize(bitmap: Bitmap, quality: Int, tagKb: Int, compressCount: Int): ByteArray {
        val os = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os)
        val bytes = os.toByteArray()
        val now = bytes.size / 1024

        LogUtils2.logDebug(TAG, "compressSizeTo compressCount=$compressCount quality=$quality resultSize=$now tagKb=$tagKb")

        if (now < tagKb || compressCount == 0) {
            return bytes
        }
        return compressBitmapToSize(bitmap, quality - 20, tagKb, compressCount - 1)
    }

    @JvmStatic
    fun correctRotation(bitmap: Bitmap?, degree: Int, recycle: Boolean): Bitmap? {
        val bitmap = bitmap ?: return null
        LogUtils2.logDebug(TAG, "correctRotation degree:$degree")
        if (degree == 0) {
            return bitmap
        }
        val m = Matrix()
        m.postRotate(degree.toFloat())
        val rotatedBitmap = Bitmap.createBitmap(
            bitmap, 0, 0, bitmap.width, bitmap.height,
            m, false,
        )
        if (recycle) {
            bitmap.recycle()
        }
        return rotatedBitmap
    }

    @JvmStatic
    fun encodeImageBase64(bitmap: Bitmap?): String? {
        // A null or recycled input yields null without encoding.
        val srcBitmap = bitmap.takeIf { !(it?.isRecycled ?: false) }
        return srcBitmap?.let { b ->
            LogUtils2.logDebug(TAG, "encodeImageBase64 size(${b.width},${b.height})")
            // Aims for under 512KB, with up to four lower-quality retries after the first pass.
            val bytes = compressBitmapToSize(b, 100, 512, 4)
            val base64 = Base64Utils.encode(bytes)
            LogUtils2.logDebug(TAG, "encodeImageBase64 bytes=${bytes.size / 1024}KB")
            return base64
        }
    }

    private fun generateRandomId(): String {
        val uuid = UUID.randomUUID().toString()
        return uuid.replace("-", "")
    }

    @JvmStatic
    fun decodeFile(file: File?, cache: Boolean = true, opts: BitmapFactory.Options? = null): Bitmap? {
        if (file == null) return null
        val filePath = file.absolutePath
        var ret: Bitmap? = null

        if (cache) {
            val bitmap = getCachedBitmap(filePath)
            if (bitmap != null) ret = bitmap
        }
        if (ret == null) {
            try {
                ret = BitmapFactory.decodeFile(filePath, opts)
                if (cache) {
                    bitmapCache.put(filePath, WeakReference(ret))
                }
                checkBitmapConfig(ret)
            } catch (exception: Throwable) {
                LogUtils2.logError(TAG, "decodeFile error $exception")
            }
        }
        return ret
    }

    @JvmStatic
    fun loadBitmapWithScale(context: Context, uri: Uri, width: Int, height: Int): Pair<Bitmap?, Float> {
        var outBitmap: Bitmap? = null
        var descriptor: ParcelFileDescriptor? = null
        var fileDescriptor: FileDescriptor? = null
        var fileInputStream: FileInputStream? = null
        try {
            descriptor = context.contentResolver.openFileDescriptor(uri, "r")
            fileDescriptor = descriptor?.fileDescriptor
            // No descriptor from the resolver: read the uri path as a plain file
            if (fileDescriptor == null) {
                // Only the uri path is tried here, so this works for file-style URIs whose path
                // exists on disk.
                val file = File(uri.path)
                if (file.exists()) {
                    fileInputStream = FileInputStream(file)
                    fileDescriptor = fileInputStream.fd
                }
            }
        } catch (e: FileNotFoundException) {
            LogUtils2.logError(
                TAG,
                "getBitmapFloatPair FileNotFoundException occur when get getFD, e=" + e.toString(),
            )
        } catch (e: SecurityException) {
            LogUtils2.logError(
                TAG,
                "getBitmapFloatPair SecurityException occur when get security, e=" + e.toString(),
            )
        } catch (e: Exception) {
            LogUtils2.logError(TAG, "getBitmapFloatPair Exception, e=" + e.toString())
        }

        var inSampleSize = 1
        if (fileDescriptor != null) {
            val opts = BitmapFactory.Options()
            opts.inJustDecodeBounds = true
            // The bounds pass fills outWidth/outHeight without allocating pixels, which
            // calculateInSampleSize needs.
            BitmapFactory.decodeFileDescriptor(fileDescriptor, null, opts)
            inSampleSize = calculateInSampleSize(opts, width, height)
        }

        if (fileDescriptor != null) {
            val opts = BitmapFactory.Options()
            opts.inJustDecodeBounds = false
            opts.inSampleSize = inSampleSize

            outBitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, opts)
            // The result is 0, 90, 180 or 270, read from the same descriptor after decoding.
            val degree = getExifOrientation(fileDescriptor)
            if (outBitmap != null) {
                outBitmap = BitmapUtils.rotateBitmap(outBitmap, degree.toFloat())
            } else {
                LogUtils2.logError(TAG, "getBitmapFloatPair bitmap is null")
            }
        }
        // Both handles stay open through the bounds pass, the decode and the EXIF read, and are
        // closed only here.
        try {
            descriptor?.close()
            fileInputStream?.close()
        } catch (e: IOException) {
            LogUtils2.logError(TAG, "getBitmapFloatPair IOException occur when closing, e=" + e.toString())
        } catch (e: Exception) {
            LogUtils2.logError(TAG, "getBitmapFloatPair Exception occur when closing,, e=" + e.toString())
        }
        checkBitmapConfig(outBitmap)
        return Pair(
            outBitmap,
            (1.0f / inSampleSize),
        )
    }

    /**
     * Null both on a miss and when the weakly held bitmap was already collected.
     */
    private fun getCachedBitmap(path: String): Bitmap? {
        val bitmapRef = bitmapCache.get(path)
        return bitmapRef?.get()
    }

    @JvmStatic
    suspend fun getBitmapFromUri(context: Context, uri: Uri): Bitmap? {
        return withContext(Dispatchers.IO) {
            return@withContext loadBitmapFromUri(context, uri)
        }
    }

    /**
     * Decodes at full resolution with no sampling or rotation; use closes the stream, and a null
     * stream or any exception gives null.
     */
    private fun decodeStreamFromUri(context: Context, uri: Uri): Bitmap? {
        try {
            return context.contentResolver.openInputStream(
                uri,
            )?.use { BitmapFactory.decodeStream(it) }
        } catch (exception: Exception) {
            LogUtils2.logDebug(
                TAG,
                "get Bitmap Exception:$exception",
            )
            return null
        }
    }

    @JvmStatic
    fun getOrientationFromUri(context: Context?, uri: Uri): Int {
        var degree = 0
        try {
            val descriptor = context?.contentResolver?.openFileDescriptor(uri, "r")
            degree = getExifOrientation(descriptor?.fileDescriptor)
            descriptor?.close()
        } catch (e: Throwable) {
            // keep the orientation read so far
        }
        return degree
    }

    @JvmStatic
    fun getExifOrientation(descriptor: FileDescriptor?): Int {
        var degree = 0
        try {
            val exifOri = descriptor?.let { ExifInterface(it) }
            val orientation =
                exifOri?.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL,
                )
            degree =
                when (orientation) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> 90
                    ExifInterface.ORIENTATION_ROTATE_180 -> 180
                    ExifInterface.ORIENTATION_ROTATE_270 -> 270
                    else -> 0
                }
        } catch (e: Throwable) {
            LogUtils2.logWarn(TAG, "getOrientation error $e")
        }
        LogUtils2.logDebug(TAG, "getOrientation $degree")
        return degree
    }

    /**
     * Only logs; the bitmap is neither converted nor rejected.
     */
    private fun checkBitmapConfig(bitmap: Bitmap?) {
        if (bitmap != null &&
            bitmap.config != Bitmap.Config.ARGB_8888 &&
            bitmap.config != Bitmap.Config.RGB_565
        ) {
            LogUtils2.logError(TAG, "bitmap Config error ${bitmap.config}")
        }
    }

    @JvmStatic
    fun resizeBitmap(bitmap: Bitmap?): Bitmap? {
        val srcBitmap = bitmap.takeIf { !(it?.isRecycled ?: false) && (it?.allocationByteCount ?: 0) > 0 }
        return srcBitmap?.let { b ->
            return try {
                val maxSize = 1024f
                val inWidth: Int = b.width
                val inHeight: Int = b.height

                val maxLen = maxOf(inWidth, inHeight)
                val ratio: Float = maxSize / maxLen.toFloat()
                if (ratio >= 1.0) { // 小于一定大小，不压
                    LogUtils2.logDebug(TAG, "resizeBitmap not need resize bmp, return")
                    return srcBitmap
                }

                val matrix = Matrix()
                matrix.setScale(ratio, ratio)
                val resized = Bitmap.createBitmap(b, 0, 0, inWidth, inHeight, matrix, true)
                LogUtils2.logDebug(
                    TAG,
                    "resizeBitmap resize bmp, resizeBitmapSize=${resized.allocationByteCount / 1024}KB",
                )
                resized
            } catch (e: Throwable) {
                LogUtils2.logDebug(TAG, "resizeBitmap error return src")
                srcBitmap
            }
        }
    }

    @JvmStatic
    fun resizeAndEncodeBase64(bitmap: Bitmap?): String? {
        val imageData = resizeBitmap(bitmap)
        if (imageData == null) {
            LogUtils2.logError(TAG, "resizeCompressBitmapAndEncodeToBase64 resizeBitmap is null")
            return null
        }
        val base64 =
            encodeImageBase64(imageData)
                ?: return null.also { LogUtils2.logError(TAG, "resizeCompressBitmapAndEncodeToBase64 base64 is null") }
        return base64
    }

    @JvmStatic
    fun updateExifAndScan(art: File?) {
        try {
            art?.let {
                val now = Date()
                val time = now.time
                val exifFormat = SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US)
                val exifTime: String = exifFormat.format(now)

                val subSec = time % 1000L
                val subSecTimeOriginal: String = String.format("%03d", subSec)
                LogUtils2.logDebug(
                    TAG,
                    "saveBitmap ExifInterface $time $exifTime $subSecTimeOriginal",
                )
                val ei = ExifInterface(it)
                ei.setAttribute("DateTimeOriginal", exifTime)
                ei.setAttribute("SubSecTimeOriginal", subSecTimeOriginal)
                ei.saveAttributes()
            }
        } catch (e: IOException) {
            LogUtils2.logError(TAG, "saveAttributes error: ${e.message}")
        }
        // scan file
        ApplicationHolder.getApplication()?.apply {
            try {
                art?.let {
                    MediaScannerConnection.scanFile(
                        this,
                        arrayOf(art.path),
                        arrayOf("image/jpeg"),
                    ) { path, _ ->
                        LogUtils2.logDebug(TAG, "saveAttributes scanfile path=$path")
                    }
                }
            } catch (e: Throwable) {
                LogUtils2.logError(TAG, "error in scanfile ${e.message}")
            }
        }
    }

    @JvmStatic
    fun saveBitmap(bitmap: Bitmap?, file: File?): Boolean {
        return bitmap?.let {
            return saveBitmapWithQuality(bitmap, file, 100)
        } ?: return false
    }

    @JvmStatic
    fun saveBitmapWithQuality(bitmap: Bitmap, file: File?, quality: Int): Boolean {
        try {
            if (file != null && file.exists()) {
                file.delete()
            }
            FileOutputStream(file).use {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it)
                it.flush()
                it.close()
            }
            return true
        } catch (exception: IOException) {
            LogUtils2.logDebug(
                TAG,
                "saveBitmap Exception:$exception",
            )
        }
        return false
    }

    @JvmStatic
    fun saveBitmapToTempFile(bitmap: Bitmap?, context: Context): String? {
        // The name is a UUID with dashes removed plus ".tmp", so repeated calls do not overwrite
        // each other.
        val path = TempCache(context).buildFilePath("${generateRandomId()}.tmp")
        // Returns the path only when saving succeeded, otherwise null.
        val tmp =
            if (TextUtils.isEmpty(path)) {
                null
            } else {
                path?.let { f ->
                    if (saveBitmap(bitmap, File(f))) {
                        f
                    } else {
                        null
                    }
                }
            }
        return tmp
    }

    @JvmStatic
    @Throws(IOException::class)
    fun writeExifOrientation(file: File, orientation: Int) {
        // Reverses getExifOrientation's mapping; any angle other than 0, 90, 180 or 270 is written
        // as undefined, and IO failures propagate to the caller.
        val exif = ExifInterface(file)
        val exifOrientation = when (orientation) {
            0 -> ExifInterface.ORIENTATION_NORMAL
            90 -> ExifInterface.ORIENTATION_ROTATE_90
            180 -> ExifInterface.ORIENTATION_ROTATE_180
            270 -> ExifInterface.ORIENTATION_ROTATE_270
            else -> ExifInterface.ORIENTATION_UNDEFINED
        }
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, exifOrientation.toString())
        exif.saveAttributes()
    }

    // The names other callers use for the calls above.
    @JvmStatic
    fun rotateBitmap(bitmap: Bitmap?, degree: Int, recycle: Boolean): Bitmap? = correctRotation(bitmap, degree, recycle)

    /**
     * Passes no decode options, so it decodes at full size.
     */
    @JvmStatic
    fun loadBitmapFromFile(file: File?, cache: Boolean): Bitmap? = decodeFile(file, cache)
}
