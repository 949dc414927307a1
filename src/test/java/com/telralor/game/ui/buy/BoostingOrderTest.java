/*
 * Buys boosting orders through BuyTestBase's tap, top, newest, coupon and logInAndGoHome, checking
 * the price each form shows and the order the server stores. searchRanks walks the boosting entry
 * to a game, then a start rank and a target rank. The new-form tests go on to
 * NewDDSubmitOrderFragment. The old-form tests set order_create_mode 0 first, so fill_buyinfo_btn
 * opens BuyDDFragment, where workers are chosen on NewChooseWorkerDDFragment and chooseATopWorker
 * picks a level and a worker and confirms them.
 */
package com.telralor.game.ui.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telralor.game.ui.money.PayForHomeOrderFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Boosting orders: the new form (ranks, history worker, coupon) and the old one (workers, deposit, account). */
public class BoostingOrderTest extends BuyTestBase {

    /**
     * Picks the boosting game by list position, clears any dialog shown over it and opens the
     * first grid item, then chooses the start and target ranks by their positions in the rank
     * list.
     */
    private void searchRanks(int game, int start, int target) {
        tap("iv_newDaiLian", 0);
        tap("lv_item_title", game);
        closeDialogs();
        tap("item_img", 0);
        tap("start_duanwei", 0);
        tap("tv_show_duanwei", start);
        tap("target_duanwei", 0);
        tap("tv_show_duanwei", target);
    }

    @Test
    public void theNewFormIsPricedOnTheServerWithRankHistoryWorkerAndCoupon() throws Exception {
        logInAndGoHome();
        searchRanks(0, 1, 1);
        // Three target stars and a level of 90 are typed in before the search runs, so they count
        // in the server-side price.
        app.type("sc_targetXingNum", "3");
        app.type("sc_mingwenLevel", "90");
        tap("search_btn", 0);
        tap("fill_buyinfo_btn", 0);
        assertEquals(NewDDSubmitOrderFragment.class, top());
        // steps 18 + 29, three stars of 44, less the seller's 5, plus the 1 service fee
        assertEquals("满1单", app.text("tv_rangediscount"));
        assertEquals("¥ 69.40", app.text("total_price_tv"));

        // The third rank level asks for a spend of at least 100.0 and is refused with a toast; the
        // second level adds 10.00, taking the total from 69.40 to 79.40.
        tap("tv_rankName", 2);
        assertTrue(app.takeToasts().contains("该等级至少消费100.0"));
        tap("tv_rankName", 1);
        assertEquals("¥ 79.40", app.text("total_price_tv"));

        tap("linear_history_new_worker", 0);
        assertEquals(HistoryWokerFragment.class.getName(), screen());
        // Choosing the first history worker puts that worker's name in sc_selectWokerUUid.
        tap("tv_webname", 0);
        assertEquals("金牌卖家", app.text("sc_selectWokerUUid"));

        // the boosting coupon alone: 满200 is not reached, 满50 is for other goods, 满20 has expired
        tap("extra_coupon", 0);
        assertEquals(1, app.find("tv_use_condition").size());
        assertEquals("满60元可用", app.text("tv_use_condition"));
        assertEquals("代练", app.text("tv_use_type"));
        tap("relat_coupons_unused", 0);
        // The coupon takes 6.00 off, from 79.40 to 73.40, and the pay screen and the stored order
        // must both show that amount.
        assertEquals("¥ 73.40", app.text("total_price_tv"));

        tap("btn_buydd_submit_order", 0);
        assertEquals(PayForHomeOrderFragment.class.getName(), screen());
        assertEquals("¥ 73.40", app.text("tv_payfor_totalaccount"));
        // The stored order must match the form: the amount, the worker level, the chosen worker's
        // uuid and one dditem for each of the two steps.
        JSONObject o = newest();
        assertEquals("wait_pay", o.getString("state"));
        assertEquals("73.40", o.getString("amount"));
        assertEquals("优秀", o.getString("require_worker_level"));
        assertEquals("u10002", o.getString("jiedan_uuid"));
        assertEquals(2, o.getJSONArray("dditems").length());
        // Coupon 900 is tied to the new order's number and its state is set to 1; stock 98 is
        // expected on goods 28 afterwards.
        assertEquals(o.getString("orderno"), coupon(900).getString("orderno"));
        assertEquals(1, coupon(900).getInt("state"));
        assertEquals(98, server.state().goods.get(28).getInt("stock"));

        // the Personal page's coupons list it first, among the used ones
        app.back();
        app.back();
        app.click("PersonaPageTab", 0);
        tap("item_img", 1);
        assertEquals("满60元可用", app.text("tv_use_condition"));
        // The coupon sits in the same container as relat_coupons_used, which places it among the
        // used coupons.
        assertTrue(app.view("tv_use_condition", 0).getParent() == app.view("relat_coupons_used", 0).getParent());
    }

