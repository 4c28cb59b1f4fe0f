/*
 * Holds one integer result and converts it to and from a JSON object under the key "result".
 * fromJson returns null rather than throwing when parsing fails, while toJson logs a JSON error
 * and still returns the object.
 */
package com.oplus.aiunit.ocr.result;

import org.json.JSONException;
import org.json.JSONObject;

public class OCRTextPreClassifyResult {
    public Integer result;

    public OCRTextPreClassifyResult() {
    }

    public OCRTextPreClassifyResult(Integer result) {
        this.result = result;
    }

    /**
     * Any exception is caught here, including unparsable or null text, so callers must check for a
     * null return rather than catch.
     */
    public static OCRTextPreClassifyResult fromJson(String json) {
        OCRTextPreClassifyResult result = new OCRTextPreClassifyResult();
        try {
            JSONObject object = new JSONObject(json);
            // getInt throws when "result" is missing or can't be read as an int, which sends
            // control to the catch below.
            result.result = object.getInt("result");
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    public Integer getResult() {
        return result;
    }

    public void setResult(Integer result) {
        this.result = result;
    }

    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("result", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
