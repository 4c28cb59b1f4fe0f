/*
 * Runs up to two lookups for a captured image and merges them into one CommonResultData that the
 * UI observes through LiveData. One lookup is a product-page HTML fetch through MallSearcher, and
 * the other is a streamed search read event by event from an EventSource. requestInBackground
 * moves to a background thread, and requestByResultType then starts one or both lookups depending
 * on the ResultType list. Both sides write their progress into shared atomic fields: mallResult
 * and mallFinished for the product fetch, streamResponse and searchInProgress for the stream. When
 * both are requested, whichever side finishes second does the combined delivery. Finished stream
 * responses are cached to disk and reported, subscriptions are cleared on ON_PAUSE, and the stream
 * is cancelled in onCleared.
 */
package com.oplus.scanner.ui.panel.result.common

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.reflect.TypeToken
import com.oplus.scanner.cloud.searcher.stream.SecurityStreamSearcherClient
import com.oplus.scanner.common.base.datas.SecuritySearchResult.StreamResponse
import com.oplus.scanner.common.core.cache.DiskCacheManager
import com.oplus.scanner.common.core.di.DI
import com.oplus.scanner.common.utils.AccountManager
import com.oplus.scanner.common.utils.JsonParseUtils
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.common.utils.NetworkUtils
import com.oplus.scanner.common.utils.OkHttpUtils
import com.oplus.scanner.common.utils.PreferenceUtils
import com.oplus.scanner.common.utils.ThreadUtils
import com.oplus.scanner.common.utils.TimeLogger
import com.oplus.scanner.ui.panel.PanelApplication
import com.oplus.scanner.ui.panel.result.common.data.ResultType
import io.reactivex.rxjava3.disposables.CompositeDisposable
import okhttp3.sse.EventSource
import inject.Inject
import app.inject.FieldInjector
import mall.MallSearcher
import mallstate.MallStateManager
import app.scanner.result.InternetHtmlResult
import app.scanner.result.UiBaiduData
import app.scanner.result.UiErrorData
import app.scanner.result.UiLLMData
import scheduler.UiSchedulers
import app.search.CommonResultData
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

class CommonPanelResultViewModel : ViewModel(), LifecycleEventObserver {
    /**
     * Handle of the running stream, set from the return value of requestSecurityStreamBaiKe. The
     * guard in that method and shouldRequest both read it, and onCleared cancels it.
     */
    private var streamCall: EventSource? = null
    /**
     * Merged result observed by the page. It is always written with postValue because stream
     * callbacks and the not-logged-in path can run off the main thread.
     */
    private val searchResultData = MutableLiveData<CommonResultData?>()

    /**
     * Product result on its own, written with setValue, which is allowed because the mall
     * callbacks are moved to the main scheduler first.
     */
    private val mallData = MutableLiveData<InternetHtmlResult?>()

    private val disposables = CompositeDisposable()

    private val mallResult = AtomicReference<InternetHtmlResult>()
    /**
     * Becomes true after the mall fetch either succeeds or fails. A combined request checks it
     * before the stream side delivers.
     */
    private val mallFinished = AtomicReference(false)
    /**
     * Latest stream response. Its llm answer holds the text of every event received so far, joined
     * in order.
     */
    private val streamResponse = AtomicReference<StreamResponse>()
    /**
     * Set to true once the search side has something to show: a parsed event, a failure, or the
     * not-logged-in result. The mall side reads it to decide whether to deliver the combined
     * result.
     */
    private val searchInProgress = AtomicReference(false)
    /**
     * Starts at -1. The AtomicInteger object itself is handed to each UiLLMData, not its current
     * value.
     */
    private val resultIndex = AtomicInteger(-1)
    fun setResultIndex(index: Int) {
        resultIndex.set(index)
    }

    /**
     * Filled by FieldInjector in init. If it stays null, requestMall starts nothing.
     */
    @Inject
    private var mallSearcher: MallSearcher? = null

