/*
 * Runs two startup tasks side by side and calls the listener when both have reported back, using
 * pending as a countdown.
 */
package com.telralor.game.launch.welcome;

import com.telralor.game.login.model.LoginManager;
import com.telralor.game.manager.server.config.ConfigManager;
import com.telralor.game.model.AccountManager;
import com.telralor.game.model.login.LoginCallbacks;
import com.telralor.game.model.user.UserInfo;

/**
 * 启动时的加载：读取服务器配置，能自动登录时用上次的账号登录；都结束后通知欢迎页。
 */
public class WelcomeLoader {

    /**
     * Counts the config load and the login step; the count is never reset, so each instance serves
     * one start call.
     */
    private int pending = 2;
    private WelcomeListener listener;

    public void start(WelcomeListener listener) {
        this.listener = listener;

        ConfigManager.getInstance().load(new Runnable() {
            @Override
            public void run() {
                finishOne();
            }
        });

        LoginManager loginManager = AccountManager.getLoginManager();
        if (loginManager.canAutoLogin()) {
            loginManager.loginWithStoredAccount(new LoginCallbacks.LoginCallback() {
                @Override
                public void onResult(boolean success, UserInfo userInfo, String errorInfo) {
                    finishOne();
                }
            });
        } else {
            // Without auto login, the login step counts as done at once, so only the config load
            // is awaited.
            finishOne();
        }
    }

    /**
     * Fires when the second of the two completions arrives, whichever finishes first; the login
     * result and error text are ignored.
     */
    private void finishOne() {
        pending--;
        if (pending == 0) {
            listener.onLoadFinished();
        }
    }
}
