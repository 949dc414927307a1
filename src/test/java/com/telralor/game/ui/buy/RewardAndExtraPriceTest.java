/*
 * Each test opens an order list through a badge on the Personal page, pays through the password
 * dialog and checks the money on the server. A wrong password leaves the buyer's 128.50 untouched.
 * The correct one takes the 5.00 reward from the buyer, leaving 123.50, gives it to the worker
 * whose balance becomes 505.00, and records it on the order.
 */
package com.telralor.game.ui.buy;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.math.BigDecimal;

/** Paying the worker a reward and the price difference the worker asked for, from the balance after the password. */
public class RewardAndExtraPriceTest extends BuyTestBase {

    private void openOrders(String badge) {
        logInFromThePersonalPage("13800000000");
        tap(badge, 0);
    }

    private void payWithPassword(String password) {
        tap("bt_startPay", 0);
        app.type("password_tv", password);
        tap("confirm_ok", 0);
    }

    @Test
    public void aRewardGoesFromTheBuyersBalanceToTheWorker() throws Exception {
        openOrders("view_wait_pay_order");
        tap("tab_title", 4);
        tap("tv_payfor_commit", 0);
        for (int i = 0; i < 4; i++) {
            app.click("worker_score", 0);
        }
        app.click("bt_yesorno_award", 0);
        app.type("et_input_award", "5");
        tap("bt_commit_award", 0);
        payWithPassword("654321");
        assertEquals(new BigDecimal("128.50"), demo().balance);
        payWithPassword("123456");
        assertEquals("您已成功打赏 ¥ 5.00", app.text("payMoney"));
        assertEquals(new BigDecimal("123.50"), demo().balance);
        assertEquals(new BigDecimal("505.00"), server.state().users.get("13900000000").balance);
        assertEquals("5.00", server.state().order("202601061100000031").getString("reward_amount"));
    }

    @Test
    public void thePriceDifferenceIsPaidAndAnswersTheException() throws Exception {
        JSONObject o = server.state().order("202601041000000001");
        JSONArray ex = o.getJSONArray("exceptions");
        // The order's first three exceptions get state 1; the fourth is the one the agreement
        // answers, which leaves agree at 2.
        for (int i = 0; i < 3; i++) {
            ex.getJSONObject(i).put("state", 1);
        }
        openOrders("view_wait_deliver_order");
        tap("tv_receving_product_subTitle", 0);
        tap("ll_abnormal_orders", 0);
        tap("bt_exprice_agree", 0);
        assertEquals("¥30.00", app.text("tv_showPayNumber"));
        payWithPassword("123456");
        assertEquals("您已成功支付 ¥ 30", app.text("payMoney"));
        // 128.50 - 30.00 = 98.50, and the order's amount rises to 330.00.
        assertEquals(new BigDecimal("98.50"), demo().balance);
        assertEquals("330.00", o.getString("amount"));
        assertEquals(2, ex.getJSONObject(3).getInt("agree"));
    }
}
