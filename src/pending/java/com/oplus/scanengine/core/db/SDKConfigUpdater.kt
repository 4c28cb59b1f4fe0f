/*
 * Downloads scan-engine configuration and stores it in the database, and separately prunes the
 * HTTP cache table. A POST to URL returns a descriptor whose id is compared with the "version" in
 * the "SDKConfig" preferences. When the id is newer, the body is fetched from the returned path
 * with GET and handed to ScanEngineDBOperation.updateTables. pendingVersion carries the id from
 * getConfigFilePath to updateConfig, so both must run in that order within one doUpdate call.
 * clearHttpCache keeps a "clearTime" stamp, in seconds, in the same preferences.
 */
package com.oplus.scanengine.core.db

import android.content.Context
import com.oplus.scanengine.tools.net.HttpHelper
import com.oplus.scanengine.tools.utils.LogUtils
import org.json.JSONObject
import kotlin.LazyThreadSafetyMode

class SDKConfigUpdater {
    private var pendingVersion = 0

    private fun getConfigFilePath(c: Context): String? {
        val responseJson = HttpHelper.getInstance().post(URL, "")
        // JSONObject throws JSONException on malformed text, and doUpdate catches it.
        val json = if (responseJson == null) null else JSONObject(responseJson)
        json?.let {
            val code = json.getInt(CODE)
            if (SUCCESS_CODE == code) {
                val version = json.getJSONObject(DATA).getInt(ID)
                val preferences = c.getSharedPreferences("SDKConfig", Context.MODE_PRIVATE)
                // With stored 5, an id of 5 returns null and nothing is fetched, while 6 goes
                // ahead. The default of 0 lets any positive id through.
                if (preferences.getInt("version", 0) >= version) {
                    LogUtils.e(TAG, "no need to update SDKConfig")
                    return null
                }
                // The id is recorded only after the file is fetched and the tables are updated, so
                // a failed fetch or table update is retried for this id on the next run.
                pendingVersion = version
                val fileMd5 = json.getJSONObject(DATA).getString(FILE_MD5)
                val filePath = json.getJSONObject(DATA).getString(FILEPATH)
                return filePath
            } else {
                LogUtils.e(TAG, "getConfigFilePath ERROR! FOR CODE = $code")
                return null
            }
        } ?: run {
            return null
        }
    }

    /**
     * A null path means getConfigFilePath found no newer id, so updateConfig stops without a
     * request.
     */
    private fun getNewConfigJson(url: String?): String? {
        if (url == null) {
            return null
        }
        return HttpHelper.getInstance().get(url)
    }

    /**
     * The version is stored only when a body arrived and updateTables did not throw, because an
     * exception skips the editor lines.
     */
    private fun updateConfig(context: Context) {
        val urlFile = getConfigFilePath(context)
        val json = getNewConfigJson(urlFile)
        json?.let {
            ScanEngineDBOperation.getInstance(context).updateTables(it)
            val editor = context.getSharedPreferences("SDKConfig", Context.MODE_PRIVATE).edit()
            editor.putInt("version", pendingVersion)
            editor.apply()
        }
    }

    /**
     * On the first call (clearTime 0) the stamp is only recorded and nothing is deleted.
     */
    fun clearHttpCache(context: Context) {
        LogUtils.d(TAG, "clearHttpCache")
        val preferences = context.getSharedPreferences("SDKConfig", Context.MODE_PRIVATE)
        val clearTime = preferences.getInt("clearTime", 0)
        // Seconds since the epoch, truncated to Int to fit the stored int stamp.
        val now = (System.currentTimeMillis() / 1000).toInt()
        if (clearTime != 0 && (now - clearTime < ONE_MONTH)) {
            return
        }
        // With clearTime 1000 and now 1000 + ONE_MONTH, the cutoff passed is 1000.
        if (clearTime != 0 && now - clearTime >= ONE_MONTH) {
            ScanEngineDBOperation.getInstance(context).doClearExpiredHttpCacheTable(now - ONE_MONTH)
        }
        val editor = preferences.edit()
        editor.putInt("clearTime", now)
        editor.apply()
    }

    /**
     * Any exception from the request, the JSON parsing or the table update is logged, not thrown.
     */
    fun doUpdate(context: Context) {
        try {
            updateConfig(context)
        } catch (e: Exception) {
            LogUtils.e(TAG, "doUpdate error! for message = " + e.message)
        }
    }

    companion object {
        const val TAG = "SDKConfigUpdater"
        const val URL = "https://config.example/scan/scan-engine-config"
        /**
         * There is one shared instance, so pendingVersion is shared by every caller.
         */
        private val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { SDKConfigUpdater() }
        fun getInstance() = instance
        const val SUCCESS_CODE = 200
        const val CODE = "code"
        const val DATA = "data"
        const val ID = "id"
        const val FILEPATH = "filePath"
        // 30 days, in seconds
        const val ONE_MONTH = 30 * 24 * 60 * 60
        const val FILE_MD5 = "fileMd5"
    }
}
