// Stand-in for the base library's database (outside code), on Android's SQLite. Each entity class
// of the config is a table named after the class; each field (the class's and its parents') is a
// column whose name is the field's name in snake case (a field "id" is the row id "_id"). Rows are
// read back into new instances made with the class's no-argument constructor.
package com.heytap.baselib.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import java.lang.reflect.Field
import java.lang.reflect.Modifier

class TapDatabase(context: Context, private val config: DbConfig) : ITapDatabase {

    val mDbHelper: SQLiteOpenHelper = object : SQLiteOpenHelper(context, config.dbName, null, config.dbVersion) {
        override fun onCreate(db: SQLiteDatabase) {
            config.dbEntities.forEach { db.execSQL(createSql(it)) }
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            config.dbEntities.forEach { db.execSQL("DROP TABLE IF EXISTS ${it.simpleName}") }
            onCreate(db)
        }
    }

    private val db: SQLiteDatabase get() = mDbHelper.writableDatabase

    fun doTransaction(callback: IDbTransactionCallback) {
        val database = db
        database.beginTransaction()
        try {
            if (callback.onTransaction(this)) database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    fun close() = mDbHelper.close()

    override fun insert(entities: List<Any>, type: ITapDatabase.InsertType) {
        val conflict = if (type == ITapDatabase.InsertType.TYPE_INSERT_IGNORE_ON_CONFLICT) {
            SQLiteDatabase.CONFLICT_IGNORE
        } else {
            SQLiteDatabase.CONFLICT_REPLACE
        }
        entities.forEach { entity ->
            val values = ContentValues()
            columns(entity.javaClass).forEach { (name, field) ->
                val value = field.get(entity)
                if (name == "_id" && (value == null || value == 0L || value == 0)) return@forEach
                when (value) {
                    null -> values.putNull(name)
                    is Int -> values.put(name, value)
                    is Long -> values.put(name, value)
                    is Boolean -> values.put(name, if (value) 1 else 0)
                    is Float -> values.put(name, value)
                    is Double -> values.put(name, value)
                    else -> values.put(name, value.toString())
                }
            }
            db.insertWithOnConflict(entity.javaClass.simpleName, null, values, conflict)
        }
    }

    override fun delete(where: String, clazz: Class<*>): Int = db.delete(clazz.simpleName, where, null)

    override fun update(values: ContentValues, where: String, clazz: Class<*>): Int =
        db.update(clazz.simpleName, values, where, null)

    override fun <T> query(params: QueryParams, clazz: Class<T>): List<T>? {
        val list = ArrayList<T>()
        db.query(clazz.simpleName, null, params.selection, null, null, null, params.orderBy, params.limit).use { cursor ->
            while (cursor.moveToNext()) list.add(read(cursor, clazz))
        }
        return list.ifEmpty { null }
    }

    private fun <T> read(cursor: Cursor, clazz: Class<T>): T {
        val constructor = clazz.getDeclaredConstructor().apply { isAccessible = true }
        val entity = constructor.newInstance()
        columns(clazz).forEach { (name, field) ->
            val index = cursor.getColumnIndex(name)
            if (index < 0 || cursor.isNull(index)) return@forEach
            val value: Any? = when (field.type) {
                Int::class.javaPrimitiveType, Int::class.javaObjectType -> cursor.getInt(index)
                Long::class.javaPrimitiveType, Long::class.javaObjectType -> cursor.getLong(index)
                Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType -> cursor.getInt(index) == 1
                Float::class.javaPrimitiveType, Float::class.javaObjectType -> cursor.getFloat(index)
                Double::class.javaPrimitiveType, Double::class.javaObjectType -> cursor.getDouble(index)
                String::class.java -> cursor.getString(index)
                else -> null
            }
            if (value != null) field.set(entity, value)
        }
        return entity
    }

    private fun createSql(clazz: Class<*>): String {
        val columns = columns(clazz).filter { it.first != "_id" }.joinToString("") { (name, field) ->
            val type = when (field.type) {
                String::class.java -> "TEXT"
                Float::class.javaPrimitiveType, Double::class.javaPrimitiveType -> "REAL"
                else -> "INTEGER"
            }
            ", $name $type"
        }
        return "CREATE TABLE IF NOT EXISTS ${clazz.simpleName} (_id INTEGER PRIMARY KEY AUTOINCREMENT$columns)"
    }

    companion object {
        private fun columns(clazz: Class<*>): List<Pair<String, Field>> {
            val fields = ArrayList<Pair<String, Field>>()
            var c: Class<*>? = clazz
            while (c != null && c != Any::class.java) {
                c.declaredFields.filter { !Modifier.isStatic(it.modifiers) && !it.isSynthetic }.forEach {
                    it.isAccessible = true
                    val name = if (it.name == "id") "_id" else it.name.replace(Regex("([a-z0-9])([A-Z])"), "$1_$2").lowercase()
                    if (fields.none { f -> f.first == name }) fields.add(name to it)
                }
                c = c.superclass
            }
            return fields
        }
    }
}
