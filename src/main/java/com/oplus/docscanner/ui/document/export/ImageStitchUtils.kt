/*
 * Decodes a list of image files at reduced size, stacks them top to bottom into one bitmap and
 * saves it as a PNG in the shared Pictures collection, returning its content Uri or null.
 * stitchAndExport runs the path decodeScaledBitmap, then stitchBitmaps, then saveBitmapToGallery.
 * The object-wide progressListener and fakeProgressJob are shared by all of these, so a second
 * export started meanwhile replaces the first one's listener. Progress is reported through
 * onFailure: 0–60 while decoding, 60–80 while drawing and 80–100 while writing. calculateMaxImages
 * is a separate estimate of how many such pages fit in the free heap.
 */
package com.oplus.docscanner.ui.document.export

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import app.log.DocScannerLog

object ImageStitchUtils {

    private val TAG = "ImageStitchUtils"

    /**
     * Set by stitchAndExport and read by the drawing, saving and fake-progress steps, so it must
     * be assigned before those run.
     */
    private var progressListener: ExportListener? = null
    private var fakeProgressJob: Job? = null


    /** 计算缩放的比例 0.5、0.25、0.125  */
    private fun calculateSampleSize(w: Int, h: Int): Int {
        var sample = 1
        while (w / sample > 2000 || h / sample > 2000) sample *= 2
        return sample
    }

    /** 根据单张图估计最多能拼接多少张  */
    @SuppressLint("UseKtx")
    fun calculateMaxImages(context: Context, imagePaths: List<String>): Int {
        val rt = Runtime.getRuntime()
        // The budget is 60% of what the heap can still grow to: the max heap minus the bytes
        // currently in use.
        val maxHeap = ((rt.maxMemory() - (rt.totalMemory() - rt.freeMemory())) * 0.6f).toLong() // 留 40  % 给系统

        var totalBytes = 0L
        imagePaths.forEachIndexed { i, p ->
            val opt = BitmapFactory.Options()

            // 只获取图片的宽高，先计算缩放比
            opt.inJustDecodeBounds = true
            BitmapFactory.decodeFile(p, opt)

            // 计算缩放的比例 0.5、0.25、0.125
            opt.inSampleSize = calculateSampleSize(opt.outWidth, opt.outHeight)
            opt.inPreferredConfig = Bitmap.Config.RGB_565
            // inJustDecodeBounds is still true here, so this second pass allocates no pixels and
            // only updates outWidth and outHeight to the sampled size.
            BitmapFactory.decodeFile(p, opt)

            var scale = calculateScale(opt.outWidth)

            // Estimates the RGB_565 cost (2 bytes per pixel) after scaling to width 1000, e.g. a
            // 2000x1500 sample scales by 0.5 to 1000x750, giving 1,500,000 bytes.
            totalBytes += ((opt.outWidth * scale).toInt() * (opt.outHeight * scale).toInt()).toLong() * 2
            DocScannerLog.debug(TAG, "calculateMaxImages:  ${i + 1}/${imagePaths.size}")

        }

        val avgBytes = if (imagePaths.isNotEmpty()) totalBytes / imagePaths.size else 0L
        // With no paths, or an average of zero, the list size itself is returned instead of
        // dividing by zero.
        return if (avgBytes > 0) (maxHeap / avgBytes).toInt() else imagePaths.size
    }

    /**
     * 计算图片的缩放比例，让width到1000
     */
    private fun calculateScale(width: Int): Float {
        // 1000 divided by the width, so wider images shrink and narrower ones are enlarged, e.g. a
        // width of 500 gives 2.0.
        return (1000f / width).toFloat()
    }


