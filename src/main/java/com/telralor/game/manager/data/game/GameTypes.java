/*
 * Holds one game's profile and optional tables, filled by parse from either a game-list entry or a
 * full game-data response. parse merges: each scalar keeps its current value when its key is
 * missing, so a later call only overwrites what the new JSON carries. The rank, occupation and
 * trade-location tables are rebuilt only when their arrays are present; otherwise they keep their
 * earlier value, and they are null until some response supplies them. isCategoryGame looks the
 * game up through the shared GameDataManager.
 */
package com.telralor.game.manager.data.game;

import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.model.AccountManager;
import com.telralor.game.util.BidItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 一个游戏的资料与配置：名称、图标、类别及各项开关；游戏数据加载后还有段位表、职业表与交易地点。
 */
public class GameTypes {

    /** 段位表（代练的起止段位） */
    public static class GameMarketInfo {
        /**
         * The three lists are filled in the same loop, so index i in each refers to the same rank.
         */
        private final ArrayList<String> names = new ArrayList<String>();
        private final ArrayList<String> titles = new ArrayList<String>();
        private final ArrayList<String> images = new ArrayList<String>();

        public int getCount() {
            return names.size();
        }

        public ArrayList<String> getNames() {
            return names;
        }

        public ArrayList<String> getTitles() {
            return titles;
        }

        public ArrayList<String> getImages() {
            return images;
        }
    }

    /** 职业表 */
    public static class OccupationList {
        /**
         * Filled in step, so names.get(i) pairs with values.get(i).
         */
        private final ArrayList<String> names = new ArrayList<String>();
        private final ArrayList<String> values = new ArrayList<String>();

        public int count() {
            return names.size();
        }

        public ArrayList<String> names() {
            return names;
        }

        public ArrayList<String> values() {
            return values;
        }
    }

    /** 以 name 为键的一串数据项（如交易地点：city、region、address） */
    public static class GameTypeList {
        private final ArrayList<BidItem> items = new ArrayList<BidItem>();

        /**
         * Scans items in order, compares each item's "name" string with a missing name read as "",
         * and returns the first match or null.
         */
        public BidItem findItem(String name) {
            for (BidItem item : items) {
                if (item.getString("name", "").equals(name)) {
                    return item;
                }
            }
            return null;
        }
    }

    public String game = "";
    public String name = "";
    public String imageUrl = "";
    /** 1 为手游：按系统与账号类型（QQ/微信）区分，没有服务器 */
    public int gameCategory = 0;
    public String subType = "";
    public String mode = "";
    public int currentCount = 0;        // 推广优惠已用的名额

    /**
     * These flags come from 0/1 integers in the JSON.
     */
    private boolean zhenying = false;
    private boolean zhiye = false;
    private boolean authed = false;
    private boolean fixedPrice = false;
    private boolean negotiable = false;
    private GameMarketInfo marketInfo = null;
    private OccupationList occupationList = null;
    private GameTypeList tradeLocations = null;

    /** 游戏列表与游戏数据中的游戏资料；游戏数据里的段位、职业与交易地点只在有时覆盖 */
    public void parse(JSONObject json) {
        game = JsonUtil.getString(json, "game", game);
        name = JsonUtil.getString(json, "name", name);
        imageUrl = JsonUtil.getString(json, "icon", imageUrl);
        gameCategory = JsonUtil.getInt(json, "game_category", gameCategory);
        subType = JsonUtil.getString(json, "sub_type", subType);
        mode = JsonUtil.getString(json, "mode", mode);
        currentCount = JsonUtil.getInt(json, "current_count", currentCount);
        // Each boolean is turned into 0/1 to serve as its own default. Example: if zhiye is true
        // and has_zhiye is absent, the default 1 keeps it true; if has_zhiye is 2, it becomes
        // false.
        zhenying = JsonUtil.getInt(json, "has_zhenying", zhenying ? 1 : 0) == 1;
        zhiye = JsonUtil.getInt(json, "has_zhiye", zhiye ? 1 : 0) == 1;
        authed = JsonUtil.getInt(json, "is_auth", authed ? 1 : 0) == 1;
        fixedPrice = JsonUtil.getInt(json, "fixed_price", fixedPrice ? 1 : 0) == 1;
        negotiable = JsonUtil.getInt(json, "negotiable", negotiable ? 1 : 0) == 1;

        // When present, an array replaces the whole table without merging. An empty ranks array
        // gives a GameMarketInfo with count 0, which differs from null, meaning never supplied.
        JSONArray ranks = JsonUtil.getJSONArray(json, "ranks");
        if (ranks != null) {
            marketInfo = new GameMarketInfo();
            for (int i = 0; i < ranks.length(); i++) {
                JSONObject rank = ranks.optJSONObject(i);
                // Each rank adds one entry to every list, even when its fields are missing, which
                // keeps the three lists aligned.
                marketInfo.names.add(JsonUtil.getString(rank, "name"));
                marketInfo.titles.add(JsonUtil.getString(rank, "title"));
                marketInfo.images.add(JsonUtil.getString(rank, "image"));
            }
        }
        JSONArray occupations = JsonUtil.getJSONArray(json, "occupations");
        if (occupations != null) {
            occupationList = new OccupationList();
            for (int i = 0; i < occupations.length(); i++) {
                JSONObject item = occupations.optJSONObject(i);
                occupationList.names.add(JsonUtil.getString(item, "name"));
                occupationList.values.add(JsonUtil.getString(item, "value"));
            }
        }
        JSONArray locations = JsonUtil.getJSONArray(json, "trade_locations");
        if (locations != null) {
            tradeLocations = new GameTypeList();
            for (int i = 0; i < locations.length(); i++) {
                // One BidItem is created per array index and parsed from the element at that
                // index.
                BidItem item = new BidItem();
                item.parse(locations.optJSONObject(i));
                tradeLocations.items.add(item);
            }
        }
    }

    public String getCode() {
        return game;
    }

    /** 是否有阵营 */
    public boolean hasZhenying() {
        return zhenying;
    }

    /** 是否有职业 */
    public boolean hasZhiye() {
        return zhiye;
    }

    /** 游戏是否开通了陪玩认证 */
    public boolean isAuthed() {
        return authed;
    }

    public boolean isFixedPrice() {
        return fixedPrice;
    }

    public boolean isNegotiable() {
        return negotiable;
    }

    /** 游戏数据未加载时为 null */
    public GameMarketInfo getMarketInfo() {
        return marketInfo;
    }

    public OccupationList getOccupationList() {
        return occupationList;
    }

    public GameTypeList getTradeLocations() {
        return tradeLocations;
    }

    /** 下单时分类的附加填写项（静态 JSON） */
    public String getExtraFieldsUrl(String category) {
        // Example: with game g and category 5, the result is jsonUrl followed by
        // /game/g/extra_5.json.
        return String.format("%s/game/%s/extra_%s.json", MallRequest.jsonUrl, game, category);
    }

    /** 手游（game_category 为 1）：选系统与账号类型，没有服务器；未知的游戏按端游 */
    public static boolean isCategoryGame(String game) {
        GameTypes types = AccountManager.getGameDataManager().getGame(game);
        return types != null && types.gameCategory == 1;
    }
}
