/*
 * Data holder filled by parseJson, which copies each snake_case JSON key into its field; the same
 * shape serves bound accounts and entries of the bank list.
 */
package com.telralor.game.model.user.bank;

import com.telralor.game.chongnengbase.JsonUtil;

import org.json.JSONObject;

/**
 * 提现账户：用户绑定的银行卡、支付宝或微信账号，也用于可选银行列表中的一项。
 */
public class BankAccountInfo {
    public int userBankId;          // 用户绑定账户的id
    public int bankId;              // 银行id
    public String bankName = "";    // 银行名称
    public String iconPath = "";    // 银行图标路径
    public String city = "";        // 开户城市
    public String accountNo = "";   // 卡号或账号
    public String accountName = ""; // 户名

    public void parseJson(JSONObject json) {
        userBankId = JsonUtil.getInt(json, "user_bank_id");
        bankId = JsonUtil.getInt(json, "bank_id");
        bankName = JsonUtil.getString(json, "bank_name");
        iconPath = JsonUtil.getString(json, "icon_path");
        city = JsonUtil.getString(json, "city");
        // The JSON key is "account", not "account_no".
        accountNo = JsonUtil.getString(json, "account");
        accountName = JsonUtil.getString(json, "account_name");
    }
}
