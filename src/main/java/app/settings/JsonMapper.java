/*
 * Converts objects to and from JSON with one shared Gson instance that writes null fields as
 * explicit nulls.
 */
package app.settings;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class JsonMapper {

    private static Gson gson = new GsonBuilder().serializeNulls().create();

    public static <T> T fromJson(String response, Class<T> classOfT) {
        return gson.fromJson(response, classOfT);
    }

    public static <T> String toJson(T payload) {
        return gson.toJson(payload);
    }
}
