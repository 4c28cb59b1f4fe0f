/*
 * Lists the documents table column names and maps a DocumentsEntity to a DocumentsRowContent. The
 * mapping copies every listed column except _id, from title through open_time, field by field
 * under camel-case names.
 */
package app.document.db

import com.oplus.docscanner.ui.document.entity.DocumentsEntity
import com.oplus.docscanner.ui.document.entity.DocumentsRowContent

/** 文档表列名 */
val documentsColumns: List<String> = listOf(
    "_id",
    "title",
    "cover_path",
    "pages",
    "created",
    "modified",
    "doc_create_from",
    "is_recycle",
    "is_apply_all",
    "open_time",
)

fun DocumentsEntity.toRowContent(): DocumentsRowContent = DocumentsRowContent(
    title = title,
    coverPath = coverPath,
    pages = pages,
    created = created,
    modified = modified,
    docCreateFrom = docCreateFrom,
    isRecycle = isRecycle,
    isApplyAll = isApplyAll,
    openTime = openTime,
)
