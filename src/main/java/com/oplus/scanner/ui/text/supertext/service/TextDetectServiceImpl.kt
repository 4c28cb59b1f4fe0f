/*
 * Holds three image-engine feature objects, each built lazily from the application context of
 * SuperTextApp's singleton, so none is constructed until it is first read.
 */
package com.oplus.scanner.ui.text.supertext.service

import com.oplus.imageengine.engine.ai_feature.OcrRecognitionFeature
import com.oplus.imageengine.engine.ai_feature.OcrTextPreClassifyFeature
import com.oplus.imageengine.engine.ai_feature.a_2
import com.oplus.scanner.ui.text.supertext.SuperTextApp

class TextDetectServiceImpl {
    /**
     * Stored as a Lazy rather than delegated with by, so the feature is reached through .value and
     * built on that first call.
     */
    private val textPreClassifyFeature =
        lazy { OcrTextPreClassifyFeature(SuperTextApp.instance.application.applicationContext) }
    private val ocrRecognitionFeature =
        lazy { OcrRecognitionFeature(SuperTextApp.instance.application.applicationContext) }
    private val textOrientationFeature =
        lazy { a_2(SuperTextApp.instance.application.applicationContext) }
    }
