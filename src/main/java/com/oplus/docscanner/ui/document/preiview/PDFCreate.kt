/*
 * Builds a PDF from a list of image files with the PdfBox Android port, one page per image. The
 * two public suspend functions move to the IO dispatcher, take or create the output file, and call
 * convertImagesToPdfWithPdfbox. That function writes the images in batches to temporary PDFs
 * through writeImagePagesToPdf, merges them into the output with mergePdfs, and reports progress
 * to an optional listener. Between steps it asks the listener whether the task is still active; if
 * not, cleanupFiles removes the temp files and the partial output. Failures are logged and thrown
 * upward, and the public functions turn them into a null result.
 */
package com.oplus.docscanner.ui.document.preiview

import android.content.Context
import appcontext.AppContextHolder
import app.log.DocScannerLog
import com.oplus.docscanner.common.utils.FilesUtils2
import com.oplus.docscanner.common.utils.TaskTimeLogger
import com.tom_roush.pdfbox.io.MemoryUsageSetting
import com.tom_roush.pdfbox.multipdf.PDFMergerUtility
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream
import resources.StringResources
import progress.ProgressStateListener
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle
import pdf.resource.PdfResourceLoader
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.math.abs
import kotlin.math.max

object PDFCreate {

    /**
     * Fetched once when the object is first used; the resource loader and the temp and output file
     * helpers all use it.
     */
    private val appContext: Context = AppContextHolder.getAppContext()

    /**
     * Set after the first PdfResourceLoader.init call, so later conversions in the same process
     * skip it.
     */
    private var pdfBoxInitialized = false

    /**
     * Temp files from earlier runs are cleared before new ones are created by batch index. For
     * example, 25 images make 3 batches, and progress after each batch is 5, 8 and 11, because 1/3
     * of 10 truncates to 3 and 2/3 to 6.
     */
    private fun convertImagesToPdfWithPdfbox(
        imagePaths: List<String>,
        outputFile: File,
        exportTaskId: Int,
        listener: ProgressStateListener?
    ) {
        TaskTimeLogger.logStart(
            "pdfDocument",
            "convertImageToPdfByPdfbox start write"
        )
        initPdfBox()
        FilesUtils2.clearTempFiles(appContext)
        // One temporary PDF per batch of ten images; the parts are merged afterwards
        val size = imagePaths.chunked(10)
        val photoCount = imagePaths.size
        val tempFiles = mutableListOf<File>()

        for ((index, chunk) in size.withIndex()) {
            val tempFile = FilesUtils2.createTempFile(appContext, ".pdf", StringResources.pdfFileName, index)
            writeImagePagesToPdf(chunk, tempFile)
            tempFiles.add(tempFile)
            // Checked after each batch is written, so a cancel costs at most one more batch; the
            // output and every temp file written so far are deleted.
            if (listener?.isTaskActive(exportTaskId) == false) {
                cleanupFiles(outputFile, tempFiles, true)
                return
            }
            // Index and divisor both count batches, so the value rises from 5 towards 15.
            val pdfProgress =
                5 + (index.toFloat() / size.size * 0.1f * 100).toInt()
            listener?.onProgress(pdfProgress)
        }

        val outputPath = outputFile.absolutePath
        // Merge errors are logged and rethrown, so the callers do not return the output file.
        mergePdfs(tempFiles, outputPath)
        TaskTimeLogger.logEnd(
            "pdfDocument",
            "convertImageToPdfByPdfbox end write"
        )

        // This is integer arithmetic: (98 - 15) / 5 is 16, so 25 photos give 5000 / 16 = 312,
        // which the max below raises to 1000.
        val estimatedDuration =
            photoCount * 200L / ((98L - 15) / 5L)
        if (listener?.isTaskActive(exportTaskId) == false) {
            cleanupFiles(outputFile, tempFiles, true)
            return
        }
        listener?.onProgress(
            16,
            true,
            100 - 2,
            max(estimatedDuration, 1000),
            5
        )
        // A cancel seen after the progress call still deletes the finished output.
        if (listener?.isTaskActive(exportTaskId) == false) {
            cleanupFiles(outputFile, tempFiles, true)
            return
        }

        // Normal completion deletes only the batch files and keeps the merged output.
        cleanupFiles(outputFile, tempFiles, false)
    }

