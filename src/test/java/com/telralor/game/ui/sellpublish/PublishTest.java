/*
 * Drives the seed seller's publishing forms and checks the results on the server. openSellerItem
 * logs in and taps grid item 5, then the given item, and openSaleForm builds on it to open a
 * 地下城与勇士 sale form of one kind. The gold test checks each dialog's defaults and refusals, then
 * publishes the form. It expects one more goods entry, listed with fixed values through goldList.
 * The item test picks pictures and face-to-face trade and counts the regions in the area picker.
 * It then goes back to the grid and checks that switching off a price row in the boosting grading
 * removes it.
 */
package com.telralor.game.ui.sellpublish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;

import com.telralor.game.api.MallRequest;
import com.telralor.game.host.AppTestBase;
import com.telralor.game.ui.component.SuperAutoComplete;
import com.telralor.game.ui.user.SellSetTimeFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class PublishTest extends AppTestBase {

    /** The seed seller, logged in on the Personal page, in seller mode, taps a grid item. */
    private void openSellerItem(int item) {
        logInFromThePersonalPage("13900000000");
        // The index passed in is looked up only after this first tap and its network wait, in the
        // grid shown then.
        app.click("item_img", 5);
        app.waitForNetwork();
        app.click("item_img", item);
        app.waitForNetwork();
    }

    /** 我要出售, then 地下城与勇士 and one of its sale kinds (0 游戏币, 1 装备). */
    private void openSaleForm(int kind) {
        openSellerItem(5);
        app.click("lv_item_title", 2);
        app.waitForNetwork();
        app.click("tv_gameTypeTitle", kind);
        app.waitForNetwork();
    }

    private JSONArray goldList(String game, String category) {
        // Asks the server's product list without login; a response with no items array gives null.
        return ask(MallRequest.MODE_NONE, "product/list_products", "game", game, "category", category).optJSONArray("items");
    }

    @Test
    public void goldIsPublishedAndListed() throws Exception {
        openSaleForm(0);
        assertEquals("dnf金币", app.text("title_text"));

        app.click("ll_seller_settingTime", 0);
        assertEquals(SellSetTimeFragment.class.getName(), screen());
        app.click("bt_settingTimeComplete", 0);
        // Completing the time dialog unchanged gives these defaults.
        assertEquals("00:00-00:00", app.text("tv_showSettingTime"));
        assertEquals("邮寄", app.text("tv_showSettingType"));

        app.click("ll_goldenCamp", 0);
        app.click("bt_campComplete", 0);
        // The camp dialog cannot complete before a type is picked.
        assertTrue(app.takeToasts().contains("请选择类型"));
        app.click("ll_goodsTribe", 0);
        app.click("bt_campComplete", 0);
        assertEquals("部落", app.text("tv_goldenCampName"));

        app.click("ll_showLimitBuy", 0);
        app.type("ed_order", "2");
        app.click("bt_settingBuyLimitComplete", 0);
        // A limit typed while the limit switch is off is refused; after switching it on with 100
        // gold it reads 有限制.
        assertTrue(app.takeToasts().contains("请打开购买限制"));
        app.click("bt_isLimitBuyer", 0);
        app.type("ed_golden", "100");
        app.click("bt_settingBuyLimitComplete", 0);
        assertEquals("有限制", app.text("tv_goldenLimitYesOrNo"));

        app.click("ll_seller_settingPrice", 0);
        // The price setting screen must hold exactly one price list.
        assertTrue(app.find("listviewSellerPriceSetting").size() == 1);
        app.back();

        // the form sends the values its code fixes
        int before = server.state().goods.size();
        app.click("bt_releaseGoldensInfo", 0);
        app.waitForNetwork();
        assertEquals(before + 1, server.state().goods.size());
        // Queried by game 7889 and category 游戏, the listing must hold just the new goods.
        JSONArray listed = goldList("7889", "游戏");
        assertEquals(1, listed.length());
        JSONObject goods = listed.getJSONObject(0);
        assertEquals("u10002", goods.getString("seller_uuid"));
        assertEquals(100, goods.getInt("stock"));
        // Doubles are compared with a tolerance of 0.001.
        assertEquals(20.0, goods.getDouble("ratio"), 0.001);
        assertEquals(5.0, goods.getDouble("unit_price"), 0.001);
        // The expected camp value, 阵营属性, differs from the 部落 shown in the form.
        assertEquals("阵营属性", goods.getString("seller_zhenying"));
    }

    @Test
    public void itemAndBoostingFormsWorkAsTheirCodeSays() {
        openSaleForm(2);  // 1 is the buy-back gold entry (收购游戏币), which the list keeps as gold
        assertEquals("dnf物品", app.text("title_text"));
        app.click("ll_goodsPickerImage", 0);
        app.waitForNetwork();
        app.click("id_item_image", 1);
        // Two album pictures, 1 and 2, so the second preview shows and no third one exists.
        app.click("id_item_image", 2);
        app.click("select_ok_btn", 0);
        assertEquals(View.VISIBLE, app.view("iv_showGoodsPicTwo", 0).getVisibility());
        assertTrue(app.find("iv_showGoodsPicThree").isEmpty());
        app.click("cv_goodsSettingTimeType", 0);
        app.click("bt_setting_faceTransition", 0);
        app.click("bt_settingTimeComplete", 0);
        assertEquals("面对面交易", app.text("tv_goodsPostType"));

        // the area picker offers the game's regions
        app.click("cv_goodsGameAreaSetting", 0);
        app.waitForNetwork();
        ListAdapter regions = ((SuperAutoComplete) app.view("sellerSettingArea", 0)).getAdapter();
        // The area picker's adapter must offer three regions.
        assertEquals(3, regions.getCount());
        // Four backs unwind to the seller grid, where item 6 is tapped next.
        app.back();
        app.back();
        app.back();
        app.back();

        // 发布代练: the rank grading and its price rows, each switched off on its own
        app.click("item_img", 6);
        assertEquals("英雄联盟", app.text("title_text"));
        app.click("ll_bussiness_release_gl", 0);
        assertEquals(NonPointDanGradingFragment.class.getName(), screen());
        app.click("ll_danGradingPriceSetting", 0);
        assertEquals(DanGradingPriceSettingFragment.class.getName(), screen());
        int rows = app.find("ll_showTimePrice").size();
        app.click("bt_setting_price", 0);
        // Switching off one price row removes exactly one ll_showTimePrice row.
        assertEquals(rows - 1, app.find("ll_showTimePrice").size());
    }
}