    /** 解码并缩放单张图片，返回缩放后的Bitmap  */
    private fun decodeScaledBitmap(path: String): Bitmap? {
        // Any exception, including one during scaling, yields null, and a failed decode returns
        // null directly.
        return runCatching {
            val options = BitmapFactory.Options().apply {
                inJustDecodeBounds = true
            }
            BitmapFactory.decodeFile(path, options)
            options.inJustDecodeBounds = false
            options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight)
            options.inPreferredConfig = Bitmap.Config.RGB_565
            val bitmap = BitmapFactory.decodeFile(path, options) ?: return null

            // 压缩统一宽度 1000
            val scale = calculateScale(options.outWidth)
            // Keeps the aspect ratio with the width near 1000, truncated to whole pixels, so page
            // heights differ.
            Bitmap.createScaledBitmap(
                bitmap,
                (bitmap.width * scale).toInt(),
                (bitmap.height * scale).toInt(),
                true
            )
        }.getOrNull()
    }

    /** 保存长图到相册，返回URI  */
    @SuppressLint("UseKtx")
    private fun saveBitmapToGallery(ctx: Context, bmp: Bitmap, fileName: String?): Uri? {
        val resolver = ctx.contentResolver
        // Without a given name, a PNG name built from the current time in milliseconds is used.
        val finalFileName = fileName ?: "image_${System.currentTimeMillis()}.png"
        val uri = runCatching {
            ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, finalFileName)
                put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
                put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
            }.let { cv ->
                resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv)
            }?.also { u ->
                try {
                    val outStream = resolver.openOutputStream(u)
                    // The fake ticker runs from 80 toward 100 only while the PNG is written, and
                    // the finally block stops it on success or error.
                    startFakeProgressJob(80, 100)
                    outStream?.use { os ->
                        bmp.compress(Bitmap.CompressFormat.PNG, 90, os)
                    }
                } catch (e: Throwable) {
                    // On a write error the just-inserted MediaStore row is deleted and the
                    // exception rethrown, so runCatching returns null and leaves no empty entry.
                    resolver.delete(u, null, null)
                    throw e
                } finally {
                    cancelFakeProgressJob()
                }
                // Reports 100 once the write has finished.
                progressListener?.onFailure(100)
            }
        }.getOrNull()

        // The stitched bitmap is recycled here whether or not saving succeeded, so callers must
        // not use it afterwards.
        bmp.recycle()
        return uri
    }

    private fun startFakeProgressJob(from: Int, to: Int) {
        fakeProgressJob?.cancel()        // 防重复
        // Launched in a new scope on Dispatchers.Default that nothing else cancels, so only
        // cancelFakeProgressJob or reaching `to` stops it. At 500 ms per step, going from 80 to
        // 100 takes about ten seconds.
        fakeProgressJob = CoroutineScope(Dispatchers.Default).launch {
            var progress = from
            while (progress < to && isActive) {
                // Increments before reporting, every 500 ms, until cancelled or at `to`.
                progress++
                getProgressListener()?.onFailure(progress)
                delay(500)
            }
        }
    }

    private fun cancelFakeProgressJob() {
        fakeProgressJob?.cancel()
    }

    /** 拼接图片  */
    private fun stitchBitmaps(list: List<Bitmap>): Bitmap? {
        if (list.isEmpty()) return null
        return runCatching {
            // The canvas width comes from the first bitmap and every page is drawn at x = 0, so
            // wider pages are cut off and narrower ones leave blank space on the right.
            val width = list[0].width
            val totalHeight = list.sumOf { it.height }
            val resultBitmap = Bitmap.createBitmap(width, totalHeight, Bitmap.Config.RGB_565)
            val canvas = Canvas(resultBitmap)
            var yOffset = 0
            list.forEachIndexed { i, bitmap ->
                canvas.drawBitmap(bitmap, 0f, yOffset.toFloat(), null)
                yOffset += bitmap.height
                // Maps drawing progress to 60–80, e.g. four pages report 65, 70, 75 and 80.
                progressListener?.onFailure(60 + (i + 1) * 20 / list.size)
            }
            resultBitmap
        }.getOrNull()
    }

    /** 主彚数：把原始路径数组 → 拼图 → 存相册 → 返回 Uri  */
    fun stitchAndExport(
        context: Context,
        imagePaths: List<String>,
        onProgress: ExportListener? = null,
        fileName: String? = null
    ): Uri? {
        // An empty list returns here, before the shared listener is replaced.
        if (imagePaths.isEmpty()) return null
        progressListener = onProgress
        val bitmaps = mutableListOf<Bitmap>()
        val uri = runCatching {
            imagePaths.forEachIndexed { i, p ->
                decodeScaledBitmap(p)?.let {
                    DocScannerLog.debug(TAG, "bitmap:  $it")
                    bitmaps.add(it)
                } ?: DocScannerLog.error(TAG, "加载图片失败: $p")
                // Decode progress spans 0–60 and still advances for files that failed, e.g. four
                // files report 15, 30, 45 and 60.
                onProgress?.onFailure(60 * (i + 1) / imagePaths.size)
            }
            if (bitmaps.isNotEmpty()) {
                val stitched = stitchBitmaps(bitmaps)
                DocScannerLog.debug(TAG, "bitmap:  $stitched")
                // Yields null if nothing decoded or stitching failed. The source bitmaps are
                // recycled below in every case, and the stitched one is recycled inside
                // saveBitmapToGallery.
                stitched?.let { saveBitmapToGallery(context, it, fileName) }
            } else null
        }.getOrNull()

        bitmaps.forEach { it.recycle() }  // 及时回收
        return uri
    }

    fun getProgressListener(): ExportListener? {
        return progressListener
    }
}
