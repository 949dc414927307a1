/*
 * A static entry point for account and per-module data. init must run first: it creates the
 * instance and the LoginManager. Before that, getInstance returns null and isReady is false, and
 * setAutoLogin also needs the LoginManager. The order, gift-bag and account-query holders are
 * static finals created with the class. The GameDataManager is created lazily on first access,
 * which also starts reading the game list. loadAccountData fills the shared UserInfo from
 * view_user_info.
 */
package com.telralor.game.model;

import android.content.Context;

import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.login.model.GiftBagData;
import com.telralor.game.login.model.LoginControlInfo;
import com.telralor.game.login.model.LoginManager;
import com.telralor.game.model.order.OrderModel;
import com.telralor.game.model.user.UserInfo;
import com.telralor.game.util.ActionListener;

import org.json.JSONObject;

/**
 * 账号与各业务数据的入口：登录管理、当前用户，以及各模块的数据管理对象。
 */
public class AccountManager {

    private static AccountManager instance;
    private static LoginManager loginManager;

    /**
     * Belongs to the instance, so calling init again starts from a fresh UserInfo, while the
     * static holders are kept.
     */
    private final UserInfo userInfo = new UserInfo();
    private static final OrderModel orderModel = new OrderModel();
    private static final GiftBagData giftBagData = new GiftBagData();

    /**
     * Each call replaces both the instance and the LoginManager.
     */
    public static void init(Context context) {
        instance = new AccountManager();
        loginManager = new LoginManager(context);
    }

    public static AccountManager getInstance() {
        return instance;
    }

    // ---- 账号 ----

    public static LoginManager getLoginManager() {
        return loginManager;
    }

    /** 下次启动时是否用保存的账号自动登录 */
    public void setAutoLogin(boolean autoLogin) {
        // The flag is written synchronously with commit, and then null is passed to setLoginInfo.
        loginManager.getContext().getSharedPreferences(LoginManager.LOGIN_CTRL_PREFS, Context.MODE_PRIVATE)
                .edit().putBoolean(LoginControlInfo.KEY_AUTO_LOGIN, autoLogin).commit();
        loginManager.setLoginInfo(null);
    }

    /** 当前用户；未登录时各项为空 */
    public UserInfo getUserInfo() {
        return userInfo;
    }

    public boolean isReady() {
        return loginManager != null;
    }

    /** 登录后读取用户资料（昵称、头像、手机号），完成后回调 listener */
    public void loadAccountData(final ActionListener listener) {
        // Sent in MODE_LOGIN_REQUIRED, so it is meant to be called after login.
        MallRequest request = new MallRequest(MallRequest.apiUrl + "/user/view_user_info", MallRequest.MODE_LOGIN_REQUIRED);
        request.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return true;
            }

            @Override
            public void onResult(Object sender, String resultStr, JSONObject json, boolean success) {
                if (success) {
                    // Each field falls back to its current value when its key is missing, so a
                    // partial response keeps the old values; phone falls back to getUserId()
                    // instead.
                    userInfo.setShopName(JsonUtil.getString(json, "nickname", userInfo.getShopName()));
                    userInfo.setHead(JsonUtil.getString(json, "head_url", userInfo.head));
                    userInfo.phoneNumber = JsonUtil.getString(json, "phone", userInfo.getUserId());
                }
                // The listener is also called on failure, with success false, but only when it is
                // non-null and alive.
                if (listener != null && listener.isAlive()) {
                    listener.onAction(sender, resultStr, success);
                }
            }
        });
    }

    /** 注册与找回密码 */
    public static GiftBagData getGiftBagData() {
        return giftBagData;
    }

    /** 扫码得到的推广购买信息 */
    public static OrderModel getOrderModel() {
        return orderModel;
    }

    // ---- 用户（ui/user） ----

    private static final com.telralor.game.model.user.AccountQuery accountQuery = new com.telralor.game.model.user.AccountQuery();

    /** 当前账号的游戏角色 */
    public static com.telralor.game.model.user.AccountQuery getAccountQuery() {
        return accountQuery;
    }

    // ---- 游戏数据 ----

    private static GameDataManager gameDataManager;

    /** 游戏列表与各游戏的数据；第一次取用时读取游戏列表 */
    public static synchronized GameDataManager getGameDataManager() {
        if (gameDataManager == null) {
            gameDataManager = new GameDataManager();
            gameDataManager.loadGames();
        }
        return gameDataManager;
    }
}
