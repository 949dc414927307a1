/*
 * Calls the user endpoints for phone verification codes, registration and login-password reset,
 * and reports each outcome through a RegisterCallback. Passwords go through PasswordEncoder.encode
 * before they are sent. A successful register replaces the stored gift bag list that
 * getGiftBagItems returns; the other calls leave it alone. Every request uses the nested Callback,
 * which answers isAlive by whether a RegisterCallback was given.
 */
package com.telralor.game.login.model;

import com.telralor.game.account.crypto.PasswordEncoder;
import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 注册与找回密码：发送短信验证码、注册（注册成功后保存新用户礼包）、重置登录密码。
 */
public class GiftBagData {

    /**
     * Sent as the type parameter of send_vcode to pick the purpose of the code: register or reset.
     */
    private static final String TYPE_REGISTER = "1";
    private static final String TYPE_RESET = "4";
    /**
     * Type sent to find_login_password, asking for the login password to be reset.
     */
    private static final String RESET_LOGIN_PASSWORD = "1";

    public interface RegisterCallback {
        void onRegisterResult(boolean success, String msg);

        void onResetResult(boolean success, String msg);

        void onVerifyDone(boolean success, String phone);

        void showError(boolean success, String msg);
    }

    public static class RegisterInfo {
        public String phone = "";
        public String password = "";
        public String vcode = "";
        public String promotionCode = "";
    }

    /** 新用户礼包（优惠券） */
    public static class GiftBagItem {
        public String useCondition = "";
        public String discount = "";
    }

    /**
     * Starts empty and is replaced, not appended to, after each successful register.
     */
    private ArrayList<GiftBagItem> giftBagItems = new ArrayList<GiftBagItem>();

    /**
     * Returns the current list itself; a later register swaps in a new list, so a reference held
     * from before does not update.
     */
    public ArrayList<GiftBagItem> getGiftBagItems() {
        return giftBagItems;
    }

    public void sendRegisterVcode(String phone, RegisterCallback callback) {
        sendVcode(phone, TYPE_REGISTER, callback);
    }

    public void sendResetVcode(String phone, RegisterCallback callback) {
        sendVcode(phone, TYPE_RESET, callback);
    }

    private void sendVcode(final String phone, String type, final RegisterCallback callback) {
        MallRequest request = new MallRequest(MallRequest.apiUrl + "/user/send_vcode", MallRequest.MODE_NONE);
        request.addParam("phone", phone);
        request.addParam("type", type);
        request.execute(new Callback(callback) {
            @Override
            public void onResult(Object sender, String resultStr, JSONObject json, boolean success) {
                if (success) {
                    // Echoes the phone number that was passed to sendVcode.
                    callback.onVerifyDone(true, phone);
                } else {
                    // getMessage is given a fixed failure text as its default.
                    callback.showError(false, MallRequest.getMessage(json, resultStr, "验证码发送失败"));
                }
            }
        });
    }

    public void register(RegisterInfo info, final RegisterCallback callback) {
        MallRequest request = new MallRequest(MallRequest.apiUrl + "/user/register", MallRequest.MODE_NONE);
        request.addParam("phone", info.phone);
        request.addParam("password", PasswordEncoder.encode(info.password));
        request.addParam("vcode", info.vcode);
        request.addParam("promotion_id", info.promotionCode);
        request.execute(new Callback(callback) {
            @Override
            public void onResult(Object sender, String resultStr, JSONObject json, boolean success) {
                if (success) {
                    // Gift bags are read only on success, so a failed register keeps the previous
                    // list.
                    giftBagItems = parseGiftBags(json.optJSONArray("gift_bags"));
                }
                callback.onRegisterResult(success, MallRequest.getMessage(json, resultStr, ""));
            }
        });
    }

    public void resetPassword(RegisterInfo info, final RegisterCallback callback) {
        MallRequest request = new MallRequest(MallRequest.apiUrl + "/user/find_login_password", MallRequest.MODE_NONE);
        request.addParam("phone", info.phone);
        // The phone number is sent as both phone and userid.
        request.addParam("userid", info.phone);
        request.addParam("password", PasswordEncoder.encode(info.password));
        request.addParam("vcode", info.vcode);
        request.addParam("type", RESET_LOGIN_PASSWORD);
        request.execute(new Callback(callback) {
            @Override
            public void onResult(Object sender, String resultStr, JSONObject json, boolean success) {
                // A successful reset reports an empty message.
                callback.onResetResult(success, success ? "" : MallRequest.getMessage(json, resultStr, ""));
            }
        });
    }

    private static ArrayList<GiftBagItem> parseGiftBags(JSONArray array) {
        ArrayList<GiftBagItem> items = new ArrayList<GiftBagItem>();
        // A null array gives an empty list rather than null.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            GiftBagItem item = new GiftBagItem();
            item.useCondition = JsonUtil.getString(json, "use_condition");
            item.discount = JsonUtil.getString(json, "discount");
            items.add(item);
        }
        return items;
    }

    private static abstract class Callback extends MallRequest.ResultCallback {
        private final RegisterCallback callback;

        Callback(RegisterCallback callback) {
            this.callback = callback;
        }

        @Override
        public boolean isAlive() {
            // Alive whenever a RegisterCallback was passed in.
            return callback != null;
        }
    }
}
