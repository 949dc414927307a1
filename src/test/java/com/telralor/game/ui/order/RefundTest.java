/*
 * Drives the buyer's refund screens through the app harness. Each test opens an order list, clicks
 * views by id and index, waits for the network replies, then checks both the screens and the order
 * records the test server keeps, read through order(). The server rules are also probed directly
 * with refusal(path, params...), which returns the server's refusal text. An empty result goes
 * with an accepted call, as the state checks after those calls show. The steps change seeded
 * orders such as RUNNING_BOOSTING, so each assertion depends on the steps before it in the same
 * test.
 */
package com.telralor.game.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telralor.game.ui.component.webview.WebViewBase;
import com.telralor.game.ui.order.buyer.MyOrderCentreFragment2;

import org.json.JSONObject;
import org.junit.Test;

/** Refunds on the buyer's side: asking for one, cancelling it, answering the seller's. */
public class RefundTest extends OrderTestBase {

    /**
     * Order numbers of two seeded orders already in refund. The buyer raised the first and the
     * seller raised the second, and the tests rely on which side raised each.
     */
    static final String BUYER_REFUND = "202601071000000002";
    static final String SELLER_REFUND = "202601070900000001";

    @Test
    public void aRefundIsRefusedAfterDeliveryAndAskedForWhileRunning() throws Exception {
        // The awaiting-confirmation list holds an order the seller has already delivered. Its
        // refund button therefore only shows a toast and lands on a web view, with no refund form.
        openOrders("view_wait_confirm_order");
        app.click("tv_obligation_product_subTitle", 0);
        app.waitForNetwork();
        app.click("tv_chargeBack", 0);
        app.waitForNetwork();
        assertTrue(app.takeToasts().contains("卖家已发货，退款请与卖家协商或申请客服介入"));
        assertEquals(WebViewBase.class.getName(), screen());
        // Two backs leave the web view and the order detail and return to the order tabs.
        app.back();
        app.back();

        // Tab 2 lists the running orders. Its first entry is the one checked later as
        // RUNNING_BOOSTING.
        app.click("tab_title", 2);
        app.waitForNetwork();
        app.click("tv_receving_product_subTitle", 0);
        app.waitForNetwork();
        app.click("cl_newReBack", 0);
        app.waitForNetwork();
        // Confirms the dialog that opens the refund form.
        app.click("confirm_ok", 0);
        app.waitForNetwork();
        app.click("et_chooseCause", 0);
        // Index 1 of the drop-down picks the cause that the refund detail later shows as ending
        // the boosting for the player's reasons, settled by progress.
        app.click("text1", 1);
        app.type("et_chargeback_reason", "打手说账号有问题");
        // Turns on the request for compensation, which the stored require_indemnity of 1 confirms
        // later.
        app.click("bt_chargeback_award", 0);
        // 30.00 of deposits shown: 20.00 account safety and 10.00 completion
        app.type("ed_inPutSafeAcount", "50");
        app.click("bt_backdetail_commit", 0);
        app.waitForNetwork();
        // 50 is more than the 30 of deposits, so the app refuses it with a toast about the deposit
        // limit.
        assertTrue(app.takeToasts().contains("要求赔偿金额不能大于商品保证金"));
        // The order is still receiving, so the refused form sent no refund.
        assertEquals("receiving", order(RUNNING_BOOSTING).getString("state"));
        // 20 fits within the 30 of deposits, so this attempt is sent.
        app.type("ed_inPutSafeAcount", "20");
        app.type("ed_inputWxinNumber", "wx_buyer88");
        app.click("bt_backdetail_commit", 0);
        app.waitForNetwork();

        // the refund tab, newest refund first
        assertEquals("买家发起退单", app.text("tv_back_payforing"));
        assertEquals("璀璨钻石 → 超凡大师", app.text("tv_chargeback_product_name9"));
        JSONObject refund = order(RUNNING_BOOSTING).getJSONObject("refund_data");
        // The group id the server stores for the cause picked at index 1.
        assertEquals("dd2", refund.getString("rf_group_id"));
        assertEquals(1, refund.getInt("require_indemnity"));
        assertEquals("wx_buyer88", refund.getString("weixin"));
        // settled by the order's 40% progress: 180 back, and the 30 of deposits as compensation
        assertEquals(210, refund.getDouble("refund_money_to_buyer"), 0.001);
        app.click("tv_payfor_commit", 0);
        app.waitForNetwork();
        assertEquals("原因：由于玩家原因终止代练，按进度结算", app.text("backReason"));
        assertEquals("详细原因：打手说账号有问题", app.text("backDetailReason"));
        // The refund detail shows the same 210, as "¥ " and one decimal.
        assertEquals("¥ 210.0", app.text("tv_refundMoney"));
        // The cancel button is offered because this refund was raised by the buyer.
        assertFalse(app.find("reBackOrder").isEmpty());

        // the order's detail keeps the worker's open exceptions; their history answers the last
        app.back();
        // Opens the order's detail from its row in the refund tab.
        app.click("tv_chargeback_product_name9", 0);
        app.waitForNetwork();
        // The detail shows the boosting as paused while a problem is being resolved, not as
        // refunding.
        assertEquals("代练暂停中(协助解决问题)", app.text("tv_orderstate"));
        app.click("ll_abnormal_orders", 0);
        app.waitForNetwork();
        app.click("ll_pricetype", 0);
        // The worker's open price-difference exception asks for 30.
        assertEquals("¥30", app.text("tv_exprice_money"));
        app.click("bt_exprice_refuse", 0);
        app.waitForNetwork();
        // The price exception sits at index 3 of the order's exception list. After the refusal it
        // holds agree 1 and the reason text the app sent, meaning "waiting for the buyer to
        // check".
        JSONObject price = order(RUNNING_BOOSTING).getJSONArray("exceptions").getJSONObject(3);
        assertEquals(1, price.getInt("agree"));
        assertEquals("等待买家核对", price.getString("reject_reason"));
    }

