package com.telralor.game.ui.seckillaction;

import com.telralor.game.chongnengbase.JsonUtil;

import org.json.JSONObject;

/**
 * 秒杀/团购商品（Huodong/list_miaosha_products、list_tuangou_products 的一项），从列表传到详情和下单页面。
 */
public class SeckillActionInfo {
    public String actionId = "";            // 活动id
    public String dbno = "";                // 商品编号
    public String gameId = "";              // 游戏
    public String gameName = "";
    public String accountName = "";
    public int saleType;                    // 0：金币，1：代练
    public String goodsTitle = "";          // 标题（详情页改为所选的数量）
    public String price = "";               // 活动价（详情页改为所填的金额）
    public String originalPrice = "";       // 原价
    public String imageUrl = "";
    public String ratio = "";               // 1元兑换的数量
    public String unitName = "";
    public String region = "";
    public String server = "";
    public String remainCount = "";         // 剩余份数
    public String stock = "";
    public String soldCount = "";
    public String sellerName = "";
    public String minAmount = "";           // 最低购买金额
    public String minQty = "";              // 最低购买数量
    public String deliveryMinutes = "";     // 承诺发货时间（分钟）
    public String demandTotalPerson = "";   // 团购需求人数
    public String joinTotalPerson = "";     // 团购已参与人数
    public String groupBuyEndTime = "";     // 团购结束时间
    public String depositFee = "0";         // 押金
    public String insuranceFee = "0";       // 保险费

    public void fromJson(JSONObject json) {
        actionId = JsonUtil.getString(json, "action_id");
        dbno = JsonUtil.getString(json, "dbno");
        gameId = JsonUtil.getString(json, "game");
        gameName = JsonUtil.getString(json, "game_name");
        accountName = JsonUtil.getString(json, "account_name");
        saleType = JsonUtil.getInt(json, "sale_type");
        goodsTitle = JsonUtil.getString(json, "title");
        price = JsonUtil.getString(json, "price");
        originalPrice = JsonUtil.getString(json, "original_price");
        imageUrl = JsonUtil.getString(json, "image_url");
        ratio = JsonUtil.getString(json, "ratio");
        unitName = JsonUtil.getString(json, "unit_name");
        region = JsonUtil.getString(json, "region");
        server = JsonUtil.getString(json, "server");
        remainCount = JsonUtil.getString(json, "remain_count");
        stock = JsonUtil.getString(json, "stock");
        soldCount = JsonUtil.getString(json, "sold_count");
        sellerName = JsonUtil.getString(json, "seller_name");
        minAmount = JsonUtil.getString(json, "min_amount");
        minQty = JsonUtil.getString(json, "min_qty");
        deliveryMinutes = JsonUtil.getString(json, "delivery_minutes");
        demandTotalPerson = JsonUtil.getString(json, "demand_total_person");
        joinTotalPerson = JsonUtil.getString(json, "join_total_person");
        groupBuyEndTime = JsonUtil.getString(json, "group_buy_end_time");
        depositFee = JsonUtil.getString(json, "deposit_fee", "0");
        insuranceFee = JsonUtil.getString(json, "insurance_fee", "0");
    }
}
