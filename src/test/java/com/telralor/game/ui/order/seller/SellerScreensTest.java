/*
 * Opens two seller-side screens after switching to seller mode. The seller profile is reached from
 * the Personal page header, and the gold buy-back list is opened directly by class name. The
 * profile test also logs out from that screen, then checks the server session, the login manager
 * and the activity the app returns to.
 */
package com.telralor.game.ui.order.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.telralor.game.model.AccountManager;
import com.telralor.game.ui.MainActivity;
import com.telralor.game.ui.order.buyer.SellGoldenCenterFragment;
import com.telralor.game.ui.user.SellerPersonInfoFragment;

import org.junit.Test;

/** The seller profile, and the gold buy-back list, which nothing in the app opens (the generic entry). */
public class SellerScreensTest extends SellerTestBase {

    @Test
    public void theSellerProfileShowsTheUserAndLogsOut() {
        // The nickname is set before login so that the profile's name comes from the server's user
        // record.
        server.state().users.get(SELLER).nickname = "新店名";
        openSellerPage();
        app.click("user_basic_info_ll", 0);
        app.waitForNetwork();
        assertEquals(SellerPersonInfoFragment.class.getName(), screen());
        assertEquals("新店名", app.text("tv_bussinessName"));
        assertEquals(SELLER, app.text("tv_bussinessAccount"));
        assertEquals(SELLER, app.text("tv_bussinessPhoneNumber"));
        assertEquals("860分", app.text("tv_RatingScore"));

        app.click("title_right_btn", 0);
        assertEquals("确定退出登录？", app.text("confirm_tip"));
        app.click("confirm_ok", 0);
        app.waitForNetwork();
        // Confirming the logout ends both the server session and the local login.
        assertTrue(server.state().sessions.isEmpty());
        assertEquals(false, AccountManager.getLoginManager().isLoggedIn());
        assertEquals(MainActivity.class, app.activity().getClass());
    }

    @Test
    public void theGoldBuyBackListShowsTheSellersBuyBackOrders() {
        openSellerPage();
        app.open(SellGoldenCenterFragment.class.getName());
        app.waitForNetwork();
        // The first row is the buy-back order waiting for receipt, and its code name and role come
        // from the seed data.
        assertEquals("202601010800000100", text("tv_sellgolden_receiver_orderno", 0));
        assertEquals("等待收货", text("tv_payforing", 0));
        assertEquals("工作室收货号", text("tv_sellgolden_codename", 0));
        assertEquals("卖家的剑魂", text("tv_sellgolden_receiver_role", 0));
        // and the finished one below it
        assertEquals(2, ((ListView) app.view("listview_sellGolden", 0)).getAdapter().getCount());
    }
}
