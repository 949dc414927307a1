/*
 * Parses the deposits array into a list of DepositOption in the order received; a missing array
 * gives zero options.
 */
package com.telralor.game.goods.model;

import com.telralor.game.chongnengbase.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 商品参数中的加押金选项（product/get_product_param 的 deposits）：多付 price 元，押金加 deposit 元；
 * 商品价格不低于 consumeGold 时可选。
 */
public class DepositInfo {

    public static class DepositOption {
        public int deposit;         // 增加的押金
        public float price;         // 需多付的金额
        public int consumeGold;     // 可选的最低商品价格
    }

    private final ArrayList<DepositOption> options = new ArrayList<DepositOption>();

    public static DepositInfo parse(JSONObject json) {
        DepositInfo info = new DepositInfo();
        // Reads only the deposits key. ProductParam reads discounts from the same kind of response
        // object.
        JSONArray items = JsonUtil.getJSONArray(json, "deposits");
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                DepositOption option = new DepositOption();
                option.deposit = JsonUtil.getInt(item, "deposit");
                option.price = JsonUtil.getFloat(item, "price");
                option.consumeGold = JsonUtil.getInt(item, "consume_gold");
                info.options.add(option);
            }
        }
        return info;
    }

    public int getCount() {
        return options.size();
    }

    /**
     * Returns the internal list itself, so changes made by the caller alter this DepositInfo.
     */
    public ArrayList<DepositOption> getOptions() {
        return options;
    }
}
