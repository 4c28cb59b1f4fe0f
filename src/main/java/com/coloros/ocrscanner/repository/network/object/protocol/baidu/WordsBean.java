/*
 * Turns a JSON array string into a list of WordsBean rows, each holding a word, a score string and
 * a type, by handing a TypeToken for List<WordsBean> to GsonHelper; toString shows only the word.
 */
package com.coloros.ocrscanner.repository.network.object.protocol.baidu;

import android.text.TextUtils;

import com.coloros.ocrscanner.repository.network.base.GsonHelper;
import com.coloros.ocrscanner.utils.LogUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 百度物体识别结果中每行数据JavaBean
 */
public class WordsBean {
    private static final String TAG = "WordsBean";

    static final String JSON_WORDS_BEGIN_ARRAY = "words";

    public String word;
    public String origin_score;
    public String type;

    /**
     * Returns null for a null or empty string without parsing; otherwise it returns whatever
     * GsonHelper gives back, cast to ArrayList, and logs its size or null.
     */
    public static ArrayList<WordsBean> parseArray(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            LogUtils.debug(TAG, "parseArray return, jsonStr is empty!");
            return null;
        }

        Type wordsListType = new TypeToken<List<WordsBean>>() {
        }.getType();
        ArrayList<WordsBean> wordList = (ArrayList) GsonHelper.fromJson(jsonStr, wordsListType);
        LogUtils.debug(TAG, "parseArray wordList = " + (wordList != null ? wordList.size() : null));
        return wordList;
    }

    @Override
    public String toString() {
        return "word:" + word;
    }
}
