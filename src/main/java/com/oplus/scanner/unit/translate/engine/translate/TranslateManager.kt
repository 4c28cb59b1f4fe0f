package com.oplus.scanner.unit.translate.engine.translate

import app.main.CarApplication
import com.coloros.ocrservice.OcrResult
import com.oplus.scanner.common.utils.NetworkUtils
import com.oplus.scanner.common.utils.PkgUtils
import com.oplus.scanner.unit.translate.engine.omni.OmniTranslator
import com.oplus.scanner.unit.translate.engine.utils.OmniTranslateUtils

class TranslateManager {

    private val translateProcessorExport: TranslateExportProcessor by lazy { // 出口版
        TranslateExportProcessor()
    }

    private val translateProcessorDomestic: TranslateProcessorLocalImpl by lazy { // 国内版
        TranslateProcessorLocalImpl()
    }

    private val omniTranslator by lazy { OmniTranslator() }

    companion object {
        private val INSTANCE = TranslateManager()
        private val application = CarApplication.instance.application

        @JvmStatic
        fun getInstance(): TranslateManager = INSTANCE
    }

    fun release() {
        translateProcessorDomestic.releaseConnection()
    }

    /**
     * Synchronized on the singleton, so requests run one at a time; the local path can block for
     * up to 15 s, and later callers wait behind it.
     */
    @Synchronized
    fun translateOcrResult(
        result: OcrResult,
        translateOcrListen: TranslateListener,
        isAuto: Boolean = false
    ) {
        // OCR results always go to the local engine, whatever the build or network state.
        translateProcessorDomestic.translateOcrResult(result, isAuto, translateOcrListen)
    }

    @Synchronized
    fun translateText(fromText: String, translateTextListen: TextTranslateCallback2) {
        // The Omni entry takes precedence. Export builds use their processor only while a network
        // is available; all other cases fall back to the local engine.
        if (OmniTranslateUtils.shouldShowOmniEntry(application)) {
            omniTranslator.translateText(fromText, translateTextListen)
        } else {
            if (PkgUtils.isExport(application) && NetworkUtils.isNetworkAvailable(application)) {
                translateProcessorExport.translateText(fromText, translateTextListen)
            } else {
                translateProcessorDomestic.translateText(fromText, translateTextListen)
            }
        }
    }

}
