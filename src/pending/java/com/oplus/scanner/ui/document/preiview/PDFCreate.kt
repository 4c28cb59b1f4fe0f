/*
 * Builds a PDF from a list of image files, one page per readable image, and writes it to a given
 * or newly created file. savePdfToExternal runs the work inside withContext, picks the target file
 * and hands off to convertImageToPdf, turning any failure into a null result. convertImageToPdf
 * decodes each image, draws it centered on a 1080-wide page and reports progress from 5% toward
 * 15% while pages are built. It then switches the listener to timed progress ticks up to 98% while
 * the document is written. A cancelled task is checked after every page and twice before writing,
 * and on cancel the target file is deleted.
 */
package com.oplus.scanner.ui.document.preiview

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.pdf.PdfDocument
import app.AppHolder
import com.oplus.scanner.common.utils.BitmapUtils
import com.oplus.scanner.common.utils.FileUtils
import com.oplus.scanner.common.utils.ImageUtils
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.common.utils.TraceUtils
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import kotlin.math.abs
import kotlin.math.max
import kotlin.ranges.l_2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import listener.ProgressStateListener
import res.StringRes

object PDFCreate {
    private val application = AppHolder.getInstance().application

    @Suppress("LongParameterList")
    suspend fun savePdfToExternal(
        imagePathList: List<String>,
        file: File? = null,
        fileNameId: Int = StringRes.pdf_default_name,
        exportTaskId: Int = 0,
        progressStateListener: ProgressStateListener? = null
    ): File? {
        return withContext(Dispatchers.b()) {
            // An empty list returns null before any file is created, so no empty PDF is left
            // behind.
            if (imagePathList.isEmpty()) {
                LogUtils2.logDebug(TAG, "createPdfByBitmaps list empty ")
                return@withContext null
            }
            // Any Throwable ends as a null result, including the FileNotFoundException or
            // IOException rethrown by convertImageToPdf, for which the target file has already
            // been deleted.
            try {
                (file ?: FileUtils.createFile(application, ".pdf", fileNameId)).apply {
                    convertImageToPdf(imagePathList, this, exportTaskId, progressStateListener)
                }
            } catch (e: Throwable) {
                LogUtils2.logDebug(TAG, "createPdfByBitmaps save error " + e.message)
                return@withContext null
            }
        }
    }

