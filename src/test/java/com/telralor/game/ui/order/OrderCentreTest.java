/*
 * Tests the buyer's order centre: which tab each badge and button opens, paying or cancelling an
 * unpaid order from its detail, and the server refusing actions that don't fit an order's state or
 * owner. openOrders enters the centre through a badge id. Each later screen is left with back
 * before the next entry is tapped, so every entry is tapped from the same page.
 */
package com.telralor.game.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telralor.game.ui.money.PayForHomeOrderFragment;
import com.telralor.game.ui.order.buyer.MyOrderCentreFragment;
import com.telralor.game.ui.order.buyer.MyOrderCentreFragment2;

import org.json.JSONObject;
import org.junit.Test;

public class OrderCentreTest extends OrderTestBase {

    @Test
    public void badgesAndTheCentreButtonOpenTheirTabs() {
        openOrders("view_wait_jiedan_order");
        assertEquals(MyOrderCentreFragment.class.getName(), screen());
        assertEquals("尊贵铂金 → 永恒钻石", app.text("tv_finished_product_subname"));
        assertEquals("等待接单", app.text("tv_payforing"));

        // Tabs switch in place, each with its own request, so a wait follows every tab tap.
        app.click("tab_title", 2);
        app.waitForNetwork();
        assertEquals("璀璨钻石 → 超凡大师", app.text("tv_receving_product_subTitle"));
        app.click("tab_title", 5);
        app.waitForNetwork();
        assertEquals("买家发起退单", app.text("tv_back_payforing"));
        app.back();

        app.click("view_wait_confirm_order", 0);
        app.waitForNetwork();
        assertEquals("英雄联盟 陪玩", app.text("tv_obligation_product_subTitle"));
        app.back();

        app.click("order_wait_evaluate", 0);
        app.waitForNetwork();
        assertEquals(MyOrderCentreFragment.typeReview,
                app.activity().getIntent().getIntExtra(MyOrderCentreFragment.pageTypeKey, -1));
        assertEquals("王者荣耀 周边 抱枕", app.text("tv_obligation_product_subTitle"));
        app.back();

        app.click("my_orders_ll", 0);
        app.waitForNetwork();
        // My orders and the centre button open MyOrderCentreFragment2 rather than the screen the
        // badges open.
        assertEquals(MyOrderCentreFragment2.class.getName(), screen());
        assertEquals("V8 全英雄账号", app.text("tv_finished_product_subname"));
        app.back();

        app.click("centerBtn", 0);
        app.waitForNetwork();
        assertEquals(MyOrderCentreFragment2.class.getName(), screen());
        assertEquals("尊贵铂金 → 永恒钻石", app.text("tv_finished_product_subname"));
    }

    @Test
    public void anUnpaidOrderIsPaidOrCancelledFromItsDetail() throws Exception {
        openOrders("view_wait_pay_order");
        app.click("tv_obligation_product_subTitle", 0);
        app.waitForNetwork();
        assertEquals(UNPAID_BOOSTING, app.text("tv_receving_detail_ordernum"));
        assertEquals("13800000000", app.text("tv_receving_detail_phone"));
        assertEquals("¥ 120.00", app.text("total_price"));

        app.click("bt_obligation_pay", 0);
        app.waitForNetwork();
        assertEquals(PayForHomeOrderFragment.class.getName(), screen());
        // The payment screen gets the order number as the ORDER_NO_KEY extra of its intent.
        assertEquals(UNPAID_BOOSTING, app.activity().getIntent().getStringExtra(PayForHomeOrderFragment.ORDER_NO_KEY));
        // cb_check_blance picks the balance as the way to pay; the paid order then waits for a
        // taker, in state wait_accept.
        app.click("cb_check_blance", 0);
        app.click("bt_confirm_paying", 0);
        app.waitForNetwork();
        assertEquals("wait_accept", order(UNPAID_BOOSTING).getString("state"));
        // back past the game account and the payment (the detail closed itself when the
        // payment opened): the paid order left the unpaid tab
        app.back();
        app.back();
        app.waitForNetwork();
        assertEquals(MyOrderCentreFragment.class.getName(), screen());
        // One unpaid order is left, the gold one.
        assertEquals(1, app.find("tv_obligation_product_subTitle").size());
        assertEquals("跨1区 游戏币", app.text("tv_obligation_product_subTitle"));
        app.click("tv_obligation_product_subTitle", 0);
        app.waitForNetwork();
        // title_right_icon on the detail cancels the order: the server marks it cancelled, and the
        // screen returns to the centre with an empty unpaid tab.
        app.click("title_right_icon", 0);
        app.waitForNetwork();
        assertTrue(app.takeToasts().contains("已删除该订单"));
        assertEquals("cancelled", order(UNPAID_GOLD).getString("state"));
        assertEquals(MyOrderCentreFragment.class.getName(), screen());
        assertTrue(app.find("tv_obligation_product_subTitle").isEmpty());
    }

    @Test
    public void actionsOutOfTheOrdersStateOrOnOthersOrdersAreRefused() throws Exception {
        // X1 is unpaid and its buyer_uuid is u99, another buyer's.
        server.state().orders.add(new JSONObject().put("orderno", "X1").put("buyer_uuid", "u99").put("seller_uuid", "u10002")
                .put("state", "wait_pay"));
        openOrders("view_wait_pay_order");
        // The running boosting order is paid but not finished, so cancel, receive and score are
        // all refused for it.
        assertEquals("订单已支付，不能取消", refusal("order/cancel_order", "orderno", RUNNING_BOOSTING));
        assertEquals("订单当前不能确认收货", refusal("order/receive", "orderno", RUNNING_BOOSTING));
        assertEquals("订单完成后才能评价", refusal("order/make_score", "orderno", RUNNING_BOOSTING));
        // Another buyer's order is reported as absent rather than refused.
        assertEquals("订单不存在", refusal("order/detail", "orderno", "X1"));
        // The refusals leave the order's state at receiving.
        assertEquals("receiving", order(RUNNING_BOOSTING).getString("state"));
    }
}