    init {
        // Injection has to run here, before any request method reads mallSearcher.
        FieldInjector.inject(this)
    }

    /**
     * Fetches the product HTML and publishes it on mallData. The last flag is true only when both
     * result types were requested. In that case the mall side delivers the merged result only if
     * the search side already has something, and otherwise it leaves the combined delivery to the
     * stream callbacks.
     */
    private fun requestMall(
        imagePath: String,
        resultTypes: List<ResultType>,
        pageFrom: Int,
        resultJson: String,
        pkgName: String,
        fromSecurity: Boolean
    ) {
        val tag = "CommonCaptureResultViewModel"
        LogUtils2.logDebug(tag, "requestMall")

        // Clears the earlier outcome so that shouldRequest, isLoaded and the stream side see a
        // fetch in progress instead of a stale result.
        mallResult.set(null)
        mallFinished.set(false)

        mallSearcher?.let { mallSearcher ->
            TimeLogger.startTiming("cps similarProducts", "start similarProducts")
            val disposable =
                mallSearcher.fetchCpsHtml(imagePath, pageFrom, resultJson, pkgName, !fromSecurity)
                    .observeOn(UiSchedulers.main())
                    .subscribe(
                        { htmlResult ->
                            TimeLogger.logElapsed("cps similarProducts", "end similarProducts")
                            // The result is stored before mallFinished is set, so a stream
                            // callback that sees the finished flag also finds the result.
                            mallResult.set(htmlResult)
                            mallFinished.set(true)

                            mallData.setValue(htmlResult)

                            // If the search side has produced nothing yet, it returns here. The
                            // next stream event sees mallFinished and delivers both results
                            // together.
                            if (fromSecurity) {
                                if (!searchInProgress.get()) {
                                    return@subscribe
                                }
                            }

                            deliverResult(
                                resultTypes,
                                CommonResultData(
                                    buildResultItems(streamResponse.get()),
                                    mallResult.get()
                                ),
                                imagePath
                            )
                        },
                        { error ->
                            TimeLogger.logElapsed("cps similarProducts", "end similarProducts error")

                            // An error still counts as finished with a null result, so a combined
                            // request can complete with only the search part.
                            mallResult.set(null)
                            mallFinished.set(true)

                            mallData.setValue(null)

                            if (fromSecurity) {
                                if (!searchInProgress.get()) {
                                    return@subscribe
                                }
                            }

                            deliverResult(
                                resultTypes,
                                CommonResultData(
                                    buildResultItems(streamResponse.get()),
                                    mallResult.get()
                                ),
                                imagePath
                            )
                        }
                    )

            // ON_PAUSE clears this set, which disposes the subscription so neither callback runs
            // afterwards.
            disposables.add(disposable)
        }
    }

