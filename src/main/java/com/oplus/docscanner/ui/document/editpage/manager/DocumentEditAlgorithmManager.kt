/*
 * Runs image effects on document pages and keeps their results as JPEG files in one edited
 * directory under the app's files dir. applyAlgorithm first shrinks the bitmap. It then picks a
 * handler by tool tag: a cloud client, a client that exchanges images through share URIs, or a
 * local client. It returns the resulting bitmap, or null on failure. File names carry the effect
 * as "<id>_<suffix>" and a repair tag as a trailing numeric part, and the tables at the end map
 * between effect codes, tool tags, suffixes and repair tags. toolIndexByCode is the only mutable
 * table, and only updateToolIndexes fills it.
 */
package com.oplus.docscanner.ui.document.editpage.manager

import android.content.Context
import android.graphics.Bitmap
import app.log.DocScannerLog
import appcontext.AppContextHolder
import com.oplus.aiunit.torvevo.request.TorveVoRequest
import com.oplus.docscanner.common.utils.BitmapUtils2
import com.oplus.docscanner.common.utils.FilesUtils2
import com.oplus.docscanner.common.utils.ImageUtils
import com.oplus.docscanner.common.utils.NetworkUtils
import com.oplus.docscanner.common.utils.PackageUtils
import com.oplus.docscanner.common.utils.StatisticsTracker
import com.oplus.docscanner.ui.document.cache.DocumentFileCacheManager
import com.oplus.docscanner.ui.document.editpage.algo.TorveVo
import com.oplus.docscanner.ui.document.editpage.algo.OneClarity
import com.oplus.docscanner.ui.document.editpage.bean.DocumentEditEffectToolData
import imageclear.ImageDeReflectionClient
import imageclear.ImageDeblurClient
import app.documentfilter.DocumentFilterClient
import app.documentfilter.ImageCloudClient
import ink.saver.client.TorviDexClient
import imageinput.GrayInputData
import imageinput.TorviDexInputData
import image.enhance.DeReflectionImageData
import image.enhance.DeblurImageData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.UUID

/**
 * A single shared instance, reached through instance or getInstance; the private constructor
 * allows no other instance.
 */
class DocumentEditAlgorithmManager private constructor() {
    companion object {
        private const val TAG = "DocumentEditAlgorithmManager"
        /**
         * Package name passed to the cache manager with every input and output share URI that the
         * URI-based requests create.
         */
        private const val AI_UNIT_PACKAGE = "com.oplus.rensalia"
        /**
         * JPEG quality of the input image for the black-white and clarity requests: 95 when
         * PackageUtils.isExport is true, otherwise 100.
         */
        private const val EXPORT_DOCUMENT_IMAGE_QUALITY = 95
        private const val DEFAULT_IMAGE_QUALITY = 100

        /**
         * Built on first access; the default lazy mode is synchronized, so concurrent first
         * callers still get one object.
         */
        val instance: DocumentEditAlgorithmManager by lazy { DocumentEditAlgorithmManager() }
        @JvmName("instanceOf")
        fun getInstance() = instance
    }

    private val appContext: Context = AppContextHolder.getAppContext()

    /**
     * Evaluated on every read and creates the directory when it is missing, so writes and listings
     * work even right after clearAlgorithmFile removed it.
     */
    private val editedDirectory: File
        get() {
            val root = File(appContext.filesDir, "document/doc_edited_algorithm/")
            if (!root.exists()) {
                root.mkdirs()
            }
            return root
        }

    /**
     * Removes the whole edited directory with its contents on the IO dispatcher; failures are
     * logged and not thrown. The next read of editedDirectory recreates it empty.
     */
    suspend fun clearAlgorithmFile() = withContext(Dispatchers.IO) {
        try {
            // The path is built directly rather than through editedDirectory, which would first
            // create the directory that is about to be deleted.
            val algorithmPath = File(appContext.filesDir, "document/doc_edited_algorithm/")
            val isDelete = FilesUtils2.deleteRecursively(algorithmPath)
            DocScannerLog.debug(TAG, "clearAlgorithmFile, isDelete:$isDelete")
        } catch (e: Throwable) {
            DocScannerLog.error(TAG, "clearAlgorithmFile, e:${e.message}")
        }
    }

    /**
     * The edited file of page [fileId] in [dir]: the newest file named after the id (the plain
     * "<id>.jpg" or an effect variant such as "<id>_F_5.jpg"). With none there, "<id>.jpg" is
     * made as a copy of [source], so the page has an edited file to show.
     */
    fun getEditedFile(dir: File, fileId: String, source: File): File {
        // listFiles returns null when dir is not a readable directory, and the code then goes on
        // to the copy step. Among "p1.jpg" and "p1_F.jpg", the one modified last wins.
        val named = dir.listFiles { file ->
            file.isFile && (file.name == "$fileId.jpg" || file.name.startsWith("${fileId}_"))
        }
        named?.maxByOrNull { it.lastModified() }?.let { return it }
        val target = File(dir, "$fileId.jpg")
        // When source is not a file, nothing is copied and the returned target may not exist on
        // disk.
        if (source.isFile) source.copyTo(target, overwrite = false)
        return target
    }

