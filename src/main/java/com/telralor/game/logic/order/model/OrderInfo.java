/*
 * Plain data holder whose fields start as empty strings rather than null.
 */
package com.telralor.game.logic.order.model;

/**
 * 推广员二维码带来的购买信息：游戏、分类、卖家，推广员及其签名（下单时随订单提交）。
 */
public class OrderInfo {
    public String game = "";
    public String category = "";
    public String sellerUuid = "";
    public String promoterId = "";
    public String timestamp = "";
    public String signature = "";
}