    /**
     * Starts the streamed search and returns its EventSource, which the caller stores in
     * streamCall. Each event is merged into streamResponse, delivered when allowed, cached, and
     * reported once finished.
     */
    private fun requestSecurityStreamBaiKe(
        imagePath: String,
        resultTypes: List<ResultType>,
        pkgName: String,
        fromSenseRequest: Boolean,
        fromSecurity: Boolean
    ): EventSource? {
        val tag = "CommonCaptureResultViewModel"
        // It does not start a second stream while one exists and has already answered. The
        // exception is the -1002 response that onFailure builds when there is no network, which
        // allows a retry once the connection is back.
        if (streamCall != null && streamResponse.get() != null && streamResponse.get()?.code != -1002) {
            LogUtils2.logWarn(tag, "requestSecurityStreamBaiKe return , request made")

            return streamCall
        }

        // Resets the search state so that the delivery checks treat this as a new search.
        streamCall = null
        streamResponse.set(null)
        searchInProgress.set(false)

        val isLogin = AccountManager.isLoggedIn(PanelApplication.app.application)
        if (!isLogin) {
            LogUtils2.logDebug(tag, "requestSecurityStreamBaiKe need login")
            // Marks the search side as done with no search items, so a combined request can still
            // finish. The data delivered carries a null search list and whatever mall result
            // exists.
            searchInProgress.set(true)
            if (fromSecurity) {
                if (!mallFinished.get()) {
                    // streamCall was set to null above, so the caller stores null and a later
                    // shouldRequest sees no call.
                    return streamCall
                }
            }
            deliverResult(
                resultTypes,
                CommonResultData(null, mallResult.get()),
                imagePath
            )
            return streamCall
        }

        TimeLogger.startTiming(
            "requestSecurityStreamBaiKe",
            "start request"
        )
        return SecurityStreamSearcherClient.requestSecurityStream(
            imagePath,
            pkgName,
            fromSenseRequest,
            object : OkHttpUtils.StreamCallback {
                override fun onOpen(requestID: String?) {
                    LogUtils2.logDebug(tag, "requestSecurityStreamBaiKe onOpen requestID=$requestID")
                }

                override fun onEvent(data: String, requestID: String?, cacheKey: String?) {
                    val securityInfo: StreamResponse? =
                        JsonParseUtils.fromJson(data, object : TypeToken<StreamResponse?>() {}.type)

                    TimeLogger.logElapsed(
                        "requestSecurityStreamBaiKe",
                        "onEvent requestID=$requestID traceID=${securityInfo?.trace}"
                    )

                    // A failing code is only logged here. buildResultItems turns it into a
                    // UiErrorData later.
                    if (securityInfo == null || securityInfo.code != 200) {
                        LogUtils2.logError(
                            tag,
                            "requestSecurityStreamBaiKe onEvent error data=$data requestID=$requestID"
                        )
                    }

                    // An event with no answer text, no items and no finished flag changes nothing.
                    // Only the cache step runs, and it acts on the previously stored response.
                    if (securityInfo?.llmData?.answer.isNullOrEmpty() && securityInfo?.baiduData?.items.isNullOrEmpty() && securityInfo?.finished != true) {
                        cacheSecurityStreamBaiKeResult(requestID, cacheKey)
                        if (securityInfo?.finished == true) {
                            reportResponse(streamResponse.get())
                        }
                        return
                    }

                    // Streamed answers arrive in pieces, so append to what was received before
                    securityInfo?.llmData?.answer?.let { answer ->
                        securityInfo.llmData?.answer =
                            (streamResponse.get()?.llmData?.answer ?: "") + answer
                    }

                    // This replaces the whole response. Only the llm answer carries over earlier
                    // text, and the other fields come from this event alone.
                    streamResponse.set(securityInfo)
                    searchInProgress.set(true)

                    // It waits only when both types were requested and the mall fetch has not
                    // finished. requestMall then delivers once it completes.
                    if (!fromSecurity || mallFinished.get()) {
                        deliverResult(
                            resultTypes,
                            CommonResultData(
                                buildResultItems(streamResponse.get()),
                                mallResult.get()
                            ),
                            imagePath
                        )
                    }

                    // Runs on every event, but it writes to disk only when the stored response is
                    // finished with code 200 or 2001.
                    cacheSecurityStreamBaiKeResult(requestID, cacheKey)

                    if (securityInfo?.finished == true) {
                        reportResponse(streamResponse.get())
                    }
                }

                override fun onClosed(requestID: String?) {
                    LogUtils2.logDebug(tag, "requestSecurityStreamBaiKe onClosed requestID=$requestID")
                }

                override fun onFailure(
                    responseCode: Int?,
                    responseBody: String?,
                    requestID: String?,
                    errorMessage: String?,
                    cacheKey: String?
                ) {
                    // The failure body may still carry the SSE "data:" field prefix, so it is
                    // removed before the JSON is parsed.
                    var securityInfo: StreamResponse? =
                        JsonParseUtils.fromJson(
                            responseBody?.removePrefix("data:"),
                            object : TypeToken<StreamResponse?>() {}.type
                        )
                    if (securityInfo == null) {
                        LogUtils2.logError(
                            tag,
                            "requestSecurityStreamBaiKe result is null"
                        )

                        // With no parsable body, it builds a finished response with code -1002
                        // when offline and -1001 otherwise. The -1002 code lets shouldRequest and
                        // the request guard retry.
                        securityInfo = if (!NetworkUtils.isNetworkConnected(
                                PanelApplication.app.application
                            )
                        ) {
                            StreamResponse(-1002, "no network", -3, null, null, true, "")
                        } else {
                            StreamResponse(-1001, "request failure", -2, null, null, true, "")
                        }
                    }

                    TimeLogger.logElapsed(
                        "requestSecurityStreamBaiKe",
                        "onFailure requestID=$requestID traceID=${securityInfo.trace}"
                    )

                    LogUtils2.logError(
                        tag,
                        "requestSecurityBaidu onFailure responseCode=$responseCode ,responseBody=$responseBody ,errorMessage=$errorMessage"
                    )

                    streamResponse.set(securityInfo)
                    searchInProgress.set(true)

                    if (!fromSecurity || mallFinished.get()) {
                        deliverResult(
                            resultTypes,
                            CommonResultData(buildResultItems(streamResponse.get()), mallResult.get()),
                            imagePath
                        )
                    }

                    cacheSecurityStreamBaiKeResult(requestID, cacheKey)

                    // Built responses always have finished set, so they are always reported. A
                    // parsed body is reported only if its own finished flag is set.
                    if (securityInfo.finished) {
                        reportResponse(streamResponse.get())
                    }
                }
            }
        )
    }

