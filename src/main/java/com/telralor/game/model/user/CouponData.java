/*
 * Holds one coupon row; parse fills all seven fields from a JSON object through JsonUtil,
 * overwriting each, so one instance can be refilled from another row.
 */
package com.telralor.game.model.user;

import com.telralor.game.chongnengbase.JsonUtil;

import org.json.JSONObject;

/**
 * 我的优惠券（Coupon/list_my 的一项）。
 */
public class CouponData {
    public int state;                   // 1：未使用，2、4：已使用/已过期
    public String value = "";           // 面值（物品券为游戏编号）
    public int couponType;              // 1：代练券，0：物品券，10：增量券
    public int applyType;               // 适用范围：1 代练，0 物品，-1 通用
    public String expireTime = "";      // 失效时间
    public String condition = "";       // 使用条件
    public String description = "";     // 说明（增量券显示）

    public void parse(JSONObject json) {
        // JSON keys are snake_case, so "coupon_type" fills couponType and "expire_time" fills
        // expireTime.
        state = JsonUtil.getInt(json, "state");
        value = JsonUtil.getString(json, "value");
        couponType = JsonUtil.getInt(json, "coupon_type");
        applyType = JsonUtil.getInt(json, "apply_type");
        expireTime = JsonUtil.getString(json, "expire_time");
        condition = JsonUtil.getString(json, "condition");
        description = JsonUtil.getString(json, "description");
    }
}
