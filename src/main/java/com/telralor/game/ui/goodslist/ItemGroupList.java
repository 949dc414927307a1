/*
 * Holds option groups parsed from a JSON array. Subclasses fill it through parseGroups, and
 * readers walk it by group index and item index. Groups and their options keep the order of the
 * array.
 */
package com.telralor.game.ui.goodslist;

import com.telralor.game.chongnengbase.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 分组的可选项：每组有标题与提示，每项 {key, value, label}。
 */
public class ItemGroupList {

    /**
     * parseGroups fills both key and value from pid and the label from pid_title, so key and value
     * are always equal here.
     */
    public static class ItemOption {
        public String key = "";
        public String value = "";
        public String label = "";
    }

    public static class ItemGroup {
        public String hint = "";
        private String title = "";
        private final ArrayList<ItemOption> items = new ArrayList<ItemOption>();

        public String getTitle() {
            return title;
        }

        public int getItemCount() {
            return items.size();
        }

        public ItemOption getItem(int index) {
            return items.get(index);
        }
    }

    /**
     * Protected so that subclasses can clear it before a reload.
     */
    protected final ArrayList<ItemGroup> groups = new ArrayList<ItemGroup>();

    public int getGroupCount() {
        return groups.size();
    }

    public ItemGroup getGroup(int index) {
        return groups.get(index);
    }

    /** [{title, hint, items: [{pid, pid_title}]}]，pid 为项的 key 与 value */
    protected void parseGroups(JSONArray array) {
        // Parsing replaces the groups rather than appending. A null array leaves the list empty.
        groups.clear();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            ItemGroup group = new ItemGroup();
            group.title = JsonUtil.getString(json, "title");
            group.hint = JsonUtil.getString(json, "hint");
            JSONArray items = JsonUtil.getJSONArray(json, "items");
            // A group with no items array is still added, so group indexes follow the array's
            // indexes.
            for (int j = 0; items != null && j < items.length(); j++) {
                JSONObject item = items.optJSONObject(j);
                ItemOption option = new ItemOption();
                option.key = JsonUtil.getString(item, "pid");
                option.value = option.key;
                option.label = JsonUtil.getString(item, "pid_title");
                group.items.add(option);
            }
            groups.add(group);
        }
    }
}
