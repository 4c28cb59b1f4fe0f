package com.oplus.docscanner.common.utils

import android.content.Context
import app.document.db.toRowContent
import com.google.gson.Gson
import com.oplus.docscanner.ui.document.database.SydeNiaDBHelper
import com.oplus.docscanner.ui.document.entity.DocumentsEntity
import com.oplus.docscanner.ui.document.entity.ImagesEntity

/**
 * Every method builds a new SydeNiaDBHelper, so no helper or connection is kept between calls.
 */
object DocumentExportUtils {
    /**
     * get all documents as a json string
     *
     * @param context the context
     *
     * @return the json string of all documents
     */
    @JvmStatic
    fun getAllDocumentsJson(context: Context): String {
        val helper = SydeNiaDBHelper(context)
        val documents = helper.getDocuments()
        // Gson names the JSON keys after the entity fields, so renaming a field changes the
        // exported keys.
        return Gson().toJson(documents)
    }

    /**
     * get all images as a json string
     *
     * @param context the context
     *
     * @return the json string of all images
     */
    @JvmStatic
    fun getAllImagesJson(context: Context): String {
        val helper = SydeNiaDBHelper(context)
        val images = helper.getAllImages()
        return Gson().toJson(images)
    }

    /**
     * insert document
     *
     * @param context the context
     * @param document the document entity to be inserted
     * @return the id of the inserted document
     */
    @JvmStatic
    fun insertDocument(context: Context, document: DocumentsEntity): Long {
        val helper = SydeNiaDBHelper(context)
        // The entity goes through the row mapper first, so only fields the mapper copies are
        // stored.
        return helper.insertDocument(document.toRowContent())
    }

    /**
     * insert image
     *
     * @param context the context
     * @param image the image entity to be inserted
     * @return the id of the inserted image
     */
    @JvmStatic
    fun insertImage(context: Context, image: ImagesEntity): Long {
        val helper = SydeNiaDBHelper(context)
        // The image takes the same mapper path, so unmapped image fields are not saved.
        return helper.insertImage(image.toRowContent())
    }

    /**
     * get document by cover and type
     *
     * @param context the context
     * @param cover the cover of the document
     * @param type the type of the cover
     * @return the document entity
     */
    @JvmStatic
    fun getDocumentByCover(
        context: Context,
        cover: String,
        type: Int,
    ): DocumentsEntity? {
        val helper = SydeNiaDBHelper(context)
        // The result is nullable, so callers must handle no document matching both cover and type.
        return helper.findDocumentByCover(cover, type)
    }

    /**
     * get document by title
     *
     * @param context the context
     * @param title the title of the document
     * @return the document entity
     */
    @JvmStatic
    fun getDocumentByTitle(
        context: Context,
        title: String,
    ): DocumentsEntity? {
        val helper = SydeNiaDBHelper(context)
        // Nullable as well; which row is returned when titles repeat depends on the helper.
        return helper.findDocumentByTitle(title)
    }

    /**
     * get images by document id
     *
     * @param context the context
     * @param documentId the id of the document to get images from
     * @return the list of images
     */
    @JvmStatic
    fun getImagesByDocumentId(
        context: Context,
        documentId: Long,
    ): List<ImagesEntity> {
        val helper = SydeNiaDBHelper(context)
        // The document id selects the images to return; callers get the helper's list as is.
        return helper.getImagesByDocumentId(documentId)
    }
}
