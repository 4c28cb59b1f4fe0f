/*
 * Binds a JSON array string straight into a list of MovieBean through Gson, with each public field
 * taking the value of the element key that has the same name.
 */
package com.coloros.ocrscanner.repository.network.object.protocol.baidu;

import android.text.TextUtils;

import com.coloros.ocrscanner.repository.network.base.GsonHelper;
import com.coloros.ocrscanner.utils.LogUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class MovieBean {
    private static final String TAG = "MovieBean";
    public static final String JSON_MOVIE_BEGIN_ARRAY = "moive";

    public String objurl;
    public String thumburl;
    public String linkurl;
    public String aggregateRating;
    public String id;
    public String area;
    public String release_data;

    public String name;
    public String director;
    public String starring;
    public String cast;

    public String duration;
    public String genre;
    public String description;
    public String score;

    /**
     * Empty input returns null rather than an empty list; otherwise the list from
     * GsonHelper.fromJson is returned as is, and only its size is logged.
     */
    public static ArrayList<MovieBean> parseArray(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            LogUtils.debug(TAG, "parseArray return, jsonStr is empty!");
            return null;
        }

        ArrayList<MovieBean> movieList = GsonHelper.fromJson(jsonStr, new TypeToken<List<MovieBean>>() {
        }.getType());

        LogUtils.debug(TAG, "parseArray movieList = " + (movieList != null ? movieList.size() : null));

        return movieList;
    }

    /**
     * Reports only name, so logs omit the other fields.
     */
    @Override
    public String toString() {
        return "name:" + name;
    }
}
