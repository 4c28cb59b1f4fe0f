/*
 * Wraps the Room document and image DAOs behind one helper: typed calls pass straight through,
 * while table-generic calls build SQL text from a table name, a where clause and ContentValues and
 * run it as raw queries. Both DAOs come lazily from the one shared database, so nothing is opened
 * until the first call. Deleting documents runs in a fixed order: gather the image file paths,
 * delete the document rows, delete their image rows, then remove from disk only files that no
 * image row still names. Inside deleteDocumentDB and deleteDocumentByIds, failures are logged or
 * returned as Result instead of thrown.
 */
package com.oplus.docscanner.ui.document.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import androidx.sqlite.db.SimpleSQLiteQuery
import database.SqlQueryBuilder
import app.log.DocScannerLog
import com.oplus.docscanner.ui.document.entity.DocumentsEntity
import com.oplus.docscanner.ui.document.entity.DocumentsRowContent
import com.oplus.docscanner.ui.document.entity.ImagesEntity
import com.oplus.docscanner.ui.document.entity.ImagesRowContent
import java.io.File

/**
 * ClassName: SydeNiaDBHelper
 * Description:数据库助手
 */
class SydeNiaDBHelper(private val context: Context) {
    /**
     * Resolved on first access through the process-wide singleton, so every helper instance shares
     * one database, and the lazy DAO fields below mean constructing the helper touches no storage.
     */
    private val databaseLazy by lazy { SydeNiaDatabase.getDatabase(context) }

    private fun requireDatabase(): SydeNiaDatabase {
        return databaseLazy
    }

    private val sydeNiaDaoLazy by lazy { requireDatabase().getSydeNiaDao() }

    private val sydeNiaDao: DocumentsDao get() = sydeNiaDaoLazy

    private val imagesDaoLazy by lazy { requireDatabase().getImagesDao() }

    private val imagesDao: ImagesDao get() = imagesDaoLazy