    suspend fun clearAlgorithmFileByOriginName(originFileName: String?) {
        if (originFileName == null) return

        withContext(Dispatchers.IO) {
            try {
                // Deletes the plain file and every variant named "<id>_..." for the id before the
                // last dot, for example "abc.jpg" removes "abc_F_5.jpg".
                val fileId = originFileName.substringBeforeLast(".")
                // A null listing is skipped, and any failure while deleting is swallowed, so
                // callers get no signal that files were left behind.
                editedDirectory.listFiles()?.forEach { file ->
                    if (file.name.substringBeforeLast(".") == fileId || file.name.startsWith("${fileId}_")) {
                        file.delete()
                    }
                }
            } catch (e: Throwable) {
                // ignore
            }
        }
    }

    /**
     * The name is built from the first and last dot-separated parts of originName. For example,
     * code 1, tool tag "5" and "abc.jpg" give "abc_F_5.jpg". Codes with no entry in
     * suffixByEffectTag (0, 3, 4) add no effect part, and a null or empty toolTag adds no tool
     * part.
     */
    fun createFileName(effectCode: Int, toolTag: String?, originName: String?): String {
        val fileExtension = originName?.split(".")?.lastOrNull()
        val fileNamePrefix = originName?.split(".")?.firstOrNull()
        val effectSuffix = suffixByEffectTag[effectCode]?.let { "_$it" }.orEmpty()
        val toolSuffix = toolTag?.takeIf { it.isNotEmpty() }?.let { "_$it" }.orEmpty()
        val newFileName = "${fileNamePrefix ?: "null"}$effectSuffix$toolSuffix.$fileExtension"
        DocScannerLog.debug(TAG, "createFileName, fileName:$newFileName")
        return newFileName
    }

    /**
     * Sends the bitmap to the cloud client with the handwriting path as its tool tag; a null
     * bitmap returns null without a request.
     */
    suspend fun requestHandWritingAlgorithm(bitmap: Bitmap?): Bitmap? {
        if (bitmap == null) {
            return null
        }
        return requestAlgorithm(bitmap, "/deHandWriting/infer")
    }

    /**
     * Pairs the effect result with originFileName so the caller can tell which page a finished
     * result belongs to. A null bitmap returns (null, null) and runs nothing.
     */
    suspend fun getAlgorithmBitmap(
        originFileName: String,
        bitmap: Bitmap?,
        toolTag: String,
        borderPoints: IntArray?,
        flag: Int,
        isBlackWhiteWithOneOpt: Boolean,
        requestBatchId: String?,
        effectRequestBatchId: String
    ): Pair<Bitmap?, String?> {
        if (bitmap == null) {
            return Pair(null, null)
        }
        return withContext(Dispatchers.IO) {
            val algorithmBitmap = applyAlgorithm(
                bitmap,
                toolTag,
                borderPoints,
                flag,
                isBlackWhiteWithOneOpt,
                requestBatchId,
                effectRequestBatchId
            )
            Pair(algorithmBitmap, originFileName)
        }
    }

    /**
     * Returns the first file whose name exactly equals fileName, by a linear scan. A null name
     * matches nothing and so gives null, and so does an error while listing.
     */
    suspend fun getEditAlgorithmDocumentImage(fileName: String?): File? {
        return withContext(Dispatchers.IO) {
            DocScannerLog.debug(TAG, "getEditAlgorithmDocumentImage")
            try {
                editedDirectory.listFiles()?.forEach { file ->
                    if (file.name == fileName) {
                        return@withContext file
                    }
                }
            } catch (e: Throwable) {
                DocScannerLog.error(TAG, "getEditAlgorithmDocumentImage, e:${e.message}")
            }
            null
        }
    }

