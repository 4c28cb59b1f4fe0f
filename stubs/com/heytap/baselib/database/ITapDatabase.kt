// Stand-in for the base library's database operations (outside code), on Android's SQLite: each
// entity class is one table, each of its fields one column.
package com.heytap.baselib.database

import android.content.ContentValues

interface ITapDatabase {
    enum class InsertType { TYPE_INSERT_IGNORE_ON_CONFLICT, TYPE_INSERT_REPLACE_ON_CONFLICT }

    fun insert(entities: List<Any>, type: InsertType)

    fun delete(where: String, clazz: Class<*>): Int

    fun update(values: ContentValues, where: String, clazz: Class<*>): Int

    fun <T> query(params: QueryParams, clazz: Class<T>): List<T>?
}