    /**
     * 查询数据库表，返回游标
     * */
    suspend fun query(
        table: String,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? {
        // 使用 SqlQueryBuilder 构建查询
        val query = SqlQueryBuilder.from(table)
            .columns(projection)
            .where(selection, selectionArgs)
            .orderBy(sortOrder)
            .build()
        // The cursor is returned open, and closing it is left to the caller.
        return sydeNiaDao.queryRaw(query)
    }

    /**
     * Sets a saved document's page count and modified time, and its cover when [coverPath] is
     * given; returns the number of rows changed.
     */
    suspend fun updateDocument(documentId: Long, coverPath: String?, pageNumber: Int): Int {
        // The cover is put only when non-null, so passing null keeps the stored cover, while
        // modified is always refreshed with wall-clock milliseconds.
        val values = ContentValues().apply {
            coverPath?.let { put("cover_path", it) }
            put("pages", pageNumber)
            put("modified", System.currentTimeMillis())
        }
        // With a null cover this runs "UPDATE documents SET pages=?, modified=? WHERE _id = ?
        // RETURNING _id" (column order follows the map), which yields 1 when the document exists
        // and 0 otherwise.
        return updateRows("documents", "_id = ?", arrayOf(documentId.toString()), values)
    }

    /**
     *根据条件更新数据库表行*/
    suspend fun updateRows(
        table: String,
        whereClause: String?,
        whereArgs: Array<String>?,
        contentValues: ContentValues
    ): Int {
        // For keys a and b the loop adds " a=?," then " b=?", because only the last index gets no
        // comma.
        val sql = StringBuilder("UPDATE $table SET")

        val argList = mutableListOf<Any?>()
        // 构建SET子句
        contentValues.keySet().forEachIndexed { index, column ->
            val comma = if (index == contentValues.size() - 1) "" else ","
            sql.append(" $column=?$comma")
        }
        sql.append(" WHERE $whereClause")
        // RETURNING makes the update yield one _id row per changed row, so counting the returned
        // ids gives the changed-row count; this needs an SQLite build that supports RETURNING.
        sql.append(" RETURNING _id")

        // Values are bound in valueSet order, which matches the placeholders because keySet and
        // valueSet walk the same map; the where args go after them because the WHERE placeholders
        // follow the SET ones.
        contentValues.valueSet().forEach { entry -> argList.add(entry.value) }

        if (whereArgs != null) {
            argList.addAll(whereArgs)
        }

        val rawQuery = SimpleSQLiteQuery(sql.toString(), argList.toTypedArray())

        // A null id list counts as 0 rows.
        return sydeNiaDao.queryIds(rawQuery)?.size ?: 0
    }

    /**
     * Builds the same statement as updateRows but is not suspending and runs it through imagesDao
     * instead of sydeNiaDao.
     */
    fun updateRowsSync(
        table: String,
        whereClause: String?,
        whereArgs: Array<String>?,
        contentValues: ContentValues
    ): Int {
        val sql = StringBuilder("UPDATE $table SET")

        val argList = mutableListOf<Any?>()
        // 构建SET子句
        contentValues.keySet().forEachIndexed { index, column ->
            val comma = if (index == contentValues.size() - 1) "" else ","
            sql.append(" $column=?$comma")
        }

        sql.append(" WHERE $whereClause")
        sql.append(" RETURNING _id")

        contentValues.valueSet().forEach { entry -> argList.add(entry.value) }

        if (whereArgs != null) {
            argList.addAll(whereArgs)
        }

        val rawQuery = SimpleSQLiteQuery(sql.toString(), argList.toTypedArray())

        return imagesDao.queryIds(rawQuery)?.size ?: 0
    }

    /**
     * The ids are document ids and the result is the ids of their images; any exception gives an
     * empty list, so callers cannot tell a failure from a document with no images.
     */
    suspend fun getImageIdsByIds(ids: List<Long>): List<Long> {
        return runCatching {
            val images = imagesDao.getImagesByDocumentIds(ids)
            images.map { it.id }
        }.getOrDefault(emptyList())
    }

    fun getDocuments(): List<DocumentsEntity> {
        return sydeNiaDao.getAllDocuments()
    }

    fun getAllImages(): List<ImagesEntity> {
        return imagesDao.getAllImages()
    }

    /**
     * Results keep the input order; for ids [5] whose images are 100 and 250 bytes on disk this
     * returns [350].
     */
    fun getDocumentSizes(documentIds: List<Long>): List<Long> {
        return documentIds.map { id ->
            // 获取文档对应的所有图片记录
            val images = imagesDao.getDataByDocumentId(id)
            // 累加所有图片文件的字节大小
            images.fold(0L) { acc, data ->
                acc + File(data).length()
            }
        }
    }

    fun findDocumentByTitle(title: String): DocumentsEntity? {
        return sydeNiaDao.findByTitle(title)
    }

    fun insertDocument(documentsRowContent: DocumentsRowContent): Long {
        return sydeNiaDao.insertDocument(documentsRowContent)
    }

    fun getImagesByDocumentId(documentId: Long): List<ImagesEntity> {
        return imagesDao.getImagesByDocumentId(documentId)
    }

    /**
     * 批量删除文档。
     * 使用 runCatching 包装成 Result<Int> 返回给调用方。
     */
    suspend fun deleteDocumentsByIds(ids: List<Long>): Result<Int> = runCatching {
        sydeNiaDao.deleteByIds(ids)
    }

    /**
     * 批量删除图片行。
     * 同样通过 runCatching 包装成 Result<Int> 返回。
     */
    suspend fun deleteImagesByIds(ids: List<Long>): Result<Int> = runCatching {
        imagesDao.deleteByIds(ids)
    }

    suspend fun getDocumentTitle(id: Long): String? {
        return sydeNiaDao.getTitleById(id)
    }

    fun getDatabase(): SydeNiaDatabase {
        return requireDatabase()
    }

    suspend fun getSortedPagePaths(documentId: Long): List<String?> {
        return imagesDao.getSortedPagePaths(documentId)
    }

    fun findDocumentByCover(coverPath: String, pages: Int): DocumentsEntity? {
        return sydeNiaDao.findByCoverPathAndPages(coverPath, pages)
    }

    fun insertImage(imagesRowContent: ImagesRowContent): Long {
        return imagesDao.insertImage(imagesRowContent)
    }

    /**
     * 查询符合条件的文档id并删除对应文档及图片行
     */
    suspend fun deleteSelectedDocuments(
        table: String,
        whereClause: String?,
        whereArgs: Array<String>?
    ): Int {
        // Only selects matching ids and then removes those documents and their image rows; files
        // on disk are left alone here.
        val sql = StringBuilder("SELECT _id FROM $table")
            .append(" WHERE $whereClause")
            .toString()

        val query = SimpleSQLiteQuery(sql, whereArgs)

        val documentIds = sydeNiaDao.queryIdList(query)
        return deleteDocumentDB(documentIds)
    }

    /**
     *执行删除操作*/
    suspend fun deleteByQuery(table: String, whereClause: String?, whereArgs: Array<String>?): Int {
        val sql = StringBuilder("DELETE FROM $table")
            .append(" WHERE $whereClause")
            .append(" RETURNING _id")

        val query = SimpleSQLiteQuery(sql.toString(), whereArgs)

        // The DELETE returns one row per deleted _id, so the cursor's row count is the deleted
        // count, and use closes the cursor afterwards.
        val cursor = imagesDao.queryRaw(query)
        return cursor?.use { it.count } ?: 0
    }

    suspend fun insertRow(table: String, contentValues: ContentValues): Long {
        val sql = StringBuilder("INSERT INTO ").apply {
            append("$table (")
        }
        val sqlValues = StringBuilder()
        // For keys a and b this builds "a," then "b)" for the columns and "?," then "?)" for the
        // placeholders.
        contentValues.keySet().forEachIndexed { index, column ->
            sqlValues.append(if (index == contentValues.size() - 1) "?)" else "?,")
            val comma = if (index == contentValues.size() - 1) ")" else ","
            sql.append("$column$comma")
        }
        // The finished text reads "INSERT INTO t (a,b) VALUES (?,?) RETURNING _id", with values
        // bound in valueSet order.
        sql.append(" VALUES (" + sqlValues).append(" RETURNING _id")

        val richQuery = SimpleSQLiteQuery(
            sql.toString(), contentValues.valueSet().map { entry -> entry.value }.toTypedArray()
        )

        return sydeNiaDao.countByQuery(richQuery)
    }

    /**
     * 删除文档行及其图片行，返回删除的文档数
     */
    suspend fun deleteDocumentDB(ids: List<Long>): Int {
        // Document rows are deleted before the image lookup, which still works afterwards because
        // images are found by their document id.
        val deleteResult = deleteDocumentsByIds(ids)
        deleteResult.exceptionOrNull()?.let { exception ->
            DocScannerLog.debug("SydeNiaDBHelper", "deleteDocumentById failed: ${exception.message}")
        }
        // A failed document delete counts as 0 here.
        val deletedCount = deleteResult.getOrDefault(0)
        runCatching {
            val imageIds = getImageIdsByIds(ids)
            if (imageIds.isNotEmpty()) {
                // This Result is not checked, so a failed image delete does not change the
                // returned document count.
                deleteImagesByIds(imageIds)
            }
        }.onFailure { exception ->
            DocScannerLog.debug("SydeNiaDBHelper", "getImageIdByDocumentId failed: ${exception.message}")
        }
        return deletedCount
    }

    private fun collectFilePaths(ids: List<Long>): List<String> {
        // A set, so a path named by several columns or images is checked only once.
        val fileSet = mutableSetOf<String>()
        imagesDao.getImagesByDocumentIds(ids).forEach { entity ->
            fileSet.add(entity.clarityData)
            fileSet.add(entity.rectifyData)
            fileSet.add(entity.rawData)
            fileSet.add(entity.data)
        }
        return fileSet.toList()
    }

    // 删除不再被任何图片记录引用的文件
    private fun deleteUnusedFiles(paths: List<String>) {
        paths.forEach { path ->
            val image = imagesDao.findImageByPath(path)
            // Only paths that no remaining image row references are deleted, so files shared with
            // other documents stay on disk.
            if (image == null) {
                File(path).delete()
            }
        }
    }

    suspend fun deleteDocumentByIds(ids: List<Long>) {
        runCatching {
            // Paths must be gathered before the rows go, since the image rows naming them are
            // deleted next, and deleteUnusedFiles must run after deleteDocumentDB or every path
            // would still look referenced.
            val candidates = collectFilePaths(ids)
            deleteDocumentDB(ids)
            deleteUnusedFiles(candidates)
        }.onFailure { e ->
            DocScannerLog.debug("SydeNiaDBHelper", "deleteDocumentByIds failed: ${e.message}")
        }
    }

    companion object {
    }
}
