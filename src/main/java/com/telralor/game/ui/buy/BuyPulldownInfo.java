/*
 * Turns the server's list of extra order fields into ExtraProperty entries. Each entry keeps the
 * field's type, options, hint, required flag and numeric bounds for the form that renders it.
 */
package com.telralor.game.ui.buy;

import com.telralor.game.chongnengbase.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 下单时按游戏分类填写的附加信息（动态字段）：有选项的做成下拉框，否则按类型做成文字或数字输入框。
 */
public class BuyPulldownInfo {

    public static class ExtraProperty {
        public String name = "";                    // 字段名称
        public String type = "string";              // "string" 或 "int"
        public ArrayList<String> options = null;    // 可选值，没有时为 null
        public String hint = "";
        public boolean required;
        public int minValue = -1;                   // -1 表示不限
        public int maxValue = -1;
    }

    public ArrayList<ExtraProperty> properties = new ArrayList<ExtraProperty>();

    /** 没有数据时返回 null */
    public static BuyPulldownInfo parse(JSONObject json) {
        // A response without an items array yields null rather than an empty object, so callers
        // can tell missing data from an empty list.
        JSONArray items = JsonUtil.getJSONArray(json, "items");
        if (items == null) {
            return null;
        }
        BuyPulldownInfo info = new BuyPulldownInfo();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            ExtraProperty property = new ExtraProperty();
            property.name = JsonUtil.getString(item, "name");
            // A missing type defaults to "string", and missing bounds default to -1, meaning
            // unlimited.
            property.type = JsonUtil.getString(item, "type", "string");
            JSONArray options = JsonUtil.getJSONArray(item, "options");
            // An empty options array counts as none and leaves options null, so the field becomes
            // an input box rather than an empty dropdown.
            if (options != null && options.length() > 0) {
                property.options = new ArrayList<String>();
                for (int j = 0; j < options.length(); j++) {
                    property.options.add(options.optString(j));
                }
            }
            property.hint = JsonUtil.getString(item, "hint");
            // Only the value 1 marks a field as required; any other value makes it optional.
            property.required = JsonUtil.getInt(item, "required") == 1;
            property.minValue = JsonUtil.getInt(item, "min_value", -1);
            property.maxValue = JsonUtil.getInt(item, "max_value", -1);
            info.properties.add(property);
        }
        return info;
    }

    public int getCount() {
        return properties.size();
    }

    public ExtraProperty getProperty(int index) {
        return properties.get(index);
    }
}
