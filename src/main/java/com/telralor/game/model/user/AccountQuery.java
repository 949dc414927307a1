package com.telralor.game.model.user;

import com.telralor.game.model.AccountManager;

/**
 * 账号变化的记录：登录、退出或资料修改后版本加一，页面据此判断是否要重画用户信息。
 */
public class AccountQuery {

    public static final int REASON_INIT = 0;
    public static final int REASON_LOGIN = 1;
    public static final int REASON_LOGOUT = 2;

    private static String userId = "";
    private static int version = 0;

    /** 登录状态变化后调用 */
    public static void update(int reason) {
        boolean loggedIn = AccountManager.getLoginManager() != null && AccountManager.getLoginManager().isLoggedIn();
        userId = loggedIn ? AccountManager.getInstance().getUserInfo().getUserId() : "";
        version++;
    }

    /** 当前用户的资料变化后调用 */
    public static void refresh(int reason) {
        version++;
    }

    /** 当前账号及其资料版本的标识 */
    public static String getUserId() {
        return userId + "#" + version;
    }

    public static boolean isChanged(String lastUserId) {
        return !getUserId().equals(lastUserId);
    }
}