    @Test
    public void cancelMyRefundAndAgreeToTheSellers() throws Exception {
        // The refund list starts with BUYER_REFUND, as its role text "由买家发起退款" (raised by the
        // buyer) confirms.
        openOrders("view_refund_order");
        app.click("tv_payfor_commit", 0);
        app.waitForNetwork();
        assertEquals("由买家发起退款", app.text("backRole"));
        assertEquals("原因：商品与描述不符，全额退款", app.text("backReason"));
        // Cancelling its own refund puts the order back to receiving. The app then shows the
        // receiving list, whose first product is checked next.
        app.click("reBackOrder", 0);
        app.waitForNetwork();
        assertTrue(app.takeToasts().contains("已撤销退款"));
        assertEquals("receiving", order(BUYER_REFUND).getString("state"));
        assertEquals("源计划 皮肤", app.text("tv_receving_product_subTitle"));
        app.back();
        app.back();
        app.back();

        // With the buyer's refund cancelled, the first refund listed is now the seller's,
        // SELLER_REFUND.
        app.click("view_refund_order", 0);
        app.waitForNetwork();
        assertEquals("卖家发起退单", app.text("tv_back_payforing"));
        app.click("tv_payfor_commit", 0);
        app.waitForNetwork();
        assertEquals("由卖家发起退款", app.text("backRole"));
        assertEquals("¥ 90.0", app.text("tv_refundMoney"));
        // Agreeing ends the seller's refund. The app returns to the order centre, on the finished
        // list.
        app.click("ll_agree", 0);
        app.waitForNetwork();
        assertEquals(MyOrderCentreFragment2.class.getName(), screen());
        assertEquals("永恒钻石 → 至尊星耀", app.text("tv_finished_product_subname"));
        assertEquals("finished", order(SELLER_REFUND).getString("state"));
        assertEquals(5, order(SELLER_REFUND).getInt("refund_state"));
        // The buyer u10001 stays at 128.50 when nothing moves, as refundRulesOnBothSides shows.
        // Agreeing therefore credits exactly the 90.0 shown: 128.50 + 90 = 218.50.
        assertEquals("218.50", server.state().findUuid("u10001").balance.toPlainString());
        assertEquals("560.00", server.state().findUuid("u10002").balance.toPlainString());
    }

