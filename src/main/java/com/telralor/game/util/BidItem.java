package com.telralor.game.util;

import com.telralor.game.chongnengbase.JsonUtil;

import org.json.JSONObject;

/**
 * 一条以 JSON 对象保存的配置/数据项，按键取文字。
 */
public class BidItem {

    private JSONObject data = new JSONObject();

    public void parse(JSONObject json) {
        data = json == null ? new JSONObject() : json;
    }

    public String getString(String key, String def) {
        return JsonUtil.getString(data, key, def);
    }

    public int size() {
        return data.length();
    }

    /** 第 index 个键（按 JSON 中的顺序） */
    public String keyAt(int index) {
        java.util.Iterator<String> keys = data.keys();
        for (int i = 0; i < index; i++) {
            keys.next();
        }
        return keys.next();
    }
}
