/*
 * Loads one game's regions and each region's servers from home/get_region_servers and keeps them
 * in memory. load sends the request until one succeeds; after that it answers from the cache at
 * once. parse rebuilds the region list from the response. The getters return the live lists, so
 * callers see later reloads, and any change a caller makes lands in this object.
 */
package com.telralor.game.model.game.region;

import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 一个游戏的大区及各区的服务器（home/get_region_servers）。手游的“大区”是账号类型。
 */
public class ServerRegionData {

    public static class RegionItem {
        private String title = "";
        private String displayTitle = "";
        /**
         * serverNames and serverIds are appended together in parse, so the same index refers to
         * the same server in both lists.
         */
        private final ArrayList<String> serverNames = new ArrayList<String>();
        private final ArrayList<String> serverIds = new ArrayList<String>();

        /** 大区名（提交的值） */
        public String getTitle() {
            return title;
        }

        /** 显示的大区名 */
        public String getDisplayTitle() {
            return displayTitle;
        }

        public int getServerCount() {
            return serverNames.size();
        }

        public ArrayList<String> getServerNames() {
            return serverNames;
        }

        public ArrayList<String> getServerIds() {
            return serverIds;
        }
    }

    private final String game;
    private final ArrayList<RegionItem> regions = new ArrayList<RegionItem>();
    /**
     * Set only after a successful response, so a failed load leaves it false and the next load
     * call asks the server again.
     */
    private boolean loaded = false;

    public ServerRegionData(String game) {
        this.game = game;
    }

    /** 已加载过则立即回调，否则读取后回调 */
    public void load(final LoadCallback callback) {
        if (loaded) {
            // The callback may be null, and isAvailable lets it decline the result.
            if (callback != null && callback.isAvailable()) {
                callback.onResult(this, true);
            }
            return;
        }
        MallRequest request = new MallRequest(MallRequest.apiUrl + "/home/get_region_servers", MallRequest.MODE_NONE);
        request.addParam("game", game);
        request.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                // The request always runs to the end so a response is stored even when the caller
                // has gone; the caller's isAvailable is checked only before calling back.
                return true;
            }

            @Override
            public void onResult(Object sender, String resultStr, JSONObject json, boolean success) {
                if (success) {
                    // If "items" is missing, parse receives null and the region list ends up
                    // empty.
                    parse(JsonUtil.getJSONArray(json, "items"));
                    loaded = true;
                }
                if (callback != null && callback.isAvailable()) {
                    callback.onResult(ServerRegionData.this, success);
                }
            }
        });
    }

    private void parse(JSONArray items) {
        // Clearing first makes a reload replace the regions instead of appending to them.
        regions.clear();
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject json = items.optJSONObject(i);
            RegionItem item = new RegionItem();
            item.title = JsonUtil.getString(json, "region");
            // item.title is passed as the fallback, so a row with only "region" uses that value
            // for both names.
            item.displayTitle = JsonUtil.getString(json, "title", item.title);
            JSONArray servers = JsonUtil.getJSONArray(json, "servers");
            for (int j = 0; servers != null && j < servers.length(); j++) {
                JSONObject server = servers.optJSONObject(j);
                item.serverNames.add(JsonUtil.getString(server, "server"));
                item.serverIds.add(JsonUtil.getString(server, "id"));
            }
            regions.add(item);
        }
    }

    public int getCount() {
        return regions.size();
    }

    public RegionItem getItem(int index) {
        return regions.get(index);
    }

    public ArrayList<RegionItem> getRegions() {
        return regions;
    }

    /** 按大区名查找，没有时为 null */
    public RegionItem getRegion(String title) {
        for (RegionItem item : regions) {
            // Matches on title, the submitted value, not on the display title; the first match
            // wins and a null argument matches no region.
            if (item.title.equals(title)) {
                return item;
            }
        }
        return null;
    }
}
