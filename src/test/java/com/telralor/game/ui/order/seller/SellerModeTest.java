/*
 * Checks that the seed seller can switch the Personal page between buyer and seller mode, and that
 * each seller order badge opens the seller order centre on the right tab. The switch is a grid
 * item whose position depends on the mode: index 5 in buyer mode and SWITCH in seller mode. The
 * tests therefore tap the index that matches the current mode.
 */
package com.telralor.game.ui.order.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telralor.game.ui.PersonalPageFragment;
import com.telralor.game.ui.order.buyer.MyOrderCentreFragment;

import org.json.JSONObject;
import org.junit.Test;

public class SellerModeTest extends SellerTestBase {

    @Test
    public void switchingToSellerModeAndBack() throws Exception {
        // Adds an order waiting for this seller to take it, with buyer u10001 and seller u10002.
        server.state().orders.add(new JSONObject().put("orderno", "S1").put("buyer_uuid", "u10001").put("seller_uuid", "u10002")
                .put("state", "wait_accept").put("createdate", "2025-01-01 00:00:00"));
        // two refunds under way and one waiting
        server.state().orders.add(new JSONObject().put("orderno", "S2").put("buyer_uuid", "u10001").put("seller_uuid", "u10002")
                .put("state", "refunding").put("createdate", "2025-01-01 00:00:00"));
        logInFromThePersonalPage(SELLER);
        assertEquals("切换身份", text("item_name", 5));
        app.click("item_img", 5);
        assertTrue(app.takeToasts().contains("已切换为商家模式"));
        app.waitForNetwork();
        assertEquals(PersonalPageFragment.MODE_SELLER, PersonalPageFragment.getMode());
        // In seller mode the business orders row replaces the buyer's order row.
        assertFalse(app.find("ll_bussniess_orders").isEmpty());
        assertTrue(app.find("my_orders_ll").isEmpty());
        // Seller mode reuses the same badge views with other labels: the wait-pay view now reads
        // 待接单 and the refund view reads 已完成.
        assertEquals("待接单", label("view_wait_pay_order"));
        assertEquals("3", badge("view_wait_pay_order"));
        assertEquals("2", badge("order_wait_evaluate"));
        assertEquals("已完成", label("view_refund_order"));
        assertEquals("我要出售", text("item_name", SALE_WP));
        assertEquals("发布代练", text("item_name", SALE_DD));
        assertEquals("切换身份", text("item_name", SWITCH));

        app.click("ll_bussniess_orders", 0);
        app.waitForNetwork();
        assertEquals(SellerOrderCentreFragment.class.getName(), screen());
        app.back();

        app.click("item_img", SWITCH);
        assertTrue(app.takeToasts().contains("已切换为买家模式"));
        app.waitForNetwork();
        assertEquals(PersonalPageFragment.MODE_BUYER, PersonalPageFragment.getMode());
        assertEquals("待付款", label("view_wait_pay_order"));
        app.click("view_wait_pay_order", 0);
        // Back in buyer mode, the wait-pay badge opens the buyer's order centre again.
        assertEquals(MyOrderCentreFragment.class.getName(), screen());
    }

    @Test
    public void eachSellerBadgeOpensItsTab() {
        openSellerPage();
        String[][] tabs = {
                {"view_wait_pay_order", "尊贵铂金 → 永恒钻石"},
                {"view_wait_deliver_order", "璀璨钻石 → 超凡大师"},
                {"view_wait_confirm_order", "英雄联盟 陪玩"},
                {"order_wait_evaluate", "源计划 皮肤"},
                {"view_refund_order", "V8 全英雄账号"},
        };
        for (String[] tab : tabs) {
            app.click(tab[0], 0);
            app.waitForNetwork();
            assertEquals(SellerOrderCentreFragment.class.getName(), screen());
            // The badge id is the failure message, so a mismatch names the tab it came from.
            assertEquals(tab[0], tab[1], text("tv_waitinglist_product_subname", 0));
            app.back();
        }
    }
}
