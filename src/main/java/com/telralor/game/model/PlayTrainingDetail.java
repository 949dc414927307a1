/*
 * Holds a companion-play product's profile for the order detail page. parse overwrites every field
 * from the given JSON and reads all of them except gameCategory as strings, so voice length and
 * completed count stay text.
 */
package com.telralor.game.model;

import com.telralor.game.chongnengbase.JsonUtil;

import org.json.JSONObject;

/**
 * 陪玩/陪练商品详情（pwpl/get_pwpl_product_detail），订单详情页里显示陪玩者资料。
 */
public class PlayTrainingDetail {
    public String sex = "";
    public String avatarUrl = "";
    public String nickname = "";
    public String introduction = "";
    public String voiceSeconds = "";
    public String voiceUrl = "";
    public String completedCount = "";
    public int gameCategory;

    public void parse(JSONObject obj) {
        sex = JsonUtil.getString(obj, "sex");
        avatarUrl = JsonUtil.getString(obj, "head_url");
        nickname = JsonUtil.getString(obj, "webname");
        introduction = JsonUtil.getString(obj, "introduce");
        voiceSeconds = JsonUtil.getString(obj, "voice_time");
        voiceUrl = JsonUtil.getString(obj, "voice_url");
        completedCount = JsonUtil.getString(obj, "success_order_cnt");
        // This is the only getInt call in the document that passes no explicit default.
        gameCategory = JsonUtil.getInt(obj, "game_category");
    }
}
