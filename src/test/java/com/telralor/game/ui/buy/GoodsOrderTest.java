/*
 * Buys each kind of goods from the Home screen as the demo buyer through the app's own screens,
 * then reads the local server's state. The checks cover the new order's amount, quantity and
 * state, the stock left on its listing, and the buyer's balance, records and coupons. home() backs
 * out to MainActivity between purchases, and contact() fills the role name, level and QQ fields
 * that most order forms ask for. The share result is reset to false after each test so a
 * successful share cannot carry over.
 */
package com.telralor.game.ui.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telralor.game.ui.MainActivity;
import com.telralor.game.ui.money.PayForHomeOrderFragment;
import com.umeng.socialize.ShareAction;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.math.BigDecimal;

/** Gold, items, top-up, flash sale, first-charge and peripherals: each order checks its goods and takes stock off. */
public class GoodsOrderTest extends BuyTestBase {

    @After
    public void noShares() {
        ShareAction.setTestResult(false);
    }

    private void home() {
        // A back press can leave a dialog open, so dialogs are closed before MainActivity is
        // checked again.
        while (!(app.activity() instanceof MainActivity)) {
            app.back();
            closeDialogs();
        }
    }

    private void contact() {
        app.type("edit_game_role_name", "剑魂小明");
        app.type("edit_game_role_level", "90");
        app.type("edit_game_qq", "123456");
    }

    @Test
    public void aGoldOrderIsPaidFromTheBalanceAndItsShareGivesACoupon() throws Exception {
        // Gives user u10001 a default dnf role, which the gold form below must prefill.
        server.state().roles.add(new JSONObject().put("id", "1").put("uuid", "u10001").put("game", "dnf").put("default_role", 1)
                .put("region", "跨1区").put("server", "1服").put("role", "剑魂小明").put("zhiye", "剑魂"));
        logInAndGoHome();
        tap("iv_newJinBi", 0);
        tap("lv_item_title", 2);
        tap("item_img", 0);
        tap("goods_title", 0);
        app.type("edit_gold_amount", "120");
        tap("fill_buyinfo_btn", 0);
        assertEquals(BuyWPFragment.class, top());
        assertEquals("¥ 117.00", app.text("total_price_tv"));
        // the user's default role of the game is offered
        assertEquals("剑魂小明", app.text("edit_game_role_name"));
        // the coupon for goods other than boosting alone, not the boosting one
        tap("extra_coupon", 0);
        assertEquals(1, app.find("tv_use_condition").size());
        assertEquals("满50元可用", app.text("tv_use_condition"));
        assertEquals("物品", app.text("tv_use_type"));
        app.back();
        contact();
        tap("btn_buydd_submit_order", 0);

        JSONObject o = newest();
        assertEquals("117.00", o.getString("amount"));
        assertEquals("7272", o.getString("qty"));
        // Listing index 0 held 12000 and loses exactly the order's quantity: 12000 - 7272 = 4728.
        assertEquals(12000 - 7272, server.state().goods.get(0).getInt("stock"));
        JSONObject log = server.state().logs.get(server.state().logs.size() - 1);
        assertEquals("0", log.getString("sale_type"));

        tap("cb_check_blance", 0);
        tap("bt_confirm_paying", 0);
        assertEquals("您已成功支付 ¥ 117.00", app.text("payMoney"));
        assertEquals("wait_deliver", o.getString("state"));
        // The balance is 128.50 - 117.00 = 11.50, and the newest balance record is the matching
        // -117.00.
        assertEquals(new BigDecimal("11.50"), demo().balance);
        assertEquals("-117.00", demo().records.get(demo().records.size() - 1).getString("amount"));

        assertEquals("分享给好友，领5元优惠券", app.text("tv_redDescribe"));
        ShareAction.setTestResult(true);
        tap("tv_ensureSendRedPacket", 0);
        tap("text1", 0);
        assertTrue(app.takeToasts().contains("分享成功，优惠券已放入您的账户"));
        assertEquals(5, demo().coupons.size());
        // share_awarded on the order records that its share reward was given.
        assertEquals(1, o.getInt("share_awarded"));
    }

    @Test
    public void itemAndTopUpOrdersTakeTheirQuantityOffTheStock() throws Exception {
        logInAndGoHome();
        tap("iv_newWuPin", 0);
        tap("lv_item_title", 2);
        tap("item_img", 0);
        tap("goods_title", 0);
        tap("fill_buyinfo_btn", 0);
        contact();
        tap("btn_buydd_submit_order", 0);
        assertEquals(PayForHomeOrderFragment.class.getName(), screen());
        assertEquals("深渊门票 x100", newest().getString("title"));
        assertEquals(39, server.state().goods.get(12).getInt("stock"));

        home();
        tap("iv_newDianKa", 0);
        tap("lv_item_title", 0);
        tap("item_img", 0);
        tap("goods_title", 0);
        app.type("edit_game_userbuyqty", "3");
        tap("fill_buyinfo_btn", 0);
        app.type("edit_game_account", "10001234");
        app.type("edit_game_qq", "123456");
        tap("btn_buydd_submit_order", 0);
        JSONObject o = newest();
        assertEquals("17.40", o.getString("amount"));
        assertEquals("10001234", o.getJSONObject("game_account").getString("account"));
        assertEquals(197, server.state().goods.get(24).getInt("stock"));
    }