    /**
     * Reads the effect code back out of a name made by createFileName. For "abc_F_5.jpg" the
     * repair tag is "5", the base "abc_F_5" loses its last part to become "abc_F", and "_F" gives
     * code 1. A name with no known suffix gives 0.
     */
    fun getEffectTagFromFileName(fileName: String?): Int {
        if (fileName == null) return 0
        val repairTag = getRepairTagFromFileName(fileName)
        var baseName: String
        if (repairTag.isNotEmpty()) {
            baseName = fileName.split(".").first()
            val parts = baseName.split("_")
            // Strip the trailing repair tag before looking for the effect suffix
            if (parts.size > 1 && parts.last() == repairTag) {
                baseName = parts.dropLast(1).joinToString("_")
            }
        } else {
            baseName = fileName.split(".").first()
        }
        var effectTag = 0
        // A suffix matches anywhere in the base name, and when several match, the last entry in
        // table order wins; "abc_F_C" gives 2.
        for ((code, suffix) in suffixByEffectTag) {
            if (baseName.contains("_$suffix")) {
                effectTag = code
            }
        }
        DocScannerLog.debug(TAG, "getRepairTagFromFileName, effectTag:$effectTag")
        return effectTag
    }

    /**
     * Returns null for any tag other than "1", "2", "4" or "5"; for example, "5" gives "de_blur".
     */
    fun getToolTagByRepairTag(repairTag: String): String? {
        return toolTagByRepairTag.get(repairTag)
    }

    /**
     * A null or unknown tag gives 0, the same code as "originalImage".
     */
    fun getEffectCode(effectTag: String?): Int {
        return effectCodeByName.get(effectTag) ?: 0
    }

    /**
     * Gives 0 both for a code at the first tool position and for a code that updateToolIndexes did
     * not map, so the two cases cannot be told apart here.
     */
    fun getToolIndex(effectCode: Int): Int {
        return toolIndexByCode.get(effectCode) ?: 0
    }

    /**
     * Only the four repair tools have a tag; any other tool tag gives null.
     */
    fun getRepairTagByToolTag(toolTag: String): String? {
        return repairTagByToolTag.get(toolTag)
    }

    /**
     * Takes the last underscore part of the text before the first dot and keeps it only when it
     * parses as an Int. "abc_F_5.jpg" gives "5" and "abc_F.jpg" gives "". A purely numeric id such
     * as "123.jpg" gives "123".
     */
    fun getRepairTagFromFileName(fileName: String?): String {
        if (fileName == null) return ""
        return try {
            val repairTag = fileName.split(".").first().split("_").last()
            if (repairTag.toIntOrNull() != null) repairTag else ""
        } catch (e: Throwable) {
            DocScannerLog.debug(TAG, "getRepairTagFromFileName, repairTag:")
            ""
        }
    }

    /**
     * Any code not in toolTagByCode, 0 included, maps to "originalImage".
     */
    fun getToolTagByCode(effectCode: Int): String {
        return toolTagByCode.get(effectCode) ?: "originalImage"
    }

    /**
     * Rebuilds the code-to-position table from the given tool list. A code whose tag is absent
     * from the list stays unmapped. If a tag appears twice, the later position overwrites the
     * earlier one.
     */
    fun updateToolIndexes(effectTool: List<DocumentEditEffectToolData>) {
        toolIndexByCode.clear()
        for (i in effectTool.indices) {
            for ((code, tag) in toolTagByCode) {
                if (tag == effectTool[i].toolTag) {
                    toolIndexByCode[code] = i
                }
            }
        }
    }

    /**
     * True only when the name that createFileName builds for these inputs exists in the edited
     * directory and is not empty.
     */
    suspend fun isAlgorithmCached(originName: String?, effectCode: Int, toolTag: String?): Boolean {
        val editName = createFileName(effectCode, toolTag, originName)
        val file = getEditAlgorithmDocumentImage(editName)
        return file != null && file.exists() && file.length() > 0
    }

    /**
     * Same check as isAlgorithmCached, but for a name the caller has already built.
     */
    suspend fun isAlgorithmFileCached(editName: String?): Boolean {
        val file = getEditAlgorithmDocumentImage(editName)
        return file != null && file.exists() && file.length() > 0
    }

