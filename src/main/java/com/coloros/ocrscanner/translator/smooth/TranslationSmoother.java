package com.coloros.ocrscanner.translator.smooth;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.coloros.ocrscanner.utils.LogUtils;
import com.coloros.ocrservice.OcrResult;

/**
 * Smooth translation: the online translator answers a whole picture with one JSON text (the
 * recognised items with their corners, paragraphs and translated strings, and the language "l"
 * they were translated into). This writes that answer into the OCR result's regions.
 */
public final class TranslationSmoother {
    private static final String TAG = "TranslationSmoother";

    private TranslationSmoother() {
    }

    /**
     * True when the answer held items and the regions were replaced by them; ocrResult then carries
     * the translation's language. A text that isn't such an answer leaves ocrResult as it was.
     */
    public static boolean smooth(OcrResult ocrResult, String rawText) {
        if (ocrResult == null || TextUtils.isEmpty(rawText)) {
            return false;
        }
        try {
            ColorOcrResult answer = JSON.parseObject(rawText, ColorOcrResult.class);
            if (answer == null || !ColorOcrResult.convertOcrResult(ocrResult, answer.getData())) {
                return false;
            }
            ocrResult.translateLanguage = answer.getL();
            return true;
        } catch (RuntimeException e) {
            LogUtils.debug(TAG, "smooth, not a translation answer: " + e.getMessage());
            return false;
        }
    }
}
