/*
 * Turns a JSON object string into one BrandLogoBean by direct Gson binding, so each public field
 * is filled from the JSON key of the same name and absent keys stay null.
 */
package com.coloros.ocrscanner.repository.network.object.protocol.baidu;

import android.text.TextUtils;

import com.coloros.ocrscanner.repository.network.base.GsonHelper;
import com.coloros.ocrscanner.utils.LogUtils;
import com.google.gson.reflect.TypeToken;

public class BrandLogoBean {
    private static final String TAG = "BrandLogoBean";
    static final String JSON_BRANDLOGO_BEGIN_OBJECT = "brandLogo";

    public String snippet;
    public String name;
    public String name_cn;
    public String name_en;
    public String type;
    public String baikeurl;
    public String code;
    public String thumburl;

    /**
     * Returns null for null or empty input; otherwise returns whatever GsonHelper.fromJson yields,
     * and logs only the name through toString.
     */
    public static BrandLogoBean parseObject(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            LogUtils.debug(TAG, "parseObject return, jsonStr is empty!");
            return null;
        }

        BrandLogoBean brandLogoBean = GsonHelper.fromJson(jsonStr, new TypeToken<BrandLogoBean>() {
        }.getType());

        LogUtils.debug(TAG, "parseObject brandLogo = " + (brandLogoBean != null ? brandLogoBean.toString() : null));

        return brandLogoBean;
    }

    @Override
    public String toString() {
        return "name:" + name;
    }
}
