/*
 * Covers the account screens reached from the Personal page: registering with an SMS code, logging
 * in by password or by code, resetting a password, and the saved login on the next start. SMS
 * codes are taken from the server with smsCode after the request to send them, so that step must
 * follow waitForNetwork. Each test reaches the login screen through openLogin and checks which
 * activity is on top.
 */
package com.telralor.game.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telralor.game.host.AppDriver;
import com.telralor.game.host.AppTestBase;
import com.telralor.game.model.AccountManager;
import com.telralor.game.ui.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AccountsTest extends AppTestBase {

    private static final String DEMO = "13800000000";

    /** From the main screen to the login screen, through the Personal page. */
    private void openLogin() {
        launchToMain();
        closeDialogs();
        app.click("PersonaPageTab", 0);
        app.click("user_basic_info_ll", 0);
        assertEquals(LoginActivity.class, app.activity().getClass());
    }

    @Test
    public void registerWithAnSmsCodeThenLogIn() {
        openLogin();
        app.click("freeregister_link", 0);
        assertEquals(RegisterActivity.class, app.activity().getClass());

        // The toast for this seven-digit phone is read without waiting for the network.
        app.type("register_phone_number", "1390000");
        app.click("get_verification_code_btn", 0);
        assertTrue(app.takeToasts().contains("请输入正确的手机号"));

        app.type("register_phone_number", "13900001111");
        app.click("get_verification_code_btn", 0);
        app.waitForNetwork();
        app.type("register_password", "abc123");
        assertFalse("done waits for the code", app.view("register_btn_done", 0).isEnabled());
        app.type("register_vcode", server.smsCode("13900001111"));
        app.click("register_btn_done", 0);
        app.waitForNetwork();

        // After registering, login_btn leads back to the login screen with the new phone filled
        // in.
        app.click("login_btn", 0);
        assertEquals(LoginActivity.class, app.activity().getClass());
        assertEquals("13900001111", app.text("account_id"));
        logIn("13900001111", "abc123");
        assertEquals(MainActivity.class, app.activity().getClass());
        // The nickname of a new account is its phone with the middle four digits masked:
        // 13900001111 becomes 139****1111.
        assertEquals("139****1111", app.text("personal_nickname"));
    }

    @Test
    public void logInWithThePasswordRefusesAWrongOneAndEmptyFields() {
        openLogin();
        // The login screen opens in code mode, as the SMS test shows; this switches it to the
        // password form.
        app.click("ll_switchLoginWays", 0);
        app.click("login_btn", 0);
        assertTrue(app.takeToasts().contains("请输入注册手机号"));
        app.type("account_id", DEMO);
        app.click("login_btn", 0);
        assertTrue(app.takeToasts().contains("请输入密码"));
        // 654321 is not the demo password, which is 123456 below.
        app.type("password", "654321");
        app.click("login_btn", 0);
        app.waitForNetwork();
        assertTrue(app.takeToasts().contains("账号或密码错误"));
        assertEquals(LoginActivity.class, app.activity().getClass());

        app.type("password", "123456");
        app.click("login_btn", 0);
        app.waitForNetwork();
        assertEquals(MainActivity.class, app.activity().getClass());
        assertEquals("演示用户", app.text("personal_nickname"));
    }

    @Test
    public void logInWithAnSmsCode() {
        openLogin();
        app.type("account_id", DEMO);
        app.click("tv_get_vcode", 0);
        app.waitForNetwork();
        app.type("vcode", server.smsCode(DEMO));
        app.click("login_btn", 0);
        app.waitForNetwork();

        assertEquals(MainActivity.class, app.activity().getClass());
        assertEquals("演示用户", app.text("personal_nickname"));
    }

    @Test
    public void resetAForgottenPassword() {
        openLogin();
        app.type("account_id", DEMO);
        app.click("forgetpasswd_link", 0);
        assertEquals(DEMO, app.text("register_phone_number"));
        app.click("get_verification_code_btn", 0);
        app.waitForNetwork();
        app.type("register_password", "newpass1");
        app.type("register_vcode", server.smsCode(DEMO));
        app.click("register_btn_done", 0);
        app.waitForNetwork();

        assertEquals(LoginActivity.class, app.activity().getClass());
        logIn(DEMO, "123456");
        // After the reset the old password 123456 is refused.
        assertTrue(app.takeToasts().contains("账号或密码错误"));
        app.type("password", "newpass1");
        app.click("login_btn", 0);
        app.waitForNetwork();
        assertEquals(MainActivity.class, app.activity().getClass());
    }

    @Test
    public void savedAccountAndAutoLoginOnTheNextStart() {
        openLogin();
        logIn(DEMO, "123456");

        // the next start: a new process reads the saved login and logs in by itself
        app.activity().finish();
        // Re-initialising the account manager and launching again reads what the first login
        // saved, as a new process would.
        AccountManager.init(RuntimeEnvironment.getApplication());
        app = AppDriver.launch();
        assertTrue(AccountManager.getLoginManager().isLoggedIn());
        closeDialogs();
        app.click("PersonaPageTab", 0);
        assertEquals("演示用户", app.text("personal_nickname"));

        // the saved account is offered on the login screen
        AccountManager.getLoginManager().forceLogout();
        app.click("user_basic_info_ll", 0);
        assertEquals(DEMO, app.text("account_id"));
        app.click("ll_switchLoginWays", 0);
        // No password is typed, yet the login succeeds, so the password form is filled from the
        // saved account.
        app.click("login_btn", 0);
        app.waitForNetwork();
        assertEquals(MainActivity.class, app.activity().getClass());
    }
}
