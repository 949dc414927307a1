/*
 * Process-wide singleton holding whether today's sign-in is done; setTodaySigned records the
 * server's answer and reset sets it back to false.
 */
package com.telralor.game.model.user;

/**
 * 当天是否已签到（登录时由服务器告知）。
 */
public class SignInManager {

    private static SignInManager instance;
    private boolean todaySigned;

    public static synchronized SignInManager getInstance() {
        if (instance == null) {
            instance = new SignInManager();
        }
        return instance;
    }

    public void reset() {
        todaySigned = false;
    }

    public void setTodaySigned(boolean signed) {
        todaySigned = signed;
    }
}
