/*
 * Takes the order that asks for a deposit, then delivers the running boosting order, acting as the
 * seed seller. openDepositPayment starts from the seller page, goes through the 待接单 badge and the
 * order's detail, and taps 处理 to reach the deposit payment. pay picks a payment method and starts
 * the payment.
 */
package com.telralor.game.ui.order.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telralor.game.ui.snapshot.PictureSelectFragment;

import org.junit.Test;

import java.math.BigDecimal;

import server.State;

public class TakeAndDeliverTest extends SellerTestBase {

    /** From the 待接单 badge, the detail of the order that asks for a deposit, then 处理. */
    private void openDepositPayment() {
        app.click("view_wait_pay_order", 0);
        app.waitForNetwork();
        app.click("tv_waitinglist_product_subname", 0);
        app.waitForNetwork();
        assertEquals(TO_TAKE_WITH_DEPOSIT, app.text("tv_orderNo"));
        app.click("bt_startProcess", 0);
        app.waitForNetwork();
    }

    private void pay(String way) {
        app.click(way, 0);
        app.click("bt_startPay", 0);
        app.waitForNetwork();
    }

    @Test
    public void anOrderIsTakenOnceItsDepositIsPaid() throws Exception {
        State.User seller = server.state().users.get(SELLER);
        // A deposit of 10 is below the order's 30, so the deposit-only payment below is refused.
        seller.deposit = new BigDecimal("10.00");
        openSellerPage();
        openDepositPayment();
        assertEquals("¥30.0", app.text("tv_account"));
        assertEquals("可用保证金:¥ 10", app.text("tv_depoist"));
        pay("cb_exprice_depoist");
        assertTrue(app.takeToasts().contains("保证金余额不足"));
        pay("cb_exprice_alipay");
        // The other payment option does not complete here, so the order stays unpaid.
        assertTrue(app.takeToasts().contains("支付未完成"));
        // optInt reads a missing flag as 0.
        assertEquals(0, order(TO_TAKE_WITH_DEPOSIT).optInt("is_seller_payed"));

        seller.deposit = new BigDecimal("300.00");
        app.back();
        app.click("bt_startProcess", 0);
        app.waitForNetwork();
        pay("cb_exprice_depoist");
        assertEquals(1, order(TO_TAKE_WITH_DEPOSIT).getInt("is_seller_payed"));
        // The 30 came out of the deposit alone (300 - 30 = 270), and the balance is untouched.
        assertEquals(0, seller.deposit.compareTo(new BigDecimal("270")));
        assertEquals(0, seller.balance.compareTo(new BigDecimal("500")));

        // the payment's result page closes the order centre; the order is taken from a new detail
        app.back();
        openDepositPayment();
        // Once the deposit is paid, 处理 takes the order instead of asking for payment.
        assertTrue(app.takeToasts().contains("处理成功"));
        assertEquals("wait_deliver", order(TO_TAKE_WITH_DEPOSIT).getString("state"));
    }

    @Test
    public void aTakenOrderIsDeliveredWithAPicture() throws Exception {
        openSellerPage();
        app.click("view_wait_deliver_order", 0);
        app.waitForNetwork();
        app.click("tv_waitinglist_product_subname", 0);
        app.waitForNetwork();
        assertEquals(RUNNING_BOOSTING, app.text("tv_orderNo"));

        app.click("bt_sendGoods", 0);
        app.waitForNetwork();
        assertEquals(PictureSelectFragment.class.getName(), screen());
        app.click("select_ok_btn", 0);
        // Confirming with no picture chosen is refused; the delivery goes ahead only after a
        // picture is picked.
        assertTrue(app.takeToasts().contains("没有选择图片"));
        app.click("id_item_image", 1);
        app.click("select_ok_btn", 0);
        app.waitForNetwork();
        assertEquals("wait_confirm", order(RUNNING_BOOSTING).getString("state"));

        // Delivery also stamps the order's delivery time.
        assertTrue(order(RUNNING_BOOSTING).getString("order_delivertime").length() > 0);

        // reloaded, the 待发货 tab starts with the next taken order
        app.back();
        app.click("title_right_icon", 0);
        app.waitForNetwork();
        assertEquals("跨2区 游戏币", text("tv_waitinglist_product_subname", 0));
    }
}
