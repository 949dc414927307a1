/*
 * Holds one node of the sale tree: a category's display and ordering settings read from JSON, plus
 * the SaleGroups under it. parse builds a node and calls parseGroups, which goes through
 * SaleGroup.parse, which calls parse again for each item, so one call yields a whole subtree. find
 * walks that tree depth-first by category number. Integer 0/1 flags in the JSON become booleans,
 * and a free-form settings object answers getOption.
 */
package com.telralor.game.manager.data.game;

import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.data.config.game.ExtInfoConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 出售树上的一个分类（某游戏某类商品的配置）：标题、出售类型、购买方式、图片、颜色、搜索方式等。
 * 游戏的根节点及有子分类的分类下挂若干 SaleGroup，每组又是一串 FragmentCallbackData。
 */
public class FragmentCallbackData {

    /** 选中的子分类（套餐） */
    public static class Selection {
        /**
         * Both fields start empty rather than null.
         */
        public String subCategoryId = "";
        public String title = "";
    }

    public String game = "";            // 游戏标识
    public String category = "";        // 分类编号
    public String title = "";           // 分类名称
    /** 出售类型：0 金币，1 代练，2 物品，3 账号，4 充值/点卡，5 点券/点数，8 陪玩陪练 */
    public int saleType = -1;
    public String buyFunc = "";         // 购买方式，如 BuyMallJB、BuyJB、ShougouJB、AddMatchDD
    public String imageUrl = "";
    public String hot = "0";            // "1" 为热卖
    public String color = "";           // 分类文字颜色 #RRGGBB
    public String themeColor = "";      // 搜索按钮颜色
    public int regionMode = 1;          // 0 时大区与服务器输入不联动
    public String levelMode = "";
    public int searchKind = 0;
    public int maxCount = 0;            // 推广优惠的名额
    public String extraInfo = "";       // 下单标题后附加的说明
    /**
     * Stays null unless the JSON carries a non-empty ext_info array.
     */
    public ExtInfoConfig extInfoConfig = null;

    private String unitName = "";
    private String conditionTitle = "";
    private int searchMode = 0;
    /**
     * Defaults to -1, which means no limit, when max_buy_qty is missing.
     */
    private int maxBuyQty = -1;
    private boolean rangeOption = false;
    private boolean disabled = false;
    private boolean detailPics = false;
    /**
     * Starts as an empty object so getOption never reads null; parse replaces it only when the
     * JSON has a settings object.
     */
    private JSONObject settings = new JSONObject();
    private final ArrayList<SaleGroup> groups = new ArrayList<SaleGroup>();

    /**
     * game falls back to the passed-in value when the JSON has no game key, and the resolved value
     * is what goes down to the groups, so a child without its own key inherits this node's game.
     */
    public static FragmentCallbackData parse(JSONObject json, String game) {
        FragmentCallbackData data = new FragmentCallbackData();
        data.game = JsonUtil.getString(json, "game", game);
        data.category = JsonUtil.getString(json, "category");
        data.title = JsonUtil.getString(json, "title");
        data.saleType = JsonUtil.getInt(json, "sale_type", -1);
        data.buyFunc = JsonUtil.getString(json, "buy_func");
        data.imageUrl = JsonUtil.getString(json, "image");
        data.hot = JsonUtil.getString(json, "hot", "0");
        data.color = JsonUtil.getString(json, "color");
        data.themeColor = JsonUtil.getString(json, "theme_color");
        data.regionMode = JsonUtil.getInt(json, "region_mode", 1);
        data.levelMode = JsonUtil.getString(json, "level_mode");
        data.searchKind = JsonUtil.getInt(json, "search_kind", 0);
        data.maxCount = JsonUtil.getInt(json, "max_count", 0);
        data.extraInfo = JsonUtil.getString(json, "extra_info");
        data.maxBuyQty = JsonUtil.getInt(json, "max_buy_qty", -1);
        data.unitName = JsonUtil.getString(json, "unit_name");
        data.conditionTitle = JsonUtil.getString(json, "condition_title");
        data.searchMode = JsonUtil.getInt(json, "search_mode", 0);
        // Only exactly 1 counts as true, so a value of 2 reads as false; a missing key defaults to
        // 0, which is also false.
        data.rangeOption = JsonUtil.getInt(json, "range", 0) == 1;
        data.disabled = JsonUtil.getInt(json, "disabled", 0) == 1;
        data.detailPics = JsonUtil.getInt(json, "detail_pics", 0) == 1;
        JSONObject settings = json.optJSONObject("settings");
        if (settings != null) {
            data.settings = settings;
        }
        JSONArray ext = JsonUtil.getJSONArray(json, "ext_info");
        if (ext != null && ext.length() > 0) {
            data.extInfoConfig = ExtInfoConfig.parse(ext);
        }
        // Recursion happens here: each group item is parsed with this same method, so nesting
        // depth follows the JSON.
        data.parseGroups(JsonUtil.getJSONArray(json, "groups"), data.game);
        return data;
    }

    /** 解析下挂的分组 [{name, items: [分类...]}] */
    void parseGroups(JSONArray array, String game) {
        groups.clear();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json != null) {
                groups.add(SaleGroup.parse(json, game));
            }
        }
    }

    public int getGroupCount() {
        return groups.size();
    }

    public SaleGroup getGroup(int index) {
        return groups.get(index);
    }

    /** 在本节点及其下所有分组中按分类编号查找 */
    public FragmentCallbackData find(String category) {
        if (category == null) {
            return null;
        }
        if (category.equals(this.category)) {
            return this;
        }
        for (SaleGroup group : groups) {
            for (int i = 0; i < group.getItemCount(); i++) {
                FragmentCallbackData found = group.getItem(i).find(category);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public String getUnitName() {
        return unitName;
    }

    /** 输入起止条件时条件的名称（如“星数”） */
    public String getConditionTitle() {
        return conditionTitle;
    }

    /** 按匹配分组搜索（先加载可选项目，下单走搜索接口） */
    public boolean isSearchMode() {
        // Only search_mode 2 counts; 1 or any other value gives false.
        return searchMode == 2;
    }

    /** 单笔最多购买的数量，-1 为不限 */
    public int getMaxBuyQty() {
        return maxBuyQty;
    }

    /** 是否按用户输入的起止范围计价 */
    public boolean hasRangeOption() {
        return rangeOption;
    }

    public boolean isDisabled() {
        return disabled;
    }

    /** 商品详情是否另有图片列表 */
    public boolean needsDetailExtra() {
        return detailPics;
    }

    /**
     * Reads key from the settings object and passes def to JsonUtil as the fallback.
     */
    public String getOption(String key, String def) {
        return JsonUtil.getString(settings, key, def);
    }

    /** 代练类商品 */
    public boolean isDdGoods() {
        // Only saleType 1 counts.
        return saleType == 1;
    }

    /** 陪练类商品：和代练一样搜索，用代练的下单页（不填游戏账号）；物品、账号等用 BuyWPFragment */
    public boolean isWpGoods() {
        return saleType == 8;
    }

    public boolean isGoldAuction() {
        // Only saleType 0 counts. The default of -1 from a missing sale_type matches none of these
        // three checks.
        return saleType == 0;
    }
}