    /**
     * imagePathList The file path of the image converted to PDF
     * targetFile Generated file
     * task Save task ID
     * progressStateListener Export progress listener
     */
    @Suppress("MagicNumber", "NestedBlockDepth")
    private fun convertImageToPdf(
        imagePathList: List<String>,
        targetFile: File?,
        task: Int,
        progressStateListener: ProgressStateListener?
    ) {
        // The document holds every finished page until writeTo; the finally block closes it on
        // every path, including cancel and exceptions.
        val pdfDocument = PdfDocument()
        try {
            FileOutputStream(targetFile).use { fos ->
                val size = imagePathList.size
                for (index in imagePathList.indices) {
                    val imagePath = imagePathList[index]
                    // Empty paths, images whose size can't be read and images that fail to decode
                    // are skipped, but the page number still uses index + 1, so skipped entries
                    // leave gaps in the numbering.
                    if (imagePath.isNotEmpty()) {
                        val wh = BitmapUtils.getImageSize(File(imagePath)) ?: continue
                        val scale = wh.first / wh.second.toFloat()
                        val dx = 3.0f / 4.0f
                        val dy = 4.0f / 3.0f
                        // Picks the height by which ratio width/height is nearer to: 3000x4000
                        // gives 0.75, distance 0 to 3/4 versus about 0.58 to 4/3, so 1440;
                        // 4000x3000 gives about 1.33 and gets 810. Equal distances fall to 810.
                        val pageHeight = if (abs(scale - dx) < abs(scale - dy)) {
                            1440
                        } else {
                            810
                        }
                        val rawBitmap = ImageUtils.decodeBitmap(imagePath, PAGE_WIDTH, pageHeight, false) ?: continue
                        val pageInfo = PdfDocument.PageInfo.Builder(PAGE_WIDTH, pageHeight, index + 1).create()
                        val page = pdfDocument.startPage(pageInfo)
                        val canvas: Canvas = page.canvas
                        // Both bitmap sides are divided by this one factor, which is computed from
                        // the width and height ratios against the page, so the aspect ratio is
                        // kept.
                        val scaleFactor = l_2.b(
                            rawBitmap.width.toFloat() / PAGE_WIDTH, rawBitmap.height.toFloat() / pageHeight
                        )
                        val bitmapWidth = (rawBitmap.width / scaleFactor).toInt()
                        val bitmapHeight = (rawBitmap.height / scaleFactor).toInt()
                        // Centers the drawn bitmap by splitting the leftover canvas space evenly
                        // on both sides; a bitmap larger than the canvas gives a negative offset.
                        val left = (canvas.width - bitmapWidth) / 2
                        val top = (canvas.height - bitmapHeight) / 2
                        val targetRect =
                            Rect(left, top, left + bitmapWidth, top + bitmapHeight)
                        val paint = Paint()
                        canvas.drawBitmap(rawBitmap, null, targetRect, paint)
                        pdfDocument.finishPage(page)
                        // Freed right after its page is finished, so only one decoded bitmap is
                        // held at a time.
                        rawBitmap.recycle()
                        // Checked after each page so a cancelled export stops without building the
                        // rest; the opened but still unwritten target file is deleted.
                        if (progressStateListener != null) {
                            if (!progressStateListener.isTaskActive(task)) {
                                // the task is canceled
                                targetFile?.delete()
                                return
                            }
                        }
                        val progressStartPercent = 5 // start percent: 5%
                        // Spreads page building over 5% to just under 15%: with 4 images, index 3
                        // gives 5 + (3/4 × 10) = 12.5, truncated to 12.
                        val progress =
                            progressStartPercent + (index.toFloat() / size * 0.1f * 100).toInt()
                        // transfer to the caller
                        progressStateListener?.let {
                            it.updateProgress(progress)
                        }
                    } else {
                        LogUtils2.logDebug(TAG, "convertImageToPdf imagePath is empty ")
                    }
                }
                if (progressStateListener != null) {
                    if (!progressStateListener.isTaskActive(task)) {
                        // the task is canceled
                        targetFile?.delete()
                        return
                    }
                }
                val writePdfStartPercent = 15
                val writePdfEndPercent = 98
                TraceUtils.begin("pdfDocument", "start write imageSize=$size")
                // Paces the listener's ticks from 15% to 98% in steps of 5, about 16 ticks after
                // integer division of 83 by 5; 4 images give 4 × 200 / 16 = 50 ms, which the max
                // below raises to 1000 ms, so the interval only grows past that above 80 images.
                val refreshTime = size * 200L / ((writePdfEndPercent - writePdfStartPercent) / 5L)
                LogUtils2.logDebug(TAG, "refreshTime =$refreshTime")
                progressStateListener?.updateProgress(
                    stage = 16,
                    infinite = true,
                    progressEndPercent = writePdfEndPercent,
                    refreshTime = max(refreshTime, 100 * 10L),
                    progressStep = 5
                )
                // Last cancel check before the blocking write; once writeTo starts, cancellation
                // is no longer observed.
                if (progressStateListener != null) {
                    if (!progressStateListener.isTaskActive(task)) {
                        // the task is canceled
                        targetFile?.delete()
                        return
                    }
                }
                pdfDocument.writeTo(fos)
                TraceUtils.end("pdfDocument", "end write imageSize=$size")
            }
        } catch (fileNotFoundException: FileNotFoundException) {
            LogUtils2.logDebug(TAG, "fos FileNotFoundException" + fileNotFoundException.message)
            targetFile?.delete()
            throw fileNotFoundException
        } catch (ioException: IOException) {
            LogUtils2.logDebug(TAG, "fos IOException" + ioException.message)
            targetFile?.delete()
            throw ioException
        } finally {
            pdfDocument.close()
        }
    }

    /**
     * Every page has this width; only the height varies per image.
     */
    private const val PAGE_WIDTH = 1080
    private const val TAG = "PDFCreate"
}
