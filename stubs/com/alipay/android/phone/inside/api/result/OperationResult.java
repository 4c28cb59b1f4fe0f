// Stand-in for the Alipay "inside" SDK (not served by any registry): the answer of an action,
// as the JSON that the callers read ({"result": "{...}"}), with the action's result code.
package com.alipay.android.phone.inside.api.result;

import org.json.JSONException;
import org.json.JSONObject;

public class OperationResult<T> {
    private String result;
    private T code;
    private String actionName;

    public OperationResult(String result) {
        this.result = result;
    }

    public OperationResult(T code, String actionName) {
        this.code = code;
        this.actionName = actionName;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public T getCode() {
        return code;
    }

    public void setCode(T code) {
        this.code = code;
    }

    public String toJsonString() {
        try {
            return new JSONObject().put("result", result).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