    /**
     * Shrinks the bitmap, runs the effect chosen by toolTag, and returns its bitmap or null. Every
     * branch falls back to the unshrunk bitmap when resizing returned null.
     */
    suspend fun applyAlgorithm(
        bitmap: Bitmap?,
        toolTag: String,
        borderPoints: IntArray?,
        flag: Int,
        isBlackWhiteWithOneOpt: Boolean,
        requestBatchId: String?,
        effectRequestBatchId: String
    ): Bitmap? {
        if (bitmap == null) {
            return null
        }

        DocScannerLog.debug(TAG, "originBitmap start width=${bitmap.width} height=${bitmap.height}")
        var adjustedPoints = borderPoints
        // One-click optimization and black-white with that option go through compressIfLarge,
        // which keeps small images at full size. Every other tool is always fitted into 2000 by
        // 2000.
        val resizeBitmap = if (toolTag == "one_optimization" || isBlackWhiteWithOneOpt) {
            val compressBitmap = compressIfLarge(bitmap, toolTag)

            if (compressBitmap.width != bitmap.width || compressBitmap.height != bitmap.height) {
                adjustedPoints = if (borderPoints != null) {
                    // The ratio comes from the heights alone and is applied to x and y alike. For
                    // example, 4000x3000 shrunk to 2000x1500 gives 0.5, so a border point at
                    // (1200, 900) becomes (600, 450).
                    val ratio = compressBitmap.height.toFloat() / bitmap.height.toFloat()
                    scaleBorderPoints(borderPoints, ratio)
                } else {
                    borderPoints
                }

                DocScannerLog.debug(
                    TAG,
                    "originBitmap start width=${bitmap.width} height=${bitmap.height}" +
                            " borderPoints=${adjustedPoints?.toList()}"
                )
            }
            compressBitmap
        } else {
            BitmapUtils2.fitBitmapToBounds(
                bitmap,
                2000,
                2000,
                2
            )
        }

        DocScannerLog.debug(TAG, "compressBitmap end width=${resizeBitmap?.width} height=${resizeBitmap?.height}")
        DocScannerLog.debug(TAG, "getAlgorithmBitmap $toolTag start")

        // Checked once for every tool, although only the black-white branch uses it.
        val isNetworkAvailable = NetworkUtils.isNetworkReady(appContext)
        return when (toolTag) {
            "one_optimization" -> {
                requestClarityAlgorithm(
                    resizeBitmap ?: bitmap,
                    adjustedPoints,
                    flag,
                    effectRequestBatchId
                )
            }

            "de_blur",
            "de_reflection" -> {
                requestClearAlgorithm(resizeBitmap ?: bitmap, toolTag)
            }

            "blackAndWhite" -> {
                // The remote black-white request runs only when the feature flag is set and the
                // network is ready; otherwise the local filter runs with mode 1.
                val isTorveVoSupported =
                    FeatureFlagStore.readFlag("enable_black_white")
                DocScannerLog.debug(
                    TAG,
                    "getAlgorithmBitmap isTorveVoSupported $isTorveVoSupported, isNetworkAvailable $isNetworkAvailable"
                )
                if (isTorveVoSupported && isNetworkAvailable) {
                    // The argument order shifts here: requestBatchId becomes the file name that
                    // the high-definition output is saved under, and effectRequestBatchId becomes
                    // the batch id that the result is recorded against.
                    requestBlackWhiteAlgorithm(
                        resizeBitmap ?: bitmap,
                        adjustedPoints,
                        flag,
                        isBlackWhiteWithOneOpt,
                        requestBatchId,
                        effectRequestBatchId
                    )
                } else {
                    // Locks on the singleton, so only one thread at a time runs the shared local
                    // filter client through this path.
                    synchronized(this) {
                        val bitmapObj = getDocumentFilterClient().filterBitmap(
                            resizeBitmap ?: bitmap,
                            1
                        )
                        DocScannerLog.debug(
                            TAG,
                            "BLACK_WHITE local fallback ${bitmapObj?.bitmap.toString()}"
                        )
                        bitmapObj?.bitmap
                    }
                }
            }

            "grayscale" -> {
                requestGrayAlgorithm(resizeBitmap ?: bitmap)
            }

            "saveInk" -> {
                requestSaveInkAlgorithm(resizeBitmap ?: bitmap)
            }

            else -> {
                // Any other tag, such as "/demoire/infer" or "/deshadow/infer", goes to the cloud
                // client, which uses the tag as its request path.
                requestAlgorithm(resizeBitmap ?: bitmap, toolTag)
            }
        }.also {
            // Tracked after every branch, whether the result is a bitmap or null.
            StatisticsTracker.track("doc algorithm", "finished $toolTag")
        }
    }

