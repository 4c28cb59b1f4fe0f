/*
 * Parses a plant recognition payload into one PlantBean by reading the first "baike" array
 * element, whose "value" string is decoded again as JSON. From that inner object, key becomes
 * name, abstract becomes description, baike_url becomes linkurl, pic becomes picurl, and pic_1 to
 * pic_3 become the three thumbnails. Every field is optional except name; without it the method
 * returns null.
 */
package com.coloros.ocrscanner.repository.network.object.protocol.baidu;

import android.text.TextUtils;

import com.coloros.ocrscanner.repository.network.base.GsonHelper;
import com.coloros.ocrscanner.utils.LogUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public class PlantBean {
    private static final String TAG = "PlantBean";
    public static final String JSON_PLANT_BEGIN_OBJECT = "plant";

    /**
     * Three thumbnail URLs taken in order from pic_1, pic_2 and pic_3.
     */
    public String thumburl1;
    public String thumburl2;
    public String thumburl3;
    public String picurl;
    public String name;
    public String description;
    public String linkurl;

    /**
     * Null or empty input returns null at once; otherwise the bean is built first and checked only
     * after all lookups finish.
     */
    public static PlantBean parseObject(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            LogUtils.debug(TAG, "parseObject return, jsonStr is empty!");
            return null;
        }

        PlantBean plantBean = new PlantBean();

        JsonObject jsonObject = GsonHelper.toJsonObject(jsonStr);

        JsonArray jsonArrayResult = jsonObject.getAsJsonArray("baike");

        // A missing or empty baike array skips every lookup, leaving name null, so the method
        // returns null below.
        if (jsonArrayResult != null && jsonArrayResult.size() > 0) {
            JsonObject jsonObjectSub = GsonHelper.toJsonObject(jsonArrayResult.get(0).toString());
            if (jsonObjectSub != null) {
                JsonPrimitive jsonObject_primitive_value = jsonObjectSub.getAsJsonPrimitive("value");
                if (jsonObject_primitive_value != null) {
                    // Decoding the value string is required because it holds serialized JSON, not
                    // a nested object.
                    JsonObject jsonObjectSub2 = GsonHelper.toJsonObject(jsonObject_primitive_value.getAsString());
                    // Each key is read on its own, so a missing one leaves only that field null
                    // and does not stop the others.
                    JsonPrimitive jsonObject_primitive_value_key = jsonObjectSub2.getAsJsonPrimitive("key");
                    if (jsonObject_primitive_value_key != null) {
                        plantBean.name = jsonObject_primitive_value_key.getAsString();
                    }

                    JsonPrimitive jsonObject_primitive_value_abstract = jsonObjectSub2.getAsJsonPrimitive("abstract");
                    if (jsonObject_primitive_value_abstract != null) {
                        plantBean.description = jsonObject_primitive_value_abstract.getAsString();
                    }

                    JsonPrimitive jsonObject_primitive_value_baike_url = jsonObjectSub2.getAsJsonPrimitive("baike_url");
                    if (jsonObject_primitive_value_baike_url != null) {
                        plantBean.linkurl = jsonObject_primitive_value_baike_url.getAsString();
                    }

                    JsonPrimitive jsonObject_primitive_value_pic = jsonObjectSub2.getAsJsonPrimitive("pic");
                    if (jsonObject_primitive_value_pic != null) {
                        plantBean.picurl = jsonObject_primitive_value_pic.getAsString();
                    }

                    JsonPrimitive jsonObject_primitive_value_pic_1 = jsonObjectSub2.getAsJsonPrimitive("pic_1");
                    if (jsonObject_primitive_value_pic_1 != null) {
                        plantBean.thumburl1 = jsonObject_primitive_value_pic_1.getAsString();
                    }

                    JsonPrimitive jsonObject_primitive_value_pic_2 = jsonObjectSub2.getAsJsonPrimitive("pic_2");
                    if (jsonObject_primitive_value_pic_2 != null) {
                        plantBean.thumburl2 = jsonObject_primitive_value_pic_2.getAsString();
                    }

                    JsonPrimitive jsonObject_primitive_value_pic_3 = jsonObjectSub2.getAsJsonPrimitive("pic_3");
                    if (jsonObject_primitive_value_pic_3 != null) {
                        plantBean.thumburl3 = jsonObject_primitive_value_pic_3.getAsString();
                    }
                }
            }
        }

        // Example: inner JSON with only abstract and pic fills description and picurl, but with no
        // key the result is null.
        if (TextUtils.isEmpty(plantBean.name)) {
            LogUtils.debug(TAG, "parseObject return null as has no name");
            return null;
        }

        // The log line includes name, description and linkurl through toString.
        LogUtils.debug(TAG, "parseObject plantBean = " + plantBean.toString());

        return plantBean;
    }

    @Override
    public String toString() {
        return "name:" + name + ", description:" + description + ", linkurl:" + linkurl;
    }
}
