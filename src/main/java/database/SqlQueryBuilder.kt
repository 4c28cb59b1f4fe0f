package database

import androidx.sqlite.db.SupportSQLiteQuery
import androidx.sqlite.db.SupportSQLiteQueryBuilder

/** Builds a SELECT over one table; null parts are left out of the statement. */
class SqlQueryBuilder private constructor(table: String) {
    private val builder = SupportSQLiteQueryBuilder.builder(table)

    fun columns(columns: Array<String>?) = apply { builder.columns(columns) }

    fun where(selection: String?, selectionArgs: Array<String>?) = apply { builder.selection(selection, selectionArgs) }

    fun orderBy(orderBy: String?) = apply { builder.orderBy(orderBy) }

    fun build(): SupportSQLiteQuery = builder.create()

    companion object {
        @JvmStatic
        fun from(table: String) = SqlQueryBuilder(table)
    }
}
