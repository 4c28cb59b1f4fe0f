package schema

/** Columns of the saved-documents table `documents` (see SydeNiaDatabase_Impl) that callers may update. */
object DocumentsDBSchema {
    val columns: List<String> = listOf(
        "_id", "title", "cover_path", "pages", "created", "modified",
        "doc_create_from", "is_recycle", "is_apply_all", "open_time"
    )
}
