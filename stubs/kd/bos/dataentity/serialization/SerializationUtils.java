// Stand-in for the host platform: JSON serialization through Gson.
package kd.bos.dataentity.serialization;

import java.util.List;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class SerializationUtils {
    private static final Gson GSON = new Gson();

    public static String toJsonString(Object value) {
        return GSON.toJson(value);
    }

    public static <T> T fromJsonString(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    public static <T> List<T> fromJsonStringToList(String json, Class<T> type) {
        return GSON.fromJson(json, TypeToken.getParameterized(List.class, type).getType());
    }
}
