/*
 * Tests the buyer's orders past payment: confirming receipt from the list and from the detail,
 * scoring and tipping, logistics, and the data of bought accounts. Screens are opened through
 * openOrders with a badge id. Order states and the seller's money are read from the server state
 * after each confirmed step.
 */
package com.telralor.game.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telralor.game.ui.order.buyer.MyOrderCentreFragment;

import org.junit.Test;

import java.math.BigDecimal;

import server.State;

/** Orders to confirm and finished orders: receipt, scores and tips, what was bought. */
public class FinishedOrderTest extends OrderTestBase {

    @Test
    public void confirmReceiptFromTheListAndTheDetailPaysTheSeller() throws Exception {
        // Fetched once before the receipts; its balance and records are read after each one, so
        // they reflect the server's changes to this user.
        State.User seller = server.state().users.get("13900000000");
        openOrders("view_wait_confirm_order");
        app.click("tv_payfor_commit", 0);
        assertEquals("是否确认要收货?", app.text("confirm_tip"));
        app.click("confirm_ok", 0);
        app.waitForNetwork();
        assertEquals("finished", order(PLAY_WITH).getString("state"));
        // assertEquals on BigDecimal compares scale too, so the balance must be 560.00 exactly,
        // not 560.0.
        assertEquals(new BigDecimal("560.00"), seller.balance);
        // The newest record is the last one in the list and names the received order.
        assertEquals(PLAY_WITH, seller.records.get(seller.records.size() - 1).getString("orderno"));
        // the centre opens on the orders to score
        assertEquals(MyOrderCentreFragment.typeReview,
                app.activity().getIntent().getIntExtra(MyOrderCentreFragment.pageTypeKey, -1));

        app.back();
        app.waitForNetwork();
        app.click("tv_obligation_product_subTitle", 0);
        app.waitForNetwork();
        assertEquals(FIRST_CHARGE, app.text("tv_confirmed_product_order"));
        app.click("bt_confirm_goods", 0);
        app.click("confirm_ok", 0);
        app.waitForNetwork();
        assertEquals("finished", order(FIRST_CHARGE).getString("state"));
        // The second receipt adds 6.00 to the seller's 560.00.
        assertEquals(new BigDecimal("566.00"), seller.balance);
        assertTrue(app.find("tv_evlucationOrder").size() == 1);
    }

    @Test
    public void scoreAnOrderThenTipTheWorker() throws Exception {
        openOrders("view_wait_pay_order");
        // Tab 4 lists the peripheral order, whose tv_payfor_commit opens the scoring screen.
        app.click("tab_title", 4);
        app.waitForNetwork();
        app.click("tv_payfor_commit", 0);
        app.waitForNetwork();
        app.click("bt_commit_award", 0);
        app.waitForNetwork();
        assertTrue(app.takeToasts().contains("请为订单评分"));

        for (int i = 0; i < 4; i++) {
            // Four taps on worker_score give the order a score of 4.
            app.click("worker_score", 0);
        }
        app.click("bt_yesorno_award", 0);
        app.type("et_input_award", "1");
        app.click("bt_commit_award", 0);
        app.waitForNetwork();
        assertTrue(app.takeToasts().contains("最低打赏2元"));
        // The score is stored even though the tip of 1 was refused under the minimum of 2.
        assertEquals(4, order(PERIPHERAL).getInt("order_score"));

        app.type("et_input_award", "5");
        app.click("bt_commit_award", 0);
        app.waitForNetwork();
        // the reward payment (the buy screens) opens for the worker
        assertEquals("金牌卖家", app.text("tv_ddName"));
    }

    @Test
    public void logisticsOfAPeripheral() {
        openOrders("view_wait_pay_order");
        app.click("tab_title", 4);
        app.waitForNetwork();
        app.click("tv_lookWuliu", 0);
        app.waitForNetwork();
        assertEquals("YT9876543210", app.text("tv_wuliuhao"));
        // Logistics steps are listed newest first: signed for, above out for delivery.
        assertEquals("已签收", text("tv_status", 0));
        assertEquals("上海 派送中", text("tv_status", 1));
    }

    @Test
    public void firstChargeAndBoughtAccountData() {
        openOrders("view_wait_confirm_order");
        // the first-charge order is second; its row comes first once the play-with order is received
        app.click("tv_payfor_commit", 0);
        app.click("confirm_ok", 0);
        app.waitForNetwork();
        app.back();
        app.waitForNetwork();
        app.click("img_lookshouchongInfo", 0);
        app.waitForNetwork();
        assertEquals("sc10001", app.text("tv_pop_sc_account"));
        assertEquals("scpass1", app.text("tv_pop_sc_password"));
        app.back();
        app.back();

        app.click("my_orders_ll", 0);
        app.waitForNetwork();
        app.click("tv_lookAccount", 0);
        app.waitForNetwork();
        // Group 0 is the account information, holding the account name glory88001.
        assertEquals("账号信息", text("tv_title", 0));
        assertEquals("glory88001", text("value", 0));
        assertEquals("安全信息", text("tv_title", 1));
    }
}
