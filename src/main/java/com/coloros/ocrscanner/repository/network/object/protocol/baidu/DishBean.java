/*
 * Parses a dish recognition payload into one DishBean. parseObject takes the first element of the
 * "baike" array, decodes its "value" string as a second JSON object, and copies key, abstract,
 * baike_url, pic and pic_1 to pic_3 into name, description, linkurl, picurl and the three
 * thumbnail fields. Any missing key leaves its field null, but a result without a name is
 * discarded.
 */
package com.coloros.ocrscanner.repository.network.object.protocol.baidu;

import android.text.TextUtils;

import com.coloros.ocrscanner.repository.network.base.GsonHelper;
import com.coloros.ocrscanner.utils.LogUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public class DishBean {
    private static final String TAG = "DishBean";
    public static final String JSON_DISH_BEGIN_OBJECT = "dishes";

    /**
     * Filled from pic_1, pic_2 and pic_3 in turn; picurl comes from pic.
     */
    public String thumburl1;
    public String thumburl2;
    public String thumburl3;
    public String picurl;
    public String name;
    public String description;
    public String linkurl;

    /**
     * Returns null for empty input, for a baike array that is absent or empty, or whenever key is
     * missing or empty.
     */
    public static DishBean parseObject(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            LogUtils.debug(TAG, "parseObject return, jsonStr is empty!");
            return null;
        }

        DishBean dishBean = new DishBean();

        JsonObject jsonObject = GsonHelper.toJsonObject(jsonStr);

        JsonArray jsonArrayResult = jsonObject.getAsJsonArray("baike");
        // Only the first array element is read; later entries are ignored.
        if (jsonArrayResult != null && jsonArrayResult.size() > 0) {
            JsonObject jsonObjectSub = GsonHelper.toJsonObject(jsonArrayResult.get(0).toString());
            if (jsonObjectSub != null) {
                JsonPrimitive jsonObject_primitive_value = jsonObjectSub.getAsJsonPrimitive("value");
                if (jsonObject_primitive_value != null) {
                    // value carries JSON as a string, so it is parsed a second time to reach the
                    // dish fields.
                    JsonObject jsonObjectSub2 = GsonHelper.toJsonObject(jsonObject_primitive_value.getAsString());
                    JsonPrimitive jsonObject_primitive_value_key = jsonObjectSub2.getAsJsonPrimitive("key");
                    if (jsonObject_primitive_value_key != null) {
                        // Example: a value of {"key":"Y","pic":"p"} gives name Y and picurl p,
                        // while description, linkurl and the thumbnails stay null, and the bean is
                        // still returned.
                        dishBean.name = jsonObject_primitive_value_key.getAsString();
                    }

                    JsonPrimitive jsonObject_primitive_value_abstract = jsonObjectSub2.getAsJsonPrimitive("abstract");
                    if (jsonObject_primitive_value_abstract != null) {
                        dishBean.description = jsonObject_primitive_value_abstract.getAsString();
                    }

                    JsonPrimitive jsonObject_primitive_value_baike_url = jsonObjectSub2.getAsJsonPrimitive("baike_url");
                    if (jsonObject_primitive_value_baike_url != null) {
                        dishBean.linkurl = jsonObject_primitive_value_baike_url.getAsString();
                    }

                    JsonPrimitive jsonObject_primitive_value_pic = jsonObjectSub2.getAsJsonPrimitive("pic");
                    if (jsonObject_primitive_value_pic != null) {
                        dishBean.picurl = jsonObject_primitive_value_pic.getAsString();
                    }

                    JsonPrimitive jsonObject_primitive_value_pic_1 = jsonObjectSub2.getAsJsonPrimitive("pic_1");
                    if (jsonObject_primitive_value_pic_1 != null) {
                        dishBean.thumburl1 = jsonObject_primitive_value_pic_1.getAsString();
                    }

                    JsonPrimitive jsonObject_primitive_value_pic_2 = jsonObjectSub2.getAsJsonPrimitive("pic_2");
                    if (jsonObject_primitive_value_pic_2 != null) {
                        dishBean.thumburl2 = jsonObject_primitive_value_pic_2.getAsString();
                    }

                    JsonPrimitive jsonObject_primitive_value_pic_3 = jsonObjectSub2.getAsJsonPrimitive("pic_3");
                    if (jsonObject_primitive_value_pic_3 != null) {
                        dishBean.thumburl3 = jsonObject_primitive_value_pic_3.getAsString();
                    }
                }
            }
        }

        // name is the only required field; toString below logs name, description and linkurl but
        // none of the image fields.
        if (TextUtils.isEmpty(dishBean.name)) {
            LogUtils.debug(TAG, "parseObject return null as has no name");
            return null;
        }

        LogUtils.debug(TAG, "parseObject dishBean = " + dishBean.toString());

        return dishBean;
    }

    @Override
    public String toString() {
        return "name:" + name + ", description:" + description + ", linkurl:" + linkurl;
    }
}
