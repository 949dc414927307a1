/*
 * Keeps an ordered list of pairs. The list is read from JSON and written back with key names
 * chosen by isCategory. add and remove treat each pair as one unit. Lookups return distinct first
 * items, second items or servers in first-seen order.
 */
package com.telralor.game.ui.playwithpartners;

import android.text.TextUtils;

import com.telralor.game.chongnengbase.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 陪玩支持的区服：一串 {大区, 服务器}。手游的一对是 {系统, 账号类型}，JSON 中为 game_os/region，
 * 其他游戏为 region/server。
 */
public class RegionData {

    /**
     * For category games, region holds the system and server holds the account type.
     */
    public static class RegionItem {
        public String region = "";
        public String server = "";
    }

    private final ArrayList<RegionItem> items = new ArrayList<RegionItem>();

    public static RegionData parse(boolean isCategory, JSONObject json, String key) {
        RegionData data = new RegionData();
        // A missing array gives empty data.
        JSONArray array = JsonUtil.getJSONArray(json, key);
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            RegionItem item = new RegionItem();
            // Example: with isCategory true, {"game_os": "x", "region": "y"} gives region "x" and
            // server "y". toJson reverses this mapping.
            item.region = JsonUtil.getString(o, isCategory ? "game_os" : "region");
            item.server = JsonUtil.getString(o, isCategory ? "region" : "server");
            data.items.add(item);
        }
        return data;
    }

    public String toJson(boolean isCategory) {
        JSONArray array = new JSONArray();
        // put can throw JSONException. It is caught, and the pairs added so far are returned.
        try {
            for (RegionItem item : items) {
                JSONObject o = new JSONObject();
                o.put(isCategory ? "game_os" : "region", item.region);
                o.put(isCategory ? "region" : "server", item.server);
                array.put(o);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array.toString();
    }

    public int size() {
        return items.size();
    }

    public RegionItem getItem(int index) {
        // Returns null out of range instead of throwing.
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    private int indexOf(String region, String server) {
        for (int i = 0; i < items.size(); i++) {
            // Both strings must match exactly, with case-sensitive equals.
            if (items.get(i).region.equals(region) && items.get(i).server.equals(server)) {
                return i;
            }
        }
        return -1;
    }

    /** 已有同样的一对时返回 false */
    public boolean add(String region, String server) {
        // Duplicates are rejected, so add never stores the same pair twice.
        if (indexOf(region, server) >= 0) {
            return false;
        }
        RegionItem item = new RegionItem();
        item.region = region;
        item.server = server;
        items.add(item);
        return true;
    }

    /** 没有这一对时返回 false */
    public boolean remove(String region, String server) {
        int index = indexOf(region, server);
        if (index < 0) {
            return false;
        }
        items.remove(index);
        return true;
    }

    /** 各对的第一项（大区或系统），不重复 */
    public ArrayList<String> getFirstList() {
        // Example: pairs (A,1), (B,1), (A,2) give a first list [A, B], a second list [1, 2], and
        // getServers("A") gives [1, 2].
        ArrayList<String> list = new ArrayList<String>();
        for (RegionItem item : items) {
            if (!list.contains(item.region)) {
                list.add(item.region);
            }
        }
        return list;
    }

    /** 各对的第二项（服务器或账号类型），不重复 */
    public ArrayList<String> getSecondList() {
        ArrayList<String> list = new ArrayList<String>();
        for (RegionItem item : items) {
            if (!list.contains(item.server)) {
                list.add(item.server);
            }
        }
        return list;
    }

    /** 某大区（或系统）下的服务器（或账号类型） */
    public ArrayList<String> getServers(String region) {
        ArrayList<String> list = new ArrayList<String>();
        for (RegionItem item : items) {
            if (item.region.equals(region) && !list.contains(item.server)) {
                list.add(item.server);
            }
        }
        return list;
    }

    /**
     * Example: [A, B] with "," gives "A,B". An empty list gives an empty string.
     */
    public String join(ArrayList<String> list, String separator) {
        return TextUtils.join(separator, list);
    }
}
