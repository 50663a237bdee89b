package json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Small org.json helpers for the cloud replies.
 */
public class JsonUtils {

    /**
     * The strings of the array under key; an empty array when the key is absent or not an array.
     */
    public static String[] getStringArray(JSONObject json, String key) {
        JSONArray array = json.optJSONArray(key);
        if (array == null) {
            return new String[0];
        }
        String[] values = new String[array.length()];
        for (int i = 0; i < array.length(); i++) {
            values[i] = array.optString(i);
        }
        return values;
    }

    /**
     * The object the text holds, or null for null or unparsable text.
     */
    public static JSONObject parse(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }
}
