package com.coloros.ocrscanner.repository.network.oppo;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.coloros.ocrscanner.repository.network.base.NetworkManager;
import com.coloros.ocrscanner.repository.network.base.NetworkResponse;
import com.coloros.ocrscanner.repository.network.base.ResultCallback;
import com.coloros.ocrscanner.utils.LogUtils;
import com.oplus.scanner.common.utils.Base64Utils;
import com.oplus.scanner.common.utils.BitmapUtils2;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Request;

/**
 * A request numbered [id] about one picture to the object-recognition server: the picture goes as
 * JPEG in base64 with its size to the server's [path]; the answer's body is read into T and told
 * to the callback on the main thread. No sub-request is made when the picture can't be encoded.
 */
public abstract class OppoRequest<T> {
    private static final String TAG = "OppoRequest";
    private final int id;
    private final ResultCallback<T> callback;
    private Request[] requests = new Request[0];

    protected OppoRequest(int id, Bitmap bitmap, String path, ResultCallback<T> callback) {
        this.id = id;
        this.callback = callback;
        try {
            String body = new JSONObject().put("image_base64", Base64Utils.encode(BitmapUtils2.toJpegBytes(bitmap)))
                    .put("img_width", bitmap.getWidth()).put("img_height", bitmap.getHeight()).toString();
            requests = new Request[] {NetworkManager.getInstance().newRequest(path, body)};
        } catch (JSONException | RuntimeException e) {
            LogUtils.error(TAG, "request not built: " + e.getMessage());
        }
    }

    public Request[] getRequests() {
        return requests;
    }

    /** Reads the answer's body; null or unreadable, the answer holds no data. */
    protected abstract T parse(String body) throws Exception;

    /** Tells the callback the answer [body] (null: none) that came with the network state [code]. */
    public void deliver(int code, String body) {
        NetworkResponse<T> response = new NetworkResponse<>();
        response.setCode(code);
        try {
            response.setData(body == null ? null : parse(body));
        } catch (Exception e) {
            LogUtils.error(TAG, "answer unreadable: " + e.getMessage());
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(id, response));
    }
}
