/*
 * Decodes, rotates, scales and saves bitmaps, and hands saved images to the media scanner or a
 * gallery viewer. Decoding goes through BitmapFactory, usually as a bounds-only pass followed by a
 * sampled decode. Some decode paths share a small LRU cache keyed by absolute path that holds weak
 * references, so a cached bitmap can disappear once no caller holds it. EXIF orientation from
 * getOrientation feeds correctRotation. rotateAndSaveImage rewrites the file and then drops its
 * cache entry so later cached decodes reread it. Every save writes JPEG.
 */
package com.oplus.docscanner.common.utils

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.text.TextUtils
import android.util.LruCache
import app.log.DocScannerLog
import appcontext.AppContextHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileDescriptor
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

/**
 * 图片处理工具类
 */
object ImageUtils {
    private const val TAG = "ImageUtils"
    /**
     * Holds at most three paths; values are weak references, so a hit can still read back null
     * after collection, and eviction never recycles the bitmap.
     */
    private val bitmapCache = LruCache<String, WeakReference<Bitmap>>(3)

    /**
     * 读取图片文件的旋转角度
     */
    @JvmStatic
    fun getOrientation(path: String): Int {
        var degree = 0
        try {
            val file = File(path)
            if (!file.exists()) {
                DocScannerLog.error(TAG,"getOrientation file not exists")
                return degree
            }
            // use closes the descriptor after the EXIF read; any failure here, such as a denied
            // open, falls to the catch and yields 0.
            val fis = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
            if ( fis != null) {
                fis.use { degree = decodeExif(it.fileDescriptor) }
            }
        } catch (e: Throwable) {
            DocScannerLog.error(TAG,"getOrientation error ${e.message}")
        }
        return degree
    }

    @JvmStatic
    fun decodeExif(fd: FileDescriptor?): Int {
        var degree = 0
        try {
            // A null descriptor gives a null orientation that matches no branch, so the result is
            // 0; flipped or transposed orientations also give 0 because only the three pure
            // rotations are mapped.
            val exifInterface = if(fd != null) ExifInterface(fd) else null
            val orientation = exifInterface?.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            when(orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> degree = 90
                ExifInterface.ORIENTATION_ROTATE_180 -> degree = 180
                ExifInterface.ORIENTATION_ROTATE_270 -> degree = 270
            }
        } catch (e: Throwable) {
            DocScannerLog.warn(TAG, "getOrientation error $e")
        }
        DocScannerLog.debug(TAG, "getOrientation $degree")
        return degree
    }

    /**
     * 按图片像素总数计算采样率
     */
    @JvmStatic
    private fun calculateInSampleSize(bd: BitmapFactory.Options, length: Int): Int {
        // length acts as a pixel budget against the total pixel count: with length 1,000,000, a
        // 2,000,000-pixel image gets 2, 4,000,000 gets 4 and 12,000,000 gets 8.
        val pixelCount = bd.outHeight * bd.outWidth
        val scaleLength = pixelCount.toFloat()
        return if (scaleLength < length * 1.5f) {
            1
        } else if (scaleLength >= length * 1.5f && pixelCount < length * 3) {
            2
        } else if (pixelCount >= length * 3 && pixelCount < length * 6) {
            4
        } else {
            8
        }
    }

    /**
     * 计算合适的采样率，与图片的size成正比
     * @param options
     * @param loadWidth 图片应该加载的宽
     * @param loadHeight 图片应该加载的高
     * @return
     */
    @JvmStatic
    private fun calculateSampleSize(options: BitmapFactory.Options, loadWidth: Int, loadHeight: Int): Int {
        // 原图的size
        val srcWidth: Int = options.outWidth
        val srcHeight: Int = options.outHeight
        // Compares the longer source side with the longer requested side: a 4000x3000 source with
        // a 1080x1920 request compares 4000 to 1920, which is at least 1.5x but under 3x, so the
        // sample size is 2.
        val maxSrcSize = Math.max(srcHeight,srcWidth)

        val maxLoadSize = Math.max(loadHeight, loadWidth)

        val scaleLength = (maxSrcSize).toFloat()
        val length = maxLoadSize
        return if (scaleLength < length * 1.5f) {
            1
        } else if (scaleLength >= length * 1.5f && maxSrcSize < length * 3) {
            2
        } else if (maxSrcSize >= length * 3 && maxSrcSize < length * 6) {
            4
        } else {
            8
        }

    }

