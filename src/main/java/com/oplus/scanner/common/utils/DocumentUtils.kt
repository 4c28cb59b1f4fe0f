/*
 * Starts system activities for browsing, picking and creating plain-text documents, and writes
 * text to a content Uri. openFileBrowser tries a vendor file-manager intent pointed at the public
 * Documents folder. If starting that intent throws, it falls back to the document picker. The
 * picker and createDocument deliver the user's choice through onActivityResult, with request codes
 * 65535 and 255. saveTextToDocuments turns a Documents path into a FileProvider Uri and passes it
 * to writeTextToUri.
 */
package com.oplus.scanner.common.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import java.io.BufferedWriter
import java.io.File
import java.io.OutputStreamWriter

object DocumentUtils {

    /**
     * 请求打开系统文件浏览器
     * 通过打开系统文件管理器来实现，让用户选择文件
     */
    @JvmStatic
    fun openFileBrowser(activity: Activity?, uri: Uri?) {
        // A null activity makes openFileManager do nothing without throwing, so the picker is not
        // opened either.
        try {
            openFileManager(activity)
        } catch (e: Exception) {
            openDocumentPicker(activity, uri)
        }
    }

    /**
     * 打开文件管理器
     * 这是最直接的文件浏览方式，会打开系统文件管理器
     */
    @JvmStatic
    private fun openFileManager(context: Context?) {
        val rootPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).absolutePath
        val intent = Intent()
        // If no installed activity handles this action, startActivity throws
        // ActivityNotFoundException, which triggers the fallback in openFileBrowser.
        intent.action = "oppo.filemanager.intent.action.BROWSER_FILE"
        intent.putExtra("CurrentDir", rootPath)
        context?.startActivity(intent)
    }

    @JvmStatic
    fun openDocumentPicker(activity: Activity?, uri: Uri?) {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "text/plain"
        intent.putExtra("android.provider.extra.INITIAL_URI", uri)
        activity?.startActivityForResult(intent, 65535)
    }

    @JvmStatic
    fun writeTextToUri(context: Context?, uri: Uri, fileContent: String) {
        if (context != null) {
            // use closes the stream even if writing throws. Closing the writer also closes the
            // underlying stream.
            context.applicationContext.contentResolver?.openOutputStream(uri).use { outputStream ->
                val writer: BufferedWriter
                outputStream.let {
                    writer = BufferedWriter(OutputStreamWriter(it, "UTF-8"))
                    writer.write(fileContent)
                    writer.flush()
                    writer.close()
                }
                outputStream?.close()
            }
        }
    }

    @JvmStatic
    fun saveTextToDocuments(context: Context?, fileName: String, fileContent: String) {
        context?.applicationContext?.let { applicationContext ->
            val documentsDir =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)?.absolutePath
            documentsDir?.let {
                val contentFile = File(it)
                var file = File(contentFile, fileName)
                // This provider authority must declare a path covering the Documents folder, or
                // getUriForFile throws IllegalArgumentException.
                val uri: Uri = FileProvider.getUriForFile(applicationContext, "com.coloros.ocrscanner.image", file)
                writeTextToUri(context, uri, fileContent)
            }
        }
    }

    @JvmStatic
    fun createDocument(activity: Activity?, fileName: String) {
        val intent: Intent = Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "text/plain"
            putExtra(Intent.EXTRA_TITLE, fileName)
            // Suggests the Downloads collection as the starting folder; the user can still pick
            // another.
            putExtra("android.provider.extra.INITIAL_URI", MediaStore.Downloads.EXTERNAL_CONTENT_URI)
        }
        activity?.startActivityForResult(intent, 255)
    }

}
