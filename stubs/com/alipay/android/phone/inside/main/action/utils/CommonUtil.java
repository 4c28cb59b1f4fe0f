// Stand-in for the Alipay "inside" SDK (not served by any registry): a bundle's string values as JSON.
package com.alipay.android.phone.inside.main.action.utils;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public final class CommonUtil {
    private CommonUtil() {
    }

    public static String bundleToJson(Bundle bundle) {
        JSONObject json = new JSONObject();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                try {
                    json.put(key, bundle.get(key));
                } catch (JSONException ignored) {
                    // a key whose value JSON can't hold is left out
                }
            }
        }
        return json.toString();
    }
}