    /**
     * Shares the bitmap by URI, asks the black-white client to write its output to a second URI,
     * and then reads that output back. When high definition is on, it also gets a third URI and
     * saves that output once under oneOptFileName.
     */
    private suspend fun requestBlackWhiteAlgorithm(
        originBitmap: Bitmap,
        intArray: IntArray?,
        inFlag: Int,
        isBlackWhiteWithOneOpt: Boolean,
        oneOptFileName: String?,
        requestBatchId: String
    ): Bitmap? {
        return withContext(Dispatchers.IO) {
            val quality = if (PackageUtils.isExport(appContext)) {
                EXPORT_DOCUMENT_IMAGE_QUALITY
            } else {
                DEFAULT_IMAGE_QUALITY
            }

            DocScannerLog.debug(TAG, "quality = $quality, inFlag = $inFlag")

            // A fresh id for each request, so two calls never share a request id.
            val requestId = UUID.randomUUID().toString()
            val cacheManager = DocumentFileCacheManager.instance
            val inputShareUri = cacheManager.getBitmapShareUri(appContext, originBitmap, AI_UNIT_PACKAGE, quality)
            // The output URI is created before the input check, so it is already allocated when a
            // null input URI ends the request.
            val outputShareUri = cacheManager.getTmpShareUri(appContext, AI_UNIT_PACKAGE)

            if (inputShareUri == null) {
                return@withContext null
            }

            val highDefinitionShareUri = if (isBlackWhiteWithOneOpt) {
                cacheManager.getTmpShareUri(appContext, AI_UNIT_PACKAGE)
            } else {
                null
            }

            // With flag 1 the whole image is used, with corners in the order top-left, top-right,
            // bottom-right, bottom-left; an 800x600 bitmap gives [0,0,800,0,800,600,0,600].
            // Otherwise the border points are used, or the same corners when there are none.
            val coordinate = if (inFlag == 1) {
                val width = originBitmap.width
                val height = originBitmap.height
                intArrayOf(0, 0, width, 0, width, height, 0, height)
            } else {
                intArray ?: intArrayOf(
                    0, 0, originBitmap.width, 0,
                    originBitmap.width, originBitmap.height, 0, originBitmap.height
                )
            }.map { it.toFloat() }

            DocScannerLog.debug(
                TAG,
                "requestId = $requestId, highDefinition = $isBlackWhiteWithOneOpt, coordinate = $coordinate"
            )

            val torveVoRequest = TorveVoRequest().apply {
                this.requestId = requestId
                setUri(inputShareUri.toString())
                setBackUri(outputShareUri.toString())
                setHighDefinitionBackUri(highDefinitionShareUri?.toString())
                setHighDefinition(isBlackWhiteWithOneOpt)
                setCoordinate(coordinate)
                setFlag(inFlag)
            }

            val processResult = getBlackWhiteAlgorithm().process(torveVoRequest)
            val isSuccess = processResult.first
            val detail = processResult.second
            // Recorded before the success check, so failed requests count in the batch too.
            AlgorithmBatchResultManager.recordResult(requestBatchId, isSuccess, detail)

            DocScannerLog.debug(TAG, "requestBlackWhiteAlgorithm result is success=$isSuccess")
            if (!isSuccess) {
                return@withContext null
            }

            // Without a file name the high-definition output is ignored. The returned bitmap is
            // always the standard output read from outputShareUri.
            if (oneOptFileName == null) {
                return@withContext ImageUtils.loadBitmapFromUri(appContext, outputShareUri)
            }

            // The high-definition output is written only when no non-empty file of that name
            // exists yet, so a repeat request keeps the first saved version.
            val isCached = isAlgorithmFileCached(oneOptFileName)
            if (isCached || highDefinitionShareUri == null) {
                return@withContext ImageUtils.loadBitmapFromUri(appContext, outputShareUri)
            }

            val highDefinitionBitmap = ImageUtils.loadBitmapFromUri(appContext, highDefinitionShareUri)
            // The result of the save is not checked; the standard output is returned either way.
            saveEditAlgorithmDocumentImage(highDefinitionBitmap, oneOptFileName)
            return@withContext ImageUtils.loadBitmapFromUri(appContext, outputShareUri)
        }
    }

    /**
     * Works like the black-white request but without a request id or high-definition output, and
     * the coordinates stay integers. The batch result is recorded before the success check.
     */
    private suspend fun requestClarityAlgorithm(originBitmap: Bitmap, border: IntArray?, flag: Int, algorithmBatchId: String): Bitmap? {
        return withContext(Dispatchers.IO) {
            val quality = if (PackageUtils.isExport(appContext)) {
                EXPORT_DOCUMENT_IMAGE_QUALITY
            } else {
                DEFAULT_IMAGE_QUALITY
            }

            DocScannerLog.debug(TAG, "quality = $quality, flag = $flag")

            val cacheManager = DocumentFileCacheManager.instance
            val inputShareUri = cacheManager.getBitmapShareUri(appContext, originBitmap, AI_UNIT_PACKAGE, quality)
            val outputShareUri = cacheManager.getTmpShareUri(appContext, AI_UNIT_PACKAGE)
            val width = originBitmap.width
            val height = originBitmap.height
            // Flag 1 forces the full-image corners, for example [0,0,800,0,800,600,0,600] for
            // 800x600, and ignores any border given.
            val coordinate = if (flag == 1) {
                intArrayOf(0, 0, width, 0, width, height, 0, height)
            } else {
                border ?: intArrayOf(0, 0, width, 0, width, height, 0, height)
            }

            DocScannerLog.debug(TAG, "requestClarityAlgorithm process start coordinate=${coordinate.toList()}")
            val processResult = getClarityAlgorithm().process(
                inputShareUri,
                coordinate,
                outputShareUri,
                flag,
                50
            )
            val isSuccess = processResult.first
            val detail = processResult.second
            DocScannerLog.debug(TAG, "requestClarityAlgorithm process end result is success=$isSuccess")

            AlgorithmBatchResultManager.recordResult(algorithmBatchId, isSuccess, detail)
            if (!isSuccess) {
                return@withContext null
            }

            return@withContext ImageUtils.loadBitmapFromUri(appContext, outputShareUri)
        }
    }

