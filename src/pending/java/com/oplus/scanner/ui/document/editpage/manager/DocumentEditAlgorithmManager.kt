/*
 * Produces edited versions of a document page bitmap, using a local mono filter or remote
 * algorithm clients, and caches each result as an image file under
 * filesDir/document/doc_edited_algorithm/. The main path is getAlgorithmBitmap. It builds a cache
 * name with createFileName and returns the cached file if there is one. Otherwise it scales the
 * bitmap down, sends it by suffixUri to the filter, the clear clients or the cloud client, and
 * saves the result under that name. Every variant of a page shares the page's base name, so
 * rotateEditFiles and clearAlgorithmFileByOriginName find them by prefix. Tag maps convert between
 * integer effect tags, tool tag strings and file name marks.
 */
package com.oplus.scanner.ui.document.editpage.manager

import android.app.Application
import android.graphics.Bitmap
import com.oplus.scanner.common.utils.BitmapUtils
import com.oplus.scanner.common.utils.FileUtils
import com.oplus.scanner.common.utils.ImageUtils
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.common.utils.TraceUtils
import com.oplus.scanner.ui.document.cache.DocumentFileCacheManager
import com.oplus.scanner.ui.document.editpage.bean.DocumentEditEffectToolData
import appenv.ScannerEnv
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import clearrequest.DeReflectionRequest
import clearrequest.DeblurRequest
import imageclient.DocumentFilterClient
import imageclient.ImageCloudClient
import clearclient.ImageDeReflectionClient
import clearclient.ImageDeblurClient

/**
 * Only reachable through getInstance, so all callers share the tag maps, the tool index map and
 * the clients.
 */
class DocumentEditAlgorithmManager private constructor() {

    /**
     * Supplies filesDir for the cache directory and the context for share URIs and bitmap loading.
     */
    private val application: Application = ScannerEnv.appContext.application

    /**
     * Each client is built on first use, so paths that never need it never create it.
     */
    private val imageCloudClient by lazy {
        ImageCloudClient(ScannerEnv.appContext.application)
    }
    private val imageDeblurClient by lazy {
        ImageDeblurClient(ScannerEnv.appContext.application)
    }
    private val imageDeReflectionClient by lazy {
        ImageDeReflectionClient(ScannerEnv.appContext.application)
    }
    private val documentFilterClient by lazy {
        // The shared memory pool sizes are set once, when the client is built, before any filter
        // call can reach it.
        DocumentFilterClient(ScannerEnv.appContext.application).apply {
            setSharedMemoryPool(
                intArrayOf(
                    2048,
                    2048,
                    4096,
                    4096,
                    8192,
                    8192
                )
            )
        }
    }

    // Effect tag -> mark appended to the edited file name
    private val effectTagNames = mapOf(
        1 to "C",
        2 to "D",
        3 to "E",
        4 to "A",
        5 to "B",
    )

    /**
     * Maps effect tags to tool tag strings; suffixToTag below holds the reverse mapping, plus
     * "originalImage" as 0.
     */
    private val toolTagNames = mapOf(
        1 to "blackAndWhite",
        2 to "de_blur",
        3 to "de_reflection",
        4 to "de_moire",
        5 to "de_shadow",
    )

    private val suffixToTag = mapOf(
        "originalImage" to 0,
        "blackAndWhite" to 1,
        "de_blur" to 2,
        "de_reflection" to 3,
        "de_moire" to 4,
        "de_shadow" to 5,
    )

    /**
     * Holds effect tag to position in the list last passed to updateEffectToolIndexes; it stays
     * empty until that call is made.
     */
    private val effectToolIndexes = mutableMapOf<Int, Int>()

    /**
     * For example, 3 gives "de_reflection", while 0 or any unmapped tag gives "originalImage".
     */
    fun getToolName(effectTag: Int): String {
        return toolTagNames.getOrDefault(effectTag, "originalImage")
    }

    /**
     * The map is cleared first, so tags absent from the new list fall back to index 0. Each list
     * position is matched against every tool tag, and a duplicated tool tag keeps its last index.
     * For example, [de_blur, blackAndWhite] yields {2 to 0, 1 to 1}.
     */
    fun updateEffectToolIndexes(effectTool: List<DocumentEditEffectToolData>) {
        effectToolIndexes.clear()
        for (i in effectTool.indices) {
            toolTagNames.entries.forEach { (effectTag, toolTag) ->
                if (toolTag == effectTool[i].toolTag) {
                    effectToolIndexes[effectTag] = i
                }
            }
        }
    }

