/*
 * Exercises the personal info screen as the demo user. Each test logs in from the personal page,
 * opens the screen with openPersonalInfo, and acts through the harness. It then checks the views,
 * the app's login state and the test server's user record read through demo(). The mail is read
 * back with PasswordEncoder.decode, while the passwords and other fields are compared as stored.
 */
package com.telralor.game.ui.personal_info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telralor.game.account.crypto.PasswordEncoder;
import com.telralor.game.chongnengbase.ui.SwitchView;
import com.telralor.game.host.AppTestBase;
import com.telralor.game.model.AccountManager;
import com.telralor.game.ui.MainActivity;
import com.telralor.game.ui.login.LoginActivity;

import org.junit.Test;

import server.State;

public class ProfileTest extends AppTestBase {

    /**
     * The demo user's phone number, used both to log in and as the key of the server's user map.
     */
    private static final String DEMO = "13800000000";

    /** Logged in as the demo user, on the personal info screen. */
    private void openPersonalInfo() {
        logInFromThePersonalPage(DEMO);
        app.click("user_basic_info_ll", 0);
        app.waitForNetwork();
        // Guards the later clicks, which only make sense on the info fragment.
        assertEquals(PersonalInfoFragment.class.getName(), screen());
    }

    private State.User demo() {
        // Called afresh at each check, so each read looks the record up in the server state as it
        // stands then.
        return server.state().users.get(DEMO);
    }

    @Test
    public void autoLoginTurnedOffStaysOff() {
        openPersonalInfo();
        // Auto login starts on for the logged-in demo user.
        assertEquals(SwitchView.STATE_ON, ((SwitchView) app.view("auto_login_switch_btn", 0)).getState());
        app.click("auto_login_switch_btn", 0);
        // Leaving and reopening the screen shows the switch as reloaded, not just as the view last
        // drawn.
        app.back();
        app.click("user_basic_info_ll", 0);
        app.waitForNetwork();

        assertEquals(SwitchView.STATE_OFF, ((SwitchView) app.view("auto_login_switch_btn", 0)).getState());
        assertFalse(AccountManager.getLoginManager().canAutoLogin());
    }

    @Test
    public void editTheNicknameEmailAndQq() {
        openPersonalInfo();
        assertEquals("演示用户", app.text("user_nickname"));

        app.click("ll_nickName", 0);
        app.type("ed_getNewName", "新昵称");
        app.click("ll_changeNickName", 0);
        app.waitForNetwork();
        assertEquals(PersonalInfoFragment.class.getName(), screen());
        assertEquals("新昵称", app.text("user_nickname"));
        // The new nickname reached the server record as well as the screen.
        assertEquals("新昵称", demo().nickname);

        app.click("ll_Email", 0);
        app.type("ed_InputEmailInfo", "not-a-mail");
        app.click("ll_modificationEmail", 0);
        // The bad address is refused by a toast without waiting for the network, so the check
        // happens in the app.
        assertTrue(app.takeToasts().contains("请输入正确的邮箱"));
        app.type("ed_InputEmailInfo", "demo@mail.example");
        app.click("ll_modificationEmail", 0);
        app.waitForNetwork();
        assertEquals("demo@mail.example", app.text("tv_buyerEmail"));
        // The server keeps the mail encoded. Decoding it gives back the typed address.
        assertEquals("demo@mail.example", PasswordEncoder.decode(demo().mail));

        app.click("ll_QQNumber", 0);
        app.type("ed_InputInfo", "123456789");
        app.click("ll_modification", 0);
        app.waitForNetwork();
        assertEquals("123456789", app.text("tv_buyerQQ"));
        // Saving the QQ number leaves the nickname as set before, so each field is sent on its
        // own.
        assertEquals("新昵称", demo().nickname);
    }

