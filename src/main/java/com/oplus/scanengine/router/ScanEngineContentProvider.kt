/*
 * Exposes a single provider call that tells callers holding a specific permission whether the
 * picture check passes, while query, insert, update, delete and getType do nothing. Each call
 * checks the caller's permission, then the authority, then the method name, and returns null as
 * soon as one fails. A passing call gets a Bundle whose KEY_PRIVACY_AGREE boolean comes from
 * FileUtils.checkFileMD5.
 */
package com.oplus.scanengine.router

import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import com.oplus.scanengine.common.utils.FileUtils
import com.oplus.scanengine.common.utils.LogUtils
import com.oplus.scanengine.router.utils.AppConfig

class ScanEngineContentProvider : ContentProvider() {
    /**
     * Set in onCreate, which the platform runs before call, to the full permission name that
     * callers must hold.
     */
    private var mCallPermission: String = ""

    /**
     * 通过文件MD5校验获取图片权限状态
     */
    private fun getPictureStatus(): Boolean {
        return FileUtils.checkFileMD5(context)
    }

    override fun onCreate(): Boolean {
        // For example, this yields "com.coloros.ocrscanner.AccessibilityProvider".
        mCallPermission = "com.coloros.ocrscanner" + CALL_PERMISSION
        return true
    }

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? {
        // Data access is not offered: query, getType and insert return null, and delete and update
        // report zero rows.
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String>?
    ): Int {
        return 0
    }

    override fun call(
        authority: String,
        method: String,
        arg: String?,
        extras: Bundle?
    ): Bundle? {
        LogUtils.d(TAG, "call before check permission: $mCallPermission")
        context?.let {
            // checkCallingPermission checks the process behind the current binder call, so a
            // caller without the permission gets null and nothing is logged for it.
            if (it.checkCallingPermission(mCallPermission) == PackageManager.PERMISSION_GRANTED) {
                LogUtils.d(TAG, "check permission pass")
            } else {
                return null
            }
            // The authority the caller used must match the name AppConfig derives from this
            // context, otherwise the call returns null.
            if (authority != AppConfig.getAccessibilityName(it)) {
                LogUtils.e(TAG, "invalid authority, need return!!!")
                return null
            }
            // Any other method name falls through to the final null.
            if (METHOD_CHECK_PICTURE_PERMISSION == method) {
                val result = Bundle()
                result.putBoolean(KEY_PRIVACY_AGREE, getPictureStatus())
                return result
            }
        }
        // Also reached when context is null, so a provider without a context answers every call
        // with null.
        return null
    }

    companion object {
        const val TAG = "ROUTER ScanEngineContentProvider"
        const val CALL_PERMISSION = ".AccessibilityProvider"

        const val METHOD_CHECK_PICTURE_PERMISSION = "getPicturePermission"
        const val KEY_PRIVACY_AGREE = "picture_permission_success"
        const val AUTHORITY = "com.oplus.scanengine.sdk"
        val mStatusUri: Uri = Uri.parse("content://com.coloros.colordirectservice/privacyAgree")
    }
}