    /**
     * Turns a stream response into display items, and returns an empty list for null. Any code
     * other than 200 gives one UiErrorData and nothing more. Otherwise each titled baidu item
     * becomes a UiBaiduData, and a non-empty answer adds a UiLLMData. For example, code 200 with
     * two titled items and the answer "ok" gives three entries.
     */
    private fun buildResultItems(streamResponse: StreamResponse?): List<Any> {
        val list: MutableList<Any> = mutableListOf()

        if (streamResponse != null && streamResponse.code != 200) {
            list.add(
                UiErrorData(
                    streamResponse.code,
                    streamResponse.finished,
                    streamResponse.message,
                    streamResponse.dataType
                )
            )
            return list
        }

        streamResponse?.baiduData?.let { baiduData ->
            // check if any item has an empty title
            val isAnySearchError = baiduData.items.any { it.title.isEmpty() }
            // A single item with an empty title replaces the whole list with one error, and the
            // llm data is skipped.
            if (isAnySearchError) {
                list.add(UiErrorData(-1001, streamResponse.finished, streamResponse.message, streamResponse.dataType))
                return list
            } else {
                list.addAll(baiduData.items.map {
                    UiBaiduData(streamResponse.code, streamResponse.finished, it)
                })
            }
        }

        streamResponse?.llmData?.let { llmData ->
            if (!llmData.answer.isNullOrEmpty()) {
                list.addAll(
                    listOf(
                        UiLLMData(
                            streamResponse.code,
                            streamResponse.finished,
                            llmData,
                            resultIndex
                        )
                    )
                )
                return list
            } else {
                // Data with an empty answer adds an error after any baidu items, so the list can
                // hold both kinds.
                list.add(UiErrorData(-1001, streamResponse.finished, streamResponse.message, streamResponse.dataType))
            }
        }

        return list
    }

    /**
     * Reads the improvement_plan_enable preference, which defaults to false, and only logs when it
     * is off.
     */
    private fun checkImprovementPlanEnable(pageCtx: Context, imagePath: String, resultData: String) {
        val tag = "CommonCaptureResultViewModel"
        val enable = PreferenceUtils.getPreference(
            pageCtx.applicationContext,
            "improvement_plan_enable",
            false
        )
        if (!enable) {
            LogUtils2.logDebug(tag, "Improvement plan enable: false")
        }
    }

