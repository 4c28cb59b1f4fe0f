/*
 * Keeps extraction results in a concurrent map keyed by picture path, reached through a lazily
 * created shared instance, and turns them into copy or export output. Callers store results with
 * putExtractInfo and evict them all at once or by file name stem, and every getter reads only that
 * map. The copy methods join export HTML and text in the order of the given paths, or of one
 * picture's bbox list, and return null when nothing was found. The export methods put the joined
 * HTML into an asset template at its {extractData} placeholder, write it to a file named by
 * timestamp under the app's files directory, and return a FileProvider URI that one fixed package
 * is allowed to read. Every public read method catches any Throwable, logs it and returns null.
 */
package com.oplus.docscanner.ui.document.cache

import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import app.log.DocScannerLog
import appcontext.AppContextHolder
import com.oplus.docscanner.ui.document.provider.SydeNiaProvider
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.util.concurrent.ConcurrentHashMap

class ExtractInfoCacheManager {
    /**
     * Keys are picture paths exactly as they were passed to putExtractInfo, and several threads
     * may read and write the map at the same time.
     */
    private val extractInfoCache = ConcurrentHashMap<String, ExtractInfo>()

    companion object {
        private const val TAG = "ExtractInfoCacheManager"

        // Created on first access through Kotlin's synchronized lazy delegate; every accessor
        // below returns this same object.
        val instance: ExtractInfoCacheManager by lazy {
            ExtractInfoCacheManager()
        }
        // Renamed for the JVM because the default getter name, getLazyInstance, would clash with
        // the function of that name below.
        @get:JvmName("lazyInstanceValue")
        val lazyInstance get() = instance
        // Renamed for the JVM because the getter of the instance property already takes the name
        // getInstance; Kotlin callers still write getInstance().
        @JvmName("instanceOf")
        fun getInstance() = instance
        fun getLazyInstance() = instance
    }

    /**
     * Replaces any earlier entry for the same path. The key is the argument, not the picturePath
     * field stored inside the ExtractInfo.
     */
    fun putExtractInfo(picturePath: String, extractInfo: ExtractInfo) {
        extractInfoCache[picturePath] = extractInfo
    }


    fun clearCache() {
        DocScannerLog.debug(TAG, "clear all extract cache")
        extractInfoCache.clear()
    }

    /**
     * Removes every key that contains the part of originName before its first dot. For example,
     * "IMG_12.jpg" gives "IMG_12", so "/x/IMG_12_p1.png" is removed. A null name does nothing, and
     * a name that starts with a dot gives an empty stem, which every key contains.
     */
    fun clearExtractCacheByOriginName(originName: String?) {
        if (originName == null) {
            return
        }
        try {
            val nameId = originName.split(".").first()
            // Calling removeAll on the keys view deletes the matching entries from the map itself.
            // The lambda returns true for each key to drop and logs it.
            extractInfoCache.keys.removeAll {
                if (it.contains(nameId)) {
                    DocScannerLog.debug(TAG, "clearExtractCacheByOriginName: $it")
                    true
                } else {
                    false
                }
            }
        } catch (e: Throwable) {
            DocScannerLog.error(TAG, "clearExtractCacheByOriginName, e:${e.message}")
        }
    }

    fun getExtractInfo(picturePath: String): ExtractInfo? {
        return extractInfoCache[picturePath]
    }

    /**
     * Reads the asset line by line and adds a newline after each line, so the result ends with one
     * extra newline. Any read failure is logged and gives an empty string, which callers treat as
     * a failed export.
     */
    private fun getExportTemplateHtml(): String {
        try {
            val content = StringBuffer()
            val inputStream = AppContextHolder.getAppContext().assets.open("extract_export_template.html")
            BufferedReader(InputStreamReader(inputStream)).use { reader ->
                var line: String? = null
                while (reader.readLine().also { line = it } != null) {
                    content.append(line).append("\n")
                }
            }
            return content.toString()
        } catch (e: Throwable) {
            DocScannerLog.debug(TAG, "getExportTemplateHtml, onFailure: ${e.message}")
        }
        return ""
    }

