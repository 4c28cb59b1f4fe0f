/*
 * Forwards text and image translation requests to a ToolboxClient created under the name
 * "ai_toolbox". init must run before any other call, because the client and context are lateinit
 * fields and reading them earlier throws UninitializedPropertyAccessException.
 */
package ai.toolkit

import android.content.Context
import android.util.Log
import android.graphics.Bitmap
import com.oplus.aiunit.toolbox.callback.Callback
import com.oplus.aiunit.toolbox.callback.ImageTranslateCallback
import com.oplus.aiunit.toolbox.callback.IConfigProvider
import com.oplus.aiunit.toolbox.callback.TextTranslateCallback
import com.oplus.aiunit.toolbox.client.ToolboxClient
import com.oplus.aiunit.toolbox.request.TextTranslateRequest

class AiToolkit {

    private lateinit var mToolboxClient : ToolboxClient
    private lateinit var context: Context
    /**
     * The context is stored before the client is built, and the SDK is started with the caller's
     * provider and callback, which receives the result of initialization.
     */
    fun init(context: Context, provider: IConfigProvider, callback: Callback) {
        this.context = context
        mToolboxClient = ToolboxClient(context, "ai_toolbox")
        mToolboxClient.initSdk(provider, callback);
    }

    fun release () {
        // Teardown is left to the client, and this object keeps its reference afterwards; a new
        // init call replaces that client.
        mToolboxClient.release2()
    }

    fun translateText(request: TextTranslateRequest, callback: TextTranslateCallback) {
        Log.i("AIToolkit_rensalia", "textTranslate()")
        mToolboxClient.generateTextTranslate2(request, callback)
    }

    fun translateImage(bitmap: Bitmap, targetLanguage: String, callback: ImageTranslateCallback) {
        mToolboxClient.generateImageTranslate(bitmap, targetLanguage, callback)
    }

    companion object
}
