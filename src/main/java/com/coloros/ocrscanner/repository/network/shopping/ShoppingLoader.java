package com.coloros.ocrscanner.repository.network.shopping;

import com.coloros.ocrscanner.repository.network.object.ObjectTask;

import okhttp3.ResponseBody;

/** Sends a shopping search. */
public class ShoppingLoader extends ObjectTask<ResponseBody> {
    public ShoppingLoader(ShoppingRequest request) {
        super(request);
    }
}