    @Test
    public void goldIsSoldToABuyBackListingWithinItsLimits() throws Exception {
        logInAndGoHome();
        tap("iv_newJinBi", 0);
        tap("lv_item_title", 2);
        tap("item_img", 1);
        // The listing shows 400 already bought; 300 more below gives the 700 in sg_done_qty.
        assertEquals("已收购:400万金", app.text("sale_info"));
        app.type("edit_goodslist_shougouJb", "1200");
        tap("seller_name", 0);
        app.type("edit_gold_qty", "1200");
        tap("fill_buyinfo_btn", 0);
        contact();
        tap("btn_buydd_submit_order", 0);
        // 1200 is over the per-order limit of 1000 named in the toast, so no order is made. The
        // form is reopened with 300.
        assertTrue(app.takeToasts().contains("单笔收金最大数量：1000万金"));
        app.back();
        app.type("edit_gold_qty", "300");
        tap("fill_buyinfo_btn", 0);
        contact();
        tap("btn_buydd_submit_order", 0);

        JSONObject o = newest(), listing = server.state().goods.get(server.state().goods.size() - 1);
        assertEquals("SG1001", o.getString("sgno"));
        // In a buy-back the listing's owner is the buyer and the demo user is the seller.
        assertEquals("u10006", o.getString("buyer_uuid"));
        assertEquals(demo().uuid, o.getString("seller_uuid"));
        assertEquals("60.00", o.getString("amount"));
        assertEquals(700, listing.getInt("sg_done_qty"));
        assertEquals(4300, listing.getInt("stock"));
        // the seller's buy-back orders list it
        app.open("com.telralor.game.ui.order.buyer.SellGoldenCenterFragment");
        app.waitForNetwork();
        assertEquals(o.getString("orderno"), app.text("tv_sellgolden_receiver_orderno"));
        assertEquals("跨1区 收购游戏币 300万金", app.text("tv_sellgolden_product_subname"));
    }

    @Test
    public void flashSaleOnceABuyerThenFirstChargeAndPeripheral() throws Exception {
        flashSaleAllDay();
        logInAndGoHome();
        // Buys the flash-sale item twice; the second attempt is refused with the one-per-buyer
        // toast, so newest() is still the first order.
        for (int i = 0; i < 2; i++) {
            tap("homeSeckillAction", 0);
            tap("tv_seckillTitle", 0);
            app.type("edit_gold_amount", "100");
            tap("fill_buyinfo_btn", 0);
            contact();
            app.type("edit_game_phone", "13800000000");
            tap("btn_buydd_submit_order", 0);
            home();
        }
        assertTrue(app.takeToasts().contains("每人限购一次"));
        assertEquals("6666.67", newest().getString("qty"));
        assertEquals(19, server.state().seed.getJSONObject("miaosha").getJSONArray("products").getJSONObject(0).getInt("stock"));

        tap("iv_newShouChongHao", 0);
        tap("tv_download_gamename", 0);
        tap("linear_toprice", 0);
        tap("tv_item_title", 0);
        app.type("edit_qq", "123456");
        tap("btn_buydd_submit_order", 0);
        assertEquals("王者荣耀 首充 6元档", newest().getString("title"));
        assertEquals("4.50", newest().getString("amount"));
        home();

        tap("ll_lookAllPeripheral", 0);
        tap("tv_goodstitle_show", 1);
        app.type("edit_goods_userbuyqty", "11");
        tap("fill_buyinfo_btn", 0);
        app.type("edit_buyer_name", "小明");
        app.type("edit_buyer_address", "北京市海淀区中关村大街1号");
        tap("btn_submit_order", 0);
        // 11 is more than the peripheral's stock, so the toast refuses it. The second try with 2
        // units goes through at 718.00 with sale_type 30 and the typed address.
        assertTrue(app.takeToasts().contains("库存不足"));
        app.back();
        app.type("edit_goods_userbuyqty", "2");
        tap("fill_buyinfo_btn", 0);
        app.type("edit_buyer_name", "小明");
        app.type("edit_buyer_address", "北京市海淀区中关村大街1号");
        tap("btn_submit_order", 0);
        JSONObject o = newest();
        assertEquals(30, o.getInt("sale_type"));
        assertEquals("718.00", o.getString("amount"));
        assertEquals("北京市海淀区中关村大街1号", o.getString("buyer_address"));
    }
}
