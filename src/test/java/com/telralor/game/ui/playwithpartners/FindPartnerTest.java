/*
 * Follows a buyer from the training tab to a paid two-hour order with a partner. The test plays
 * the partner's voice sample and fills the order form. It submits while logged out, then submits
 * zero hours, and expects no order for that. With two hours it checks the new wait_pay order on
 * the server and the pay screen's order number. Paying from the balance must move the order to
 * wait_accept and show it in the buyer's order centre.
 */
package com.telralor.game.ui.playwithpartners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telralor.game.host.AppTestBase;
import com.telralor.game.ui.money.PayForHomeOrderFragment;
import com.telralor.game.ui.order.buyer.MyOrderCentreFragment;

import org.json.JSONObject;
import org.junit.Test;

import java.math.BigDecimal;

public class FindPartnerTest extends AppTestBase {

    @Test
    public void findAPartnerHearTheVoiceAndOrderHoursOfPlay() throws Exception {
        // Counted before anything runs: the new order is expected at exactly this index of the
        // server's list.
        int seedOrders = server.state().orders.size();
        launchToMain();
        closeDialogs();
        app.click("tv_playTrain", 0);
        app.waitForNetwork();
        assertEquals("¥25.00/小时", app.text("tv_priceHour"));

        app.click("img_head_show", 0);
        app.waitForNetwork();
        closeDialogs();
        assertEquals("小鹿", app.text("tv_playDetailName"));
        app.click("tv_playDetailVoiceTime", 0);
        // Playing the sample disables its button; after 4000 ms of test time it must be enabled
        // again.
        assertFalse(app.view("tv_playDetailVoiceTime", 0).isEnabled());
        app.advance(4000);
        assertTrue(app.view("tv_playDetailVoiceTime", 0).isEnabled());

        app.click("fill_buyinfo_btn", 0);
        // text1 is the row id in the dropdowns: entry 0 of the first and entry 1 of the second,
        // which the order check below expects as 安卓系统 and QQ区.
        app.click("ed_chooseIsMoble", 0);
        app.click("text1", 0);
        app.click("ed_chooseIsMoble2", 0);
        app.click("text1", 1);
        app.type("et_isMobleInput", "微信1区");
        app.type("et_playHour", "0");
        app.type("et_playPhone", "13800000000");
        app.type("et_playQQ", "123456");
        // Tapping submit while logged out leads to the login here, and the test submits again
        // after logging in.
        app.click("tv_submitOrder", 0);
        logIn("13800000000", "123456");
        app.click("tv_submitOrder", 0);
        app.waitForNetwork();
        assertTrue(app.takeToasts().contains("请输入正确的陪玩小时数"));
        // The zero-hour submit must not reach the server: the order count stays at the seed count.
        assertEquals(seedOrders, server.state().orders.size());

        app.type("et_playHour", "2");
        app.click("tv_submitOrder", 0);
        app.waitForNetwork();
        assertEquals(PayForHomeOrderFragment.class.getName(), screen());
        JSONObject order = server.state().orders.get(seedOrders);
        assertEquals(order.getString("orderno"), app.activity().getIntent().getStringExtra(PayForHomeOrderFragment.ORDER_NO_KEY));
        assertEquals("wait_pay", order.getString("state"));
        assertEquals(7, order.getInt("sale_type"));
        assertEquals("u10003", order.getString("seller_uuid"));
        // Two hours at the listed ¥25.00 an hour gives 50.00.
        assertEquals("50.00", order.getString("amount"));
        assertEquals("安卓系统 QQ区 微信1区", order.getString("buyer_game_os") + " " + order.getString("buyer_region") + " " + order.getString("buyer_server"));
        // optString gives an empty string for log entries without an event, so those never match;
        // three submit taps were made and exactly two such events are expected.
        assertEquals(2, server.state().logs.stream().filter(l -> l.optString("event").equals("click_submit_order")).count());

        // paid from the balance, it waits for the partner among the buyer's orders
        app.click("cb_check_blance", 0);
        app.click("bt_confirm_paying", 0);
        app.waitForNetwork();
        assertEquals("您已成功支付 ¥ 50.00", app.text("payMoney"));
        // Reads the same object fetched before paying, so this expects the server to change the
        // stored order in place.
        assertEquals("wait_accept", order.getString("state"));
        assertEquals(new BigDecimal("78.50"), server.state().users.get("13800000000").balance);
        app.click("completePay", 0);
        app.waitForNetwork();
        assertEquals(MyOrderCentreFragment.class.getName(), screen());
        app.click("tv_finished_product_subname", 0);
        app.waitForNetwork();
        assertEquals(order.getString("orderno"), app.text("tv_playOrderNo"));
        assertEquals("小鹿", app.text("tv_playOrderName"));
        // The order's hours are shown with one decimal, so 2 reads as x2.0小时.
        assertEquals("x2.0小时", app.text("tv_playing_price"));
    }
}
