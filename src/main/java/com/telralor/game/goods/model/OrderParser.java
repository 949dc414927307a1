/*
 * Fills the fields shared by every goods type into an existing GoodsInfo from one list item. Each
 * line copies one JSON key into one field, so the mapping must be read line by line rather than
 * guessed from field names. Several counts and fees are kept as strings, with "0" as the default.
 */
package com.telralor.game.goods.model;

import com.telralor.game.chongnengbase.JsonUtil;

import org.json.JSONObject;

/**
 * 商品列表各类商品共有的字段：编号、游戏与分类、标题、单价与库存，以及卖家和卖家区服。
 */
public class OrderParser {

    /**
     * Overwrites fields in place and returns nothing; fields not assigned here keep their earlier
     * values.
     */
    public static void parseCommon(JSONObject json, String gameTag, String category, GoodsInfo info) {
        info.code = JsonUtil.getString(json, "dbno");
        // game and category fall back to the caller's gameTag and category when the item lacks
        // them.
        info.subValue = JsonUtil.getString(json, "game", gameTag);
        info.prefix = JsonUtil.getString(json, "category", category);
        info.title = JsonUtil.getString(json, "title");
        info.plainText = JsonUtil.getString(json, "price");
        info.unit = JsonUtil.getString(json, "unit_name");
        info.suffix = JsonUtil.getString(json, "stock");
        info.subtitle = JsonUtil.getString(json, "delivery_minutes");
        info.orderStatus = JsonUtil.getString(json, "avg_delivery_minutes");
        info.sellerName = JsonUtil.getString(json, "seller");
        info.sellerId = JsonUtil.getString(json, "seller_uuid");
        info.credit = JsonUtil.getString(json, "seller_credit", "0");
        info.soldCount = JsonUtil.getString(json, "sold_count", "0");
        info.server = JsonUtil.getString(json, "seller_server");
        info.region = JsonUtil.getString(json, "seller_region");
        info.gameOs = JsonUtil.getString(json, "seller_game_os");
        info.zhenying = JsonUtil.getString(json, "seller_zhenying");
        info.dealType = JsonUtil.getInt(json, "deal_type");
        info.isSelected = JsonUtil.getInt(json, "is_extra_dd") == 1;  // 有加价购服务（dd/extra_dd_list）
        info.reduceAmount = JsonUtil.getInt(json, "reduce_amount");
        info.reduceCondition = JsonUtil.getString(json, "reduce_condition");
        info.reduceUnit = JsonUtil.getString(json, "reduce_unit");
        info.description = JsonUtil.getString(json, "sgno");  // 收购单号（shougou/create_order 的 sgno）
        // 列表行与详情页共用的显示字段
        info.valueText = info.title;
        info.displayName = info.plainText;
        info.remark = info.sellerName;
        info.source = JsonUtil.getString(json, "seller_head");
        info.shopUrl = JsonUtil.getString(json, "seller_type", "0");
        info.requirement = JsonUtil.getString(json, "delay_fee", "0");
        info.ddSafe = JsonUtil.getString(json, "dd_safe", "0");
        info.weight = JsonUtil.getString(json, "ratio", "0");
        info.orderTime = JsonUtil.getString(json, "unit_price", "0");
        // min_qty is read twice: as a string into orderId with default "0", and as an int into
        // minCount.
        info.orderId = JsonUtil.getString(json, "min_qty", "0");
        info.minCount = JsonUtil.getInt(json, "min_qty");
        info.maxCount = JsonUtil.getInt(json, "max_qty");
        info.shopName = JsonUtil.getString(json, "content");
        info.shopNote = JsonUtil.getString(json, "promise");
        info.priceText = JsonUtil.getString(json, "require");
    }
}