    /**
     * Returns the export HTML and plain text of the given pictures, each joined in list order with
     * no separator. Pictures missing from the cache or with empty export HTML are skipped with a
     * warning. Null comes back when none of them contributed or when an error is thrown.
     */
    fun getCopyInfo(picturePathList: List<String>): Pair<String, String>? {
        try {
            val exportHtmlContent = StringBuffer()
            val exportTextContent = StringBuffer()
            picturePathList.forEach { picturePath ->
                val extractInfo = getExtractInfo(picturePath)
                if (extractInfo == null || extractInfo.exportHtmlContent.isEmpty()) {
                    DocScannerLog.warn(TAG, "getCopyInfo, picture not extracted for copy html: $picturePath")
                    // This only skips the current path; the loop goes on with the next one.
                    return@forEach
                }
                exportHtmlContent.append(extractInfo.exportHtmlContent)
                exportTextContent.append(extractInfo.textContent)
            }
            // Only the HTML is checked, so a result with HTML but empty text is still returned.
            if (exportHtmlContent.isEmpty()) {
                DocScannerLog.warn(TAG, "getCopyInfo, html is empty")
                return null
            }
            return Pair(exportHtmlContent.toString(), exportTextContent.toString())
        } catch (e: Throwable) {
            DocScannerLog.debug(TAG, "getCopyInfo, onFailure: ${e.message}")
        }
        return null
    }

