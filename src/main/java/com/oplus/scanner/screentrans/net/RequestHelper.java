/*
 * Builds a Retrofit instance whose OkHttp client adds default and caller-supplied headers to every
 * request and then logs it, with fastjson converting bodies. Callers chain url, optional headers
 * and contentType, then call getRetrofit. url must be set before getRetrofit, because Retrofit
 * rejects a null base URL. The content type and extra headers live in static fields that the
 * interceptor reads on each request. A later call on any RequestHelper therefore changes the
 * headers for clients already built.
 */
package com.oplus.scanner.screentrans.net;

import com.alibaba.fastjson.support.retrofit.Retrofit2ConverterFactory;
import com.oplus.scanner.common.base.networks.client.LoggerInterceptor;
import com.oplus.scanner.common.utils.NetworkUtils;
import com.oplus.scanner.common.utils.DeviceInfoModel;
import com.oplus.scanner.screentrans.ui.AppContextHolder;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;

public class RequestHelper {

    private static final String HEADER_CONTENT_TYPE = "Content-Type";

    private static final String CONTENT_TYPE_JSON = "application/json;charset=utf-8";
    private static final String HEADER_OUID = "ouid";
    private static final String HEADER_APP_VERSION = "appVersion";
    private static final String VALUE_APP_ID = "oplus-ocrscanner";

    private static String sContentType = CONTENT_TYPE_JSON; // default Content-Type
    private static Headers.Builder sHeadersBuilder;

    private String mUrl;

    private final OkHttpClient.Builder mHttpBuilder;
    private final Retrofit.Builder mRetrofitBuilder;

    public RequestHelper() {
        // The header interceptor is added first, so the request that the logging interceptor
        // receives already carries the added headers.
        mHttpBuilder = new OkHttpClient.Builder()
                .addInterceptor(new HeaderInterceptor()) // 添加默认请求头
                .addInterceptor(new LoggerInterceptor()) // 添加请求数据的日志
        ;

        mRetrofitBuilder = new Retrofit.Builder();
        mRetrofitBuilder.addConverterFactory(Retrofit2ConverterFactory.create()); // 设置请求数据解析
    }

    static String getContentType() {
        return sContentType;
    }

    static Headers.Builder getHeadersBuilder() {
        return sHeadersBuilder;
    }

    public RequestHelper contentType(String contentType) {
        sContentType = contentType;
        return this;
    }

    /**
     * Each call builds a new OkHttpClient from the shared builder and reuses the same Retrofit
     * builder.
     */
    public Retrofit getRetrofit() {
        return mRetrofitBuilder
                .baseUrl(mUrl) // 设置请求服务器
                .client(mHttpBuilder.build())
                .build();
    }

    public RequestHelper headers(HashMap<String, String> headersMap) {
        // The builder is replaced even for a null or empty map, which clears any extra headers set
        // by earlier calls.
        sHeadersBuilder = new Headers.Builder();
        if (headersMap == null || headersMap.isEmpty()) {
            return this;
        }

        for (String key : headersMap.keySet()) {
            sHeadersBuilder.add(key, headersMap.get(key));
        }
        return this;
    }

    public RequestHelper url(String url) {
        mUrl = url;
        return this;
    }

    private static class HeaderInterceptor implements Interceptor {

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            // 获取请求构造器
            Request.Builder builder = chain.request().newBuilder();
            // 设置请求头
            builder.header(HEADER_CONTENT_TYPE, getContentType())
                    .header(HEADER_OUID, DeviceInfoModel.getOpenId(AppContextHolder.getContext()))
                    .header(HEADER_APP_VERSION, NetworkUtils.getAppVersion(AppContextHolder.getContext()));

            // Extra headers are set with header(), which replaces by name, so a map entry such as
            // Content-Type overrides the default set above.
            if (getHeadersBuilder() != null) {
                Headers extraHeaders = getHeadersBuilder().build();
                for (int i = 0; i < extraHeaders.size(); i++) {
                    builder.header(extraHeaders.name(i), extraHeaders.value(i));
                }
            }

            return chain.proceed(builder.build());
        }

    }

}
