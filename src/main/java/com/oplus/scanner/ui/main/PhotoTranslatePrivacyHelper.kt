package com.oplus.scanner.ui.main

import android.content.Context
import android.net.Uri
import com.oplus.scanner.common.utils.AppLog

/**
 * Helper class to query photo-translation privacy agreement status
 * from other applications' ContentProviders.
 */
object PhotoTranslatePrivacyHelper {
    private const val TAG = "PhotoTranslatePrivacyHelper"

    private val privacyUri: android.net.Uri =
        android.net.Uri.parse("content://com.coloros.translate.privacy/photo_privacy_status")

    /**
     * Check photo-translation privacy status from another app via ContentProvider.
     *
     * @param context Context used to access ContentResolver.
     * @return true if the other app has agreed to the photo-translation privacy policy,
     * false if not or provider not available.
     */
    fun isPrivacyAgreed(context: Context): Boolean {
        return try {
            val result = context.contentResolver.call(
                /* uri = */ privacyUri,
                /* method = */ "get_photo_privacy_status",
                /* arg = */ null,
                /* extras = */ null
            )
            val isAgreed = result?.getBoolean("privacy_agreed", false) ?: false
            AppLog.logDebug(TAG, "checkPrivacyAgreed via ContentProvider: isAgreed=$isAgreed")
            isAgreed
        } catch (e: IllegalArgumentException) {
            // Provider not found or invalid URI
            AppLog.logDebug(TAG, "ContentProvider not available or invalid URI: ${e.message}")
            false
        } catch (e: SecurityException) {
            // Permission denied to access the provider
            AppLog.logDebug(TAG, "No permission to access ContentProvider: ${e.message}")
            false
        } catch (e: UnsupportedOperationException) {
            // Method not supported by the provider
            AppLog.logDebug(TAG, "ContentProvider does not support this method: ${e.message}")
            false
        }
    }
}
