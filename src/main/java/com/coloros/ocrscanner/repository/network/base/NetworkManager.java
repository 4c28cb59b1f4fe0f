package com.coloros.ocrscanner.repository.network.base;

import com.coloros.ocrscanner.repository.network.object.protocol.upload.ObjectUploadBean;
import com.coloros.ocrscanner.repository.network.oppo.OppoRequest;
import com.coloros.ocrscanner.utils.ConnectivityUtils;
import com.coloros.ocrscanner.utils.LogUtils;
import com.google.gson.Gson;
import com.heytap.addon.util.d_2;
import com.oplus.scanner.common.utils.ApplicationHolder;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import scanner.cps.ImprovementPlanClient;

/**
 * The older object screens' client of the object-recognition server, whose address is the mall
 * server's (the setting that ImprovementPlanClient reads). Requests go out with OkHttp; the answers
 * of the current picture are kept in the store (by path) and served again until it is cleared.
 */
public final class NetworkManager {
    private static final String TAG = "NetworkManager";
    private static final MediaType JSON = MediaType.parse("application/json");
    private static final NetworkManager INSTANCE = new NetworkManager();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Map<String, String> store = new ConcurrentHashMap<>();
    private final ImprovementPlanClient plan = new ImprovementPlanClient(ApplicationHolder.getApplication(), "");
    private final OkHttpClient http = new OkHttpClient.Builder().addInterceptor(plan.getCookieJar()).build();

    public static NetworkManager getInstance() {
        return INSTANCE;
    }

    public Map<String, String> getStore() {
        return store;
    }

    /** Runs [runnable] on the network manager's thread. */
    public void post(Runnable runnable) {
        worker.execute(runnable);
    }

    /** The request that posts [json] to [path] under the server's address. */
    public Request newRequest(String path, String json) {
        return new Request.Builder().url(plan.getBaseUrl() + path).post(RequestBody.create(json, JSON)).build();
    }

    /** Sends the recognition result and its pictures for the improvement of the recognition. */
    public void upload(ObjectUploadBean bean) {
        http.newCall(newRequest("object/upload", new Gson().toJson(bean))).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.error(TAG, "upload failed: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
            }
        });
    }

    /** Sends [request]'s first sub-request, or answers it from the store; the request hears the answer. */
    public <T> void send(OppoRequest<T> request) {
        Request sub = request.getRequests()[0];
        String path = sub.url().encodedPath();
        String stored = store.get(path);
        if (stored != null) {
            request.deliver(d_2.a, stored);
            return;
        }
        http.newCall(sub).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.error(TAG, "request failed: " + e.getMessage());
                request.deliver(ConnectivityUtils.getNetworkErrorCode(), null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (Response answer = response) {
                    String body = answer.isSuccessful() ? answer.body().string() : null;
                    if (body != null) {
                        store.put(path, body);
                    }
                    request.deliver(d_2.a, body);
                }
            }
        });
    }
}
