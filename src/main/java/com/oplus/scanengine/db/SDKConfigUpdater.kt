/*
 * Keeps the scan engine's database tables in step with a remote config. A POST returns the latest
 * id, file path and MD5. The file is downloaded only when that id exceeds the "version" stored in
 * the "SDKConfig" preferences, and it must pass an MD5 check before its JSON goes to
 * ScanEngineDBOperation.updateTables. If nothing usable arrives and no version was ever stored,
 * the bundled Parse.json asset is used instead. The stored version moves forward only when
 * updateTables returns 1, so a failed run is retried on the next doUpdate, while clearHttpCache
 * uses the same preferences to pace monthly cache pruning.
 */
package com.oplus.scanengine.db

import android.content.Context
import com.oplus.scanengine.common.utils.LogUtils
import com.oplus.scanengine.db.module.DBUri
import com.oplus.scanengine.http.HttpHelper
import java.io.BufferedReader
import java.io.InputStreamReader
import java.security.MessageDigest
import org.json.JSONObject

class SDKConfigUpdater {

    companion object {

        /**
         * One process-wide instance, built once under a lock.
         */
        val instance: SDKConfigUpdater by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            SDKConfigUpdater()
        }

        @JvmName("obtainInstance")
        fun getInstance(): SDKConfigUpdater = instance

