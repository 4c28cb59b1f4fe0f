package com.oplus.scanner.unit.translate.engine.ocr

import android.graphics.Bitmap
import com.oplus.scanner.unit.translate.engine.language.Language
import com.oplus.scanner.unit.translate.engine.translate.OcrTranslateCallback
import processor.OcrProcessor

class OcrManager {

    private val rensaLiaOcrProcessor: OcrProcessor by lazy {
        OcrProcessorRensaLiaImpl()
    }

    companion object {
        /**
         * Built eagerly with the companion, so every caller shares one instance and one lazily
         * created processor.
         */
        private val instance = OcrManager()

        @JvmStatic
        fun getInstance(): OcrManager {
            return instance
        }
    }


    fun recognizeBitmap(bitmap: Bitmap, fromLanguage: Language, listen: OcrTranslateCallback) {
        rensaLiaOcrProcessor.recognize(bitmap, fromLanguage, listen)
    }


}
