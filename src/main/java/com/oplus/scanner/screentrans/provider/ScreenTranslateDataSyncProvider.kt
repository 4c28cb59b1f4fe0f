/*
 * A ContentProvider whose only working entry point is call, which lets an approved caller read the
 * saved screen-translation source and target language codes. call rebuilds a URI from the
 * authority and arg, matches it against the one registered path, and checks the calling package.
 * For method get_language_code it then returns both preference values in a Bundle. Insert, delete,
 * update, query and getType do nothing.
 */
package com.oplus.scanner.screentrans.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.UriMatcher
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.common.utils.PreferenceUtils
import java.security.MessageDigest

// [分屏翻译]处理scanner和translation,跨应用data sync
class ScreenTranslateDataSyncProvider: ContentProvider() {
    /**
     * One package is accepted only when the SHA-1 of its first signing certificate matches the
     * fixed digest. The other package is accepted by name alone, and any other caller, or a null
     * one, is refused.
     */
    private fun isCallerAllowed(): Boolean {
        return when (callingPackage) {
            "com.coloros.translate" -> return getSha1Sign(
                context,
                callingPackage
            ) == "257a49b319996ddadb6bb8e9789fceb9ee4da877"

            "com.coloros.ocrscanner" -> true
            else -> false
        }
    }

    companion object {
        /**
         * Built lazily on first use; the single path maps to code 1, and everything else gives
         * NO_MATCH.
         */
        private val uriMatcher: Lazy<UriMatcher> = lazy {
            val uriMatcher = UriMatcher(UriMatcher.NO_MATCH)
            uriMatcher.addURI(
                "com.oplus.ocrscanner.translationservice",
                "screen_translate/data_sync", 1
            )
            uriMatcher
        }
    }

    override fun onCreate(): Boolean {
        LogUtils2.logInfo(
            "ScreenTranslateDataSyncProvider", "onCreate"
        )
        return true
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?,
                       sortOrder: String?,
    ): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun call(authority: String, method: String, arg: String?, extras: Bundle?): Bundle? {
        LogUtils2.debug(
            "ScreenTranslateDataSyncProvider",
            "authority:$authority,method:$method,arg:$arg,extras:$extras"
        )
        // arg is appended directly, so it must begin with a slash: arg
        // "/screen_translate/data_sync" under the registered authority matches code 1. A null arg
        // appends the text "null" and matches nothing.
        val uri = Uri.parse("content://$authority$arg")
        if (uriMatcher.value.match(uri) == 1) {
            // The caller is checked only after the URI matches, and an allowed caller with any
            // other method still gets null.
            if (isCallerAllowed()) {
                if (method == "get_language_code") {
                    val bundle = Bundle()
                    bundle.putString("from_code", getFromLanguage())
                    bundle.putString("to_code", getToLanguage())
                    return bundle
                }
            } else {
                return null
            }
        }
        return null
    }

    /**
     * Returns lowercase hex, two digits per byte, so byte 0x0a becomes "0a". A null context,
     * package name or signingInfo, or any exception, gives an empty string, which never equals the
     * expected digest.
     */
    private fun getSha1Sign(context: Context?, packageName: String?): String {
        val result = runCatching {
            val signingInfo =
                context?.packageManager?.getPackageInfo(packageName ?: return "", 134217728)?.signingInfo ?: return ""
            val certificate = signingInfo.apkContentsSigners[0].toByteArray()
            val messageDigest = MessageDigest.getInstance("SHA1")
            val sha1Signature = messageDigest.digest(certificate)
            val result = sha1Signature.joinToString("") { "%02x".format(it) }
            LogUtils2.debug("ScreenTranslateDataSyncProvider", "SHA1:  $result")
            // runCatching is inline, so these returns leave getSha1Sign itself, and only a thrown
            // exception reaches onFailure.
            return result
        }
        result.onFailure {
            LogUtils2.logInfo("ScreenTranslateDataSyncProvider", "getSha1Sign failed: ${it.message}")
        }
        return ""
    }

    /**
     * Returns an empty string when the key is unset or the provider has no context, and
     * getToLanguage does the same for its own key.
     */
    private fun getFromLanguage(): String {
        val context = context
        return if (context != null) {
            PreferenceUtils.getPreference(context, "pref_screen_translate_from_language", "")
        } else {
            ""
        }
    }

    private fun getToLanguage(): String {
        val context = context
        return if (context != null) {
            PreferenceUtils.getPreference(context, "pref_screen_translate_to_language", "")
        } else {
            ""
        }
    }

}
