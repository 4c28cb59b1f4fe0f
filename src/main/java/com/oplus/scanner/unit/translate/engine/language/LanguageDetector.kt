/*
 * Chooses the source language for a translation: an explicit choice passes through, while the auto
 * setting asks the language ID client about OCR or plain text. The detector and its client are
 * each created once, lazily, and shared.
 */
package com.oplus.scanner.unit.translate.engine.language

import android.app.Application
import app.main.CarApplication
import com.coloros.ocrservice.OcrResult
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.common.utils.NetworkUtils2
import com.oplus.scanner.unit.translate.engine.model.TranslateModel
import languageid.LanguageIDClient

class LanguageDetector {
    companion object {
        val instance: LanguageDetector get() = instanceLazy.value
        private val instanceLazy = lazy { LanguageDetector() }
    }
    private val application: Application = CarApplication.instance.application
    /**
     * Built on the first auto detection; SYNCHRONIZED mode makes concurrent first callers share
     * one client.
     */
    private val languageIDClient by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        LanguageIDClient(CarApplication.instance.application)
    }

    // Latin-script tags map to their base language; Chinese in Latin script falls back to English.
    private fun String?.normalizeLanguageCode(): String? {
        // Null, empty or non-Latin-script tags come back unchanged, so an empty tag stays empty
        // rather than becoming null.
        if (this.isNullOrEmpty() || !this.contains("-Latn")) {
            return this
        }
        return if (this.contains(Language.CHINESE.code)) {
            Language.ENGLISH.code
        } else {
            this.replace("-Latn", "")
        }
    }

    fun detectLanguage(ocrResult: OcrResult, fromLanguageCode: String, toLanguageCode: String): String {
        // Without a network the OCR text is not read and the caller's choice is returned as is.
        if (!NetworkUtils2.isNetworkAvailable(application)) {
            return fromLanguageCode
        }
        val text = TranslateModel.joinRegionTexts(ocrResult, true)
        return detectLanguageFromText(text.first, fromLanguageCode, toLanguageCode)
    }

    fun detectLanguageFromText(source: String?, fromLanguageCode: String, toLanguageCode: String): String {
        if (source.isNullOrEmpty()) {
            return fromLanguageCode
        }
        val real = when (fromLanguageCode) {
            Language.AUTO.code -> {
                val languageIDList = languageIDClient.detectLanguages(source)
                // Only the top-ranked tag counts; a null list, an empty list or a null tag falls
                // back to Chinese.
                val realFrom = languageIDList?.firstOrNull()?.languageTag.normalizeLanguageCode() ?: Language.CHINESE.code
                // A detected language equal to the target is replaced by English.
                if (toLanguageCode == realFrom) {
                    Language.ENGLISH.code
                } else {
                    realFrom
                }
            }

            else -> {
                fromLanguageCode
            }
        }.ifEmpty { fromLanguageCode }
        LogUtils2.logDebug("LanguageDetector", "from: $fromLanguageCode  real: $real")
        return real
    }
}