    /**
     * 缩放比例，填满全屏，以尽量大的边为准
     */
    @JvmStatic
    private fun scaleToFill(oriWidth: Double, oriHeight: Double, imageWidth: Double, imageHeight: Double): Double {
        // Any zero dimension returns 1.0 before any ratio is computed, which avoids dividing by
        // zero.
        if (oriWidth == 0.0) {
            return 1.0
        }
        if (oriHeight == 0.0) {
            return 1.0
        }
        if (imageWidth == 0.0) {
            return 1.0
        }
        if (imageHeight == 0.0) {
            return 1.0
        }
        val oriRatio = oriWidth / oriHeight
        val imageRatio = imageWidth / imageHeight
        // For an original of 1000x500 (ratio 2) and a target of 500x500 (ratio 1), the first
        // branch gives 500 / 1000 = 0.5, so the result is 500x250.
        return if (oriRatio > imageRatio) {
            imageWidth / oriWidth
        } else {
            imageHeight / oriHeight
        }
    }

    /**
     * 缩放比例，适应全屏，以尽量小的边为准
     */
    @JvmStatic
    fun scaleToFit(oriWidth: Double, oriHeight: Double, imageWidth: Double, imageHeight: Double): Double {
        if (oriWidth == 0.0) {
            return 1.0
        }
        if (oriHeight == 0.0) {
            return 1.0
        }
        if (imageWidth == 0.0) {
            return 1.0
        }
        if (imageHeight == 0.0) {
            return 1.0
        }
        val oriRatio = oriWidth / oriHeight
        val imageRatio = imageWidth / imageHeight
        // With the same 1000x500 original and 500x500 target, this takes the height ratio 500 /
        // 500 = 1.0, so the result stays 1000x500.
        return if (oriRatio > imageRatio) {
            imageHeight / oriHeight
        } else {
            imageWidth / oriWidth
        }
    }

