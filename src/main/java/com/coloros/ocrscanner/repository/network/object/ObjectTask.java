package com.coloros.ocrscanner.repository.network.object;

import com.coloros.ocrscanner.repository.network.base.NetworkManager;
import com.coloros.ocrscanner.repository.network.oppo.OppoRequest;

/** Sends one request of the older object screen to the object-recognition server. */
public class ObjectTask<T> {
    private final OppoRequest<T> request;

    public ObjectTask(OppoRequest<T> request) {
        this.request = request;
    }

    public void start() {
        NetworkManager.getInstance().send(request);
    }
}