    /**
     * Writes an HTML file from the listed pictures' export HTML and returns a content URI for it.
     * It returns null if nothing was cached, the template is missing, or any step throws.
     */
    fun getExportHtmlUri(picturePathList: List<String>): Uri? {
        try {
            val exportHtmlContent = StringBuffer()
            picturePathList.forEach { picturePath ->
                val extractInfo = getExtractInfo(picturePath)
                if (extractInfo == null || extractInfo.exportHtmlContent.isEmpty()) {
                    DocScannerLog.warn(TAG, "getExportHtmlUri, picture not extracted for export html: $picturePath")
                    return@forEach
                }
                exportHtmlContent.append(extractInfo.exportHtmlContent)
            }
            if (exportHtmlContent.isEmpty()) {
                DocScannerLog.warn(TAG, "getExportHtmlUri, html is empty")
                return null
            }
            val exportTemplateHtml = getExportTemplateHtml()
            if (exportTemplateHtml.isEmpty()) {
                DocScannerLog.warn(TAG, "getExportHtmlUri, exportTemplateHtml is empty")
                return null
            }
            // Every occurrence of the literal {extractData} is replaced. A template without it
            // would be written unchanged.
            val exportHtml = exportTemplateHtml.replace(
                "{extractData}",
                exportHtmlContent.toString()
            )
            val exportDir = File(AppContextHolder.getAppContext().filesDir, "extract/extract_export/")
            if (!exportDir.exists()) {
                exportDir.mkdirs()
            }
            val fileName = "${System.currentTimeMillis()}.html"
            val targetFile = File(exportDir, fileName)
            // Kotlin's toByteArray() with no argument encodes the text as UTF-8.
            targetFile.outputStream().use { fos ->
                fos.write(exportHtml.toByteArray())
            }
            // getUriForFile throws IllegalArgumentException if the file lies outside the paths set
            // up for this authority, and the catch below turns that into null.
            val fileUri = FileProvider.getUriForFile(
                AppContextHolder.getAppContext(),
                SydeNiaProvider.AUTHORITY_FILE_PROVIDER,
                targetFile
            )
            // Lets this one package read the URI directly, with no Intent needed to carry the
            // grant.
            AppContextHolder.getAppContext().grantUriPermission(
                "andes.oplus.documentsreader",
                fileUri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
            DocScannerLog.debug(TAG, "getExportHtmlUri, filePath: ${targetFile.absolutePath}; uri: $fileUri")
            return fileUri
        } catch (e: Throwable) {
            DocScannerLog.debug(TAG, "getExportHtmlUri, onFailure: ${e.message}")
        }
        return null
    }

    /**
     * Copies only the chosen blocks of one picture. The output follows blockBboxList order, not
     * selectedBboxList order. Selected bboxes that are not in that list are ignored, and a block
     * missing from either map adds an empty string.
     */
    fun getSelectedContentCopyInfo(picturePath: String, selectedBboxList: List<String>): Pair<String, String>? {
        try {
            val exportHtmlContent = StringBuffer()
            val exportTextContent = StringBuffer()
            val extractInfo = getExtractInfo(picturePath)
            // The whole-page export HTML must be non-empty, even though only the block maps are
            // used below.
            if (extractInfo == null || extractInfo.exportHtmlContent.isEmpty()) {
                DocScannerLog.warn(TAG, "getSelectedContentCopyInfo, picture not extracted for copy html: $picturePath")
                return null
            }
            extractInfo.blockBboxList.forEach { bbox ->
                if (selectedBboxList.contains(bbox)) {
                    val blockHtml = extractInfo.blockExportHtmlMap[bbox] ?: ""
                    exportHtmlContent.append(blockHtml)
                    val blockText = extractInfo.blockExportTextMap[bbox] ?: ""
                    exportTextContent.append(blockText)
                }
            }
            // If every selected block maps to empty HTML, the result is null even when its text is
            // not empty.
            if (exportHtmlContent.isEmpty()) {
                DocScannerLog.warn(TAG, "getSelectedContentCopyInfo, html is empty")
                return null
            }
            return Pair(exportHtmlContent.toString(), exportTextContent.toString())
        } catch (e: Throwable) {
            DocScannerLog.debug(TAG, "getSelectedContentCopyInfo, onFailure: ${e.message}")
        }
        return null
    }

    /**
     * Uses the same block selection as getSelectedContentCopyInfo but takes only the HTML. It then
     * writes the file and shares it the same way as getExportHtmlUri.
     */
    fun getSelectedContentExportHtmlUri(picturePath: String, selectedBboxList: List<String>): Uri? {
        try {
            val exportHtmlContent = StringBuffer()
            val extractInfo = getExtractInfo(picturePath)
            if (extractInfo == null || extractInfo.exportHtmlContent.isEmpty()) {
                DocScannerLog.warn(TAG, "getSelectedContentCopyInfo, picture not extracted for copy html: $picturePath")
                return null
            }
            extractInfo.blockBboxList.forEach { bbox ->
                if (selectedBboxList.contains(bbox)) {
                    val blockHtml = extractInfo.blockExportHtmlMap[bbox] ?: ""
                    exportHtmlContent.append(blockHtml)
                }
            }
            if (exportHtmlContent.isEmpty()) {
                DocScannerLog.warn(TAG, "getSelectedContentExportHtmlUri, html is empty")
                return null
            }
            // The template is read again from assets on every export, since it is not cached.
            val exportTemplateHtml = getExportTemplateHtml()
            if (exportTemplateHtml.isEmpty()) {
                DocScannerLog.warn(TAG, "getSelectedContentExportHtmlUri, exportTemplateHtml is empty")
                return null
            }
            val exportHtml = exportTemplateHtml.replace(
                "{extractData}",
                exportHtmlContent.toString()
            )
            val exportDir = File(AppContextHolder.getAppContext().filesDir, "extract/extract_export/")
            if (!exportDir.exists()) {
                exportDir.mkdirs()
            }
            val fileName = "${System.currentTimeMillis()}.html"
            val targetFile = File(exportDir, fileName)
            targetFile.outputStream().use { fos ->
                fos.write(exportHtml.toByteArray())
            }
            val fileUri = FileProvider.getUriForFile(
                AppContextHolder.getAppContext(),
                SydeNiaProvider.AUTHORITY_FILE_PROVIDER,
                targetFile
            )
            AppContextHolder.getAppContext().grantUriPermission(
                "andes.oplus.documentsreader",
                fileUri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
            DocScannerLog.debug(TAG, "getSelectedContentExportHtmlUri, filePath: ${targetFile.absolutePath}; uri: $fileUri")
            return fileUri
        } catch (e: Throwable) {
            DocScannerLog.debug(TAG, "getSelectedContentExportHtmlUri, onFailure: ${e.message}")
        }
        return null
    }
}