    @JvmStatic
    fun correctRotation(bitmap: Bitmap?, degree: Int, isRecycle: Boolean): Bitmap? {
        if (bitmap == null) {
            return null
        }
        DocScannerLog.debug(TAG, "correctRotation degree:" +degree)
        // Degree 0 returns the same instance and never recycles it, even when isRecycle is true.
        if (degree == 0) {
            return bitmap
        }
        val matrix = Matrix()
        matrix.postRotate(degree.toFloat())
        // A 90 or 270 rotation produces a new bitmap with width and height swapped; filtering is
        // off, so pixels are not interpolated.
        val bm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, false)
        // After recycling, the caller must not use the source bitmap again.
        if (isRecycle) {
            bitmap.recycle()
        }
        return bm
    }

    @JvmStatic
    fun saveBitmap(bitmap: Bitmap?, file: File?): Boolean {
        return if (bitmap != null) {
            saveBitmapWithQuality(bitmap, file, 100)
        } else false
    }

    /**
     * 保存图片
     */
    @JvmStatic
    fun saveBitmapWithQuality(
        bitmap: Bitmap,
        file: File?,
        quality: Int
    ): Boolean {
        var res: Boolean = true
        try {
            // A null file skips the delete, and FileOutputStream then throws NullPointerException,
            // which is not an IOException and so is not caught here.
            if (file != null && file.exists()) {
                file.delete()
            }
            FileOutputStream(file).use { fos ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos)
                fos.flush()
                fos.close()
                res = true
            }
        } catch (e: IOException) {
            DocScannerLog.debug(TAG,"saveBitmap Exception:$e")
            res = false
        }
        return res
    }

    @JvmStatic
    fun saveBitmapToTempFile(bitmap: Bitmap?, context: Context): String? {
        // The name is a UUID without dashes (32 hex characters) plus .tmp, resolved by TempStore.
        // The result is null for an empty or null path, a null bitmap or a failed save.
        val tempPath = TempStore(context).resolvePath(randomFileName() + ".tmp")
        return if (TextUtils.isEmpty(tempPath)) {
            null
        } else {
            if (tempPath != null) {
                if (saveBitmap(bitmap, File(tempPath))) tempPath else null
            } else {
                null
            }
        }
    }

    @JvmStatic
    fun calculateScale(oriWidth: Double, oriHeight: Double, imageWidth: Double, imageHeight: Double, scaleType: Int): Double {
        // 1 selects scaleToFit, 2 selects scaleToFill, and any other value means no scaling.
        return when(scaleType) {
            1 -> scaleToFit(oriWidth, oriHeight, imageWidth, imageHeight)
            2 -> scaleToFill(oriWidth, oriHeight, imageWidth, imageHeight)
            else -> 1.0
        }
    }

    @JvmStatic
    fun getBitmapFromUri(context: Context, imageUri: Uri): Bitmap? {
        return decodeUri(context, imageUri)
    }

    @JvmStatic
    fun loadScaledBitmap(bitmapPath: String?, maxProcessSize: Int): Pair<Bitmap?, Int> {
        if (bitmapPath == null) {
            return Pair(null, 0)
        }
        if (!File(bitmapPath).exists()) {
            return Pair(null, 0)
        }

        val options = BitmapFactory.Options()
        // The bounds-only pass fills just outWidth and outHeight, which calculateInSampleSize
        // needs before the real decode.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(bitmapPath, options)
        options.inJustDecodeBounds = false
        options.inSampleSize = calculateInSampleSize(options, maxProcessSize)
        options.inPreferredConfig = Bitmap.Config.ARGB_8888

        val srcBitmap = BitmapFactory.decodeFile(bitmapPath, options)
        checkBitmapConfig(srcBitmap)

        // Returned with the bitmap so the decoded size can be related to the original; a null or
        // missing path gives (null, 0).
        val sampleSize = options.inSampleSize

        return Pair(srcBitmap, sampleSize)
    }

    @JvmStatic
    private fun randomFileName(): String {
        return UUID.randomUUID().toString().replace("-", "")
    }

    @JvmStatic
    fun decodeSampledBitmap(
        sourceFile: File?,
        requestWidth: Int,
        requestHeight: Int,
        useCache: Boolean
    ): Bitmap? {
        sourceFile ?: return null
        val sourcePath = sourceFile.absolutePath

        // If cache is enabled, try to get bitmap from cache
        if (useCache) {
            // The cache is keyed by path only, so a hit returns whatever size was decoded earlier
            // for this path and ignores requestWidth and requestHeight.
            getCachedBitmap(sourcePath)?.let { cachedBitmap ->
                return cachedBitmap
            }
        }

        // If no cached bitmap, decode bitmap from file
        // options是只进行CPU解码（大小）， 不会分配内存，不用管回收。
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(sourcePath, options)

        // Calculate inSampleSize
        options.inSampleSize = calculateSampleSize(options, requestWidth, requestHeight)

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false
        val processBm = BitmapFactory.decodeFile(sourcePath, options)
        if(useCache) {
            // A failed decode stores a weak reference to null, which later reads as a miss.
            bitmapCache.put(sourcePath, WeakReference(processBm))
        }
        checkBitmapConfig(processBm)
        return processBm
    }

    @JvmStatic
    fun decodeFileSafely(sourceFile: File?, autoSampling: Boolean = true, options: BitmapFactory.Options? = null): Bitmap? {
        sourceFile ?: return null
        val sourcePath = sourceFile.absolutePath

        // If cache is enabled, try to get bitmap from cache
        if (autoSampling) {
            getCachedBitmap(sourcePath)?.let {
                return it
            }
        }

        return try {
            // Any Throwable, including OutOfMemoryError, is logged and turned into null.
            val bm = if (options != null) BitmapFactory.decodeFile(sourcePath, options) else BitmapFactory.decodeFile(sourcePath)
            if(autoSampling) {
                bitmapCache.put(sourcePath, WeakReference(bm))
            }
            checkBitmapConfig(bm)
            bm
        } catch (t: Throwable) {
            DocScannerLog.error(TAG, "decodeFile error $t")
            null
        }
    }

    @JvmStatic
    fun decodePath(imagePath:String, autoSampling: Boolean = true, options: BitmapFactory.Options? = null): Bitmap? {
        val sourceFile = File(imagePath)
        return decodeFileSafely(sourceFile, autoSampling, options)
    }

    //RGB565 decode
    @JvmStatic
    fun decodeRgb565(sourceFile: File?): Bitmap? {
        sourceFile ?: return null
        val sourcePath = sourceFile.absolutePath
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = false
        // Decodes at full size with two bytes per pixel instead of four, and never uses the cache.
        options.inPreferredConfig = Bitmap.Config.RGB_565
        val processBm = BitmapFactory.decodeFile(sourcePath, options)
        checkBitmapConfig(processBm)
        return processBm
    }

    @JvmStatic
    private fun getCachedBitmap(imagePath: String): Bitmap? {
        // Null both when the path was never cached and when the referent has been collected.
        return bitmapCache[imagePath]?.get()
    }

    @JvmStatic
    private fun decodeUri(context: Context,selectedUri: Uri): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            // openInputStream returning null gives a null bitmap; exceptions are logged and also
            // give null.
            bitmap = context.contentResolver.openInputStream(selectedUri)?.use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) {
            DocScannerLog.debug(TAG,"get Bitmap Exception:$e")
        }
        return bitmap
    }

    /**
     * 检查图片配置是否为ARGB_8888或RGB_565
     */
    @JvmStatic
    private fun checkBitmapConfig(bitmap: Bitmap?) {
        // Only logs an unexpected config; the bitmap is returned unchanged either way.
        if (bitmap != null) {
            if (bitmap.config != Bitmap.Config.ARGB_8888
                && bitmap.config != Bitmap.Config.RGB_565
            ) {
                DocScannerLog.error(TAG,"bitmap Config error ${bitmap.config}")
            }
        }
    }

    @JvmStatic
    private fun extractFileNames(filePaths: ArrayList<String>):ArrayList<String> {
        val fileNames = ArrayList<String>()
        for(filePath in filePaths) {
            // Keeps the text after the last slash: a path without a slash is kept whole, and one
            // ending in a slash gives an empty name.
            val path = filePath.split("/")
            val display_name = path[path.size - 1]
            fileNames.add(display_name)
        }
        return fileNames
    }

    @JvmStatic
    fun openInGallery(context: Context, filePaths: ArrayList<String>) {
        if (filePaths.size > 0) {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            // NEW_TASK is required when starting an activity from a non-activity context.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // Only the first path becomes the intent data; every name goes into the media-id-list
            // extra, and an empty list starts nothing.
            intent.setDataAndType(Uri.parse(filePaths[0]), "image/*")
            intent.putStringArrayListExtra("media-id-list", extractFileNames(filePaths))

            if (PackageUtils.isPackageInstalled(context, "com.coloros.gallery3d")) {
                intent.setPackage("com.coloros.gallery3d")
            }
            context.startActivity(intent)
        }
    }

    @JvmStatic
    fun openUrisInGallery(context: Context, uris: List<Uri>) {
        val filePaths = ArrayList<String>()
        for(uri in uris) {
            // Each Uri string is treated as a path, so the name sent to the gallery is the text
            // after its last slash.
            filePaths.add(uri.toString())
        }
        return openInGallery(context, filePaths)
    }


    @JvmStatic
    fun rotateAndSaveImage(file: File, rotation: Int): Bitmap? {
        // Full-size decode that bypasses the cache; the source is recycled after rotation, the
        // file is overwritten at quality 100, and the save result is not checked.
        val sourceBitmap = decodeFileSafely(file, autoSampling = false)
        val newBitmap = correctRotation(sourceBitmap, rotation, true)
        saveBitmap(newBitmap, file)
        // Eviction comes after the save so cached decodes reread the rotated file.
        bitmapCache.remove(file.absolutePath)
        return newBitmap
    }

    @JvmStatic
    fun updateExifAndScan(file: File?) {
        if(file != null) {
            try {
                val date = Date()
                // Locale.US keeps the EXIF date digits ASCII; the sub-second tag takes the
                // milliseconds zero-padded to three digits, so epoch time 1234567 ms gives 567.
                val sdf = SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US)
                val exifTime = sdf.format(date)
                val subsec:Long = date.time % 1000
                val time = date.time
                val ms2 = String.format("%03d", subsec)
                DocScannerLog.debug(TAG, "saveBitmap ExifInterface ${time} $exifTime $ms2")
                val exifInterface = ExifInterface(file)
                exifInterface.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, exifTime)
                val ms1 = String.format("%03d", subsec)
                exifInterface.setAttribute(ExifInterface.TAG_SUBSEC_TIME_ORIGINAL, ms1)
                exifInterface.saveAttributes()
            }catch (e: IOException) {
                DocScannerLog.error(TAG, "saveAttributes error: ${e.message}")
            }
        }

        // The scan still runs when the EXIF write fails, while a null file skips both steps.
        val appContext = AppContextHolder.getAppContext()
        try {
            val path = file?.path
            if(file != null && path != null) {
                // scanFile is asynchronous, and the callback only logs the path.
                MediaScannerConnection.scanFile(
                    /* context = */ appContext,
                    /* path = */ arrayOf(path),
                    /* mimeType = */ arrayOf("image/jpeg")
                ) { path, uri ->
                    logScanFile(path, uri)
                }
            }
        }catch (e: Throwable) {
            DocScannerLog.error(TAG, "error in scanfile ${e.message}")
        }
    }

    @JvmStatic
    private fun logScanFile(path: String, uri: Uri?) {
        DocScannerLog.debug(TAG, "saveAttributes scanfile path=$path")
    }

    @JvmStatic
    suspend fun loadBitmapFromUri(context: Context, imageUri: Uri): Bitmap? {
        // Moves the blocking content resolver read onto the IO dispatcher so a main-thread
        // coroutine can call it.
        return withContext(Dispatchers.IO) {
            getBitmapFromUri(context, imageUri)
        }
    }

}