    @Test
    public void refundRulesOnBothSides() throws Exception {
        // Opening the list only sets up the logged-in buyer session. The checks below call the
        // server directly.
        openOrders("view_refund_order");
        // The three refusals cover an unpaid order, an order already in refund and an order that
        // has ended.
        assertEquals("订单尚未支付，不能退单", refusal("refund/is_allow_refund", "orderno", UNPAID_BOOSTING));
        assertEquals("订单正在退单中，请联系客服协调", refusal("refund/is_allow_refund", "orderno", BUYER_REFUND));
        assertEquals("订单已结束，不能退单", refusal("refund/is_allow_refund", "orderno", PERIPHERAL));
        // A group text that names no known cause is refused with a request to choose a cause.
        assertEquals("请选择退单原因", refusal("refund/buyer_apply_refund", "orderno", RUNNING_BOOSTING, "group", "随便写的"));
        // The buyer may only cancel refunds the buyer raised.
        assertEquals("只能撤销自己发起的退单", refusal("refund/recover_refund_order", "orderno", SELLER_REFUND));
        // BUYER_REFUND has no seller refund waiting for the buyer, so answering it is refused.
        assertEquals("没有等待您处理的卖家退单", refusal("refund/buyer_agree_refund_status", "orderno", BUYER_REFUND, "agree_refund", "2"));
        // refused, the seller's refund ends and the order runs again, no money moving
        assertEquals("", refusal("refund/buyer_agree_refund_status", "orderno", SELLER_REFUND, "agree_refund", "1"));
        assertEquals("receiving", order(SELLER_REFUND).getString("state"));
        assertEquals("128.50", server.state().findUuid("u10001").balance.toPlainString());
        // After the refusal the seller's refund is gone, so answering again, now with 2, finds no
        // refund in progress.
        assertEquals("该订单没有进行中的退单", refusal("refund/buyer_agree_refund_status", "orderno", SELLER_REFUND, "agree_refund", "2"));
        // A buyer cannot raise the seller's kind of refund.
        assertEquals("只有卖家可以操作", refusal("refund/seller_apply_refund", "orderno", RUNNING_BOOSTING));
    }

    @Test
    public void theSellerRaisesExceptionsAndAsksForARefund() throws Exception {
        // Logs in as the seller, so the buyer-only call below is refused.
        logInFromThePersonalPage("13900000000");
        assertEquals("只有买家可以操作", refusal("refund/buyer_apply_refund", "orderno", RUNNING_BOOSTING));
        // A price-difference exception without an amount is refused before anything is stored.
        assertEquals("请填写差价金额", refusal("order_exception/add_chajia", "orderno", RUNNING_BOOSTING, "reason", "段位不符"));
        // Asking for 3 more hours is accepted while the boosting runs. It is read back at index 4,
        // past the price exception at index 3.
        assertEquals("", refusal("order_exception/add_dd_time", "orderno", RUNNING_BOOSTING, "reason", "需要加时", "add_time", "3"));
        JSONObject raised = order(RUNNING_BOOSTING).getJSONArray("exceptions").getJSONObject(4);
        assertEquals(8, raised.getInt("type"));
        assertEquals("3", raised.getString("adjust_dd_duration"));

        // its group asks for compensation: the buyer gets the amount and the 30 of deposits
        assertEquals("", refusal("refund/seller_apply_refund", "orderno", RUNNING_BOOSTING, "group", "打手无法完成代练，全额退款"));
        JSONObject refund = order(RUNNING_BOOSTING).getJSONObject("refund_data");
        assertEquals("refund_pending", order(RUNNING_BOOSTING).getString("state"));
        // 330 = the 300 paid plus the 30 of deposits. 300 also fits the first test, where 40%
        // progress leaves 300 × 0.6 = 180 to return.
        assertEquals(330, refund.getDouble("refund_money_to_buyer"), 0.001);
        // The seller side pays the 30 of deposits, hence the negative amount.
        assertEquals(-30, refund.getDouble("refund_money_to_seller"), 0.001);
        // Once the refund is pending, the order no longer counts as boosting, so extra time is
        // refused.
        assertEquals("订单不在代练中", refusal("order_exception/add_dd_time", "orderno", RUNNING_BOOSTING, "reason", "需要加时", "add_time", "3"));
        // The seller raised this refund, so the seller may cancel it, and the order runs again.
        assertEquals("", refusal("refund/recover_refund_order", "orderno", RUNNING_BOOSTING));
        assertEquals("receiving", order(RUNNING_BOOSTING).getString("state"));
    }
}
