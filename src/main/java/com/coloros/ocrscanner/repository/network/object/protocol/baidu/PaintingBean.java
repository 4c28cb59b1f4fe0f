/*
 * Maps a JSON array of painting entries onto PaintingBean objects in one Gson call; fields whose
 * keys are absent in an element stay null.
 */
package com.coloros.ocrscanner.repository.network.object.protocol.baidu;

import android.text.TextUtils;

import com.coloros.ocrscanner.repository.network.base.GsonHelper;
import com.coloros.ocrscanner.utils.LogUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class PaintingBean {
    private static final String TAG = "PaintingBean";
    public static final String JSON_PAINTING_BEGIN_ARRAY = "painting";

    public String thumburl;
    public String objurl;
    public String title;
    public String author;
    public String introduction;
    public String type;
    public String create_time;
    public String linkurl;
    public String score;

    /**
     * Null or empty input returns null; any other string goes to GsonHelper.fromJson with a
     * List<PaintingBean> type, and its result is returned unchanged.
     */
    public static ArrayList<PaintingBean> parseArray(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            LogUtils.debug(TAG, "parseArray return, jsonStr is empty!");
            return null;
        }

        ArrayList<PaintingBean> paintingList = GsonHelper.fromJson(jsonStr, new TypeToken<List<PaintingBean>>() {
        }.getType());

        LogUtils.debug(TAG, "parseArray paintingList = " + (paintingList != null ? paintingList.size() : null));

        return paintingList;
    }

    /**
     * Identifies a painting by title only.
     */
    @Override
    public String toString() {
        return "title:" + title;
    }
}
