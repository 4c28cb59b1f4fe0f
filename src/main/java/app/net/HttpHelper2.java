/*
 * Sends a synchronous form request over OkHttp: postForm adds the first map as request headers and
 * the second as a UTF-8 form body, then runs it on one shared client. Each array element becomes
 * its own header or field, so a name may repeat, and null arrays are skipped.
 */
package app.net;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Objects;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Thin OkHttp convenience wrapper. */
public class HttpHelper2 {

    /**
     * One client serves every call, so all calls share its connection pool.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder().build();

    private static void addFormBody(Request.Builder okReq, Map<String, String[]> params, String type) {
        if (params == null) return;

        FormBody.Builder bodyBuilder = new FormBody.Builder(StandardCharsets.UTF_8);

        for (String name : params.keySet()) {
            String[] value = params.get(name);
            if (value != null) {
                for (String v : value) {
                    bodyBuilder.add(name, v);
                }
            }
        }

        // The method is set only here; with null formParams the builder keeps its default GET.
        okReq.method(type, bodyBuilder.build());
    }

    private static void addQueryParams(Request.Builder okReq, Map<String, String[]> params) {
        if (params == null) return;

        for (String name : params.keySet()) {
            String[] value = params.get(name);
            if (value != null) {
                for (String v : value) {
                    okReq.addHeader(name, v);
                }
            }
        }
    }

    public static Response postForm(String url, Map<String, String[]> params, Map<String, String[]> formParams) throws IOException {
        Request.Builder okReq = new Request.Builder().url(url);
        addQueryParams(okReq, params);
        addFormBody(okReq, formParams, "POST");
        return execute2(okReq.build());
    }

    private static Response execute2(Request okReq) throws IOException {
        Objects.requireNonNull(okReq, "okHttp request is null");
        // Blocks until the response headers arrive, and the caller must close the returned
        // Response.
        return client.newCall(okReq).execute();
    }
}
