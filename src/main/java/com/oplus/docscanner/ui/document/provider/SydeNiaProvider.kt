/*
 * Serves two SQLite-backed tables, "documents" and "images", through a ContentProvider whose URIs
 * are routed by a UriMatcher and whose database work goes through SydeNiaDBHelper inside
 * runBlocking. onCreate must run first: it builds the helper and registers both paths in the
 * shared matcher, and until then every URI fails to match. Queries grant the calling package read,
 * write and persistable access to the file named in each returned row, by way of FileProvider
 * URIs. The custom call entry point creates a file URI under the external pictures directory,
 * deletes documents by id, or reports document sizes and image dimensions.
 */
package com.oplus.docscanner.ui.document.provider

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.UriMatcher
import android.database.Cursor
import android.graphics.BitmapFactory
import android.graphics.Point
import android.net.Uri
import android.os.Bundle
import android.os.Environment

import androidx.core.content.FileProvider

import app.log.DocScannerLog
import appcontext.AppContextHolder

import com.oplus.docscanner.ui.document.database.SydeNiaDBHelper

import kotlinx.coroutines.runBlocking

import schema.DocumentsDBSchema
import schema.ImagesDBSchema

import java.io.File

class SydeNiaProvider : ContentProvider() {

    companion object {
        private const val TAG = "SydeNiaProvider"

        /**
         * Codes that uriMatcher.match returns for the two registered paths; any other URI gives
         * NO_MATCH (-1), so every when below falls through to its default result.
         */
        private const val DOCUMENT = 0
        private const val IMAGES = 1

        /**
         * Computed once, on first use, from the application package name, and passed to each
         * getUriForFile call here; FileProvider throws IllegalArgumentException unless a provider
         * with this authority is declared and its paths cover the file.
         */
        val AUTHORITY_FILE_PROVIDER: String by lazy {
            "${AppContextHolder.getAppContext().packageName}.hq_doc_scanner"
        }

        /**
         * Kept in the companion, so it is shared across instances and stays empty until onCreate
         * adds the paths.
         */
        private val uriMatcher = UriMatcher(UriMatcher.NO_MATCH)

    }

    private lateinit var authorityName: String
    /**
     * Stays null if no context exists in onCreate; every use goes through ?. and falls back to 0,
     * null or an empty list.
     */
    private var dbHelper: SydeNiaDBHelper? = null