    @Test
    public void changeTheLoginPasswordThenLogInAgain() {
        openPersonalInfo();
        app.click("modify_login_password_ll", 0);
        app.type("edit_mlg_oldpassword", "123456");
        app.type("edit_mlg_newpassword", "654321");
        app.type("edit_mlg_checknewpassword", "65432");
        app.click("btn_mlg_xiugai", 0);
        // The confirmation "65432" is one digit short of the new password, so the app refuses it
        // locally.
        assertTrue(app.takeToasts().contains("密码重新输入错误！"));

        app.type("edit_mlg_checknewpassword", "654321");
        app.click("btn_mlg_xiugai", 0);
        app.waitForNetwork();
        // A successful change logs the user out. The server then holds the new password.
        assertFalse(AccountManager.getLoginManager().isLoggedIn());
        assertEquals("654321", demo().password);
    }

    @Test
    public void setThenChangeTheWithdrawPassword() {
        openPersonalInfo();
        app.click("ll_IDCard", 0);
        app.waitForNetwork();
        app.type("et_inputNikeName", "张三");
        app.type("et_IDInfo", "110101199001011234");
        app.type("et_withdrawPassWord", "135790");
        app.click("ll_updataInfo", 0);
        app.waitForNetwork();
        // Saving the real name and ID number also sets the first withdraw password.
        assertEquals("135790", demo().payPassword);
        assertEquals("张三", demo().realName);

        app.click("ll_modificationWithDrawPsw", 0);
        // The old password must be the one just set above.
        app.type("edit_oldPassword", "135790");
        app.type("edit_newPassword", "246800");
        app.type("edit_confirmNewpassword", "246800");
        app.click("ll_motificationPayPsw", 0);
        app.waitForNetwork();
        assertEquals("246800", demo().payPassword);
    }

    @Test
    public void recoverTheWithdrawPasswordWithAnSmsCode() {
        openPersonalInfo();
        app.click("ll_findWithDrawPsw", 0);
        app.click("tv_gainVcode", 0);
        app.waitForNetwork();
        // Types the code the test server sent to the demo phone.
        app.type("et_inputVcode", server.smsCode(DEMO));
        app.type("et_newPassword", "112233");
        app.type("et_confirmPsw", "112234");
        app.click("ll_findPayPsw", 0);
        // The two new passwords differ in their last digit, so the app refuses them without a
        // request.
        assertTrue(app.takeToasts().contains("请确认两次输入的密码一致"));
        app.type("et_confirmPsw", "112233");
        app.click("ll_findPayPsw", 0);
        app.waitForNetwork();

        assertEquals("112233", demo().payPassword);
    }

    @Test
    public void pickAPictureFromTheGalleryAsTheAvatar() {
        openPersonalInfo();
        app.click("ll_avatar", 0);
        app.waitForNetwork();
        // Picks the second picture of the gallery grid.
        app.click("id_item_image", 1);
        app.click("select_ok_btn", 0);
        app.waitForNetwork();

        assertEquals(PersonalInfoFragment.class.getName(), screen());
        String head = AccountManager.getInstance().getUserInfo().head;
        // The avatar is uploaded and served from the test server's head folder. The assertion
        // message shows the URL if the prefix differs.
        assertTrue(head, head.startsWith(server.url() + "/static/head/"));
        // The app's user info and the server record hold the same URL.
        assertEquals(head, demo().headUrl);
    }

    @Test
    public void logOutFromThePersonalInfoScreen() {
        openPersonalInfo();
        // The title's right button asks to log out, and confirm_ok accepts.
        app.click("title_right_btn", 0);
        app.click("confirm_ok", 0);
        app.waitForNetwork();

        assertEquals(MainActivity.class, app.activity().getClass());
        assertFalse(AccountManager.getLoginManager().isLoggedIn());
        // Logging out also ends the session on the server.
        assertTrue(server.state().sessions.isEmpty());
        app.click("user_basic_info_ll", 0);
        // Without a login, the personal info entry leads to the login screen instead.
        assertEquals(LoginActivity.class, app.activity().getClass());
    }
}
