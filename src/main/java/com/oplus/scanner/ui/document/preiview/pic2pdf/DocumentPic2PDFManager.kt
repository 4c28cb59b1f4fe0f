/*
 * Keeps a process-wide list of bitmaps for an images-to-PDF flow and hands out file paths under
 * the app's private files directory. Pages go in through addBitmap and come back through
 * getBitmaps. saveBitmapAsJpg writes one image to a source folder. PDF and other cache files are
 * named by timestamp, and getExportFile maps currentFile's name into the public Documents folder.
 * clear resets everything and deletes the whole work tree, which the directory getters recreate on
 * next use.
 */
package com.oplus.scanner.ui.document.preiview.pic2pdf

import android.annotation.SuppressLint
import android.app.Application
import android.graphics.Bitmap
import android.os.Environment
import com.oplus.scanner.common.utils.FileUtils2
import com.oplus.scanner.common.utils.ImageUtils
import app.core2.CoreApplication
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

class DocumentPic2PDFManager private constructor() {

    /**
     * Read at construction, so CoreApplication.instance must be ready before the first access to
     * instance.
     */
    private val application: Application = CoreApplication.instance.application

    private val bitmaps = arrayListOf<Bitmap>()

    @SuppressLint("SimpleDateFormat")
    private val dateFormat = SimpleDateFormat("yyyyMMddHHmmss")

    var currentFile: File? = null

    private val documentsDir: File = Environment
        .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)

    companion object {

        // The default lazy mode is synchronized, so threads share one instance.
        val instance: DocumentPic2PDFManager by lazy { DocumentPic2PDFManager() }
    }

    /**
     * Pics2Pdf 的工作目录
     */
    private fun getWorkDir(): File = File(application.filesDir, "document_pic2pdf/")
        .also { if (!it.exists()) it.mkdirs() }

    /**
     * Pics2Pdf 的缓存目录
     */
    private fun getCacheDir(): File = File(application.filesDir, "document_pic2pdf/pic2pdf_cache/")
        .also { if (!it.exists()) it.mkdirs() }

    /**
     * pic2pdf 处理的图片文件保存目录
     */
    private fun getSourceDir(): File = File(application.filesDir, "document_pic2pdf/pic2pdf_source/")
        .also { if (!it.exists()) it.mkdirs() }

    private fun getDocumentsDir(): File = documentsDir.also { if (!it.exists()) it.mkdirs() }

    fun addBitmap(data: Bitmap) {
        bitmaps.add(data)
    }

    /**
     * 保存bitmap为jpg文件到图片保存目录
     * @param bitmap 需要保存的Bitmap对象
     * @return 保存成功返回文件，失败返回null
     */
    fun saveBitmapAsJpg(bitmap: Bitmap): File? {
        val fileName = "${System.currentTimeMillis()}.jpg"
        val file = File(getSourceDir(), fileName)
        return if (ImageUtils.saveBitmap(bitmap, file)) {
            file
        } else {
            null
        }
    }

    fun clear() {
        bitmaps.clear()
        currentFile = null
        // The cache and source folders sit inside the work directory, so their files are deleted
        // too.
        FileUtils2.deleteFile(getWorkDir())
    }

    fun createPdfFile(): File = File(getCacheDir(), "${dateFormat.format(Date())}.pdf")

    fun createFileWithSuffix(suffix: String): File =
        File(getCacheDir(), "${dateFormat.format(Date())}$suffix")

    /**
     * Null when currentFile is unset; only a path is built and nothing is copied.
     */
    fun getExportFile(): File? = currentFile?.let {
        File(getDocumentsDir(), it.name)
    }

    /**
     * Returns the live backing list, so a caller's changes alter the manager's state.
     */
    fun getBitmaps(): ArrayList<Bitmap> = bitmaps
}
