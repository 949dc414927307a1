/*
 * Turns the ext_info JSON array into a list of ExtInfoItem, one per element in array order, with
 * defaults filled in for missing keys. Callers then walk the list with getCount and getItem, and a
 * null array gives an empty config.
 */
package com.telralor.game.data.config.game;

import com.telralor.game.chongnengbase.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 分类搜索的附加条件（ext_info）：每项 {key, title, options, type, hint, required, min, max}。
 */
public class ExtInfoConfig {

    public static class ExtInfoItem {
        public String key = "";
        public String title = "";
        /** 可选值；为 null 时自由输入 */
        public ArrayList<String> options = null;
        /** "string" 或 "int" */
        public String type = "string";
        public String hint = "";
        public boolean required = false;
        /** -1 为不限 */
        public int minValue = -1;
        public int maxValue = -1;
    }

    private final ArrayList<ExtInfoItem> items = new ArrayList<ExtInfoItem>();

    public static ExtInfoConfig parse(JSONArray array) {
        ExtInfoConfig config = new ExtInfoConfig();
        // The null check sits in the loop condition, so a null array skips the loop instead of
        // throwing.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            ExtInfoItem item = new ExtInfoItem();
            item.key = JsonUtil.getString(json, "key");
            item.title = JsonUtil.getString(json, "title");
            JSONArray options = JsonUtil.getJSONArray(json, "options");
            // options stays null, meaning free input, only when no array comes back; an empty
            // array still yields an empty list, so it can be told apart from none.
            if (options != null) {
                item.options = new ArrayList<String>();
                for (int j = 0; j < options.length(); j++) {
                    item.options.add(options.optString(j));
                }
            }
            item.type = JsonUtil.getString(json, "type", "string");
            item.hint = JsonUtil.getString(json, "hint");
            // Only 1 marks the field required; a missing key gives the default 0.
            item.required = JsonUtil.getInt(json, "required", 0) == 1;
            item.minValue = JsonUtil.getInt(json, "min", -1);
            item.maxValue = JsonUtil.getInt(json, "max", -1);
            config.items.add(item);
        }
        return config;
    }

    public int getCount() {
        return items.size();
    }

    /**
     * Throws IndexOutOfBoundsException outside 0 to getCount() - 1.
     */
    public ExtInfoItem getItem(int index) {
        return items.get(index);
    }
}