    /**
     * Rotates every cached variant built from the id, so all effect and repair versions
     * stay aligned with the page.
     */
    fun rotateEditFiles(fileId: String, rotation: Int) {
        // listFiles returns null if the directory cannot be read, and then nothing is rotated.
        getEditDirectory().listFiles()?.forEach {
            if (isEditFileOf(it.name, fileId)) {
                ImageUtils.rotate(it, rotation)
            }
        }
    }

    /**
     * For base "page1", both "page1.jpg" and "page1_C_2.jpg" match, but "page10.jpg" does not,
     * because a dot or underscore must follow the base.
     */
    private fun isEditFileOf(fileName: String, baseName: String): Boolean {
        return fileName.startsWith("$baseName.") || fileName.startsWith("${baseName}_")
    }

    suspend fun clearAlgorithmFile() {
        // Removes the whole cache directory. Errors are logged, not rethrown, and getEditDirectory
        // recreates the directory on next use.
        withContext(Dispatchers.IO) {
            try {
                val directory = File(
                    application.filesDir,
                    "document/doc_edited_algorithm/"
                )
                val isDelete = FileUtils.deleteDirectory(directory)
                LogUtils2.logDebug(TAG, "clearAlgorithmFile, isDelete:$isDelete")
            } catch (throwable: Throwable) {
                LogUtils2.logError(TAG, "clearAlgorithmFile, e:${throwable.message}")
            }
        }
    }

    suspend fun clearAlgorithmFileByOriginName(originName: String?) {
        if (originName == null) return
        withContext(Dispatchers.IO) {
            try {
                // The base is the text before the first dot, so "scan.v2.jpg" gives "scan" and
                // every variant of that page is deleted.
                var splitName = originName.split(".").first()
                getEditDirectory().listFiles()?.forEach {
                    if (isEditFileOf(it.name, splitName)) {
                        FileUtils.deleteFile(it.path)
                        LogUtils2.logDebug(TAG, "clearAlgorithmFileByOriginName, delete:${it.path}")
                    }
                }
            } catch (throwable: Throwable) {
                LogUtils2.logError(TAG, "clearAlgorithmFileByOriginName, e:${throwable.message}")
            }
        }
    }

    /**
     * The base is the text before the first dot and the extension is the text after the last dot.
     * For example, (1, "2", "page.jpg") gives "page_C_2.jpg", (0, "2", "page.jpg") gives
     * "page_2.jpg", and (5, null, "page.jpg") gives "page_B.jpg".
     */
    fun createFileName(effectTag: Int, repairTag: String?, preFileName: String?): String {
        val baseName = preFileName?.split(".")?.first()
        val imgExt = preFileName?.split(".")?.last()

        val effectSuffix = effectTagNames[effectTag]?.let { suffix ->
            "_$suffix"
        } ?: ""
        val repairSuffix = if (repairTag.isNullOrEmpty()) {
            ""
        } else {
            "_$repairTag"
        }
        return "${baseName}${effectSuffix}${repairSuffix}.${imgExt}".apply {
            LogUtils2.logDebug(TAG, "createFileName, fileName:$this")
        }
    }

    /**
     * The bitmap goes in and out through share URIs, not as an object. Only "de_blur" and
     * "de_reflection" are handled; any other suffix yields an empty status and so null. Exceptions
     * are not caught here and propagate to getAlgorithmBitmap.
     */
    private suspend fun requestClearAlgorithm(originBitmap: Bitmap, suffixUri: String): Bitmap? {
        return withContext(Dispatchers.IO) {
            // Both the input and output are passed as share URIs for the "com.oplus.rensalia"
            // package, not as bitmaps.
            val inputUri = DocumentFileCacheManager
                .getInstance()
                .getBitmapShareUri(application, originBitmap, "com.oplus.rensalia")
            val outputUri = DocumentFileCacheManager
                .getInstance()
                .getTmpShareUri(application, "com.oplus.rensalia")
            LogUtils2.logDebug(TAG, "requestClearAlgorithm process start")
            val resultString: String? = when (suffixUri) {
                "de_blur" -> {
                    val result = imageDeblurClient.process(
                        DeblurRequest(outputUri.toString(), inputUri.toString(), 50)
                    )
                    LogUtils2.logDebug(TAG, "cloud_image_deblur result json=${result?.resultJson}")
                    result?.status
                }

                "de_reflection" -> {
                    val result = imageDeReflectionClient.process(
                        DeReflectionRequest(
                            outputUri.toString(),
                            inputUri.toString(),
                            50
                        )
                    )
                    LogUtils2.logDebug(TAG, "cloud_image_dereflection result json=${result?.resultJson}")
                    result?.status
                }

                else -> {
                    ""
                }
            }
            // A null result object gives a null status, which also ends here without reading the
            // output URI.
            if (resultString != "success") {
                return@withContext null
            }
            // The client writes its output to the temporary URI, so the result is read back from
            // there.
            val resultBitmap = ImageUtils.loadBitmap(application, outputUri)
            resultBitmap
        }
    }