    /**
     * Posts the merged data. For search types it may post early as a progress update, without
     * touching the mall flags.
     */
    private fun deliverResult(resultTypes: List<ResultType>, data: CommonResultData?, imagePath: String) {
        // Search results are delivered as they stream in until the response is finished
        if (resultTypes.contains(ResultType.SearchResult)) {
            val response = streamResponse.get()
            // && binds tighter than ||. So it posts early when no response exists and nothing has
            // been marked done, or when the response is not finished yet. For example, a streaming
            // answer with finished=false posts here and returns.
            if (response == null && !searchInProgress.get() || response != null && !response.finished) {
                searchResultData.postValue(data)
                return
            }
        }

        if (resultTypes.contains(ResultType.MallResult)) {
            // Null data or empty HTML counts as no mall result, and both the DI panel and
            // MallStateManager receive the same flag.
            val hasMallResult = data?.isCpsHtmlEmpty() == false
            DI.panel.setHasMallResult(hasMallResult)
            MallStateManager.instance.setHasMallResult(hasMallResult)
        }

        if (data != null) {
            // The search result string is used if present, then the HTML string, then an empty
            // string.
            val resultData = data.searchResult?.toString() ?: data.cpsHtmlResult?.toString() ?: ""
            checkImprovementPlanEnable(PanelApplication.app.application, imagePath, resultData)
        }

        // postValue hands the value to the main thread. Several posts made before it runs collapse
        // into the last one, which matters during fast streaming.
        searchResultData.postValue(data)
    }

    /**
     * Saves the accumulated response as JSON under cacheKey. It requires a non-empty key, a
     * non-null requestID, the finished flag, and code 200 or 2001.
     */
    private fun cacheSecurityStreamBaiKeResult(requestID: String?, cacheKey: String?) {
        val tag = "CommonCaptureResultViewModel"
        if (cacheKey.isNullOrEmpty()) {
            LogUtils2.logError(tag, "cacheSecurityStreamBaiKeResult cacheKey is null")
            return
        }

        if (streamResponse.get()?.finished == true &&
            (streamResponse.get()?.code == 200 || streamResponse.get()?.code == 2001)
        ) {
            requestID?.let {
                DiskCacheManager.instance.putString(cacheKey, JsonParseUtils.toJson(streamResponse.get()))
            }
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_PAUSE) {
            // clear disposes the current subscriptions but keeps the container usable for later
            // requests. The stream itself is not cancelled here.
            disposables.clear()
        }
    }

    private fun cancelRequest() {
        val tag = "CommonCaptureResultViewModel"
        LogUtils2.logDebug(tag, "cancelRequest")

        // Stops the server-sent event stream if one was opened. A null streamCall, as after the
        // not-logged-in path, does nothing.
        streamCall?.cancel()
    }

    override fun onCleared() {
        super.onCleared()

        cancelRequest()
    }

    fun getMallLiveData(): LiveData<InternetHtmlResult?> {
        return mallData
    }

    fun getSearchResultLiveData(): LiveData<CommonResultData?> {
        return searchResultData
    }

    /**
     * A single type returns its own flag. Any other list size, including an empty one, needs both
     * the search and mall sides to be done.
     */
    fun isLoaded(types: List<ResultType>): Boolean {
        if (types.size == 1) {
            val type = types[0]
            when (type) {
                ResultType.MallResult -> {
                    return mallFinished.get()
                }

                ResultType.SearchResult -> {
                    return searchInProgress.get()
                }
            }
        } else {
            if (searchInProgress.get()) {
                if (mallFinished.get()) {
                    return true
                }
            }
        }

        return false
    }