    /**
     * Any unknown method, or a known method without its needed extras, returns null; only
     * createFile and computeSydeNiaSize return a Bundle.
     */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        DocScannerLog.debug(TAG, "call -> method $method")
        when (method) {
            "createFile" -> {
                // A missing fileName skips the return and ends at the final null.
                extras?.getString("fileName")?.let { fileName ->
                    return createFileBundle(fileName, callingPackage)
                }
            }

            "deleteFile" -> {
                val documentIds = extras?.getLongArray("document_ids")?.toList()
                // Blocks the calling binder thread until the helper finishes; with no ids an empty
                // list is passed and null is still returned.
                runBlocking {
                    dbHelper?.deleteDocumentByIds(documentIds ?: arrayListOf())
                }
            }

            "computeSydeNiaSize" -> {
                val documentIds = extras?.getLongArray("document_ids")?.toList() ?: arrayListOf()
                val imagePathList = extras?.getStringArrayList("image_path_list") ?: arrayListOf()
                // The size list comes straight from the helper, so its length and order follow
                // what it returns, not the length of documentIds.
                val sydeNiaSize = dbHelper?.getDocumentSizes(documentIds) ?: emptyList()
                val coverImageWidthList = arrayListOf<Int>()
                val coverImageHeightList = arrayListOf<Int>()

                // Width and height lists stay index-aligned with image_path_list; with paths [a,
                // b] where b cannot be decoded, the result is widths [wa, -1] and heights [ha,
                // -1].
                imagePathList.forEach { imagePath ->
                    val size = getImageSize(imagePath)
                    coverImageWidthList.add(size.x)
                    coverImageHeightList.add(size.y)
                }

                return Bundle().apply {
                    putLongArray("document_size_list", sydeNiaSize.toLongArray())
                    putIntArray("cover_image_width_list", coverImageWidthList.toIntArray())
                    putIntArray("cover_image_height_list", coverImageHeightList.toIntArray())
                }
            }
        }
        return null
    }

    /**
     * Returns the count from the helper, or 0 for an unmatched URI or a missing helper.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        DocScannerLog.debug(TAG, "delete: $uri , $selection , $selectionArgs")
        var result: Int = 0

        when (uriMatcher.match(uri)) {
            DOCUMENT -> {
                runBlocking {
                    result = (dbHelper?.deleteSelectedDocuments("documents", selection, selectionArgs)
                        ?: 0)
                }
            }

            IMAGES -> {
                runBlocking {
                    result =
                        (dbHelper?.deleteByQuery("images", selection, selectionArgs)
                            ?: 0)
                }
            }
        }
        return result
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    /**
     * Null or empty values return null without touching the database; a positive row id, say 5,
     * turns .../documents into .../documents/5, while 0 or less gives null.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        DocScannerLog.debug(TAG, "insert: $uri")
        return if (values != null && values.size() > 0) {
            when (uriMatcher.match(uri)) {
                DOCUMENT -> {
                    return runBlocking {
                        val result = dbHelper?.insertRow("documents", values) ?: 0L
                        DocScannerLog.debug(TAG, "insert:  result=$result")
                        if (result > 0) {
                            return@runBlocking ContentUris.withAppendedId(uri, result)
                        } else {
                            return@runBlocking null
                        }
                    }
                }
                IMAGES -> {
                    return runBlocking {
                        val result = dbHelper?.insertRow("images", values) ?: 0L
                        if (result > 0) {
                            return@runBlocking ContentUris.withAppendedId(uri, result)
                        } else {
                            return@runBlocking null
                        }
                    }
                }
                else -> null
            }
        } else {
            null
        }
    }

    /**
     * Only builds and grants a content URI for the path; no file is created here.
     */
    private fun createFileBundle(fileName: String, callingPackage: String?): Bundle? {
        val context = context ?: return null
        val bundle = Bundle()
        val baseDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val dir = File(baseDir, fileName)
        // A null pictures directory (external storage unavailable) is replaced by File(""), so the
        // check runs against the canonical form of the empty path; a name such as "../x.jpg"
        // resolves outside the base and yields null.
        if (!isInsideDir(baseDir ?: File(""), dir)) {
            DocScannerLog.debug(TAG, "createFileBundle: file name outside pictures dir")
            return null
        }
        val fileUri = FileProvider.getUriForFile(context, AUTHORITY_FILE_PROVIDER, dir)

        // Grant permission
        if (callingPackage != null) {
            grantPermission(context, fileUri, callingPackage)
        }

        bundle.putString("uri", fileUri.toString())
        return bundle
    }

    /**
     * Canonical paths resolve ".." segments and symbolic links before comparing. The base itself
     * is rejected, and the appended separator stops "/s/Pictures2/a" from passing for base
     * "/s/Pictures".
     */
    private fun isInsideDir(baseDir: File, file: File): Boolean {
        val basePath = baseDir.canonicalFile.path
        val filePath = file.canonicalFile.path
        return filePath != basePath && filePath.startsWith(basePath.trimEnd(File.separatorChar) + File.separator)
    }

    /**
     * Bounds-only decoding reads the header without allocating pixels; on a decode failure
     * BitmapFactory leaves -1 in outWidth and outHeight.
     */
    private fun getImageSize(path: String): Point {
        val option = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
        }

        BitmapFactory.decodeFile(path, option)

        return Point(option.outWidth, option.outHeight)
    }

    private fun grantPermission(context: Context, fileUri: Uri, callingPackage: String?) {
        // Grants read, write and persistable access together to the given package for this single
        // URI.
        context.grantUriPermission(
            callingPackage,
            fileUri,
            Intent.FLAG_GRANT_READ_URI_PERMISSION or
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                    Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
        )
    }

    // Drops every value whose key is not one of the given columns.
    private fun removeUnknownColumns(values: ContentValues, columns: List<String>) {
        // Subtracting builds a separate set, so removing keys from values in the loop does not
        // change the collection being iterated.
        val deleteValues = values.keySet() - columns
        for (field in deleteValues) {
            values.remove(field)
        }
    }

    override fun onCreate(): Boolean {
        DocScannerLog.debug(TAG, "onCreate")
        // The helper is created here, so every database call before onCreate would use null and
        // fall back.
        dbHelper = context?.let { SydeNiaDBHelper(it) }
        authorityName = context?.packageName + ".provider.scancopyprovider"
        // Adds to the shared matcher each time onCreate runs; both paths live under
        // "<package>.provider.scancopyprovider".
        uriMatcher.addURI(authorityName, "documents", DOCUMENT)
        uriMatcher.addURI(authorityName, "images", IMAGES)
        return true
    }

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? {
        DocScannerLog.debug(
            TAG,
            "query: uri=$uri" +
                    " projection=${projection?.joinToString()}" +
                    " selection=$selection" +
                    " args=${selectionArgs?.joinToString()}" +
                    " sort=$sortOrder"
        )

        val projectionResult = projection
        val selectionResult = selection
        val selectionArgsResult = selectionArgs
        val sortOrderResult = sortOrder

        when (uriMatcher.match(uri)) {
            DOCUMENT -> {
                return runBlocking {
                    val cursor = dbHelper?.query(
                        "documents",
                        projectionResult,
                        selectionResult,
                        selectionArgsResult,
                        sortOrderResult
                    )
                    // Walks every row so that each non-empty cover_path gets a FileProvider URI
                    // granted to the caller before the cursor is handed back.
                    while (cursor != null && cursor.moveToNext()) {
                        val coverPathColumnIndex =
                            cursor.getColumnIndex("cover_path")
                        // getColumnIndex returns -1 when the projection leaves out cover_path; the
                        // log line is then written once per row and no grant happens.
                        if (coverPathColumnIndex >= 0) {
                            val coverFilePath = cursor.getString(coverPathColumnIndex)
                            if (coverFilePath != null && coverFilePath.isNotEmpty()) {
                                val fromFile = File(coverFilePath)
                                context?.let {
                                    val fileUri = FileProvider.getUriForFile(it, AUTHORITY_FILE_PROVIDER, fromFile)
                                    grantPermission(it, fileUri, callingPackage)
                                }
                            }
                        } else {
                            DocScannerLog.debug(TAG, "query: skip cover grant, column 'cover_path' not in projection")
                        }
                    }
                    // Rewinds to before the first row; without it the caller's first moveToNext
                    // would find the cursor already past the last row.
                    cursor?.moveToPosition(-1)
                    return@runBlocking cursor
                }
            }

            IMAGES -> {
                return runBlocking {
                    val cursor = dbHelper?.query(
                        "images",
                        projectionResult,
                        selectionResult,
                        selectionArgsResult,
                        sortOrderResult
                    )
                    // Same grant pass as for documents, using the file path in _data of each image
                    // row.
                    while (cursor != null && cursor.moveToNext()) {
                        val dataColumnIndex =
                            cursor.getColumnIndex("_data")
                        if (dataColumnIndex >= 0) {
                            val dataFilePath = cursor.getString(dataColumnIndex)
                            if (dataFilePath != null && dataFilePath.isNotEmpty()) {
                                val fromFile = File(dataFilePath)
                                context?.let {
                                    val fileUri = FileProvider.getUriForFile(it, AUTHORITY_FILE_PROVIDER, fromFile)
                                    grantPermission(it, fileUri, callingPackage)
                                }
                            }
                        } else {
                            DocScannerLog.debug(TAG, "query: skip data grant, column '_data' not in projection")
                        }
                    }
                    cursor?.moveToPosition(-1)
                    return@runBlocking cursor
                }
            }
        }
        // Unmatched URIs give null rather than an empty cursor.
        return null
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String>?
    ): Int {
        // Stays 0 for null or empty values, an unmatched URI or a missing helper.
        var result: Int = 0
        DocScannerLog.debug(TAG, "update:  $selection , $selectionArgs")
        if (values != null && values.size() > 0) {
            when (uriMatcher.match(uri)) {
                DOCUMENT -> {
                    // Mutates the caller's ContentValues, dropping keys not listed in
                    // DocumentsDBSchema.columns before the update is built.
                    removeUnknownColumns(values, DocumentsDBSchema.columns)
                    runBlocking {
                        result = dbHelper?.updateRows(
                            "documents",
                            selection,
                            selectionArgs,
                            values
                        ) ?: 0
                    }
                }

                IMAGES -> {
                    // Filters against ImagesDBSchema.columns; the update then runs with whatever
                    // keys remain.
                    removeUnknownColumns(values, ImagesDBSchema.columns)
                    runBlocking {
                        result = dbHelper?.updateRows(
                            "images",
                            selection,
                            selectionArgs,
                            values
                        ) ?: 0
                    }
                }
            }
        }
        return result
    }

}
