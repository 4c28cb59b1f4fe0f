/*
 * Holds one book result and turns a JSON array string into a list of them in a single Gson call;
 * BaiduResult passes its book member, looked up by JSON_BOOK_BEGIN_ARRAY, to parseArray.
 */
package com.coloros.ocrscanner.repository.network.object.protocol.baidu;

import android.text.TextUtils;

import com.coloros.ocrscanner.repository.network.base.GsonHelper;
import com.coloros.ocrscanner.utils.LogUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class BookBean {

    private static final String TAG = "BookBean";
    public static final String JSON_BOOK_BEGIN_ARRAY = "book";

    public String title;
    public String author;
    public String price;
    public String publish_year;
    public String publisher;
    public String isbn;
    public String binding;
    public String intro;
    public String score;
    public String description;
    public String linkurl;
    public String objurl;
    public String thumburl;

    /**
     * 解析bookInfo数组
     *
     * @param jsonStr 待解析的jsonStr
     * @return bookBean数组
     */
    public static ArrayList<BookBean> parseArray(String jsonStr) {
        // Empty or null text returns null rather than an empty list.
        if (TextUtils.isEmpty(jsonStr)) {
            LogUtils.debug(TAG, "parseArray return, jsonStr is empty!");
            return null;
        }

        // The TypeToken carries the generic List<BookBean> type, so each element's fields are
        // filled by matching JSON keys to these public field names; renaming a field changes which
        // key it reads.
        ArrayList<BookBean> bookList = GsonHelper.fromJson(jsonStr, new TypeToken<List<BookBean>>() {
        }.getType());
        // Logs the element count, or null when fromJson produced no list.
        LogUtils.debug(TAG, "parseArray bookList = " + (bookList != null ? bookList.size() : null));
        return bookList;
    }

    @Override
    public String toString() {
        return "title:" + title;
    }
}
