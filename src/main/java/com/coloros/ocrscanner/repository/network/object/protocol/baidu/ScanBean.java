/*
 * Binds a JSON array string into a list of ScanBean via Gson; the public fields are filled by key
 * name, so coordinates and scores stay as strings.
 */
package com.coloros.ocrscanner.repository.network.object.protocol.baidu;

import android.text.TextUtils;

import com.coloros.ocrscanner.repository.network.base.GsonHelper;
import com.coloros.ocrscanner.utils.LogUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class ScanBean {
    private static final String TAG = "ScanBean";
    public static final String JSON_SCAN_BEGIN_ARRAY = "scan";

    public String thumburl;
    public String map;
    public String price;
    public String openTime;
    public String name;
    public String objurl;
    public String linkurl;
    public String longitude;
    public String latitude;
    public String desc;
    public String jd_mapUrl;
    public String imgSfUrl;
    public String score;

    /**
     * Empty input yields null; other input is passed to GsonHelper.fromJson with a List<ScanBean>
     * type token, and the returned list is logged by size.
     */
    public static ArrayList<ScanBean> parseArray(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            LogUtils.debug(TAG, "parseArray return, jsonStr is empty!");
            return null;
        }

        ArrayList<ScanBean> scanList = GsonHelper.fromJson(jsonStr, new TypeToken<List<ScanBean>>() {
        }.getType());

        LogUtils.debug(TAG, "parseArray scanList = " + (scanList != null ? scanList.size() : null));

        return scanList;
    }

    /**
     * Only name is shown in logs.
     */
    @Override
    public String toString() {
        return "name:" + name;
    }
}
