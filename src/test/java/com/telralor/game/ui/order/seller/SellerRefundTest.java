/*
 * Covers a seller's refunds in three cases. First, the seller asks for a refund on an order still
 * waiting for a taker and cancels it from the refund tab. Second, the seller asks for one on a
 * taken order from its detail screen. The second test opens the exception screen with no order.
 * The first test runs as one sequence, since each step starts from the tab and the order state
 * that the previous step left.
 */
package com.telralor.game.ui.order.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telralor.game.ui.order.GameLeveingAbnormalFragment;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

public class SellerRefundTest extends SellerTestBase {

    @Test
    public void theSellerRefundsAnOrderAndCancelsItsRefund() throws Exception {
        openSellerPage();
        app.click("view_wait_pay_order", 0);
        app.waitForNetwork();
        app.click("tv_waitinglistBack", 0);
        app.waitForNetwork();
        assertTrue(app.takeToasts().contains("退单完成"));
        // waiting for the buyer, who sees it on the refund tab as the seller's refund
        JSONObject o = order(TO_TAKE_WITH_DEPOSIT);
        // The seller's refund request leaves the order pending for the buyer, with the seller's
        // own number as the contact phone.
        assertEquals("refund_pending", o.getString("state"));
        assertEquals(2, o.getJSONObject("refund_data").getInt("apply_role"));
        assertEquals("13900000000", o.getJSONObject("refund_data").getString("phone"));

        app.click("tab_title", 3);
        app.waitForNetwork();
        assertEquals("尊贵铂金 → 永恒钻石", text("tv_waitinglist_product_subname", 0));
        app.click("tv_waitinglist_product_subname", 0);
        app.waitForNetwork();
        // the refund's detail is fetched (and shows nothing, as its code says)
        assertEquals("订单详情", app.text("title_text"));
        assertTrue(app.takeToasts().isEmpty());
        app.back();
        // The same button on the refund tab's row now cancels the refund and returns the order to
        // wait_accept.
        app.click("tv_waitinglistBack", 0);
        app.waitForNetwork();
        assertTrue(app.takeToasts().contains("已撤销退单"));
        assertEquals("wait_accept", order(TO_TAKE_WITH_DEPOSIT).getString("state"));

        // from a taken order's detail
        app.click("tab_title", 1);
        app.click("tv_waitinglist_product_subname", 0);
        app.waitForNetwork();
        app.click("title_right_btn", 0);
        app.waitForNetwork();
        o = order(RUNNING_BOOSTING);
        assertEquals("refund_pending", o.getString("state"));
        // A refund filed from a taken order's detail carries the settle-by-progress reason shown
        // here as its group.
        assertEquals("由于玩家原因终止代练，按进度结算", o.getJSONObject("refund_data").getString("group"));
    }

    @Test
    public void anExceptionRaisedWithoutAnOrderIsRefused() {
        openSellerPage();
        app.open(GameLeveingAbnormalFragment.class.getName());
        app.waitForNetwork();
        // nothing in the app opens the screen with an order
        assertTrue(app.takeToasts().contains("订单号不能为空"));
        app.click("ll_choose", 0);
        app.click("mRlTime", 0);
        assertEquals("补时间", app.text("tv_choose"));
        app.click("bt_agree", 0);
        app.waitForNetwork();
        List<String> toasts = app.takeToasts();
        // The agree button sends the chosen 补时间 exception and is refused for the same missing
        // order number; the toast list is the failure message.
        assertTrue(toasts.toString(), toasts.contains("订单号不能为空"));
    }
}
