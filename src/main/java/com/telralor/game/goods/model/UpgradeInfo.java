/*
 * Parses the items of an extra-service list response into UpgradeOption entries and groups them on
 * demand by extra_type. getOptions filters by exact type on each call, and getCount counts the
 * same filter. Nothing is cached, so every call scans all options.
 */
package com.telralor.game.goods.model;

import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.util.BidItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 代练加价购服务（dd/extra_dd_list 的 items）：按服务类型（upspeed 升速、upwins 升胜、uphao 升号、
 * tips 提示、zhibo 直播）分组的选项。
 */
public class UpgradeInfo {

    public static class UpgradeOption {
        public String type = "";        // 服务类型 extra_type
        public String code = "";        // 服务代码 extra_code
        public String key = "";
        public String value = "";       // 显示的名称
        public float gold;              // 价格
        public int discountType;        // 1: 按商品折扣计价
        public int status;              // 1: 已开通
        public BidItem params;          // 附加参数（如直播地址 url）
    }

    private final ArrayList<UpgradeOption> options = new ArrayList<UpgradeOption>();

    /** 不是 JSON 时返回 null */
    public static UpgradeInfo parse(String text) {
        JSONObject json;
        // The broad catch turns any construction failure into null, so callers must tell null
        // apart from an info with no options.
        try {
            json = new JSONObject(text);
        } catch (Exception e) {
            return null;
        }

        UpgradeInfo info = new UpgradeInfo();
        JSONArray items = JsonUtil.getJSONArray(json, "items");
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                UpgradeOption option = new UpgradeOption();
                option.type = JsonUtil.getString(item, "extra_type");
                option.code = JsonUtil.getString(item, "extra_code");
                option.key = JsonUtil.getString(item, "key");
                option.value = JsonUtil.getString(item, "value");
                option.gold = JsonUtil.getFloat(item, "gold");
                option.discountType = JsonUtil.getInt(item, "discount_type");
                option.status = JsonUtil.getInt(item, "status");
                // params stays null when the item has no params object.
                JSONObject params = item.optJSONObject("params");
                if (params != null) {
                    option.params = new BidItem();
                    option.params.parse(params);
                }
                info.options.add(option);
            }
        }
        return info;
    }

    /**
     * Maps the null from getOptions to 0.
     */
    public int getCount(String type) {
        ArrayList<UpgradeOption> list = getOptions(type);
        return list == null ? 0 : list.size();
    }

    /** 该类型的选项；没有时返回 null */
    public ArrayList<UpgradeOption> getOptions(String type) {
        // A new list is built on each call, so changing the returned list does not alter the
        // stored options.
        ArrayList<UpgradeOption> list = new ArrayList<UpgradeOption>();
        for (UpgradeOption option : options) {
            // Matching is case-sensitive, and an option whose type is "" matches only "".
            if (option.type.equals(type)) {
                list.add(option);
            }
        }
        return list.isEmpty() ? null : list;
    }
}
