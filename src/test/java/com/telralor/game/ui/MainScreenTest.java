/*
 * Drives the main activity's tabs, top buttons, badges, start-up dialogs and exit handling against
 * the per-test server. Each test changes server.state() (seed config, users, orders, counters)
 * before launchToMain, because the app reads them while starting. Tests that inspect the main
 * screen call closeDialogs first, while the dialog tests leave the dialogs open to read
 * confirm_title and press their buttons.
 */
package com.telralor.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telralor.game.host.AppTestBase;
import com.telralor.game.ui.action.GetInsistActionFragment;
import com.telralor.game.ui.order.buyer.MyOrderCentreFragment2;
import com.telralor.game.ui.user.SystemMessagesConversationsFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class MainScreenTest extends AppTestBase {

    @Test
    public void tabsSwitchPagesAndTheTopButtonsOpenTheirScreens() {
        launchToMain();
        closeDialogs();
        assertFalse(app.find("banner").isEmpty());

        app.click("PersonaPageTab", 0);
        // The Personal tab replaces the home content, so the banner disappears while
        // user_basic_info_ll shows; switching back to the home tab restores it.
        assertTrue(app.find("banner").isEmpty());
        assertFalse(app.find("user_basic_info_ll").isEmpty());
        app.click("HomePageTab", 0);
        assertFalse(app.find("banner").isEmpty());

        // The message, FuLi and centre buttons open their own screens instead of swapping tabs, so
        // each one is left with back before the next click.
        app.click("MassageTab", 0);
        assertEquals(SystemMessagesConversationsFragment.class.getName(), screen());
        app.back();
        app.click("FuLiPageTab", 0);
        assertEquals(GetInsistActionFragment.class.getName(), screen());
        app.back();
        app.click("centerBtn", 0);
        assertEquals(MyOrderCentreFragment2.class.getName(), screen());
        // The centre button opens the order centre on its wait-receive page; -1 as the default
        // makes a missing extra fail the check.
        assertEquals(MyOrderCentreFragment2.typeWaitReceive, app.activity().getIntent().getIntExtra(MyOrderCentreFragment2.pageTypeKey, -1));
    }

    @Test
    public void badgesShowTheServerCountsOnlyWhenLoggedIn() throws Exception {
        String uuid = server.state().users.get("13800000000").uuid;
        // only this order and the seed's unread system message
        server.state().orders.clear();
        server.state().orderMessages.clear();
        server.state().orders.add(new JSONObject().put("buyer_uuid", uuid).put("seller_uuid", "u1").put("state", "wait_pay"));
        launchToMain();
        closeDialogs();
        // Before logging in, neither badge view exists at all, not merely an empty one.
        assertTrue(app.find("tv_message_tips").isEmpty());
        assertTrue(app.find("tv_allorder_tips").isEmpty());

        app.click("PersonaPageTab", 0);
        app.click("user_basic_info_ll", 0);
        logIn("13800000000", "123456");

        assertEquals("1", app.text("tv_message_tips"));
        assertEquals("1", app.text("tv_allorder_tips"));
    }

    @Test
    public void startupShowsTheNoticeAndGiftBagsTheServerConfigures() throws Exception {
        launchToMain();

        // The first entry of the config's home dialogs is the notice expected on top after
        // start-up, with its title in confirm_title.
        JSONObject notice = server.state().seed.getJSONObject("config").getJSONObject("dialogs").getJSONArray("home").getJSONObject(0);
        assertEquals(notice.getString("title"), app.text("confirm_title"));
        assertFalse("gift bags", app.find("listv_jb_gift").isEmpty());
    }

    @Test
    public void aForcedUpdateShowsTheUpdateDialogBeforeTheNotice() throws Exception {
        // must_update with a min_version of 9.0.0 brings up the update dialog first; gift_bags is
        // emptied so that, after cancelling, the next confirm_title read is the notice's.
        JSONObject config = server.state().seed.getJSONObject("config");
        config.getJSONObject("update").put("must_update", 1).put("min_version", "9.0.0").put("title", "发现新版本");
        server.state().seed.put("gift_bags", new JSONArray());
        launchToMain();

        assertEquals("发现新版本", app.text("confirm_title"));
        app.click("confirm_cancel", 0);   // 以后再说
        app.waitForNetwork();
        JSONObject notice = config.getJSONObject("dialogs").getJSONArray("home").getJSONObject(0);
        assertEquals(notice.getString("title"), app.text("confirm_title"));
        // Cancelling must not report an update click: the click_update counter stays absent,
        // unlike in updatingNowReportsTheClick.
        assertNull(server.state().counters.get("click_update"));
    }

    @Test
    public void updatingNowReportsTheClick() throws Exception {
        server.state().seed.getJSONObject("config").getJSONObject("update").put("must_update", 1).put("min_version", "9.0.0");
        launchToMain();

        app.click("confirm_ok", 0);   // 立即更新
        app.waitForNetwork();
        // Confirming the update is counted on the server exactly once under click_update.
        assertEquals(1, (int) server.state().counters.get("click_update"));
    }

    @Test
    public void nothingShowsWhenTheServerConfiguresNoDialogs() throws Exception {
        // With no home dialogs and no gift bags configured, start-up must end with no dialog on
        // screen.
        server.state().seed.getJSONObject("config").getJSONObject("dialogs").put("home", new JSONArray());
        server.state().seed.put("gift_bags", new JSONArray());
        launchToMain();

        assertFalse(app.dialogShown());
    }

    @Test
    public void twoBacksWithinTwoSecondsLeaveTheApp() {
        launchToMain();
        closeDialogs();
        // Drains the toasts left from start-up, so the check below sees only the toast of the
        // first back press.
        app.takeToasts();
        app.back();
        assertTrue(app.takeToasts().contains("再按一次退出程序"));
        app.back();
        // The second back finishes the activity, so the driver reports no activity left.
        assertNull(app.activity());
    }
}
