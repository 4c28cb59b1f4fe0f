package com.coloros.ocrscanner.repository.network.object;

import android.graphics.Bitmap;

import com.alibaba.fastjson.JSON;
import com.coloros.ocrscanner.repository.network.base.ResultCallback;
import com.coloros.ocrscanner.repository.network.object.protocol.ObjectResult;
import com.coloros.ocrscanner.repository.network.oppo.OppoRequest;

/** Asks the server to recognise the objects in a picture; the answer holds the company's scan result. */
public class DetObjectRequest extends OppoRequest<ObjectResult> {
    public DetObjectRequest(int id, Bitmap bitmap, ResultCallback<ObjectResult> callback) {
        super(id, bitmap, "object/detect", callback);
    }

    @Override
    protected ObjectResult parse(String body) {
        return JSON.parseObject(body, ObjectResult.class);
    }
}
