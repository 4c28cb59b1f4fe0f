/*
 * Imports one scanned page from its database record into the cache manager's working folders and
 * returns a DocumentInfo for it. Each copy runs as its own coroutine in the caller's scope, and
 * all of them are awaited together before the result is built. These are the source image, the
 * rectified image to the icon and preprocess folders, and the edited image to the edited and
 * algorithm folders. Any thrown error is logged and yields null.
 */
package com.oplus.docscanner.ui.document.cache

import app.log.DocScannerLog
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.oplus.docscanner.ui.document.scandoc.bean.ImageDBData
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * 将数据库中的崽数据导入到业务侧，包括文件硬拷贝
 * -- 原图 复制到原图文件夹
 * -- 无线编辑 copy 到 preprocess
 * -- 有限编辑 copy 到 edit
 * -- 备份 复制到 backup
 */
internal suspend fun DocumentFileCacheManager.importDocumentDB(
    scope: CoroutineScope,
    dbData: ImageDBData,
    fileId: String
): DocumentInfo? {
    try {
        val srcFile = File(dbData.rawData)
        // Copies keep the original file name, so a rawData of /x/p1.jpg lands as p1.jpg in the
        // source folder.
        val srcFileCopied = File(getSourceDir(), srcFile.name)

        val importDocumentJobList: MutableList<Deferred<Any>> = mutableListOf()

        if (!srcFile.exists()) {
            DocScannerLog.error("DocumentFileCacheManager", "importDocumentDB, file not exists, fileId:$fileId")
            return null
        }
        // 原图 复制到原图文件夹
        importDocumentJobList.add(
            scope.async {
                copyDbSrcToSrc(srcFile, srcFileCopied)
            }
        )

        // A record without rectify data is not imported.
        if (dbData.rectifyData.isNullOrEmpty()) {
            return null
        }
        val rectifyFile = File(dbData.rectifyData)
        val rectifyFileCopied = File(getIconDir(), rectifyFile.name)
        val preProcessFileCopied = File(getPreProcessDir(), rectifyFile.name)

       // If the rectified file is missing, nothing is copied, but the icon and preprocess paths
       // still go into the result.
       if (rectifyFile.exists()) {
            // 无线编辑 copy 到 preprocess
            importDocumentJobList.add(
                scope.async {
                    copyDbRectifyToIcon(rectifyFile, rectifyFileCopied)
                }
            )
            importDocumentJobList.add(
                scope.async {
                    copyDbRectifyToPreProcess(rectifyFile, preProcessFileCopied)
                }
            )
        }

        val editFile = File(dbData.data)
        val editFileCopied = File(getEditedDir(), editFile.name)
        val backupFile = File(getEditedAlgorithmDir(), editFile.name)
        if (editFile.exists()) {
            // 有限编辑 copy 到 edit
            importDocumentJobList.add(
                scope.async {
                    copyDbEditedToEdited(editFile, editFileCopied)
                }
            )
            // 备份 复制到 backup
            importDocumentJobList.add(
                scope.async {
                    copyDbEditedToAlgo(editFile, backupFile)
                }
            )
        }
        // If any copy fails, awaitAll throws, and the outer catch turns that into null.
        importDocumentJobList.awaitAll()

        // Only the source and edited copies are required here; the rectified copies are not
        // checked.
        if (srcFileCopied.exists() && editFileCopied.exists()) {
            val documentInfo = DocumentInfo(fileId, srcFileCopied, preProcessFileCopied, editFileCopied, rectifyFileCopied)
            documentInfo.apply {
                // A new instance starts at version 0, so it leaves here as version 1.
                incrementFileVersion()
                try {
                    // A blank or unparsable anchor string leaves sourceArray null.
                    val anchorList = dbData.anchorData?.takeIf {it.isNotEmpty() }?.let { jsonStr ->
                        val typeToken = object : TypeToken<IntArray>() {}.type
                        Gson().fromJson<IntArray>(jsonStr, typeToken)
                    }
                    sourceArray = anchorList
                } catch (t: Throwable) {
                    // ignore
                }
                dbData.modifyTag?.let {
                    // A modifyTag that is not an integer throws here, and the whole import then
                    // returns null.
                    dbChoiceAlgo = it.toInt()
                }
            }
            return documentInfo
        } else {
            DocScannerLog.error("DocumentFileCacheManager", "importDocumentDB, file not exists, fileId:$fileId")
            return null
        }
    } catch (t: Throwable) {
        DocScannerLog.error("DocumentFileCacheManager", "importDocumentDB error, fileId:$fileId, e:$t")
    }
    return null
}
