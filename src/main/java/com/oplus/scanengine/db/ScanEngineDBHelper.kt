/*
 * Creates and upgrades the SQLite database at schema version 3. A fresh database gets four tables
 * plus default rows from DataDefault. An upgrade rebuilds only the HTTP cache table, resets the
 * "SDKConfig" preferences and then passes SDKConfigUpdater.doUpdate to io, so the config is loaded
 * again starting from version 0.
 */
package com.oplus.scanengine.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.oplus.scanengine.common.utils.LogUtils
import com.oplus.scanengine.common.utils.io
import com.oplus.scanengine.db.module.DBSql
import com.oplus.scanengine.db.module.DataDefault

class ScanEngineDBHelper (context: Context): SQLiteOpenHelper(context, "scan_engine_db", null, 3) {
    var context: Context? = context

    override fun onCreate(db: SQLiteDatabase?) {
         if (db != null) {
            LogUtils.d("ScanEngineDBHelper", "onCreate")
            db.execSQL(DBSql.CREATE_TABLE_PARSER_URL)
            db.execSQL(DBSql.CREATE_TABLE_PARSER_RESPONSE)
            db.execSQL(DBSql.CREATE_TABLE_ROUTER)
            db.execSQL(DBSql.CREATE_TABLE_HTTP_CACHE)
            DataDefault.initData(db)
        }
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        LogUtils.d("ScanEngineDBHelper", "onUpgrade oldVersion=$oldVersion, newVersion$newVersion")
        if (db != null) {
            // Cache rows are discarded on every upgrade, whatever oldVersion is.
            db.execSQL(DBSql.DELETE_TABLE_HTTP_CACHE)
        }
        if (db != null) {
            db.execSQL(DBSql.CREATE_TABLE_HTTP_CACHE)
        }
        //reset sdk config sp key
        clearSDKConfig()
        // This runs after clearSDKConfig, so the update reads version 0 and applies the config
        // again.
        val mContext = this.context
        mContext?.let {
            io { SDKConfigUpdater.instance.doUpdate(it) }
        }
    }

    private fun clearSDKConfig() {
        val sdkConfigSp = context?.getSharedPreferences("SDKConfig", Context.MODE_PRIVATE) ?: return
        val editor = sdkConfigSp.edit()
        val currentTime = (System.currentTimeMillis() / 1000).toInt()
        editor.putInt("version", 0)
        // Stamping clearTime now delays the next cache prune in clearHttpCache by a full month.
        editor.putInt("clearTime", currentTime)
        editor.apply()
    }




}