    /**
     * Hands the bitmap and tag to the cloud client on the IO dispatcher; a null response gives
     * null.
     */
    private suspend fun requestAlgorithm(bitmap: Bitmap, toolTag: String): Bitmap? {
        return withContext(Dispatchers.IO) {
            getImageCloudClient().processImageWithUri(bitmap, toolTag)?.bitmap
        }
    }

    /**
     * Writes the bitmap under fileName in the edited directory and returns the result of
     * saveBitmap. A null bitmap returns false without any IO. A null fileName makes the File
     * constructor throw, which is caught and also gives false.
     */
    suspend fun saveEditAlgorithmDocumentImage(bitmap: Bitmap?, fileName: String?): Boolean {
        if (bitmap == null) {
            return false
        }

        return withContext(Dispatchers.IO) {
            DocScannerLog.debug(TAG, "saveEditAlgorithmDocumentImage")
            try {
                val file = File(editedDirectory, fileName)
                ImageUtils.saveBitmap(bitmap, file)
            } catch (e: Throwable) {
                DocScannerLog.error(TAG, "saveEditAlgorithmDocumentImage, e:${e.message}")
                false
            }
        }
    }

    /**
     * Shares the bitmap by URI and runs the deblur or de-reflection client, which writes into the
     * output URI. Only the state "success" leads to reading the output back.
     */
    private suspend fun requestClearAlgorithm(originBitmap: Bitmap, suffixUri: String): Bitmap? {
        return withContext(Dispatchers.IO) {
            val cacheManager = DocumentFileCacheManager.instance
            val inputShareUri = cacheManager.getBitmapShareUri(appContext, originBitmap, AI_UNIT_PACKAGE)
            val outputShareUri = cacheManager.getTmpShareUri(appContext, AI_UNIT_PACKAGE)

            DocScannerLog.debug(TAG, "requestClearAlgorithm process start")

            // An unknown tag yields "", which fails the success check below, so no client is
            // called and null is returned.
            val processState = when (suffixUri) {
                "de_blur" -> {
                    val result = getDeblurClient().process(
                        DeblurImageData(
                            outputShareUri.toString(),
                            inputShareUri.toString(),
                            50
                        )
                    )
                    DocScannerLog.debug(TAG, "cloud_image_deblur result json=${result?.getJsonString()}")
                    result?.getProcessState()
                }

                "de_reflection" -> {
                    val result = getDeReflectionClient().process(
                        DeReflectionImageData(
                            outputShareUri.toString(),
                            inputShareUri.toString(),
                            50
                        )
                    )
                    DocScannerLog.debug(TAG, "cloud_image_dereflection result json=${result?.getJsonString()}")
                    result?.getProcessState()
                }

                else -> ""
            }

            if (processState != "success") {
                return@withContext null
            }

            return@withContext ImageUtils.loadBitmapFromUri(appContext, outputShareUri)
        }
    }

    /**
     * Runs on the caller's context without switching dispatcher; a result code of 0 means success,
     * and anything else, or a null result, gives null.
     */
    private fun requestGrayAlgorithm(bitmap: Bitmap): Bitmap? {
        val result = getTorviDexClient().createGray(GrayInputData(bitmap))
        DocScannerLog.debug(TAG, "GRAY result code=${result?.code}, errorMsg=${result?.errorMsg}")
        if (result != null && result.code == 0) {
            return result.bitmap
        }
        DocScannerLog.error(TAG, "GRAY failed: ${result?.errorMsg}")
        return null
    }

    /**
     * Same contract as the gray request: code 0 returns the bitmap, and any other code or a null
     * result gives null.
     */
    private fun requestSaveInkAlgorithm(bitmap: Bitmap): Bitmap? {
        val result = getTorviDexClient().createTorviDex(TorviDexInputData(bitmap))
        DocScannerLog.debug(TAG, "SAVE_INK result code=${result?.code}, errorMsg=${result?.errorMsg}")
        if (result != null && result.code == 0) {
            return result.bitmap
        }
        DocScannerLog.error(TAG, "SAVE_INK failed: ${result?.errorMsg}")
        return null
    }

