/*
 * Parses an "items" JSON array of groups into Group objects that are read by index. Each group has
 * a title and a "params" array of key/value entries with optional image URLs. Each parse replaces
 * any earlier result, and missing fields become empty strings through JsonUtil.
 */
package com.telralor.game.bean;

import com.telralor.game.chongnengbase.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 账号类订单的账号资料（game_account/get_account_param_by_buyer）：按分组列出的键值项，
 * 每项可带密保卡、身份证正反面图片。
 */
public class AccountParams {

    public static class Param {
        public String key;
        public String value;
        public String cardImageUrl;
        public String idImageUrl;
        public String idImageUrl2;
    }

    public static class Group {
        private String title;
        private List<Param> params = new ArrayList<Param>();

        public String getTitle() {
            return title;
        }

        public List<Param> getParams() {
            return params;
        }
    }

    private List<Group> groups = new ArrayList<Group>();

    public void parse(JSONObject json) {
        // Clearing first keeps a second parse from appending to the last result.
        groups.clear();
        JSONArray items = JsonUtil.getJSONArray(json, "items");
        // A missing "items" array leaves the list empty instead of throwing.
        for (int i = 0; items != null && i < items.length(); i++) {
            // A non-object entry gives null here. JsonUtil then returns an empty title and a null
            // params array, so the group is still added, with no params.
            JSONObject g = items.optJSONObject(i);
            Group group = new Group();
            group.title = JsonUtil.getString(g, "title");
            JSONArray params = JsonUtil.getJSONArray(g, "params");
            for (int j = 0; params != null && j < params.length(); j++) {
                JSONObject p = params.optJSONObject(j);
                Param param = new Param();
                param.key = JsonUtil.getString(p, "key");
                param.value = JsonUtil.getString(p, "value");
                param.cardImageUrl = JsonUtil.getString(p, "card_image");
                param.idImageUrl = JsonUtil.getString(p, "id_image");
                param.idImageUrl2 = JsonUtil.getString(p, "id_image2");
                group.params.add(param);
            }
            groups.add(group);
        }
    }

    public int getGroupCount() {
        return groups.size();
    }

    public Group getGroup(int index) {
        // Throws IndexOutOfBoundsException outside 0 to getGroupCount() - 1.
        return groups.get(index);
    }
}