    @Test
    public void aStepBoughtByQuantityStaysWithinItsRange() throws Exception {
        logInAndGoHome();
        tap("iv_newDaiLian", 0);
        tap("lv_item_title", 1);
        closeDialogs();
        tap("item_img", 1);
        tap("search_btn", 0);
        app.swipe("product_game_lv", true);
        app.swipe("product_game_lv", true);
        // the last step: hero mastery, bought by the hero
        tap("lv_item_title", app.find("lv_item_title").size() - 1);
        tap("btn_addgoods_sure", 0);
        tap("fill_buyinfo_btn", 0);
        // 6 is over the step's maximum of 5, so submitting is refused with a toast; 3 is accepted
        // at 91.00.
        app.type("edit_game_userbuyqty", "6");
        tap("btn_buydd_submit_order", 0);
        assertTrue(app.takeToasts().contains("最高购买5"));
        app.type("edit_game_userbuyqty", "3");
        assertEquals("¥ 91.00", app.text("total_price_tv"));
        tap("btn_buydd_submit_order", 0);
        JSONObject o = newest();
        assertEquals("91.00", o.getString("amount"));
        // The typed quantity is sent as buy_qty on the order's single dditem.
        assertEquals(3, o.getJSONArray("dditems").getJSONObject(0).getInt("buy_qty"));
    }

    /** The demo buyer on the old boosting form (order_create_mode 0), ranks 2 to 1 of the second game. */
    private void openTheOldForm() throws Exception {
        // Set before logging in, so the form reached through fill_buyinfo_btn is BuyDDFragment.
        server.state().seed.put("order_create_mode", 0);
        logInAndGoHome();
        searchRanks(1, 2, 1);
        tap("search_btn", 0);
        tap("fill_buyinfo_btn", 0);
    }

    /** On the open worker screen: the 金牌 level, its first worker, then confirm. */
    private void chooseATopWorker() {
        tap("super_new_choose_worker_show", 0);
        tap("text1", 2);
        tap("tv_webname", 0);
        tap("img_addordelete", 0);
        tap("btn_sure_add_workerlevel", 0);
    }

    @Test
    public void aWorkerListTheServerRefusesLeavesNoLoadingShown() throws Exception {
        openTheOldForm();
        // Emptying goods once the form is open makes the server refuse the worker list, and even
        // then no loading dialog may stay on screen.
        server.state().goods.clear();

        tap("shadow_choose_woeker", 0);
        assertFalse(app.dialogShown());
    }

    /** Opened again on the chosen 金牌 level, the screen confirms the chosen worker. */
    @Test
    public void chosenWorkersAreConfirmedAgain() throws Exception {
        openTheOldForm();
        tap("shadow_choose_woeker", 0);
        chooseATopWorker();

        tap("shadow_choose_woeker", 0);
        // Confirming straight away, without picking again, keeps the earlier worker and returns to
        // BuyDDFragment with the 20.00 surcharge.
        tap("btn_sure_add_workerlevel", 0);
        assertEquals(BuyDDFragment.class, top());
        assertEquals("金牌打手+20.00元", app.text("tv_new_choose_worker_show"));
    }

    /** With no worker levels on the server, a standard worker is shown but cannot be confirmed. */
    @Test
    public void noWorkerLevelsLeaveNothingToConfirm() throws Exception {
        server.state().seed.put("worker_levels", new JSONArray());
        // With worker_levels empty, the second seed worker is set to level "1" so a worker is
        // still listed, and confirming it is refused with 数据错误 while NewChooseWorkerDDFragment
        // stays on top.
        server.state().seed.getJSONArray("workers").getJSONObject(1).put("level", "1");
        openTheOldForm();

        tap("shadow_choose_woeker", 0);
        tap("btn_sure_add_workerlevel", 0);
        assertTrue(app.takeToasts().contains("数据错误"));
        assertEquals(NewChooseWorkerDDFragment.class, top());
    }

    @Test
    public void theOldFormSendsWorkersDepositAndAccount() throws Exception {
        openTheOldForm();
        assertEquals(BuyDDFragment.class, top());

        tap("shadow_choose_woeker", 0);
        // Confirming before any worker is chosen is refused with a toast; chooseATopWorker then
        // adds the 金牌 worker at 20.00.
        tap("btn_sure_add_workerlevel", 0);
        assertTrue(app.takeToasts().contains("暂无该类型打手,请选择其他类型打手!"));
        chooseATopWorker();
        assertEquals("金牌打手+20.00元", app.text("tv_new_choose_worker_show"));
        tap("extra_deposit_ll", 0);
        tap("linear_item_buydd_deposit", 0);
        // With the worker and the first deposit option added, the total reads 143.00.
        assertEquals("¥ 143.00", app.text("total_price_tv"));

        tap("btn_buydd_submit_order", 0);
        // Submitting with no role name is refused first; the role, QQ, account and matching
        // password fields are then filled, and the order goes through.
        assertTrue(app.takeToasts().contains("请输入角色昵称！"));
        app.type("edit_game_role_name", "小明");
        app.type("edit_game_qq", "123456");
        app.type("edit_game_id", "lolplayer1");
        app.type("edit_game_password", "secret99");
        app.type("edit_game_checkpassword", "secret99");
        tap("btn_buydd_submit_order", 0);
        assertEquals("¥ 143.00", app.text("tv_payfor_totalaccount"));
        // The stored order carries the worker's uuid, a deposit of 50, an extra fee of 5.00, the
        // role name and is_buyer_info_complete set to 1.
        JSONObject o = newest();
        assertEquals("143.00", o.getString("amount"));
        assertEquals("u10002", o.getString("worker_uuids"));
        assertEquals(50, o.getInt("buy_extra_deposit"));
        assertEquals("5.00", o.getString("add_extra_fee"));
        assertEquals("小明", o.getString("buyer_role"));
        assertEquals(1, o.getInt("is_buyer_info_complete"));
    }
}
