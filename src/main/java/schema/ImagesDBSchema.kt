package schema

import app.document.db.imagesColumns

/** The columns of the saved-pages table `images`; a provider update keeps only these. */
object ImagesDBSchema {
    val columns: List<String> get() = imagesColumns
}