    private suspend fun requestAlgorithm(
        originBitmap: Bitmap,
        suffixUri: String
    ): Bitmap? {
        // Any throwable is logged and turned into null; when that happens, the trace end call is
        // skipped.
        return withContext(Dispatchers.IO) {
            try {
                TraceUtils.begin("cloud algorithm", suffixUri)
                val result = imageCloudClient.process(originBitmap, suffixUri)
                TraceUtils.end("cloud algorithm", suffixUri)
                result?.bitmap
            } catch (throwable: Throwable) {
                LogUtils2.logError(TAG, "requestAlgorithm, e:${throwable.message}")
                return@withContext null
            }
        }
    }

    suspend fun requestHandWritingRepair(originBitmap: Bitmap?): Bitmap? {
        // A null input returns null without sending a request.
        originBitmap ?: return null
        return requestAlgorithm(
            originBitmap,
            "/deHandWriting/infer"
        )
    }

    /**
     * Returns (bitmap, cache file name) on success, from the cache or a fresh run, and (null,
     * null) for null input or a failed algorithm.
     */
    suspend fun getAlgorithmBitmap(
        preProcessFileName: String?,
        originBitmap: Bitmap?,
        suffixUri: String,
        effectSuffixTag: Int,
        repairSuffixTag: String?
    ): Pair<Bitmap?, String?> {
        preProcessFileName ?: return Pair(null, null)
        originBitmap ?: return Pair(null, null)
        return withContext(Dispatchers.IO) {
            TraceUtils.begin("doc algorithm", "start $suffixUri")
            val editedFileName = createFileName(effectSuffixTag, repairSuffixTag, preProcessFileName)
            // The cache key is the full edited name, so each effect and repair pair is stored
            // separately.
            val cacheFile = getEditAlgorithmDocumentImage(editedFileName)
            val cacheBitmap = ImageUtils.decodeFile(cacheFile, false)
            if (cacheBitmap != null) {
                TraceUtils.end("doc algorithm", "from cache")
                // On a cache hit the name is returned too, so the caller can record which variant
                // is shown.
                return@withContext Pair(cacheBitmap, editedFileName)
            }
            LogUtils2.logDebug(TAG, "compressBitmap start width=${originBitmap.width} height=${originBitmap.height}")
            // Mono input is bounded at 4000 and all other paths at 2000. If scaleDown returns
            // null, the calls below fall back to the original bitmap.
            val scaledBitmap = if (suffixUri == "mono") {
                BitmapUtils.scaleDown(
                    originBitmap,
                    4000,
                    4000,
                    2
                )
            } else {
                BitmapUtils.scaleDown(
                    originBitmap,
                    2000,
                    2000,
                    2
                )
            }
            LogUtils2.logDebug(TAG, "compressBitmap end width=${scaledBitmap?.width} height=${scaledBitmap?.height}")
            LogUtils2.logDebug(TAG, "getAlgorithmBitmap $suffixUri start")
            val resultBitmap = if (suffixUri == "mono") {
                // The lock on the manager lets only one filter call at a time use the shared
                // client and its memory pool; the remote paths do not take this lock.
                synchronized(this@DocumentEditAlgorithmManager) {
                    val filterResult = documentFilterClient.filter(
                        scaledBitmap ?: originBitmap,
                        1
                    )
                    LogUtils2.logDebug(TAG, "MONO ${filterResult?.bitmap}")
                    filterResult?.bitmap
                }
            } else if (suffixUri == "de_blur" || suffixUri == "de_reflection") {
                requestClearAlgorithm(scaledBitmap ?: originBitmap, suffixUri)
            } else {
                requestAlgorithm(scaledBitmap ?: originBitmap, suffixUri)
            }

            TraceUtils.end("doc algorithm", "finished $suffixUri")

            // Nothing is cached on failure, so a later call with the same tags runs the algorithm
            // again.
            resultBitmap ?: return@withContext Pair(null, null)
            // The save result is ignored; if saving fails, the bitmap is still returned and the
            // next call recomputes it.
            saveEditAlgorithmDocumentImage(resultBitmap, editedFileName)
            TraceUtils.end("doc algorithm", "return and save to cache")
            Pair(resultBitmap, editedFileName)
        }
    }

