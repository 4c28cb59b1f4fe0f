/*
 * Parses a car recognition payload into one CarBean by walking a nested JSON tree by hand.
 * parseObject reads the first element of the "abstract" array, whose "value" is itself a JSON
 * string that is parsed a second time. Its key, price, img and url fill the top fields, and the
 * "list" under the tab whose name matches the localized hot-car label is bound into Info objects
 * through parseCarArray. A result without a key is discarded.
 */
package com.coloros.ocrscanner.repository.network.object.protocol.baidu;

import android.text.TextUtils;

import com.coloros.ocrscanner.R;
import com.oplus.scanner.common.utils.ApplicationHolder;
import com.coloros.ocrscanner.repository.network.base.GsonHelper;
import com.coloros.ocrscanner.utils.LogUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class CarBean {
    private static final String TAG = "CarBean";
    public static final String JSON_CAR_BEGIN_OBJECT = "car";

    public String key;
    public String price;
    public String imgurl;
    public String linkurl;
    /**
     * Stays null unless a matching hot-car tab with a list is found.
     */
    public ArrayList<Info> infos;

    /**
     * Binds a JSON array string to Info objects via Gson. Empty input gives a new empty list,
     * while non-empty input returns what fromJson yields, which parseObject stores in infos.
     */
    private static ArrayList<Info> parseCarArray(String jsonStr) {
        ArrayList<Info> infoList = new ArrayList<>();

        if (TextUtils.isEmpty(jsonStr)) {
            LogUtils.debug(TAG, "parseCarArray return, jsonStr is empty!");
            return infoList;
        }

        infoList = GsonHelper.fromJson(jsonStr, new TypeToken<List<Info>>() {
        }.getType());

        LogUtils.debug(TAG, "parseCarArray infoList = " + (infoList == null ? null : infoList.size()));

        return infoList;
    }

    /**
     * Example: input whose abstract[0].value is the string {"key":"X"} yields key X, with price,
     * imgurl, linkurl and infos left null, since each field is set only when its primitive is
     * present.
     */
    public static CarBean parseObject(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            LogUtils.debug(TAG, "parseObject return, jsonStr is empty!");
            return null;
        }

        CarBean carBean = new CarBean();

        JsonObject jsonObject = GsonHelper.toJsonObject(jsonStr);

        JsonArray jsonArrayResult = jsonObject.getAsJsonArray("abstract");
        if (jsonArrayResult != null && jsonArrayResult.size() > 0) {
            JsonObject jsonObjectSub = GsonHelper.toJsonObject(jsonArrayResult.get(0).toString());
            if (jsonObjectSub != null) {

                JsonPrimitive jsonObject_primitive_value = jsonObjectSub.getAsJsonPrimitive("value");

                if (jsonObject_primitive_value != null) {
                    // The value field holds JSON encoded as a string, so it is parsed again rather
                    // than read as a nested object.
                    JsonObject jsonObjectSub2 = GsonHelper.toJsonObject(jsonObject_primitive_value.getAsString());
                    JsonPrimitive jsonObject_primitive_value_key = jsonObjectSub2.getAsJsonPrimitive("key");
                    if (jsonObject_primitive_value_key != null) {
                        carBean.key = jsonObject_primitive_value_key.getAsString();
                    }

                    JsonPrimitive jsonObject_primitive_value_price = jsonObjectSub2.getAsJsonPrimitive("price");
                    if (jsonObject_primitive_value_price != null) {
                        carBean.price = jsonObject_primitive_value_price.getAsString();
                    }

                    JsonPrimitive jsonObject_primitive_value_img = jsonObjectSub2.getAsJsonPrimitive("img");
                    if (jsonObject_primitive_value_img != null) {
                        carBean.imgurl = jsonObject_primitive_value_img.getAsString();
                    }

                    JsonPrimitive jsonObject_primitive_value_url = jsonObjectSub2.getAsJsonPrimitive("url");
                    if (jsonObject_primitive_value_url != null) {
                        carBean.linkurl = jsonObject_primitive_value_url.getAsString();
                    }

                    JsonArray jsonArray_value_tab = jsonObjectSub2.getAsJsonArray("tab");
                    if (jsonArray_value_tab != null) {
                        for (int index = 0; index < jsonArray_value_tab.size(); index++) {
                            JsonObject jsonObject_test = GsonHelper.toJsonObject(jsonArray_value_tab.get(index).toString());
                            JsonPrimitive jsonPrimitive_name = jsonObject_test.getAsJsonPrimitive("name");
                            // Read from resources on every pass and compared case-insensitively to
                            // each tab's name.
                            final String HOT_CAR_TAG = ApplicationHolder.getApplication().getString(R.string.hot_car_tag);
                            // Tabs are matched only when the object also carried a price
                            // primitive, so with no price infos stays null even if a hot-car tab
                            // exists.
                            if (jsonObject_primitive_value_price != null
                                    && jsonPrimitive_name != null
                                    && HOT_CAR_TAG.equalsIgnoreCase(jsonPrimitive_name.getAsString())) {
                                JsonElement jsonArray_value_tab_list = jsonObject_test.getAsJsonArray("list");
                                if (jsonArray_value_tab_list != null) {
                                    carBean.infos = parseCarArray(jsonArray_value_tab_list.toString());
                                }
                                // Stops at the first matching tab, even if it had no list, so
                                // later tabs with the same name are never read.
                                break;
                            }
                        }
                    }
                }
            }
        }

        // Key is the required field: with no key or an empty key the whole result is null,
        // whatever price or infos hold.
        if (TextUtils.isEmpty(carBean.key)) {
            LogUtils.debug(TAG, "parseObject return null as has no key");
            return null;
        }

        LogUtils.debug(TAG, "parseObject carBean = " + carBean.toString());

        return carBean;
    }

    @Override
    public String toString() {
        return "price:" + price + ", imgurl:" + imgurl + ", linkurl:" + linkurl;
    }

    /**
     * One entry of the hot-car list, bound by Gson from the title, price, text and url keys.
     */
    public static class Info {
        public String title;
        public String price;
        public String text;
        public String url;
    }
}
