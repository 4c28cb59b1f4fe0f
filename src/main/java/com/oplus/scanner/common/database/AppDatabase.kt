/*
 * Holds one process-wide Room database over the UseImageInfo table, built lazily so that threads
 * calling at the same moment still share a single instance.
 */
package com.oplus.scanner.common.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import imageusage.UseImageInfo

@Database(
    entities = [UseImageInfo::class], version = 1
)
internal abstract class AppDatabase : RoomDatabase() {
    abstract fun getUserDao(): UseImageInfoDao

    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        fun getDatabase(context: Context): AppDatabase {
            return INSTANCE ?: synchronized(this) {
                // The second null check inside the lock stops a thread that waited on the lock
                // from building a second database.
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext, AppDatabase::class.java, "scanner_database"
                ).build().also { INSTANCE = it }
            }
        }
    }
}
