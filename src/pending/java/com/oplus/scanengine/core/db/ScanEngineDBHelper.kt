/*
 * Opens "scan_engine_db" at schema version 3 and sets up its tables. onCreate creates four tables,
 * and onUpgrade rebuilds only the HTTP cache table. onUpgrade also resets the config state in the
 * "SDKConfig" preferences, then starts SDKConfigUpdater.doUpdate inside io.
 */
package com.oplus.scanengine.core.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.oplus.scanengine.core.db.module.DBSql
import com.oplus.scanengine.tools.utils.LogUtils
import com.oplus.scanengine.tools.utils.io

class ScanEngineDBHelper(context: Context?) :
        SQLiteOpenHelper(context, "scan_engine_db", null, 3) {

    var context: Context? = null
    init {
        this.context = context
    }
    override fun onCreate(db: SQLiteDatabase?) {
        if (null == db) {
            return
        }
        LogUtils.d("ScanEngineDBHelper", "onCreate")
        db.execSQL(DBSql.CREATE_TABLE_PARSER_URL)
        db.execSQL(DBSql.CREATE_TABLE_PARSER_RESPONSE)
        db.execSQL(DBSql.CREATE_TABLE_ROUTER)
        db.execSQL(DBSql.CREATE_TABLE_HTTP_CACHE)
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        LogUtils.d("ScanEngineDBHelper", "onUpgrade oldVersion=$oldVersion, newVersion$newVersion")
        // The other three tables keep their rows across an upgrade.
        db?.execSQL(DBSql.DELETE_TABLE_HTTP_CACHE)
        db?.execSQL(DBSql.CREATE_TABLE_HTTP_CACHE)
        // Setting version to 0 first makes the following doUpdate accept any positive remote id.
        // Setting clearTime to now puts off the next cache pruning for 30 days.
        clearSDKConfig()
        context?.let {
            io {
                SDKConfigUpdater.getInstance().doUpdate(it)
            }
        }
    }

    private fun clearSDKConfig() {
        // Without a context the reset is skipped, and onUpgrade also skips the update.
        val context = context ?: return
        val preferences = context.getSharedPreferences("SDKConfig",
                Context.MODE_PRIVATE) ?: return
        val editor = preferences.edit()
        val now = (System.currentTimeMillis() / 1000).toInt()
        editor.putInt("version", 0)
        editor.putInt("clearTime", now)
        editor.apply()
    }
}
