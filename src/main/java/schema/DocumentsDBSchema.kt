package schema

import app.document.db.documentsColumns

/** The columns of the saved-documents table `documents`; a provider update keeps only these. */
object DocumentsDBSchema {
    val columns: List<String> get() = documentsColumns
}