    /**
     * Saves one page per non-empty path to targetFile. Empty paths are logged and produce no page,
     * so the page count can be lower than the list size.
     */
    private fun writeImagePagesToPdf(imagePaths: List<String>, targetFile: File) {
        val pdfDocument = PDDocument()
        try {
            for (index in imagePaths.indices) {
                val imagePath = imagePaths[index]
                if (imagePath.isNotEmpty()) {
                    val imageXObject = PDImageXObject.createFromFile(imagePath, pdfDocument)

                    //尺寸(竖版3:4，横版4:3)
                    val rate = imageXObject.width.toFloat() / imageXObject.height.toFloat()
                    val rate34 = abs(rate - 0.75f)
                    val rate43 = abs(rate - 1.3333334f)
                    // An image whose ratio is nearer 0.75 gets a 1080 x 1440 page, and otherwise
                    // it gets 1080 x 810. A square image (ratio 1) is 0.25 from 0.75 and 0.333
                    // from 1.333, so it lands on the tall page.
                    val pageHeight = if (rate34 < rate43) {
                        1440.0f
                    } else {
                        810.0f
                    }
                    // Dividing by the smaller ratio makes the image cover the page. For a 2000 x
                    // 3000 image on the tall page the ratios are 1.852 and 2.083, so it is drawn
                    // at 1080 x 1620 and overflows the height.
                    val scaleFactor = minOf(
                        imageXObject.width / 1080.0f,
                        imageXObject.height / pageHeight
                    )
                    val finalWidth = imageXObject.width / scaleFactor
                    val finalHeight = imageXObject.height / scaleFactor

                    val pdfPage = PDPage(PDRectangle(1080.0f, pageHeight))
                    pdfDocument.addPage(pdfPage)

                    val contentStream = PDPageContentStream(pdfDocument, pdfPage)

                    //居中展示
                    val centerWidth = (1080.0f - finalWidth) / 2
                    // Offsets go negative when the image overflows. In the example above,
                    // centerHeight is (1440 - 1620) / 2 = -90, so equal strips lie outside the
                    // page at the top and bottom.
                    val centerHeight = (pageHeight - finalHeight) / 2
                    contentStream.drawImage(
                        imageXObject,
                        centerWidth,
                        centerHeight,
                        finalWidth,
                        finalHeight
                    )

                    contentStream.close()
                } else {
                    DocScannerLog.error(
                        "PDFCreate",
                        "convertImageToPdfByPdfboxInner imagePath is empty "
                    )
                }
            }
            // Failures below are logged and rethrown, so an unwritten batch file is never
            // merged.
            pdfDocument.save(targetFile)
            pdfDocument.close()
        } catch (error: FileNotFoundException) {
            DocScannerLog.error(
                "PDFCreate",
                "convertImageToPdfByPdfboxInner fos FileNotFoundException " + error.message
            )
            throw error
        } catch (error: IOException) {
            DocScannerLog.error(
                "PDFCreate",
                "convertImageToPdfByPdfboxInner fos IOException " + error.message
            )
            throw error
        } catch (error: Exception) {
            DocScannerLog.error(
                "PDFCreate",
                "convertImageToPdfByPdfboxInner fos Exception " + error.message
            )
            throw error
        } finally {
            pdfDocument.close()
        }
    }

    /**
     * deleteOutput is true only on the cancellation paths.
     */
    private fun cleanupFiles(outputFile: File, tempFiles: List<File>, deleteOutput: Boolean) {
        if (deleteOutput) {
            outputFile.delete()
        }
        tempFiles.forEach { it.delete() }
    }

