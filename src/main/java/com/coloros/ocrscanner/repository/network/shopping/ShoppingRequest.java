package com.coloros.ocrscanner.repository.network.shopping;

import android.graphics.Bitmap;

import com.coloros.ocrscanner.repository.network.base.ResultCallback;
import com.coloros.ocrscanner.repository.network.oppo.OppoRequest;

import okhttp3.ResponseBody;

/**
 * Searches the products in a picture with the mall server's shopping search (as ShoppingViewModel
 * does); the answer's body is handed on unread.
 */
public class ShoppingRequest extends OppoRequest<ResponseBody> {
    private final int width;
    private final int height;

    public ShoppingRequest(int id, Bitmap bitmap, ResultCallback<ResponseBody> callback) {
        super(id, bitmap, "shopping", callback);
        width = bitmap.getWidth();
        height = bitmap.getHeight();
    }

    @Override
    protected ResponseBody parse(String body) {
        return ResponseBody.create(body, null);
    }

    /** The searched picture's width, which ShoppingResult places the products' areas by. */
    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
