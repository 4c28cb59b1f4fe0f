package schema

/** Columns of the saved-pages table `images` (see SydeNiaDatabase_Impl) that callers may update. */
object ImagesDBSchema {
    val columns: List<String> = listOf(
        "_id", "_data", "raw_data", "rectify_data", "anchor_data", "clarity_data",
        "document_id", "page_num", "ocr_result", "modified", "modify_tag", "ocr_text"
    )
}