        const val CODE = "code"
        const val DATA = "data"
        const val ID = "id"
        const val FILE_MD5 = "fileMd5"
        const val FILEPATH = "filePath"
        const val SUCCESS_CODE = 200
        /**
         * Thirty days in seconds (2,592,000), compared with epoch-second timestamps.
         */
        const val ONE_MONTH = 30 * 24 * 60 * 60
        const val CONFIG_URL = "https://scanconfig.example/scan/scan-engine-config"
        const val TAG = "SDKConfigUpdater"
    }


    private fun getConfigFilePath(context: Context): ConfigData? {
        LogUtils.i(TAG, "getConfigFilePath ")
        // A non-null reply must be JSON with a data object holding id, fileMd5 and filePath; a
        // missing field throws JSONException, which updateConfig catches.
        val result = HttpHelper.getInstance().post(CONFIG_URL, "")
        if (result != null) {
            val jsonObject = JSONObject(result)
            val sdkConfigSp = context.getSharedPreferences("SDKConfig", Context.MODE_PRIVATE)
            // 0 means no config has been applied yet.
            val currentVersion = sdkConfigSp.getInt("version", 0)
            val newVersion = jsonObject.getJSONObject(DATA).getInt(ID)
            val fileMd5 = jsonObject.getJSONObject(DATA).getString(FILE_MD5)
            val filePath = jsonObject.getJSONObject(DATA).getString(FILEPATH)
            return ConfigData(currentVersion, newVersion, filePath, fileMd5)
        }
        return null
    }

    private fun getNewConfigJson(url: String?): String? {
        LogUtils.i(TAG, "getNewConfigJson ")

        return url?.let {
            // No request is made when the path is null.
            HttpHelper.getInstance().get(it)
        }
    }

    private fun matchesMd5(content: String, expectedMd5: String?): Boolean {
        if (expectedMd5.isNullOrEmpty()) {
            return false
        }
        // Hashes the UTF-8 bytes of the downloaded text, and the "%02x" join gives 32 lowercase
        // hex characters that are compared ignoring case. A null or empty expected hash always
        // fails.
        val digest = MessageDigest.getInstance("MD5").digest(content.toByteArray(Charsets.UTF_8))
        val actualMd5 = digest.joinToString("") { "%02x".format(it) }
        return actualMd5.equals(expectedMd5, ignoreCase = true)
    }

    private fun openLocalParseFile(context: Context): String? {
        var result: String? = null
        LogUtils.d(TAG, "try openLocalParseFile")
        try {
            val stringBuffer = StringBuffer()
            context.assets.open("Parse.json").use { it ->
                try {
                    val inputStreamReader = InputStreamReader(it, "utf-8")
                    BufferedReader(inputStreamReader).use { bufferedReader ->
                        bufferedReader.forEachLine { line ->
                            stringBuffer.append(line)
                        }
                        result = stringBuffer.toString()
                        LogUtils.d(TAG, "openLocalParseFile success")
                    }
                } catch (e: java.lang.Exception) {
                    LogUtils.e(TAG, "error: ${e.message}")
                }
            }

        } catch (e: java.lang.Exception) {
            LogUtils.e(TAG, "openLocalParseFile error: ${e.message}")

        }
        return result
    }

    /**
     * 没有请求到新数据时的兜底方案
     */
    private fun tryLocalFile(context: Context, configData: ConfigData?): String? {
        // Uses the version already read alongside the server reply when there is one, otherwise
        // reads the preference. Only version 0 falls back to the asset, so a device whose tables
        // already hold config keeps them as they are.
        val currentVersion =
            configData?.currentVersion
                ?: context.getSharedPreferences("SDKConfig", Context.MODE_PRIVATE).getInt("version", 0)

        LogUtils.d(TAG, "tryLocalFile currentVersion=$currentVersion")
        if (currentVersion == 0) {
            return openLocalParseFile(context)
        }
        return null
    }

    private fun updateConfig(context: Context) {
        LogUtils.i(TAG, "updateConfig ")
        var configData: ConfigData? = null
        var configJsonString: String? = null
         try {
             configData = getConfigFilePath(context)

             // An equal or lower server id skips the download, which leaves configJsonString null
             // and sends control to the local fallback below.
             if (configData != null && configData.newVersion > configData.currentVersion) {
                 LogUtils.e(TAG, "need update sdk config ${configData.newVersion}")
                 val filePath = configData.filePath
                 configJsonString = getNewConfigJson(filePath)
                 // A mismatched download is discarded rather than written, so the stored version
                 // stays unchanged.
                 if (configJsonString != null && !matchesMd5(configJsonString, configData.fileMd5)) {
                     LogUtils.e(TAG, "sdk config md5 mismatch ${configData.newVersion}")
                     configJsonString = null
                 }
             }
        }catch(e:Exception){
           LogUtils.e(TAG,"updateConfig error! for message = $e")
        }

        if (configJsonString == null) {
            configJsonString = tryLocalFile(context, configData)
            if (configJsonString != null) {
                // Asset data is recorded as version 1, so the asset is not loaded again and a
                // remote file is fetched only once the server id exceeds 1.
                configData = ConfigData(0, 1, null, null)
            }
        }

        if (configJsonString != null) {

            // This call sits outside the try, so an exception here reaches the catch in doUpdate.
            val code = ScanEngineDBOperation.getInstance(context).updateTables(configJsonString)
            LogUtils.e(TAG, "updateConfig retCode = $code")
            if (code == 1 && configData != null) {
                val sdkConfigSp = context.getSharedPreferences("SDKConfig", Context.MODE_PRIVATE)
                val editor = sdkConfigSp.edit()
                val newVersion = configData.newVersion
                editor.putInt("version", newVersion)
                editor.apply()
                LogUtils.e(TAG, "update sdk config succeed , $newVersion")
            }
        }
    }

    fun clearHttpCache(context: Context) {
        LogUtils.d(TAG, "clearHttpCache")
        val sdkConfigSp = context.getSharedPreferences("SDKConfig", Context.MODE_PRIVATE)
        // An epoch-seconds Int, where 0 means no prune has been scheduled yet.
        val clearTime = sdkConfigSp.getInt("clearTime", 0)
        val currentTime = (System.currentTimeMillis() / 1000).toInt()
        //init not clear
        if (clearTime != 0) {
            if (currentTime - clearTime >= ONE_MONTH) {
                ScanEngineDBOperation.getInstance(context).doClearExpiredHttpCacheTable(currentTime - ONE_MONTH)
            } else {
                return
            }
        }
        val editor = sdkConfigSp.edit()
        editor.putInt("clearTime", currentTime)
        editor.apply()
    }

    fun doUpdate(context: Context) {
        try {
            // Sets the shared DBUri authority from the calling app's package before any update
            // work runs.
            DBUri.AUTHORITY = context.packageName + ".ScanEngineProvider"
            updateConfig(context)
        } catch (e: Exception) {
            LogUtils.e(TAG, "doUpdate error! for message = ${e.message}")
        }

    }
}