    /**
     * Expects at least eight values, as four x,y pairs. A ratio of exactly 1 returns the same
     * array. toInt truncates, so 101 at ratio 0.5 becomes 50.
     */
    private fun scaleBorderPoints(borderPoints: IntArray, ratio: Float): IntArray {
        if (ratio == 1.0f) {
            return borderPoints
        }

        return intArrayOf(
            (borderPoints[0] * ratio).toInt(),
            (borderPoints[1] * ratio).toInt(),
            (borderPoints[2] * ratio).toInt(),
            (borderPoints[3] * ratio).toInt(),
            (borderPoints[4] * ratio).toInt(),
            (borderPoints[5] * ratio).toInt(),
            (borderPoints[6] * ratio).toInt(),
            (borderPoints[7] * ratio).toInt()
        )
    }

    /**
     * Finds the file to show for page fileId, in this order: the newest tagged variant in
     * editedDir; then the plain "<id>.jpg" in any case; then the newest tagged variant in the
     * shared edited directory, copied into editedDir. As a last resort, it falls back to the plain
     * name, copied from preFile when missing. Only .jpg files count.
     */
    fun findEditedFile(editedDir: File, fileId: String, preFile: File): File {
        val plainName = "$fileId.jpg"
        val candidates = editedDir.listFiles { file -> isEditedCandidate(plainName, fileId, file) }
            ?.toList()
            .orEmpty()
        // A variant counts only when it carries an effect or repair tag. "abc_F.jpg" qualifies,
        // but "abc_x.jpg" does not and falls through to the later steps.
        val directMatch = candidates
            .filter { file -> isEditedFileOf(fileId, file) }
            .maxByOrNull { file -> file.lastModified() }
        if (directMatch != null) {
            return directMatch
        }

        val sameNameMatch = candidates
            .firstOrNull { file -> file.name.equals(plainName, ignoreCase = true) }
        if (sameNameMatch != null) {
            return sameNameMatch
        }

        val altMatch = editedDirectory.listFiles { file -> matchesFileIdPrefix(fileId, file) }
            ?.toList()
            ?.filter { file -> isEditedFileOf(fileId, file) }
            ?.maxByOrNull { file -> file.lastModified() }
        if (altMatch != null) {
            val cacheTarget = File(editedDir, altMatch.name)
            try {
                FilesUtils2.copyFile(altMatch.absolutePath, cacheTarget.absolutePath)
            } catch (e: Throwable) {
                // ignore
            }
            // The copy is used only when it exists and is non-empty; otherwise the source in the
            // shared directory is returned, and copy errors are ignored.
            return if (cacheTarget.exists() && cacheTarget.length() > 0L) {
                cacheTarget
            } else {
                altMatch
            }
        }

        // Returned even when the copy failed, so the file may not exist; an existing file is never
        // overwritten.
        val fallbackTarget = File(editedDir, plainName)
        if (!fallbackTarget.exists()) {
            try {
                FilesUtils2.copyFile(preFile.absolutePath, fallbackTarget.absolutePath)
            } catch (e: Throwable) {
                // ignore
            }
        }
        return fallbackTarget
    }

    // An edited variant is named "<fileId>_<tags>.<ext>" and carries an effect or repair tag
    private fun isEditedFileOf(fileId: String, file: File): Boolean {
        val name = file.name
        val baseName = name.substringBeforeLast(".", name)
        // The plain file is never a variant. Without this check, an id like "12_3" would pass,
        // since "12_3.jpg" ends in the numeric part "3".
        if (baseName == fileId) {
            return false
        }
        if (!baseName.startsWith("${fileId}_")) {
            return false
        }
        return getEffectTagFromFileName(name) > 0 || getRepairTagFromFileName(name).isNotEmpty()
    }

    /**
     * The extension and the plain name compare case-insensitively, but the "<id>_" prefix is
     * case-sensitive.
     */
    private fun isEditedCandidate(plainName: String, fileId: String, file: File): Boolean {
        return file.isFile &&
                file.name.endsWith(".jpg", ignoreCase = true) &&
                (file.name.equals(plainName, ignoreCase = true) || file.name.startsWith("${fileId}_"))
    }

    /**
     * The same test as isEditedCandidate without the plain name, so only "<id>_..." variants are
     * considered.
     */
    private fun matchesFileIdPrefix(fileId: String, file: File): Boolean {
        return file.isFile &&
                file.name.endsWith(".jpg", ignoreCase = true) &&
                file.name.startsWith("${fileId}_")
    }

    fun rotateEditedFiles(fileId: String, rotateDirection: Int) {
        // Runs on the caller's thread with no dispatcher switch, and a null listing does nothing.
        editedDirectory.listFiles()?.forEach { file ->
            val name = file.name
            // Matches the plain "<id>" file and every "<id>_..." variant, each rotated and
            // overwritten in place.
            if (name.substringBeforeLast(".") == fileId || name.startsWith("${fileId}_")) {
                ImageUtils.rotateAndSaveImage(file, rotateDirection)
            }
        }
    }

