/*
 * Turns a cached image into an HTML result, first checking a disk cache keyed by a digest of the
 * image's JPEG bytes and calling the network only on a miss. A hit re-parses the stored JSON when
 * the observable is subscribed. A miss sends the bitmap and parameters, dumps the raw reply,
 * parses it and caches it. Both paths end in toCpsResult, which also pushes trace and object
 * labels to DI.panel, so a cache hit triggers the same panel updates as a network reply.
 */
package com.oplus.scanner.cloud.mall.impl

import io.reactivex.rxjava3.core.Observable
import android.text.TextUtils
import app.scanner.result.InternetHtmlResult
import mall.MallSearcher
import com.alibaba.fastjson.JSON
import com.oplus.scanner.common.core.cache.DiskCacheManager
import com.oplus.scanner.common.core.di.DI
import com.oplus.scanner.common.utils.AppLog
import com.oplus.scanner.common.utils.DumpUtils
import com.oplus.scanner.common.utils.digest
import com.oplus.scanner.common.utils.encode
import com.oplus.scanner.common.utils.mask
import com.oplus.scanner.common.utils.BitmapUtils2
import scanner.cps.ImprovementPlanClient
import scanner.cps.MallCpsBody
import malltarget.DocumentTarget
import okhttp3.ResponseBody

internal class CpsHtmlServiceImpl : MallSearcher {

    /**
     * Holds the cached reply strings: read on lookup and written only on the network path.
     */
    private val diskCache: DiskCacheManager = DiskCacheManager.instanceLazy()

    override fun fetchCpsHtml(bitmapPath: String, shopParam: Int, senseParam: String, fromPackageParam: String, flag: Boolean): Observable<InternetHtmlResult> {

        val client = ImprovementPlanClient(DocumentTarget.acquire().getContext(), fromPackageParam)
        // The one bitmap both builds the cache key and is sent in the request body, so the key
        // tracks the exact pixels uploaded.
        val bitmap = DiskCacheManager.instanceLazy().getBitmap(bitmapPath)

        // The cache key is derived from the image content
        val baseKey = BitmapUtils2.toJpegBytes(bitmap).encode() + "CpsHtmlServiceImpl"
        // The class-name suffix makes this digest differ from one taken over the encoded bytes
        // alone.
        val mDigestString = baseKey.digest()

        AppLog.logDebug(TAG, "CpsHtmlServiceImpl key = $mDigestString")
        val string = diskCache.getString(mDigestString)
        // TextUtils.isEmpty also covers null, so an empty stored string counts as a miss and goes
        // to the network.
        if (string != null && !TextUtils.isEmpty(string)) {
            AppLog.logDebug(TAG, "CpsHtmlServiceImpl from cache")
            // Parsing inside create runs only on subscribe, and an exception thrown there is
            // delivered through onError instead of escaping fetchCpsHtml.
            val createObservable = Observable.create<InternetHtmlResult> { emitter ->
                val bean: MallCpsBean = JSON.parseObject(string, MallCpsBean::class.java)
                emitter.onNext(bean.toCpsResult())
                emitter.onComplete()
            }

            return createObservable
        } else {
            val mallCpsRequest = MallCpsBody(bitmap, shopParam, senseParam, fromPackageParam, flag)
            val service = client.getApi()
            val createObservable = service.fetch(mallCpsRequest).map { responseBody: ResponseBody ->
                AppLog.logDebug(TAG, "MallCpsClient from net")
                // OkHttp's body string can be read only once, so this single copy feeds the dump,
                // the parse and the cache.
                val fromJson: String = responseBody.string()
                DumpUtils.dump(DocumentTarget.acquire().getContext(), bitmap, fromJson)
                // Typed nullable because toCpsResult accepts null; a null bean yields a result
                // with null html and no panel calls.
                val bean: MallCpsBean? = JSON.parseObject(fromJson, MallCpsBean::class.java)
                // The raw JSON is stored rather than the parsed bean, so a cache hit re-parses it
                // into the same MallCpsBean type. Only a body that parses and carries html is stored.
                if (!TextUtils.isEmpty(bean?.data?.htmlResult)) {
                    diskCache.putString(mDigestString, fromJson)
                }
                bean.toCpsResult()
            }
            return createObservable
        }
    }

    /**
     * Declared inside the class, so callers outside it cannot use this extension. For example,
     * trace "t1" with null data calls only onTitleChanged("t1") and returns a result with null
     * html.
     */
    fun MallCpsBean?.toCpsResult(): InternetHtmlResult {
        val bean = this
        if (bean != null) {
            AppLog.logWarn(TAG, "dataConvert code=${bean.code} message=${bean.message} trace=${bean.trace}")
            bean.data?.let { data ->
                val objectLabels = data.objectLabels
                val html = data.htmlResult
                AppLog.logDebug(TAG, "dataConvert objectLabels=${objectLabels} html=${html?.mask()}")
            }
        }
        bean?.trace?.let {
            DI.panel.onTitleChanged(it)
        }

        bean?.data?.objectLabels?.let {
            DI.panel.onSelectionChanged(it)
        }
        return InternetHtmlResult(bean?.data?.htmlResult)
    }

    companion object {
        private const val TAG = "CpsHtmlServiceImpl"
    }
}
