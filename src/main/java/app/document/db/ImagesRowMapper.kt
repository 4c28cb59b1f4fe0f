/*
 * Lists the image table column names and maps an ImagesEntity to an ImagesRowContent. Each listed
 * column except _id is copied, from _data (the data field) through ocr_text, under camel-case
 * names.
 */
package app.document.db

import com.oplus.docscanner.ui.document.entity.ImagesEntity
import com.oplus.docscanner.ui.document.entity.ImagesRowContent

/** 图片表列名 */
val imagesColumns: List<String> = listOf(
    "_id",
    "_data",
    "raw_data",
    "rectify_data",
    "anchor_data",
    "clarity_data",
    "document_id",
    "page_num",
    "ocr_result",
    "modified",
    "modify_tag",
    "ocr_text",
)

fun ImagesEntity.toRowContent(): ImagesRowContent = ImagesRowContent(
    data = data,
    rawData = rawData,
    rectifyData = rectifyData,
    anchorData = anchorData,
    clarityData = clarityData,
    documentId = documentId,
    pageNum = pageNum,
    ocrResult = ocrResult,
    modified = modified,
    modifyTag = modifyTag,
    ocrText = ocrText,
)
