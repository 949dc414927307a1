/*
 * Parses the discounts array of a product param response into DiscountInfo entries, kept in the
 * order received and read back by index.
 */
package com.telralor.game.goods.model;

import com.telralor.game.chongnengbase.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 商品参数中的满减优惠（product/get_product_param 的 discounts）：满 threshold 元减 reduction 元，按门槛从低到高。
 */
public class ProductParam {

    public static class DiscountInfo {
        public float threshold;     // 满多少元
        public float reduction;     // 减多少元
    }

    private final ArrayList<DiscountInfo> discounts = new ArrayList<DiscountInfo>();

    public static ProductParam parse(JSONObject json) {
        ProductParam param = new ProductParam();
        JSONArray items = JsonUtil.getJSONArray(json, "discounts");
        // A missing discounts array leaves the list empty, so getCount returns 0.
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                DiscountInfo info = new DiscountInfo();
                info.threshold = JsonUtil.getFloat(item, "threshold");
                info.reduction = JsonUtil.getFloat(item, "reduction");
                param.discounts.add(info);
            }
        }
        return param;
    }

    public int getCount() {
        return discounts.size();
    }

    /**
     * Index must be below getCount(), or ArrayList throws IndexOutOfBoundsException.
     */
    public DiscountInfo getDiscount(int index) {
        return discounts.get(index);
    }
}
