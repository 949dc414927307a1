/*
 * A named list of sale-tree categories. parse reads the group name and turns each object in items
 * into a FragmentCallbackData, passing the game along so nested nodes without their own game key
 * inherit it.
 */
package com.telralor.game.manager.data.game;

import com.telralor.game.chongnengbase.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 出售树上的一组分类，带组名。
 */
public class SaleGroup {

    public String name = "";
    private final ArrayList<FragmentCallbackData> items = new ArrayList<FragmentCallbackData>();

    public static SaleGroup parse(JSONObject json, String game) {
        SaleGroup group = new SaleGroup();
        group.name = JsonUtil.getString(json, "name");
        JSONArray array = JsonUtil.getJSONArray(json, "items");
        // A missing items array gives an empty group. Entries that are not objects are skipped, so
        // getItem indexes count only the kept entries.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                group.items.add(FragmentCallbackData.parse(item, game));
            }
        }
        return group;
    }

    public int getItemCount() {
        return items.size();
    }

    public FragmentCallbackData getItem(int index) {
        return items.get(index);
    }
}
