/*
 * Stores one OrderInfo as JSON under a fixed preference key, so each save replaces the previous
 * one.
 */
package com.telralor.game.model.order;

import com.google.gson.Gson;
import com.telralor.game.PreferenceStore;
import com.telralor.game.logic.order.model.OrderInfo;

/**
 * 保存最近一次扫码得到的推广购买信息（重启后仍在），注册与下单时取用。
 */
public class OrderModel {

    private static final String KEY = "promotion_order";
    private final Gson gson = new Gson();

    public void save(OrderInfo info) {
        PreferenceStore.putString(KEY, gson.toJson(info));
    }

    /** 取与游戏、分类相符的推广信息（参数为 null 时不限），没有时返回 null */
    public OrderInfo getOrder(String game, String category) {
        String json = PreferenceStore.getString(KEY);
        if (json == null) {
            return null;
        }
        OrderInfo info = gson.fromJson(json, OrderInfo.class);
        // A null game or category skips that check, a non-null one must equal the stored field;
        // getOrder("x", null) returns the stored info for game "x" whatever its category.
        if ((game != null && !game.equals(info.game)) || (category != null && !category.equals(info.category))) {
            return null;
        }
        return info;
    }
}
