package com.telralor.game.model.payment;

import com.telralor.game.manager.data.game.GameTypes;

/**
 * 订单里买家填写的角色与联系信息，由 OrderDetail.parse 从 buyer_* 字段读取。
 */
public class BuyerInfo {
    /**
     * Every String field starts as an empty string, so a field the parser leaves unset reads as
     * empty, not null.
     */
    public String gameOs = "";      // 游戏平台/系统
    public String role = "";        // 角色名
    public String faction = "";     // 阵营
    public String profession = "";  // 职业
    public String talent = "";      // 天赋
    public String server = "";      // 服务器
    public String region = "";      // 大区
    public String game = "";        // 游戏
    /**
     * This is the only field with no default; check it for null before use.
     */
    public GameTypes gameType;      // 游戏资料（未知的游戏为 null）
    public String phone = "";       // 联系电话（已解码）
    public String qq = "";          // QQ（已解码）
    public String name = "";        // 收货人/联系人
    public String address = "";     // 收货地址
    public String msg = "";         // 买家留言
    public String tradeLocationId = "";  // 交易地点（游戏资料 trade_locations 里的 name）
}
