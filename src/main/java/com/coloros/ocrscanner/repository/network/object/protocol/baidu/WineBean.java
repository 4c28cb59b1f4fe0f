/*
 * Binds a JSON array string into WineBean objects through Gson, including the nested Region,
 * Country and WineName objects, which are filled from the JSON objects under region, country and
 * wineName.
 */
package com.coloros.ocrscanner.repository.network.object.protocol.baidu;

import android.text.TextUtils;

import com.coloros.ocrscanner.repository.network.base.GsonHelper;
import com.coloros.ocrscanner.utils.LogUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class WineBean {
    private static final String TAG = "WineBean";
    /**
     * Package-private, so only this package can read it.
     */
    static final String JSON_WINE_BEGIN_OBJECT = "wine";

    public Region region;
    public Country country;
    public WineName wineName;
    public String year;
    public String classIfyBySugar;
    public String detail_url;
    public String thumburl;
    public String objurl;
    public String food;

    /**
     * Null or empty input returns null; otherwise the Gson list is returned and its size logged.
     */
    public static ArrayList<WineBean> parseArray(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            LogUtils.debug(TAG, "parseArray return, jsonStr is empty!");
            return null;
        }

        ArrayList<WineBean> wineList = GsonHelper.fromJson(jsonStr, new TypeToken<List<WineBean>>() {
        }.getType());

        LogUtils.debug(TAG, "parseArray wineList = " + (wineList != null ? wineList.size() : null));

        return wineList;
    }

    @Override
    public String toString() {
        // WineName declares no toString, so the log shows Object's default text for it, or null.
        return "wineName:" + wineName + ", linkurl:" + detail_url;
    }

    public static class Region {
        public String regionCn;
        public String regionEn;
    }

    public static class Country {
        public String countryCn;
        public String countryEn;
    }

    public static class WineName {
        public String wineNameCn;
        public String wineNameEn;
    }
}
