/*
 * Exposes a ContentProvider whose only working entry point is call, where the
 * "notify_language_changed" method reads a language pair from the extras and applies it to the
 * LanguageManager singleton on a background coroutine. The data methods query, getType, insert,
 * update and delete do nothing and return null or 0. The reply to call is built as soon as the
 * request is accepted, before the background work runs. The caller therefore gets success=true
 * even when the extras are rejected or the change is later skipped.
 */
package com.oplus.scanner.ui.translate.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.net.Uri
import android.os.Bundle
import app.main.CarApplication
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.unit.translate.engine.language.LanguageManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Receives language change notifications through [call] and applies them to the [LanguageManager].
 */
class TranslationServiceProvider : ContentProvider() {

    companion object {
        private const val TAG = "TranslationServiceProvider"
    }

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later notifications
     * still run, and Dispatchers.Default moves the work off the thread that call arrives on.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * No setup is needed here because the scope is built when the field is initialised.
     */
    override fun onCreate(): Boolean {
        LogUtils2.logDebug(TAG, "TranslationServiceProvider onCreate")
        return true
    }

    override fun query(
        uri: Uri, projection: Array<out String>?, selection: String?,
        selectionArgs: Array<out String>?, sortOrder: String?,
    ): Nothing? = null

    override fun getType(uri: Uri): Nothing? = null

    override fun insert(uri: Uri, contentValues: ContentValues?): Nothing? = null

    override fun update(
        uri: Uri, contentValues: ContentValues?, selection: String?, selectionArgs: Array<out String>?,
    ): Int = 0

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    /**
     * Method names must match exactly, and an unknown name returns null so the caller can tell it
     * apart from a handled one. For example, "notify_language_changed" with from_code="en" and
     * to_code="zh" returns {success=true} at once while the pair is applied later.
     */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        LogUtils2.logDebug(TAG, "call method=$method, arg=$arg")

        return when (method) {
            "notify_language_changed" -> {
                handleLanguageChanged(extras)
                Bundle().apply {
                    putBoolean("success", true)
                }
            }
            else -> {
                LogUtils2.logWarn(TAG, "Unknown method: $method")
                null
            }
        }
    }

    /**
     * Handle language change notification from calling process.
     * The new language pair is applied only if the application and the LanguageManager are ready.
     *
     * @param extras Bundle containing from_code and to_code
     */
    private fun handleLanguageChanged(extras: Bundle?) {
        if (extras == null) {
            LogUtils2.logError(TAG, "handleLanguageChanged: extras is null")
            return
        }

        // The codes are copied out here, so the coroutine captures only these two strings and not
        // the Bundle.
        val fromCode = extras.getString("from_code")
        val toCode = extras.getString("to_code")

        // An empty code counts the same as a missing one: from_code="" is rejected and nothing is
        // launched.
        if (fromCode.isNullOrEmpty() || toCode.isNullOrEmpty()) {
            LogUtils2.logError(TAG, "handleLanguageChanged: from_code or to_code is empty, from=$fromCode, to=$toCode")
            return
        }

        LogUtils2.logDebug(TAG, "handleLanguageChanged: from=$fromCode, to=$toCode")

        scope.launch {
            // Readiness is checked when the coroutine runs, not when call arrived, and a change
            // skipped here is dropped rather than retried.
            if (!CarApplication.isReady) {
                LogUtils2.logWarn(
                    TAG,
                    "Translate engine not ready (Application/onCreate not finished), skip language sync",
                )
                return@launch
            }

            val languageManager = LanguageManager.getInstance()
            if (!languageManager.isLoaded()) {
                LogUtils2.logWarn(TAG, "LanguageManager not initialized yet, language change will be ignored")
                return@launch
            }

            // Both codes are set before the pair is saved and listeners are told, so they see the
            // complete new pair.
            languageManager.setFromLanguageCode(fromCode)
            languageManager.setToLanguageCode(toCode)
            languageManager.saveAndNotifyChanged()

            // The codes are read back from the manager, so the log shows what it holds after the
            // save rather than the raw request.
            LogUtils2.logDebug(
                TAG,
                "Language changed successfully: from=${languageManager.fromLanguage.code}, " +
                    "to=${languageManager.toLanguage.code}",
            )
        }
    }
}
