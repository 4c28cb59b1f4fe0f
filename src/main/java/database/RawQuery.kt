package database

import androidx.sqlite.db.SimpleSQLiteQuery

/** A SQL text with its bound arguments, as the document database helper runs it. */
typealias RawQuery = SimpleSQLiteQuery
