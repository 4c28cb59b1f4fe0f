/*
 * Declares the Room database holding the document and image tables and hands out one lazily built,
 * process-wide instance through getDatabase.
 */
package com.oplus.docscanner.ui.document.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.oplus.docscanner.ui.document.entity.DocumentsEntity
import com.oplus.docscanner.ui.document.entity.ImagesEntity

/**
 * ClassName: SydeNiaDatabase
 * Description:Room数据库
 */
@Database(
    entities = [DocumentsEntity::class, ImagesEntity::class],
    version = 2,
    exportSchema = false,
)
abstract class SydeNiaDatabase : RoomDatabase() {

    abstract fun getImagesDao(): ImagesDao
    abstract fun getSydeNiaDao(): DocumentsDao

    companion object {
        /**
         * Volatile plus the second check inside synchronized means concurrent first callers build
         * only one instance.
         */
        @Volatile
        private var instance: SydeNiaDatabase? = null

        private fun buildDatabase(context: Context): SydeNiaDatabase {
            // Main-thread queries are allowed so the helper's non-suspending DAO calls can run on
            // the UI thread without Room rejecting them.
            return Room
                .databaseBuilder(context, SydeNiaDatabase::class.java, "scan_copy.db")
                .allowMainThreadQueries()
                .build()
        }

        fun getDatabase(context: Context): SydeNiaDatabase {
            return instance ?: synchronized(this) {
                // The application context is kept so the singleton does not hold a shorter-lived
                // context.
                instance ?: buildDatabase(context.applicationContext).also { instance = it }
            }
        }
    }
}
