/*
 * Copies a string map into a new JSONObject, returning an empty object for a null or empty map. If
 * a put throws, the error is logged and the entries already added are kept.
 */
package util.track;

import java.util.Map;

import org.json.JSONObject;

public class JsonUtils {
    public static JSONObject toJsonObject(Map<String, String> map) {
        JSONObject result = new JSONObject();
        if (map == null || map.isEmpty()) {
            return result;
        }
        try {
            for (String key : map.keySet()) {
                String value = map.get(key);
                result.put(key, value);
            }
        } catch (Exception e) {
            OplusTrackLogger.error("CastUtil", e::toString);
        }
        return result;
    }
}
