/*
 * A WebView subclass that carries a JSON message bridge between Kotlin and the page script, and
 * pushes page content and settings into the page. Outgoing calls pass from callHandler to
 * enqueueRequest, which stamps a sequence number and an optional callback id. queueMessage then
 * dispatches at once when isPageReady is set, or parks the message in a priority queue until
 * flushPendingMessages drains it. Dispatch turns the message into JSON and evaluates it on the
 * main thread. Incoming strings from onMessageFromJs hop to the main looper; handleJsMessage then
 * either resolves a stored callback by responseId or runs a named handler with a reply callback.
 */
package com.oplus.docscanner.extract.webview

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import com.google.gson.Gson
import app.bridge.BridgeMessage
import com.oplus.docscanner.extract.bean.RequestInfo
import com.oplus.docscanner.extract.bean.WVJBFocusBlockData
import com.oplus.docscanner.extract.bean.WVJBPageData
import com.oplus.docscanner.extract.bean.WVJBPageInfo
import com.oplus.docscanner.extract.bean.WVJBSelectedPageData
import java.lang.ref.WeakReference
import java.util.LinkedHashMap
import java.util.PriorityQueue
import org.json.JSONException
import org.json.JSONObject

open class DocExtractWebview(context: Context, attrs: AttributeSet?) : WebView(
    context, attrs
) {

    companion object

    /**
     * Bound to the main looper, so scripts posted from other threads and incoming page messages
     * are both processed on the UI thread.
     */
    private val bridgeHandler: MessageHandler = MessageHandler(context)
    /**
     * Setting this to true does not send queued messages by itself; flushPendingMessages must be
     * called to deliver what piled up while it was false.
     */
    var isPageReady: Boolean = false
    /**
     * Both counters are incremented before use, so the first request gets sequence number 1 and
     * the first callback gets id "1".
     */
    private var callbackIdCounter: Long = 0
    private var messageIdCounter: Long = 0
    /**
     * Keyed by the callback id sent with a request; an entry is removed when a reply carrying that
     * id as responseId arrives, and stays if no reply ever comes.
     */
    private val responseCallbacks: MutableMap<String, JsValueCallback> = LinkedHashMap()
    private val messageHandlers: MutableMap<String, WebJsHandler> = LinkedHashMap()

    // Ordered by maxRetries first, then by the message sequence number
    private val pendingMessageQueue = PriorityQueue<BridgeMessage>(10) { first, second ->
        if (first.maxRetries != second.maxRetries) {
            // A smaller maxRetries is served first, e.g. a message with 3 leaves the queue before
            // one with the default 10.
            first.maxRetries - second.maxRetries
        } else {
            // On equal maxRetries, the earlier sequence number wins, so same-priority messages
            // keep their send order.
            first.sequenceNumber.compareTo(second.sequenceNumber)
        }
    }
    /**
     * Both objects are registered with the page under the names "InjectedJavaObject" and
     * "WVJBInterface" during initWebView.
     */
    private val injectedJavaObject = JsBridgeDelegate()
    private val wvjbBridge = WvjbInterface(this)
    private var isContrast = false

    /**
     * Stored only; the page sees new values the next time pushConstants runs.
     */
    private var contentPadding = 0
    private var contentPaddingTop = 0

    @SuppressLint("JavascriptInterface")
    private fun addJsInterface(
        name: String, obj: Any?
    ) {
        // Registration is skipped for an empty name or a null object.
        if (name.isNotEmpty() && obj != null) {
            addJavascriptInterface(obj, name)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        setLayerType(View.LAYER_TYPE_HARDWARE, null)
        val settings: WebSettings = this.settings
        // Needed for the bridge, which works entirely by evaluating script in the page.
        settings.javaScriptEnabled = true
        settings.allowFileAccess = true
    }

    /**
     * Copies only the keys present in the JSON; absent keys keep the BridgeMessage defaults. If a
     * JSONException stops it partway, fields read so far stay set and that partial message is
     * still returned.
     */
    private fun jsonToMessage(json: JSONObject): BridgeMessage {
        val bridgeMessage = BridgeMessage()
        try {
            if (json.has("callbackId")) {
                bridgeMessage.callbackId = json.getString("callbackId")
            }
            if (json.has("data")) {
                bridgeMessage.data = json.getString("data")
            }
            if (json.has("handlerName")) {
                bridgeMessage.handlerName = json.getString("handlerName")
            }
            if (json.has("responseId")) {
                bridgeMessage.responseId = json.getString("responseId")
            }
            if (json.has("responseData")) {
                bridgeMessage.responseData = json.getString("responseData")
            }
        } catch (e: JSONException) {
            Log.d("DocExtractWebview", "JSONObject2WVJBMessage: e = ${e.message}")
        }
        return bridgeMessage
    }

    /**
     * Null fields are left out. sequenceNumber, maxRetries and dependentHandlerNames are never
     * written, so they only affect local queue order and never reach the page.
     */
    private fun messageToJson(message: BridgeMessage): JSONObject {
        val json = JSONObject()
        try {
            if (message.callbackId != null) {
                json.put("callbackId", message.callbackId)
            }
            if (message.data != null) {
                json.put("data", message.data)
            }
            if (message.handlerName != null) {
                json.put("handlerName", message.handlerName)
            }
            if (message.responseId != null) {
                json.put("responseId", message.responseId)
            }
            if (message.responseData != null) {
                json.put("responseData", message.responseData)
            }
        } catch (e: JSONException) {
            Log.d("DocExtractWebview", "message2JSONObject: e = ${e.message}")
        }
        return json
    }

    @Synchronized
    private fun queueMessage(message: BridgeMessage) {
        // Holds the lock on this view; the queue itself is additionally locked so
        // flushPendingMessages can drain it.
        if (isPageReady) {
            dispatchMessage(message)
        } else {
            Log.d("DocExtractWebview", "queueMessage, add to pending message:$message, this:$this")
            synchronized(pendingMessageQueue) { pendingMessageQueue.add(message) }
        }
    }

    private fun enqueueRequest(
        data: String?,
        jsValueCallback: JsValueCallback?,
        handlerName: String?,
        maxRetries: Int,
        dependentHandlerNames: List<String>
    ) {
        // A request is dropped only when it has neither data nor a handler name; e.g.
        // callHandler("x") with null data is still sent.
        if (data == null && (handlerName == null || handlerName.isEmpty())) {
            return
        }
        val request = BridgeMessage()
        request.data = data
        val messageId = messageIdCounter + 1
        messageIdCounter = messageId
        request.sequenceNumber = messageId
        // A callback id is allocated only when a callback is given; the page must echo it back as
        // responseId for the callback to fire.
        if (jsValueCallback != null) {
            val callbackNumber = callbackIdCounter + 1
            this.callbackIdCounter = callbackNumber
            val callbackId: String = callbackNumber.toString()
            responseCallbacks[callbackId] = jsValueCallback
            request.callbackId = callbackId
        }
        request.handlerName = handlerName
        request.dependentHandlerNames = dependentHandlerNames
        request.maxRetries = maxRetries
        queueMessage(request)
    }

    fun flushPendingMessages() {
        synchronized(pendingMessageQueue) {
            // Drains in comparator order while holding the queue lock, so no message can be added
            // halfway through.
            while (!pendingMessageQueue.isEmpty()) {
                dispatchMessage(pendingMessageQueue.remove())
            }
        }
    }

    private fun dispatchMessage(message: BridgeMessage) {
        Log.d("DocExtractWebview", "dispatchMessage: ${message.handlerName}")
        // The JSON text is embedded directly as the argument of the page's receiving function.
        evaluateScript(
            String.format(
                "WebViewJavascriptBridge._handleMessageFromJava(%s)",
                messageToJson(message).toString()
            )
        )
    }

    private fun evaluateScript(script: String) {
        // evaluateJavascript is called directly on the main thread; from any other thread the
        // script is posted as what=1, and the handler calls evaluateScript again on the main
        // thread, where this first branch runs.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            Log.d("DocExtractWebview", "evaluateJavascript: script = $script")
            evaluateJavascript(script, null)
        } else {
            bridgeHandler.sendMessage(bridgeHandler.obtainMessage(1, script))
        }
    }

    private fun handleJsMessage(message: String) {
        kotlin.runCatching {
            val jSONObject = JSONObject(message)
            val jsonToMessage: BridgeMessage = jsonToMessage(jSONObject)

            val responseId = jsonToMessage.responseId
            if (responseId != null) {
                // The callback is removed even if responseData is null, so a reply can resolve a
                // given id at most once.
                val jsValueCallback: JsValueCallback? = responseCallbacks.remove(responseId)
                val responseData = jsonToMessage.responseData
                if (responseData != null && jsValueCallback != null) {
                    jsValueCallback.onValue(responseData)
                    return@runCatching
                }
                return@runCatching
            }
            val callbackId = jsonToMessage.callbackId
            // The reply callback sends a message whose responseId is the incoming callbackId,
            // letting the page match the answer to its own request.
            val jsValueCallback2 = if (callbackId != null) object : JsValueCallback {
                override fun onValue(data: String?) {
                    val createReplyMessage = BridgeMessage()
                    createReplyMessage.responseId = callbackId
                    createReplyMessage.responseData = data
                    dispatchMessage(createReplyMessage)
                }
            } else {
                null
            }
            val webJsHandler: WebJsHandler? = messageHandlers[(jsonToMessage.handlerName)]
            val data: String? = jsonToMessage.data
            // Both data and a registered handler are required; a message without data is ignored
            // even if its handler exists.
            if (data != null && webJsHandler != null) {
                webJsHandler.evaluate(data, jsValueCallback2)
            }
        }.onFailure {
            Log.d("DocExtractWebview", "handleMessage: e = ${it.message}")
        }
    }

    private val chromeClient: ProgressChromeClient = ProgressChromeClient(this)
    private val webClient: DocExtractWebviewClient = DocExtractWebviewClient(this)
    val contextHelper: LocalResourceWebViewClient = LocalResourceWebViewClient(context)

    /**
     * Property initializers and init blocks run in textual order, so this block must stay below
     * chromeClient and webClient or it would install clients that are not yet assigned.
     */
    init {
        initWebView()
    }

    private fun initWebView() {
        // A value of 0 is a fully transparent color, letting the parent view show behind the page.
        setBackgroundColor(0)
        setLayerType(
            View.LAYER_TYPE_HARDWARE, null
        )
        setWebChromeClient(chromeClient)
        webViewClient = webClient
        setupWebView()
        addJsInterface("InjectedJavaObject", injectedJavaObject)
        addJsInterface("WVJBInterface", wvjbBridge)
    }

    fun isDarkMode(): Boolean {
        val resources: Resources? = this@DocExtractWebview.getContext().getResources()
        if (resources != null) {
            val configuration: Configuration? = resources.getConfiguration()
            if (configuration != null) {
                // True only when the night bits of uiMode equal UI_MODE_NIGHT_YES; undefined or
                // not-night modes count as light.
                if ((configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                    return true
                }
            }
        }
        return false
    }

    fun loadNewPageData(
        data: String, itemCount: Int, currentIndex: Int, showToolbar: Boolean = true
    ) {
        // status 1 marks loaded content; showLoading sends 0, showNoNetwork -1 and
        // showServiceError -2, all to the same "getPageData" handler.
        val pageData = WVJBPageData(status = 1, content = data, current = currentIndex, total = itemCount, jump = showToolbar)
        runCatching {
            val data = Gson().toJson(pageData)
            callHandler("getPageData", data)
        }.onFailure {
            Log.w("DocExtractWebview", "loadNewPageData onFailure=${it.message}")
        }
    }

    fun loadPageInfo(data: List<String>, itemCount: Int, currentIndex: Int) {
        // Goes to the same "getPageData" handler as loadNewPageData, but with a list of strings
        // and page/total fields in place of content and status.
        val pageData = WVJBPageInfo(data = data.toMutableList(), page = currentIndex, total = itemCount)
        runCatching {
            val data = Gson().toJson(pageData)
            callHandler("getPageData", data)
        }.onFailure {
            Log.w("DocExtractWebview", "loadPageInfo onFailure=${it.message}")
        }
    }

    fun loadPageData(coverIndex: Int, showCover: Boolean) {
        val pageData = WVJBSelectedPageData(type = coverIndex, selected = showCover)
        runCatching {
            val data = Gson().toJson(pageData)
            callHandler("selectedPage", data)
        }.onFailure {
            Log.w("DocExtractWebview", "loadPageData onFailure=${it.message}")
        }
    }

    fun enableContrast() {
        isContrast = true
        // Sent as the string "true", not a JSON boolean.
        callHandler("isContrast", "true")
    }

    /**
     * 我们没有传过来数据之前显示loading图
     */
    fun showLoading(picturePath: String, itemCount: Int, currentIndex: Int, showToolbar: Boolean = true) {
        val finalPath = context.filesDir.absolutePath
        // Removes every case-sensitive occurrence of the files directory path, e.g. filesDir
        // "/x/files" and picturePath "/x/files/p/1.jpg" give "/p/1.jpg" as the image src.
        val path = picturePath.replace(finalPath, "", false)

        val pageData = WVJBPageData(status = 0, current = currentIndex, total = itemCount, content = "<div class=\"default-image\"><img src=\"$path\" /></div>", jump = showToolbar)
        runCatching {
            val data = Gson().toJson(pageData)
            callHandler("getPageData", data)
        }.onFailure {
            Log.w("DocExtractWebview", "showLoading onFailure=${it.message}")

        }
    }

    /**
     * 断网情况
     */
    fun showNoNetwork(itemCount: Int, currentIndex: Int, showToolbar: Boolean) {
        val pageData = WVJBPageData(status = -1, content = "", current = currentIndex, total = itemCount, jump = showToolbar)
        runCatching {
            val data = Gson().toJson(pageData)
            callHandler("getPageData", data)
        }.onFailure {
            Log.w("DocExtractWebview", "showNoNetwork onFailure=${it.message}")
        }
    }

    /**
     * 服务拉取错误
     */
    fun showServiceError(itemCount: Int, currentIndex: Int, showToolbar: Boolean) {
        val pageData = WVJBPageData(status = -2, content = "", current = currentIndex, total = itemCount, jump = showToolbar)
        runCatching {
            val data = Gson().toJson(pageData)
            callHandler("getPageData", data)
        }.onFailure {
            Log.w("DocExtractWebview", "showServiceError onFailure=${it.message}")
        }
    }

    /**
     * Defaults of maxRetries 10 and dependency "OnAppWebMounted" only set queue order and local
     * message fields; neither is serialized to the page.
     */
    fun callHandler(
        handlerName: String?, data: String? = null, callback: JsValueCallback? = null,
        maxRetries: Int = 10,
        dependentHandlerNames: List<String> = listOf("OnAppWebMounted")
    ) {
        enqueueRequest(data, callback, handlerName, maxRetries, dependentHandlerNames)
    }

    fun focusBlock(focusBlockInfoList: ArrayList<WVJBFocusBlockData>) {
        runCatching {
            // The list is serialized as a JSON array and sent as a single data string.
            val data = Gson().toJson(focusBlockInfoList)
            callHandler ("focusBlock", data)
        }.onFailure {
            Log.w("DocExtractWebview", "focusBlock onFailure=${it.message}")
        }
    }

    fun getMathML(latex: String, responseCallback: JsValueCallback) {
        runCatching {
            // The LaTeX text is sent raw as data; the result arrives later in responseCallback,
            // and only if the page replies with the matching responseId.
            callHandler("getMathML", latex, responseCallback)
        }.onFailure {
            Log.w("DocExtractWebview", "getMathML onFailure=${it.message}")
        }
    }

    fun setContentPadding(padding: Int) {
        contentPadding = padding
    }

    fun setContentPaddingTop(paddingTop: Int) {
        contentPaddingTop = paddingTop
    }

    fun setJsInterfaceConsumer(consumer: WebViewJsBridge?) {
        // Forwards the consumer to the object exposed as "InjectedJavaObject"; passing null is
        // accepted.
        injectedJavaObject.setDelegate(consumer)
    }

    fun setWebChromeClientCb(cb: WebChromeClient) {
        webChromeClientCb = cb
    }

    /**
     * Only stored here; the sole public way to set it is setWebChromeClientCb.
     */
    var webChromeClientCb: WebChromeClient? = null
        private set
    fun onMessageFromJs(info: String) {
        Log.d("DocExtractWebview", "handleMessageFromJS: $info")
        // Posted as what=4 so handleJsMessage always runs on the main looper, whatever thread this
        // is called from.
        bridgeHandler.obtainMessage(4, info).sendToTarget()
    }

    /** 推送配置信息给H5 */
    fun pushConstants() {
        // The theme is read at call time, so a later configuration change reaches the page only if
        // pushConstants is called again.
        val isDark = isDarkMode()
        val menuObj = JSONObject().apply {
            put("copy", menuCopy)
            put("selectAll", menuSelectAll)
            put("translate", menuTranslate)
        }
        val noNetObj = JSONObject().apply {
            put("errorContent", noNetworkContent)
            put("errorTips", noNetworkTips)
            put("errorNavigation", noNetworkNavigation)
        }
        val serviceObj = JSONObject().apply {
            put("errorContent", serviceErrorContent)
            put("errorTips", serviceErrorTips)
            put("errorNavigation", serviceErrorNavigation)
        }
        val errorsObj = JSONObject().apply {
            // These keys match the status values -1 and -2 used by showNoNetwork and
            // showServiceError.
            put("-1", noNetObj)
            put("-2", serviceObj)
        }
        val constantsObj = JSONObject().apply {
            put("menu", menuObj)
            put("error", errorsObj)
            put("primaryColor", "rgba(36,124,255,1)")
            put("theme", if (isDark) "dark" else "light")
            put("contentPadding", contentPadding)
            put("contentPaddingTop", contentPaddingTop)
        }
        // Goes through the normal queue, so before isPageReady it waits like any other call.
        callHandler("getConstant", constantsObj.toString())
        Log.d("DocExtractWebview", "onPageFinished isDark=$isDark")
    }

    /** 菜单与错误文案 */
    private var menuCopy: String = ""
    private var menuSelectAll: String = ""
    private var menuTranslate: String = ""

    /**
     * All text fields start empty; pushConstants sends whatever is stored when it runs, so the
     * setters must be called first.
     */
    private var noNetworkContent: String = ""
    private var noNetworkTips: String = ""
    private var noNetworkNavigation: String = ""

    private var serviceErrorContent: String = ""
    private var serviceErrorTips: String = ""
    private var serviceErrorNavigation: String = ""

    fun setMenuTexts(
        copy: String,
        selectAll: String,
        translate: String
    ) {
        // Stores only; nothing reaches the page until pushConstants.
        menuCopy = copy; menuSelectAll = selectAll; menuTranslate = translate
    }

    fun setNoNetworkTexts(
        errorContent: String,
        errorTips: String,
        errorNavigation: String
    ) {
        noNetworkContent = errorContent; noNetworkTips = errorTips; noNetworkNavigation =
            errorNavigation
    }

    fun setServiceErrorTexts(
        errorContent: String,
        errorTips: String,
        errorNavigation: String
    ) {
        serviceErrorContent = errorContent; serviceErrorTips = errorTips; serviceErrorNavigation =
            errorNavigation
    }

    inner class MessageHandler(context: Context) :
        Handler(Looper.getMainLooper()) {
        /**
         * A weak reference keeps the handler from holding the context alive; once the context is
         * collected, every message is dropped silently.
         */
        private val contextRef: WeakReference<Context> = WeakReference(context)

        override fun handleMessage(msg: Message) {
            if (contextRef.get() != null) {
                // what 1 evaluates a script, 3 loads a URL with headers, 4 handles an incoming
                // page message; any other code is ignored.
                when (msg.what) {
                    1 -> {
                        evaluateScript(msg.obj as String)
                    }

                    3 -> {
                        // Calls the WebView implementation directly, bypassing any loadUrl
                        // override in a subclass of this open class.
                        super@DocExtractWebview.loadUrl((msg.obj as RequestInfo).url, (msg.obj as RequestInfo).headers)
                    }

                    4 -> {
                        handleJsMessage(msg.obj as String)
                    }
                }
            }
        }
    }
}