    /**
     * An empty list starts nothing. A single mall request passes false as the last flag, so it
     * delivers directly. A single search request passes the caller's fromSecurity as the sense
     * flag and false as the last one.
     */
    private fun requestByResultType(
        imagePath: String,
        resultTypes: List<ResultType>,
        pageFrom: Int,
        resultJson: String,
        pkgName: String,
        fromSecurity: Boolean
    ) {
        if (resultTypes.size == 1) {
            when(resultTypes[0]) {
                ResultType.MallResult -> {
                    requestMall(imagePath, resultTypes, pageFrom, resultJson, pkgName, false)
                }

                ResultType.SearchResult -> {
                    streamCall = requestSecurityStreamBaiKe(imagePath, resultTypes, pkgName, fromSecurity, false)
                }
            }
        } else if (resultTypes.size > 1) {
            // With two or more types, the stream is started before the mall fetch, and both get
            // true as the last flag, so each waits for the other before delivering.
            streamCall = requestSecurityStreamBaiKe(imagePath, resultTypes, pkgName, fromSecurity, true)
            requestMall(imagePath, resultTypes, pageFrom, resultJson, pkgName, true)
        }
    }

    fun requestInBackground(
        bitmapPath: String,
        types: List<ResultType>,
        pageFrom: Int,
        senseParam: String,
        fromPackageParam: String,
        fromSecurity: Boolean
    ) {
        // Runs on a background thread, so the login check, the network check and the stream setup
        // never block the caller.
        ThreadUtils.runInBackground { requestByResultType(bitmapPath, types, pageFrom, senseParam, fromPackageParam, fromSecurity) }
    }

    /**
     * Returns true when nothing has been posted yet or a requested part is absent. The search part
     * counts as absent when there is neither a response nor a call, or when the last response was
     * the -1002 no-network result. A failed mall fetch leaves mallResult null, so it asks for a
     * retry.
     */
    fun shouldRequest(types: List<ResultType>): Boolean {
        if (searchResultData.value == null) {
            return true
        }

        if (types.size == 1) {
            val type = types[0]
            when (type) {
                ResultType.MallResult -> {
                    if (mallResult.get() == null) {
                        return true
                    }
                }

                ResultType.SearchResult -> {
                    if (streamResponse.get() == null && streamCall == null || streamResponse.get()?.code == -1002) {
                        return true
                    }
                }
            }
        } else if (types.size > 1) {
            if (mallResult.get() == null) {
                return true
            }

            if (streamResponse.get() == null && streamCall == null || streamResponse.get()?.code == -1002) {
                return true
            }
        }

        return false
    }

    /**
     * Like shouldRequest, but it looks only at the stored results. It ignores posted data,
     * streamCall and the -1002 code, so a no-network response counts as present.
     */
    fun hasMissingResult(types: List<ResultType>): Boolean {
        if (types.size == 1) {
            val type = types[0]
            when (type) {
                ResultType.MallResult -> {
                    if (mallResult.get() == null) {
                        return true
                    }
                }

                ResultType.SearchResult -> {
                    if (streamResponse.get() == null) {
                        return true
                    }
                }
            }
        } else if (types.size > 1 && (mallResult.get() == null || streamResponse.get() == null)) {
            return true
        }

        return false
    }

    /**
     * A response can produce up to three reports. A code other than 200 gives a failure with that
     * code and -1. Baidu data gives success with 0, or failure -1001 with 0 when a title is empty.
     * Llm data gives success with 1, or failure -1001 with 1 for an empty answer. For example,
     * code 200 with good items and an answer gives two success reports.
     */
    fun reportResponse(response: StreamResponse?) {
        if (response?.code != 200 && response != null) {
            val code = response.code
            DI.panel.report(false, code, -1)
        }
        response?.baiduData?.let {
            val hasError = it.items.any { item -> item.title.isEmpty() }
            if (hasError) {
                DI.panel.report(false, -1001, 0)
            } else {
                DI.panel.report(true, response.code, 0)
            }
        }
        response?.llmData?.let { llm ->
            if (!llm.answer.isNullOrEmpty()) {
                DI.panel.report(true, response.code, 1)
            } else {
                DI.panel.report(false, -1001, 1)
            }
        }
    }
}
