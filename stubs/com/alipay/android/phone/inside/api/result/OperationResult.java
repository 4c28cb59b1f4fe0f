// Stand-in for the Alipay "inside" SDK (not served by any registry): the answer of an action,
// as the JSON that the callers read ({"result": "{...}"}).
package com.alipay.android.phone.inside.api.result;

import org.json.JSONException;
import org.json.JSONObject;

public class OperationResult {
    private final String result;

    public OperationResult(String result) {
        this.result = result;
    }

    public String getResult() {
        return result;
    }

    public String toJsonString() {
        try {
            return new JSONObject().put("result", result).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
