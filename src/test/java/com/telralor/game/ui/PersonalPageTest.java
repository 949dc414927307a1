/*
 * Drives the Personal tab against the local server. Logged out, the nickname is absent, the credit
 * is masked, and a grid item first sends the user to LoginActivity, then opens the chosen page
 * once login succeeds. Logged in, the page shows the nickname, the credit and a badge with the
 * number of the buyer's orders waiting for payment. Settings open without any login.
 */
package com.telralor.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telralor.game.host.AppTestBase;
import com.telralor.game.ui.login.LoginActivity;
import com.telralor.game.ui.set.SetFragment;
import com.telralor.game.ui.user.BuyerBalanceFragment;
import com.telralor.game.ui.user.CouponsFragment;

import org.json.JSONObject;
import org.junit.Test;

public class PersonalPageTest extends AppTestBase {

    // the buyer's grid: balance, coupons, game roles, settings, help
    private static final int BALANCE = 0;
    private static final int COUPONS = 1;
    /**
     * Index 2, the game roles item, is not used by these tests.
     */
    private static final int SETTINGS = 3;

    @Test
    public void loggedOutItemsAskForLoginThenOpen() {
        launchToMain();
        closeDialogs();
        app.click("PersonaPageTab", 0);
        assertTrue(app.find("personal_nickname").isEmpty());
        assertEquals("交易积分: ***", app.text("user_credit"));

        // After logging in from here, the app continues on to the balance page rather than
        // returning to the grid.
        app.click("item_img", BALANCE);
        assertEquals(LoginActivity.class, app.activity().getClass());
        logIn("13800000000", "123456");

        assertEquals(BuyerBalanceFragment.class.getName(), screen());
        assertEquals("128", app.text("balance_integer"));
        assertEquals(".50", app.text("balance_decimal"));
    }

    @Test
    public void loggedInPageShowsTheUserAndTheOrderCounts() throws Exception {
        String uuid = server.state().users.get("13800000000").uuid;
        int waiting = 2;
        for (JSONObject o : server.state().orders) {
            // Counts the seed orders of this buyer still in wait_pay. The count starts at 2 for
            // the two orders added below, so with one matching seed order the badge must read 3.
            waiting += uuid.equals(o.optString("buyer_uuid")) && o.optString("state").equals("wait_pay") ? 1 : 0;
        }
        for (int i = 0; i < 2; i++) {
            server.state().orders.add(new JSONObject().put("buyer_uuid", uuid).put("seller_uuid", "u1").put("state", "wait_pay"));
        }
        logInFromThePersonalPage("13800000000");

        assertEquals("演示用户", app.text("personal_nickname"));
        assertEquals("交易积分: 35", app.text("user_credit"));
        ViewGroup waitPay = (ViewGroup) app.view("view_wait_pay_order", 0);
        boolean badge = false;
        for (int i = 0; i < waitPay.getChildCount(); i++) {
            View child = waitPay.getChildAt(i);
            // The badge can be any shown TextView child of the wait-pay view, so every child is
            // checked and one match is enough.
            badge |= child.isShown() && child instanceof TextView && ("" + waiting).contentEquals(((TextView) child).getText());
        }
        assertTrue("the seed's and two more orders wait for payment", badge);

        app.click("item_img", COUPONS);
        assertEquals(CouponsFragment.class.getName(), screen());
    }

    @Test
    public void settingsOpenWithoutLogin() {
        launchToMain();
        closeDialogs();
        app.click("PersonaPageTab", 0);

        app.click("item_img", SETTINGS);
        assertEquals(SetFragment.class.getName(), screen());
    }
}