    /**
     * Each accessor returns a lazily built client, so a client is created on its first use and
     * reused by every later request.
     */
    @JvmName("imageCloudClientOf")
    private fun getImageCloudClient(): ImageCloudClient = imageCloudClient

    private fun getBlackWhiteAlgorithm(): TorveVo = blackWhiteClient

    private fun getClarityAlgorithm(): OneClarity = clarityClient

    private fun getDeblurClient(): ImageDeblurClient = imageDeblurClient

    private fun getDeReflectionClient(): ImageDeReflectionClient = imageDeReflectionClient

    @JvmName("documentFilterClientOf")
    private fun getDocumentFilterClient(): DocumentFilterClient = documentFilterClient

    @JvmName("torviDexClientOf")
    private fun getTorviDexClient(): TorviDexClient = torviDexClient

    /**
     * Encodes the bitmap as JPEG at quality 100 in memory only to measure its size. Below 500 KB
     * it is returned unchanged; by integer division, 511999 bytes count as 499 KB, while 512000
     * bytes count as 500 KB and get compressed. Larger images are fitted into 2000 by 2000 and
     * re-encoded at quality 85.
     */
    private fun compressIfLarge(bitmap: Bitmap, toolTag: String): Bitmap {
        val outputStream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
        val byteArray = outputStream.toByteArray()
        val size = byteArray.size
        val sizeKb = size / 1024
        DocScannerLog.debug(TAG, "suffixUri=$toolTag originBitmap size=$sizeKb KB, $size")
        if (sizeKb < 500) {
            return bitmap
        }

        val resizeBitmap = BitmapUtils2.fitBitmapToBounds(
            bitmap,
            2000,
            2000,
            2
        )
        DocScannerLog.debug(
            TAG,
            "suffixUri=$toolTag resizeBitmap width=${resizeBitmap?.width} height=${resizeBitmap?.height}"
        )

        return BitmapUtils2.compressWithQuality(
            resizeBitmap ?: bitmap,
            Bitmap.CompressFormat.JPEG,
            85
        )
    }

    /**
     * The clients are created on first use; TorviDexClient also receives this app's package name.
     */
    private val imageCloudClient: ImageCloudClient by lazy { ImageCloudClient(appContext) }
    private val imageDeblurClient: ImageDeblurClient by lazy { ImageDeblurClient() }
    private val imageDeReflectionClient: ImageDeReflectionClient by lazy { ImageDeReflectionClient() }
    private val documentFilterClient: DocumentFilterClient by lazy { DocumentFilterClient(appContext) }
    private val clarityClient: OneClarity by lazy { OneClarity() }
    private val blackWhiteClient: TorveVo by lazy { TorveVo() }
    private val torviDexClient: TorviDexClient by lazy { TorviDexClient(appContext, appContext.packageName) }
    /**
     * Codes 3 and 4 have no suffix, so their files are told apart only by their repair tags.
     */
    private val suffixByEffectTag = mapOf(
        1 to "F",
        2 to "C",
        5 to "A",
        6 to "B",
        7 to "G",
        8 to "H"
    )
    /**
     * The reverse of effectCodeByName without code 0; getToolTagByCode supplies "originalImage"
     * for that case.
     */
    private val toolTagByCode = mapOf(
        1 to "one_optimization",
        2 to "blackAndWhite",
        3 to "de_blur",
        4 to "de_reflection",
        5 to "/demoire/infer",
        6 to "/deshadow/infer",
        7 to "saveInk",
        8 to "grayscale"
    )
    private val effectCodeByName = mapOf(
        "originalImage" to 0,
        "one_optimization" to 1,
        "blackAndWhite" to 2,
        "de_blur" to 3,
        "de_reflection" to 4,
        "/demoire/infer" to 5,
        "/deshadow/infer" to 6,
        "saveInk" to 7,
        "grayscale" to 8
    )
    /**
     * Empty until updateToolIndexes runs, so getToolIndex returns 0 for every code before then.
     */
    private val toolIndexByCode = mutableMapOf<Int, Int>()
    /**
     * This table and toolTagByRepairTag are inverses of each other; adding a tool to one without
     * the other breaks the round trip between tool tag and repair tag.
     */
    private val repairTagByToolTag = mapOf(
        "/demoire/infer" to "1",
        "/deshadow/infer" to "2",
        "de_reflection" to "4",
        "de_blur" to "5"
    )
    private val toolTagByRepairTag = mapOf(
        "1" to "/demoire/infer",
        "2" to "/deshadow/infer",
        "4" to "de_reflection",
        "5" to "de_blur"
    )
}