    private fun initPdfBox() {
        if (!pdfBoxInitialized) {
            PdfResourceLoader.init(appContext)
            pdfBoxInitialized = true
        }
    }

    /**
     * Sources are added in list order, which keeps batch order and so page order. The merge
     * buffers everything in main memory, with no scratch file.
     */
    private fun mergePdfs(sourceFiles: List<File>, outputPath: String) {
        val pdfMerger = PDFMergerUtility()
        pdfMerger.destinationFileName = outputPath
        for (sourceFile in sourceFiles) {
            pdfMerger.addSource(sourceFile)
        }
        try {
            pdfMerger.mergeDocuments(MemoryUsageSetting.setupMainMemoryOnly())
        } catch (error: Throwable) {
            DocScannerLog.error(
                "PDFCreate",
                "mergePdfs error " + error.message
            )
            throw error
        }
    }

    /**
     * Without a file, creates one through createDocumentFile from the fileName string. It also
     * returns the file after a cancelled conversion, whose output cleanupFiles has already
     * deleted. It returns null for an empty list, a failed file creation or any thrown error.
     */
    suspend fun convertSydeNiaToPdf(
        imagePathList: List<String>,
        file: File? = null,
        fileName: String,
        exportTaskId: Int = 0,
        progressStateListener: ProgressStateListener? = null
    ): File? {
        return withContext(Dispatchers.IO) {
            if (imagePathList.isEmpty()) {
                DocScannerLog.debug(
                    "PDFCreate",
                    "createPdfByBitmaps list empty "
                )
                return@withContext null
            } else {
                try {
                    val newPdf = file ?: FilesUtils2.createDocumentFile(
                        appContext,
                        ".pdf",
                        fileName
                    )
                    if (newPdf != null) {
                        convertImagesToPdfWithPdfbox(
                            imagePathList,
                            newPdf,
                            exportTaskId,
                            progressStateListener
                        )
                        return@withContext newPdf
                    } else {
                        DocScannerLog.error(
                            "PDFCreate",
                            "createPdfByBitmaps pdfFile is null"
                        )
                        return@withContext null
                    }
                } catch (e: Throwable) {
                    val error = e.message
                    e.printStackTrace()
                    DocScannerLog.error(
                        "PDFCreate",
                        "createPdfByBitmaps save error $error $Unit"
                    )
                    return@withContext null
                }
            }
        }
    }

    /**
     * Same flow as convertSydeNiaToPdf, except that a missing file is created by createOutputFile
     * from the fileNameId string resource.
     */
    suspend fun savePdfToExternal(
        imagePathList: List<String>,
        file: File? = null,
        fileNameId: Int = StringResources.pdfFileName,
        exportTaskId: Int = 0,
        progressStateListener: ProgressStateListener? = null,
    ): File? {
        return withContext(Dispatchers.IO) {
            if (imagePathList.isEmpty()) {
                DocScannerLog.debug(
                    "PDFCreate",
                    "createPdfByBitmaps list empty "
                )
                return@withContext null
            } else {
                try {
                    val targetFile =
                        file
                            ?: FilesUtils2.createOutputFile(
                                appContext,
                                ".pdf",
                                fileNameId
                            )
                    if (targetFile != null) {
                        convertImagesToPdfWithPdfbox(
                            imagePathList,
                            targetFile,
                            exportTaskId,
                            progressStateListener
                        )
                        return@withContext targetFile
                    } else {
                        DocScannerLog.error(
                            "PDFCreate",
                            "createPdfByBitmaps pdfFile is null"
                        )
                        return@withContext null
                    }
                } catch (error: Throwable) {
                    val errorMessage = error.message
                    error.printStackTrace()
                    DocScannerLog.error(
                        "PDFCreate",
                        "createPdfByBitmaps save error $errorMessage $Unit"
                    )
                    return@withContext null
                }
            }
        }

    }

}
