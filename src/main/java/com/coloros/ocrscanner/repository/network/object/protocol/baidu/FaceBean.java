/*
 * Parses a face recognition payload into one FaceBean through two levels of string-encoded JSON.
 * The top-level "baike" primitive is a JSON string whose tnurl gives the thumbnail. Its own
 * "baike" primitive is another JSON string whose ne, abstract and url give name, description and
 * linkurl. A result without a name is discarded.
 */
package com.coloros.ocrscanner.repository.network.object.protocol.baidu;

import android.text.TextUtils;

import com.coloros.ocrscanner.repository.network.base.GsonHelper;
import com.coloros.ocrscanner.utils.LogUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public class FaceBean {
    private static final String TAG = "FaceBean";
    /**
     * Package-private, so only classes in this package can read it.
     */
    static final String JSON_FACE_BEGIN_OBJECT = "face";

    public String name;
    public String linkurl;
    public String description;
    public String thumburl;

    public static FaceBean parseObject(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            LogUtils.debug(TAG, "parseObject return, jsonStr is empty!");
            return null;
        }

        FaceBean faceBean = new FaceBean();

        JsonObject jsonObject = GsonHelper.toJsonObject(jsonStr);
        // Unlike DishBean and PlantBean, baike here is a single string primitive, not an array.
        JsonPrimitive jsonObject_primitive_baike = jsonObject.getAsJsonPrimitive("baike");
        if (jsonObject_primitive_baike != null) {
            JsonObject jsonObjectSub = GsonHelper.toJsonObject(jsonObject_primitive_baike.getAsString());
            if (jsonObjectSub != null) {
                // thumburl is set before the inner baike is checked, so it can be filled even when
                // no name is found, though such a result is then dropped.
                JsonPrimitive jsonObject_primitive_baike_tnurl = jsonObjectSub.getAsJsonPrimitive("tnurl");
                if (jsonObject_primitive_baike_tnurl != null) {
                    faceBean.thumburl = jsonObject_primitive_baike_tnurl.getAsString();
                }

                JsonPrimitive jsonObject_primitive_baike_baike = jsonObjectSub.getAsJsonPrimitive("baike");
                if (jsonObject_primitive_baike_baike != null) {
                    // Second decode: the inner baike string holds the object with ne, abstract and
                    // url.
                    JsonObject jsonObjectSub2 = GsonHelper.toJsonObject(jsonObject_primitive_baike_baike.getAsString());

                    JsonPrimitive jsonObject_primitive_baike_baike_ne = jsonObjectSub2.getAsJsonPrimitive("ne");
                    if (jsonObject_primitive_baike_baike_ne != null) {
                        faceBean.name = jsonObject_primitive_baike_baike_ne.getAsString();
                    }

                    JsonPrimitive jsonObject_primitive_baike_baike_abstract = jsonObjectSub2.getAsJsonPrimitive("abstract");
                    if (jsonObject_primitive_baike_baike_abstract != null) {
                        faceBean.description = jsonObject_primitive_baike_baike_abstract.getAsString();
                    }

                    JsonPrimitive jsonObject_primitive_baike_baike_url = jsonObjectSub2.getAsJsonPrimitive("url");
                    if (jsonObject_primitive_baike_baike_url != null) {
                        faceBean.linkurl = jsonObject_primitive_baike_baike_url.getAsString();
                    }
                }
            }
        }

        // Example: a payload with tnurl but no inner baike leaves name null, so null is returned.
        if (TextUtils.isEmpty(faceBean.name)) {
            LogUtils.debug(TAG, "parseObject return null as has no name");
            return null;
        }

        LogUtils.debug(TAG, "parseObject facebean = " + faceBean.toString());

        return faceBean;
    }

    @Override
    public String toString() {
        return "name:" + name + ", description:" + description + ", linkurl:" + linkurl;
    }
}
