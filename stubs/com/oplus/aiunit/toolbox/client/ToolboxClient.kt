// Stand-in for the AI toolbox SDK's client. The toolbox runs in the device's AI service and its
// cloud, neither of which is on this machine: init reports the service missing and a request
// that is made anyway gets an error.
package com.oplus.aiunit.toolbox.client

import android.content.Context
import android.graphics.Bitmap
import com.oplus.aiunit.toolbox.callback.Callback
import com.oplus.aiunit.toolbox.callback.ImageTranslateCallback
import com.oplus.aiunit.toolbox.callback.IConfigProvider
import com.oplus.aiunit.toolbox.callback.TextTranslateCallback
import com.oplus.aiunit.toolbox.request.TextTranslateRequest

class ToolboxClient(val context: Context, val detectorName: String) {
    var configProvider: IConfigProvider? = null
        private set

    fun initSdk(provider: IConfigProvider, callback: Callback) {
        configProvider = provider
        callback.onError("AI service for $detectorName is not available")
    }

    fun generateTextTranslate2(request: TextTranslateRequest, callback: TextTranslateCallback) {
        callback.onError(ERROR_SERVICE_MISSING, "AI service for $detectorName is not available")
    }

    fun generateImageTranslate(bitmap: Bitmap, targetLanguage: String, callback: ImageTranslateCallback) {
        callback.onError(ERROR_SERVICE_MISSING, "AI service for $detectorName is not available")
    }

    fun release2() {
        configProvider = null
    }

    companion object {
        const val ERROR_SERVICE_MISSING = -1
    }
}
