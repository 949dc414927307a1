/*
 * Lenient JSON readers plus a writer. The getters return a default for a null object, a missing
 * key or an unparsable value, and the numeric ones also accept numbers stored as text. toJson
 * walks NamePairsList, other collections and strings recursively to build org.json values.
 * toUnicode escapes text so it can go straight inside a JSON string literal.
 */
package com.telralor.game.chongnengbase;

import com.telralor.game.chongnengbase.ext_basic.NamePairsList;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.Collection;

/**
 * JSON 读取（缺项或类型不符时返回默认值）与生成。
 */
public class JsonUtil {

    public static String getString(JSONObject json, String key) {
        return getString(json, key, "");
    }

    public static String getString(JSONObject json, String key, String def) {
        // isNull is true both for a missing key and for JSON null, so neither yields the text
        // "null".
        if (json == null || json.isNull(key)) {
            return def;
        }
        // Non-string values come back as text, so 5 becomes "5".
        return json.optString(key, def);
    }

    public static int getInt(JSONObject json, String key) {
        return getInt(json, key, 0);
    }

    public static int getInt(JSONObject json, String key, int def) {
        if (json == null) {
            return def;
        }
        // A missing key gives null here; String.valueOf then gives "null", which fails to parse
        // and falls back to def.
        Object value = json.opt(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            // Parsed as a double, then truncated, so "3.9" gives 3 and " 12 " gives 12.
            return (int) Double.parseDouble(String.valueOf(value).trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static float getFloat(JSONObject json, String key) {
        return getFloat(json, key, 0f);
    }

    public static float getFloat(JSONObject json, String key, float def) {
        if (json == null) {
            return def;
        }
        Object value = json.opt(key);
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        try {
            return Float.parseFloat(String.valueOf(value).trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static JSONArray getJSONArray(JSONObject json, String key) {
        // null for a missing key or for a value that is not an array.
        return json == null ? null : json.optJSONArray(key);
    }

    /**
     * NamePairsList 生成 JSON 对象，其他集合生成 JSON 数组；本身是 JSON 对象或数组文本的值按嵌套的 JSON 放入。
     */
    public static String toJson(Object data) {
        return toValue(data).toString();
    }

    private static Object toValue(Object data) {
        try {
            if (data instanceof NamePairsList) {
                JSONObject json = new JSONObject();
                for (NameValuePair pair : (NamePairsList) data) {
                    // put keeps only the last value for a name, so repeated names in the list
                    // collapse to the last one.
                    json.put(pair.getName(), toValue(pair.getValue()));
                }
                return json;
            }
            if (data instanceof Collection) {
                JSONArray array = new JSONArray();
                for (Object item : (Collection) data) {
                    array.put(toValue(item));
                }
                return array;
            }
            if (data instanceof String) {
                String text = ((String) data).trim();
                if (text.startsWith("{") || text.startsWith("[")) {
                    // Parses the leading object or array. Invalid text throws, is caught below,
                    // and the string is kept as is.
                    return new JSONTokener(text).nextValue();
                }
            }
        } catch (Exception e) {
            // 不是合法的 JSON 文本，按普通字符串处理
        }
        // Null becomes JSONObject.NULL, so it is written as JSON null; numbers, booleans and other
        // objects go to org.json unchanged.
        return data == null ? JSONObject.NULL : data;
    }

    /** 转成可直接放进 JSON 双引号内的文本：非 ASCII 字符写成 \\uXXXX */
    public static String toUnicode(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            // Quote and backslash get a backslash; other printable ASCII from 0x20 to 0x7e passes
            // through.
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c > 0x7e) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
