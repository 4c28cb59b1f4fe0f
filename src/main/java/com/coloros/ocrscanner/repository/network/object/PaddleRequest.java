package com.coloros.ocrscanner.repository.network.object;

import android.graphics.Bitmap;

import com.alibaba.fastjson.JSON;
import com.coloros.ocrscanner.repository.network.base.ResultCallback;
import com.coloros.ocrscanner.repository.network.object.protocol.ObjectClassifyResult;
import com.coloros.ocrscanner.repository.network.oppo.OppoRequest;

/** Asks the server what a picture shows (its intention: products, OCR, code …) and its scan result. */
public class PaddleRequest extends OppoRequest<ObjectClassifyResult> {
    public PaddleRequest(int id, Bitmap bitmap, ResultCallback<ObjectClassifyResult> callback) {
        super(id, bitmap, "object/classify", callback);
    }

    @Override
    protected ObjectClassifyResult parse(String body) {
        return JSON.parseObject(body, ObjectClassifyResult.class);
    }
}
