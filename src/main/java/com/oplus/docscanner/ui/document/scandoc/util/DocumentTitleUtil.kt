/*
 * Looks up and renames scanned documents by their title through a content provider whose authority
 * is built from the app's package name. The async check runs the blocking query on the IO
 * dispatcher and hands the answer back on the main dispatcher. The rename matches rows by the
 * exact old title and stamps the current time into the modified column.
 */
package com.oplus.docscanner.ui.document.scandoc.util

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.log.DocScannerLog

object DocumentTitleUtil {

    /**
     * 异步检查标题是否重复
     */
    @JvmStatic
    fun checkTitleDuplicateAsync(
        scope: CoroutineScope,
        context: Context,
        newTitle: String,
        callback: (Boolean) -> Unit
    ) {
        // The callback always runs on Dispatchers.Main, so it may touch views; if the scope is
        // cancelled before withContext is entered, the callback is not called.
        scope.launch(Dispatchers.IO) {
            val duplicate = isTitleDuplicate(context, newTitle)
            withContext(Dispatchers.Main) {
                callback(duplicate)
            }
        }
    }

    @JvmStatic
    fun getDocumentsUri(context: Context): Uri {
        val authority = context.packageName + ".provider.scancopyprovider"
        return Uri.parse("content://$authority/documents")
    }

    /**
     * 检查标题是否重复
     */
    @JvmStatic
    fun isTitleDuplicate(context: Context, newTitle: String): Boolean {
        val selectionArgs = arrayOf(newTitle)
        val documentsUri = getDocumentsUri(context)
        val projection = arrayOf("title")
        val selection = "title = ?"

        DocScannerLog.debug(
            "DocumentTitleUtil",
            "isTitleDuplicate query: uri=$documentsUri projection=${projection.contentToString()} sel='$selection' args=${selectionArgs.contentToString()}"
        )

        // True only when at least one row has exactly this title; a null cursor or any thrown
        // exception gives false, so a failed lookup reads as "not a duplicate".
        return runCatching {
            context.contentResolver.query(documentsUri, projection, selection, selectionArgs, null)?.use { cursor ->
                val queryResult = cursor.moveToFirst()

                DocScannerLog.debug(
                    "DocumentTitleUtil",
                    "isTitleDuplicate result: has=$queryResult count=${cursor.count}"
                )
                queryResult
            } ?: false
        }.getOrElse { e ->
            DocScannerLog.warn("DocumentTitleUtil", "isTitleDuplicate error: ${e.message}")
            false
        }
    }

    /**
     * 重命名文档
     * @return 更新成功的记录数
     */
    @JvmStatic
    fun updateDocumentTitle(context: Context, newTitle: String, oldTitle: String): Int {
        DocScannerLog.debug("DocumentTitleUtil", "updateDocumentTitle newTitle:$newTitle oldTitle:$oldTitle")

        val values = ContentValues().apply {
            put("title", newTitle)
            put("modified", System.currentTimeMillis())
        }

        // Every row whose title equals oldTitle is renamed, so duplicates are all changed at once;
        // exceptions from the provider are not caught here and reach the caller.
        val count = context.contentResolver.update(
            getDocumentsUri(context),
            values,
            "title = ?",
            arrayOf(oldTitle)
        )

        if(count > 0){
            DocScannerLog.debug("DocumentTitleUtil", "Success updated records: $count")
        }else{
            DocScannerLog.debug("DocumentTitleUtil", "Not found any records")
        }

        return count
    }
}
