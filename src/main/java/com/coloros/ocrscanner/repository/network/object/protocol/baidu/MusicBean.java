/*
 * Binds a JSON array string into a list of MusicBean through Gson, with each public field filled
 * from the element key of the same name; keys with no matching field are not kept.
 */
package com.coloros.ocrscanner.repository.network.object.protocol.baidu;

import android.text.TextUtils;

import com.coloros.ocrscanner.repository.network.base.GsonHelper;
import com.coloros.ocrscanner.utils.LogUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class MusicBean {
    private static final String TAG = "MusicBean";
    static final String JSON_MUSIC_BEGIN_ARRAY = "music";

    public String name;
    public String description;
    public String linkurl;
    public String score;
    public String thumburl;
    public String objurl;
    public String publishCompany;
    public String genre;
    public String publishTime;
    public String asn;
    public String albumUrl;
    public String wap_albumUrl;
    public String othername;

    /**
     * Returns null on empty input instead of an empty list, so callers must check for null; the
     * log shows the list size or null.
     */
    public static ArrayList<MusicBean> parseArray(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            LogUtils.debug(TAG, "parseArray return, jsonStr is empty!");
            return null;
        }

        ArrayList<MusicBean> musicList = GsonHelper.fromJson(jsonStr, new TypeToken<List<MusicBean>>() {
        }.getType());

        LogUtils.debug(TAG, "parseArray musicList = " + (musicList != null ? musicList.size() : null));

        return musicList;
    }

    @Override
    public String toString() {
        return "name:" + name;
    }
}