    private suspend fun saveEditAlgorithmDocumentImage(
        originBitmap: Bitmap?,
        fileName: String
    ): Boolean {
        originBitmap ?: return false
        return withContext(Dispatchers.IO) {
            try {
                LogUtils2.logDebug(TAG, "saveEditAlgorithmDocumentImage")
                val targetFile = File(getEditDirectory(), fileName)
                ImageUtils.saveBitmap(originBitmap, targetFile)
            } catch (throwable: Throwable) {
                LogUtils2.logError(TAG, "saveEditAlgorithmDocumentImage, e:${throwable.message}")
                false
            }
        }
    }

    /**
     * Looks for an exact name match; a null name matches nothing, so the result is null.
     */
    suspend fun getEditAlgorithmDocumentImage(fileName: String?): File? {
        return withContext(Dispatchers.IO) {
            try {
                LogUtils2.logDebug(TAG, "getEditAlgorithmDocumentImage")
                getEditDirectory().listFiles()?.run {
                    for (file in this) {
                        if (file.name == fileName) return@withContext file
                    }
                }
                null
            } catch (throwable: Throwable) {
                LogUtils2.logError(TAG, "getEditAlgorithmDocumentImage, e:${throwable.message}")
                null
            }
        }
    }

    /**
     * The directory is created if missing, and every file operation here goes through this method.
     */
    private fun getEditDirectory(): File {
        return File(application.filesDir, "document/doc_edited_algorithm/").apply {
            if (!exists()) mkdirs()
        }
    }

    /**
     * Returns the effect tag whose "_mark" occurs anywhere in the name. If several marks occur,
     * the last one in map order (tag 1 to 5) wins. For example, "page_D_1.jpg" gives 2, and a null
     * or unmarked name gives 0.
     */
    fun getRepairTagFromFileName(fileName: String?): Int {
        fileName ?: return 0
        var effectTag = 0
        effectTagNames.entries.forEach { (tag, effectSuffix) ->
            if (fileName.contains("_$effectSuffix")) {
                effectTag = tag
            }
        }
        LogUtils2.logDebug(TAG, "getRepairTagFromFileName, effectTag:$effectTag")
        return effectTag
    }


    fun getSuffixTag(tag: String): Int {
        // Unknown tool tags map to 0, the same as "originalImage".
        return suffixToTag.getOrDefault(tag, 0)
    }

    fun getEffectToolIndex(effectTag: Int): Int {
        // Gives 0 both for a tag at position 0 and for a tag that was never indexed.
        return effectToolIndexes.get(effectTag) ?: 0
    }

    /**
     * Takes the last underscore segment before the first dot and keeps it only if it is numeric.
     * For example, "page_C_2.jpg" gives "2", while "page_C.jpg" gives "C", which is not numeric,
     * so the result is "".
     */
    fun getRepairSuffix(fileName: String?): String {
        if (fileName == null) return ""
        return try {
            val splitName = fileName.split(".").first().split("_").last()
            val effectTool = splitName.toIntOrNull()
            if (effectTool != null) {
                splitName
            } else {
                ""
            }
        } catch (throwable: Throwable) {
            LogUtils2.logDebug(TAG, "getRepairTagFromFileName, repairTag:")
            return ""
        }
    }

    // Repair tag -> cloud algorithm path
    private val repairSuffixUrls = mapOf(
        "1" to "/demoire/infer",
        "2" to "/deshadow/infer",
        "3" to "/deHandWriting/infer",
    )

    /**
     * For example, "1" gives "/demoire/infer", and any tag not in the map gives null.
     */
    fun getRepairUrl(repairTag: String): String? {
        return repairSuffixUrls[repairTag]
    }


    companion object {
        private const val TAG = "DocumentEditAlgorithmManager"

        /**
         * Kotlin's default lazy mode is synchronized, so concurrent first calls still create a
         * single instance.
         */
        private val instance: Lazy<DocumentEditAlgorithmManager> = lazy {
            DocumentEditAlgorithmManager()
        }

        fun getInstance(): DocumentEditAlgorithmManager {
            return instance.value
        }
    }
}
