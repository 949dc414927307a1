/*
 * Holds the remembered login state: the auto-login flag, account id, password, new password, last
 * login time and session id, each with a getter and setter. It also defines one key string for
 * each of these values, for callers that store them.
 */
package com.telralor.game.login.model;

/**
 * 系统登录控制信息
 */
public class LoginControlInfo {
    
    private static final String TAG = "LoginCtrlInfo";

    // 登录参数信息 Key值
    public static final String KEY_AUTO_LOGIN = "auto_login";   // 是否开启自动登录
    public static final String KEY_LAST_ACCOUNT_ID = "last_login_accountid";    // 账号信息
    public static final String KEY_LAST_PASSWORD = "last_login_password";   // 密码
    public static final String KEY_LAST_TIME = "last_login_time";   // 登陆时间
    public static final String KEY_LAST_SESSION_ID = "last_login_sessionid";    // sessionid
    public static final String KEY_LAST_NEW_PASSWORD = "last_login_new_password";   // 新密码
    
    // 自动登录
    private boolean autoLogin;
    
    // 上次账户
    private String accountId;
    
    // 上次密码
    private String password;
    
    // 上次登录时间
    private long loginTime;
    
    // sessionid
    private String sessionId;
    
    private String newPassword;
    
    /**
     * Starts every string empty, the flag false and the time 0, so the getters return null only
     * after a setter has been passed null.
     */
    public LoginControlInfo() {
        autoLogin = false;
        accountId = "";
        password = "";
        loginTime = 0;
        sessionId = "";
        newPassword = "";
    }
    
    public boolean isAutoLogin() {
        return autoLogin;
    }
    
    public String getAccountId() {
        return accountId;
    }
    
    public String getPassword() {
        return password;
    }
    
    public long getLoginTime() {
        return loginTime;
    }
    
    public String getSessionId() {
        return sessionId;
    }
    
    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }
    
    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }
    
    public void setPassword(String password) {
        this.password = password;
    }
    
    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }
    
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
    
    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }
    
    public String getNewPassword() {
        return this.newPassword;
    }
}
