// Stand-in for the on-device OCR SDK's recognition result: the page angle and the recognised
// items. It can be read from the SDK's JSON form
// {"angle":0,"items":[{"angle":0,"text":"..","rect":[{"x":..,"y":..} x4],"polygon":[..],
//  "char_boxes":[[{"x","y"} x4]..],"char_boxes_rect":[..],"item_id":0,"paragraph_no":0,
//  "paragraph_polygon":[{"x","y"} x4]}]}.
package com.oplus.rensalia.ocr.result;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OCRResult {
    public int angle;
    public OCRItem[] items;

    public OCRResult() {
    }

    public OCRResult(String json) {
        if (json == null) {
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            angle = object.optInt("angle");
            JSONArray array = object.optJSONArray("items");
            if (array == null) {
                return;
            }
            items = new OCRItem[array.length()];
            for (int i = 0; i < array.length(); i++) {
                JSONObject itemJson = array.getJSONObject(i);
                OCRItem item = new OCRItem();
                item.angle = itemJson.optInt("angle");
                item.text = itemJson.optString("text");
                item.rect = points(itemJson.optJSONArray("rect"));
                item.polygon = points(itemJson.optJSONArray("polygon"));
                item.charBoxes = boxes(itemJson.optJSONArray("char_boxes"));
                item.charBoxesRect = boxes(itemJson.optJSONArray("char_boxes_rect"));
                item.itemId = itemJson.optInt("item_id", i);
                item.paragraphNo = itemJson.optInt("paragraph_no");
                item.isEndOfLine = itemJson.optInt("is_end_of_line");
                item.paragraphPolygon = points(itemJson.optJSONArray("paragraph_polygon"));
                items[i] = item;
            }
        } catch (JSONException e) {
            items = null;
        }
    }

    /** The SDK's JSON form of this result, as the constructor reads it. */
    public String toJsonString() {
        try {
            JSONObject object = new JSONObject();
            object.put("angle", angle);
            JSONArray array = new JSONArray();
            if (items != null) {
                for (OCRItem item : items) {
                    JSONObject itemJson = new JSONObject();
                    itemJson.put("angle", item.angle);
                    itemJson.put("text", item.text);
                    itemJson.put("rect", toPoints(item.rect));
                    itemJson.put("polygon", toPoints(item.polygon));
                    itemJson.put("item_id", item.itemId);
                    itemJson.put("paragraph_no", item.paragraphNo);
                    itemJson.put("is_end_of_line", item.isEndOfLine);
                    itemJson.put("paragraph_polygon", toPoints(item.paragraphPolygon));
                    array.put(itemJson);
                }
            }
            object.put("items", array);
            return object.toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    private static JSONArray toPoints(double[] values) throws JSONException {
        JSONArray array = new JSONArray();
        for (int i = 0; i + 1 < values.length; i += 2) {
            array.put(new JSONObject().put("x", values[i]).put("y", values[i + 1]));
        }
        return array;
    }

    private static double[] points(JSONArray array) throws JSONException {
        if (array == null) {
            return new double[0];
        }
        double[] values = new double[array.length() * 2];
        for (int i = 0; i < array.length(); i++) {
            JSONObject point = array.getJSONObject(i);
            values[2 * i] = point.getDouble("x");
            values[2 * i + 1] = point.getDouble("y");
        }
        return values;
    }

    private static double[][] boxes(JSONArray array) throws JSONException {
        if (array == null) {
            return new double[0][];
        }
        double[][] values = new double[array.length()][];
        for (int i = 0; i < array.length(); i++) {
            values[i] = points(array.getJSONArray(i));
        }
        return values;
    }
}
