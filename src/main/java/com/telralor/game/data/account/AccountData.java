/*
 * Holds one game role parsed from a server JSON object. parse reads each field with JsonUtil under
 * its server key, which often differs from the Java field name (region into area, zhiye into
 * occupation, and so on). All string fields start as "" and isDefault as false.
 */
package com.telralor.game.data.account;

import com.telralor.game.chongnengbase.JsonUtil;

import org.json.JSONObject;

/**
 * 账号的游戏角色数据
 */
public class AccountData {

    /**
     * 一个游戏角色; 服务器字段与 user/create_role 提交的 json_role 同名
     */
    public static class AccountDetail {
        public String id = "";
        public String game = "";
        public String area = "";            // region 大区
        public String server = "";          // 服务器
        public String roleName = "";        // role 角色名
        public String occupation = "";      // zhiye 职业
        public String tianfu = "";          // 天赋
        public String camp = "";            // zhenying 阵营
        public String race = "";            // zhongzu 种族
        public String os = "";              // game_os 系统
        public boolean isDefault = false;   // default_role 为 1: 该游戏的默认角色

        /**
         * Each call builds a new role and reads every key whether or not it is present; what a
         * missing key yields depends on JsonUtil.getString.
         */
        public static AccountDetail parse(JSONObject json) {
            AccountDetail role = new AccountDetail();
            role.id = JsonUtil.getString(json, "id");
            role.game = JsonUtil.getString(json, "game");
            role.area = JsonUtil.getString(json, "region");
            role.server = JsonUtil.getString(json, "server");
            role.roleName = JsonUtil.getString(json, "role");
            role.occupation = JsonUtil.getString(json, "zhiye");
            role.tianfu = JsonUtil.getString(json, "tianfu");
            role.camp = JsonUtil.getString(json, "zhenying");
            role.race = JsonUtil.getString(json, "zhongzu");
            role.os = JsonUtil.getString(json, "game_os");
            // Only exactly 1 counts as default; 0, 2 or any other value leaves it false.
            role.isDefault = JsonUtil.getInt(json, "default_role") == 1;
            return role;
        }
    }
}
