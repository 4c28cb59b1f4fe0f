/*
 * Builds an animal record from a JSON object whose baike array's first element carries a value
 * member. That value is itself JSON text, so it is parsed a second time to pull out the name,
 * abstract, link, main picture, three thumbnails and two card entries. Every field is optional
 * except name: parseObject returns null for empty input or when no name is found. BaiduResult
 * hands its animal member to parseObject and looks that member up with JSON_ANIMAL_BEGIN_OBJECT.
 */
package com.coloros.ocrscanner.repository.network.object.protocol.baidu;

import android.text.TextUtils;

import com.coloros.ocrscanner.repository.network.base.GsonHelper;
import com.coloros.ocrscanner.utils.LogUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public class AnimalBean {

    /**
     * Card entries are matched on these exact key strings, and any other card key is ignored.
     */
    private static final String KEY_ANOTHER_NAME = "别称";
    private static final String KEY_REPRODUCTION = "繁殖方式";
    private static final String TAG = "AnimalBean";
    /**
     * Package-visible so that BaiduResult looks up the animal member with the same key.
     */
    static final String JSON_ANIMAL_BEGIN_OBJECT = "animal";

    public String name;
    public String anotherName;
    public String reproduction;
    public String description;
    public String linkurl;
    public String picurl;
    public String thumburl1;
    public String thumburl2;
    public String thumburl3;

    /**
     * 解析AnimalInfo对象
     *
     * @param jsonStr 待解析的jsonStr
     * @return AnimalBean对象
     */
    public static AnimalBean parseObject(String jsonStr) {
        // Empty or null input returns null before any parsing, not an empty bean.
        if (TextUtils.isEmpty(jsonStr)) {
            LogUtils.debug(TAG, "parseObject return, jsonStr is empty!");
            return null;
        }

        AnimalBean animalBean = new AnimalBean();
        // baike 是对象数组，只取第一个元素
        JsonArray baikeArray = GsonHelper.parseJsonObject(jsonStr).getAsJsonArray("baike");
        if (baikeArray != null && baikeArray.size() > 0) {
            // value 外层
            JsonObject baikeObject = GsonHelper.parseJsonObject(baikeArray.get(0).toString());
            if (baikeObject != null) {
                // value 内层
                JsonPrimitive valuePrimitive = baikeObject.getAsJsonPrimitive("value");
                if (valuePrimitive != null) {
                    // value holds JSON as a string, so its text is parsed a second time to reach
                    // the inner keys.
                    JsonObject valueObject = GsonHelper.parseJsonObject(valuePrimitive.getAsString());
                    // key
                    JsonPrimitive namePrimitive = valueObject.getAsJsonPrimitive("key");
                    if (namePrimitive != null) {
                        animalBean.name = namePrimitive.getAsString();
                    }
                    // description
                    JsonPrimitive descPrimitive = valueObject.getAsJsonPrimitive("abstract");
                    if (descPrimitive != null) {
                        animalBean.description = descPrimitive.getAsString();
                    }
                    // linkurl
                    JsonPrimitive linkurlPrimitive = valueObject.getAsJsonPrimitive("baike_url");
                    if (linkurlPrimitive != null) {
                        animalBean.linkurl = linkurlPrimitive.getAsString();
                    }
                    // picurl
                    JsonPrimitive picurlPrimitive = valueObject.getAsJsonPrimitive("pic");
                    if (picurlPrimitive != null) {
                        animalBean.picurl = picurlPrimitive.getAsString();
                    }
                    // thumburl1
                    JsonPrimitive thumburlPrimitive1 = valueObject.getAsJsonPrimitive("pic_1");
                    if (thumburlPrimitive1 != null) {
                        animalBean.thumburl1 = thumburlPrimitive1.getAsString();
                    }
                    // thumburl2
                    JsonPrimitive thumburlPrimitive2 = valueObject.getAsJsonPrimitive("pic_2");
                    if (thumburlPrimitive2 != null) {
                        animalBean.thumburl2 = thumburlPrimitive2.getAsString();
                    }
                    // thumburl3
                    JsonPrimitive thumburlPrimitive3 = valueObject.getAsJsonPrimitive("pic_3");
                    if (thumburlPrimitive3 != null) {
                        animalBean.thumburl3 = thumburlPrimitive3.getAsString();
                    }

                    // card_kv，只取别称和繁殖方式
                    JsonArray cardKVArray = valueObject.getAsJsonArray("card_kv");
                    if (cardKVArray != null) {
                        // Every entry is visited, so if the same key appears twice the later value
                        // wins; an entry lacking either key or value is skipped.
                        for (int index = 0; index < cardKVArray.size(); index++) {
                            JsonObject cardKVObject = GsonHelper.parseJsonObject(cardKVArray.get(index).toString());
                            JsonPrimitive keyPrimitive = cardKVObject.getAsJsonPrimitive("key");
                            JsonPrimitive valuePrimitive2 = cardKVObject.getAsJsonPrimitive("value");

                            if (keyPrimitive != null && valuePrimitive2 != null) {
                                if (KEY_ANOTHER_NAME.equals(keyPrimitive.getAsString())) {
                                    animalBean.anotherName = valuePrimitive2.getAsString();
                                } else if (KEY_REPRODUCTION.equals(keyPrimitive.getAsString())) {
                                    animalBean.reproduction = valuePrimitive2.getAsString();
                                }
                            }
                        }
                    }
                }
            }
        }

        // name为必要字段
        if (TextUtils.isEmpty(animalBean.name)) {
            LogUtils.debug(TAG, "parseObject return null as has no name");
            return null;
        }

        LogUtils.debug(TAG, "parseObject animalBean = " + animalBean.toString());
        return animalBean;
    }

    @Override
    public String toString() {
        // Only name, description and linkurl are printed, and this is what the debug log above
        // shows.
        return "name:" + name
                + ", description:" + description
                + ", linkurl:" + linkurl;
    }
}
