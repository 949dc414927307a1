/*
 * Exercises the FuLi rebate page and the daily coin draw as the seed buyer 13800000000, logged in
 * through the Personal page. Results are read both from the screen and from the server's
 * State.User record, so repeated or refused claims can be shown to leave the balance unchanged.
 */
package com.telralor.game.ui.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.telralor.game.host.AppTestBase;

import org.junit.Test;

import java.math.BigDecimal;

import server.State;

public class ActivitiesTest extends AppTestBase {

    /**
     * Text of the n-th view with this id, for rows that share one id.
     */
    private String text(String id, int n) {
        return ((TextView) app.view(id, n)).getText().toString();
    }

    private State.User logInAsTheBuyer() {
        logInFromThePersonalPage("13800000000");
        return server.state().users.get("13800000000");
    }

    @Test
    public void aRebateIsAddedToTheBalanceOnce() {
        State.User buyer = logInAsTheBuyer();
        app.click("FuLiPageTab", 0);
        app.waitForNetwork();
        assertEquals("第1次返利金额 3.00", app.text("tv_price"));
        // The second rebate row is already marked as expired before any click.
        assertEquals("已过期", text("tv_gain", 1));

        app.click("tv_gain", 0);
        app.waitForNetwork();
        assertTrue(app.takeToasts().contains("领取成功，返利已存入余额"));
        // The first row's 3.00 rebate lands in the server balance, so 131.50 here means the seed
        // balance was 128.50.
        assertEquals(new BigDecimal("131.50"), buyer.balance);

        app.click("tv_gain", 0);
        app.waitForNetwork();
        assertTrue(app.takeToasts().contains("返利已领取"));
        app.click("tv_gain", 1);
        app.waitForNetwork();
        assertTrue(app.takeToasts().contains("返利已过期"));
        // Neither the repeated claim nor the claim on the expired row changes the balance.
        assertEquals(new BigDecimal("131.50"), buyer.balance);
    }

    @Test
    public void coinsAreDrawnOnceADayIntoTheWallet() {
        logInAsTheBuyer();
        app.open(AllActionFragment.class.getName());
        app.waitForNetwork();
        assertEquals("0次", app.text("tv_totalCount"));
        assertEquals("代代币", app.text("tv_coinName"));

        // Drawing from the second row raises the total to 1 and turns that row to 明日再来; the first
        // row is then drawn twice, and only the first of those draws counts, giving 2.
        app.click("ll_state", 1);
        app.waitForNetwork();
        assertEquals("1次", app.text("tv_totalCount"));
        assertEquals("明日再来", text("tv_state", 1));
        app.click("ll_state", 0);
        app.waitForNetwork();
        app.click("ll_state", 0);
        app.waitForNetwork();
        assertTrue(app.takeToasts().contains("今日已领取，明日再来"));
        assertEquals("2次", app.text("tv_totalCount"));

        app.click("ll_wallet", 0);
        app.waitForNetwork();
        assertEquals(MyWalletFragment.class.getName(), screen());
        assertEquals("代代币", app.text("tv_show_title"));
        // Two coin rows, one for each draw made above.
        assertEquals(2, app.find("tv_show_title").size());

        // shown again twice before either reply arrives: each reply replaces the rows
        fragment(MyWalletFragment.class).onVisibilityChanged(View.VISIBLE);
        // Called before the first reply is handled; after both replies the list still holds two
        // rows, not four.
        fragment(MyWalletFragment.class).onVisibilityChanged(View.VISIBLE);
        app.waitForNetwork();
        assertEquals(2, app.find("tv_show_title").size());
    }
}
