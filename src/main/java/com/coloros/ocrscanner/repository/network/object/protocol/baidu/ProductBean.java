/*
 * Turns a JSON array string into a list of ProductBean by Gson binding, with each element's keys
 * filling the public fields of the same names.
 */
package com.coloros.ocrscanner.repository.network.object.protocol.baidu;

import android.text.TextUtils;

import com.coloros.ocrscanner.repository.network.base.GsonHelper;
import com.coloros.ocrscanner.utils.LogUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class ProductBean {
    private static final String TAG = "ProductBean";
    public static final String JSON_PRODUCT_BEGIN_ARRAY = "product";

    public String category;
    public String brand;
    public String title;
    public String url;
    public String thumburl;
    public String place;
    public String price;

    /**
     * Returns null, not an empty list, when the input is null or empty; otherwise the Gson result
     * is returned and its size logged.
     */
    public static ArrayList<ProductBean> parseArray(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            LogUtils.debug(TAG, "parseArray return, jsonStr is empty!");
            return null;
        }

        ArrayList<ProductBean> productList = GsonHelper.fromJson(jsonStr, new TypeToken<List<ProductBean>>() {
        }.getType());

        LogUtils.debug(TAG, "parseArray productList = " + (productList != null ? productList.size() : null));

        return productList;
    }

    /**
     * Only the title appears in the log output.
     */
    @Override
    public String toString() {
        return "title:" + title;
    }
}
