/*
 * Walks from the main screen into game listings, goods details, boosting searches, peripherals,
 * flash sale, group buy, first charge and online games, checking screens and texts against the
 * seeded server. openListing chains launchToMain, closeDialogs, a sale-type shortcut, a game row
 * and a grid item. tap waits for the network after each click, so every assertion sees the
 * server's replies. A screen opened as a new activity is identified by screen(), which reads the
 * hosted fragment from the intent; a form pushed inside the same activity is identified by top().
 * Several tests edit the seed or the goods before launching, so the app reads the change on
 * start-up.
 */
package com.telralor.game.ui.goodslist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.host.AppTestBase;
import com.telralor.game.ui.GamesFragment;
import com.telralor.game.ui.MainActivity;
import com.telralor.game.ui.buy.BuyDDFragment;
import com.telralor.game.ui.buy.BuySideWaisheFragment;
import com.telralor.game.ui.buy.BuyWPFragment;
import com.telralor.game.ui.buy.NewDDSubmitOrderFragment;
import com.telralor.game.ui.firstflush.FirstFlushFragment;
import com.telralor.game.ui.firstflush.FirstFlushSubmitOrderFragment;
import com.telralor.game.ui.game.OnLineAllGameFragment;
import com.telralor.game.ui.seckillaction.SeckillFillOrderFragment;
import com.telralor.game.ui.seckillaction.SeckillFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Browsing from the main screen: games, listings, details, boosting, peripherals, activities. */
public class GoodsBrowseTest extends AppTestBase {

    /** A tap, then the replies to what it asked the server. */
    private void tap(String id, int n) {
        app.click(id, n);
        app.waitForNetwork();
    }

    private String text(String id, int n) {
        return ((TextView) app.view(id, n)).getText().toString();
    }

    /** The shown fragment on top of the activity's own stack. */
    private Class<?> top() {
        // Keeps the last fragment in getFragments' order that is added and not hidden; null
        // entries are skipped, and if nothing qualifies, last stays null and getClass throws.
        Fragment last = null;
        for (Fragment f : ((FragmentActivity) app.activity()).getSupportFragmentManager().getFragments()) {
            if (f != null && f.isAdded() && !f.isHidden()) {
                last = f;
            }
        }
        return last.getClass();
    }

    private int rows() {
        ListView list = (ListView) app.view("list", 0);
        // Counts data rows only, because header and footer views are part of the adapter's count:
        // for example 7 adapter items with one header and one footer give 5 rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** From the main screen: a sale-type shortcut, the game at position n, the grid item at position i. */
    private void openListing(String shortcut, int game, int item) {
        launchToMain();
        closeDialogs();
        tap(shortcut, 0);
        tap("lv_item_title", game);
        closeDialogs();
        tap("item_img", item);
    }

    @Test
    public void aGamesListingsAreSortedAndFilteredByRegionAndServer() {
        openListing("iv_newJinBi", 2, 0);
        assertEquals(GoldGoodslistFragment.class.getName(), screen());
        assertEquals(5, rows());
        assertEquals("跨1区-跨1区1服", text("goods_title", 0));
        assertEquals("已销售326单", text("sale_info", 0));

        // Tapping the second sort option reorders the list, after which the first row's ratio
        // reads 1元 = 65万金.
        tap("item_title", 1);
        assertEquals("1元 = 65万金", text("goods_bili", 0));

        // Region 0 and then its second server narrow the list to a single seller with no error
        // panel; choosing the third entry of the same region afterwards shows the error panel
        // instead.
        tap("goodslist_server_region_ll", 0);
        tap("tv_group_region", 0);
        assertEquals("跨1区2服", text("tv_group_region", 1));
        tap("tv_group_region", 1);
        assertEquals(1, rows());
        assertEquals("诚信工作室", text("seller_name", 0));
        assertTrue(app.find("goods_error_info_ll").isEmpty());

        tap("goodslist_server_region_ll", 0);
        tap("tv_group_region", 0);
        tap("tv_group_region", 2);
        assertFalse(app.find("goods_error_info_ll").isEmpty());
    }

    @Test
    public void aGoodsDetailChecksTheLeastAmountThenOpensTheOrderForm() {
        openListing("iv_newJinBi", 2, 0);
        tap("goods_title", 0);
        // The hint gives the minimum of 10 yuan: 5 is refused with a toast, while 20 shows 1212万金
        // and opens BuyWPFragment.
        assertEquals("10元起售", ((TextView) app.view("edit_gold_amount", 0)).getHint().toString());
        assertEquals("满100元减3元", text("item_title", 0));

        app.type("edit_gold_amount", "5");
        tap("fill_buyinfo_btn", 0);
        assertTrue(app.takeToasts().contains("最低10元起售！"));
        app.type("edit_gold_amount", "20");
        assertEquals("1212万金", app.text("goods_title"));
        tap("fill_buyinfo_btn", 0);
        assertEquals(BuyWPFragment.class, top());
    }

    @Test
    public void aTopUpListingIsFilteredByTheAmountPicked() {
        openListing("iv_newDianKa", 0, 0);
        assertEquals(CountPayGoodslistFragment.class.getName(), screen());
        assertEquals(4, rows());
        // Choosing the first price option, 60点券, narrows the four rows to two, the first priced
        // 5.80.
        tap("goodslist_pay_price_ll", 0);
        tap("tv_group_region", 0);
        assertEquals("60点券", app.text("tv_show_pay_price"));
        assertEquals(2, rows());
        assertEquals("5.80", text("goods_price", 0));
    }

    @Test
    public void boostingByRanksOpensTheCheapestMatchAndTheFormTheModeNames() throws Exception {
        // Mode 0 makes fill_buyinfo_btn on the boosting detail open BuyDDFragment, whereas with
        // the seed's own mode the same button opens NewDDSubmitOrderFragment, as in
        // boostingGroupsPackagesAndItemsLeadToTheirGoods.
        server.state().seed.put("order_create_mode", 0);
        openListing("iv_newDaiLian", 1, 0);
        tap("start_duanwei", 0);
        // Choosing start rank 2 fills the target display with 1 before the target is chosen.
        tap("tv_show_duanwei", 2);
        assertEquals("1", app.text("tv_show_target_duanwei"));
        tap("target_duanwei", 0);
        tap("tv_show_duanwei", 1);
        tap("search_btn", 0);

        assertEquals(Goods_DD_detailFragment.class, top());
        assertEquals("荣耀黄金-璀璨钻石", app.text("goods_title"));
        assertEquals("118.00", app.text("goods_price"));
        tap("fill_buyinfo_btn", 0);
        assertEquals(BuyDDFragment.class, top());
    }

    @Test
    public void aStartRankIsPickedAlsoOutsideSearchMode() throws Exception {
        // search_mode 0 on the second game's first category checks that the start-rank picker
        // still fills start_duanwei.
        server.state().seed.getJSONArray("games").getJSONObject(1).getJSONArray("categories").getJSONObject(0).put("search_mode", 0);
        openListing("iv_newDaiLian", 1, 0);
        tap("start_duanwei", 0);
        tap("tv_show_duanwei", 2);
        assertEquals("荣耀黄金", app.text("start_duanwei"));
    }

    @Test
    public void boostingGroupsPackagesAndItemsLeadToTheirGoods() {
        openListing("iv_newDaiLian", 2, 0);
        tap("search_btn", 0);
        // Confirming with no group chosen is refused with 请选择类别; after the first group is chosen,
        // the results screen lists two goods.
        tap("btn_addgoods_sure", 0);
        assertTrue(app.takeToasts().contains("请选择类别"));
        tap("lv_item_title", 0);
        tap("btn_addgoods_sure", 0);
        assertEquals(TimeEquipResultFragment.class.getName(), screen());
        assertEquals(2, rows());
        assertEquals("完成时间: 12小时", text("goods_subtitle", 0));
        // Backs out to MainActivity so the next shortcut starts from the main screen.
        while (!(app.activity() instanceof MainActivity)) {
            app.back();
        }

        tap("iv_newDaiLian", 0);
        tap("lv_item_title", 3);
        tap("item_img", 0);
        tap("search_btn", 0);
        tap("lv_item_title", 1);
        tap("btn_addgoods_sure", 0);
        assertEquals(Goods_DD_detailFragment.class, top());
        assertEquals("90.00", app.text("goods_price"));
        tap("fill_buyinfo_btn", 0);
        assertEquals(NewDDSubmitOrderFragment.class, top());
    }

    @Test
    public void aDetailTakesOffTheDiscountTierItsPriceReaches() throws Exception {
        // 深渊通关 10次 at 40.00, with a tier of 10 off from 30
        for (JSONObject g : server.state().goods) {
            if (g.getString("dbno").equals("D1007")) {
                g.put("discounts", new JSONArray().put(new JSONObject().put("threshold", 30).put("reduction", 10)));
            }
        }
        openListing("iv_newDaiLian", 2, 0);
        tap("search_btn", 0);
        tap("lv_item_title", 0);
        tap("btn_addgoods_sure", 0);
        tap("goods_title", 0);
        // 40.00 reaches the tier's threshold of 30, so 10 is taken off: 40.00 - 10 = 30.00.
        assertEquals("¥ 30.00", app.text("total_price_tv"));
    }

    @Test
    public void peripheralsOpenByCategoryThenTheirDetailAndOrderForm() {
        launchToMain();
        closeDialogs();
        tap("ll_lookAllPeripheral", 0);
        assertEquals(HomeSideFragment.class.getName(), screen());
        assertEquals("机械键盘 青轴", text("tv_goodstitle_show", 1));
        tap("tv_goodstitle_show", 1);
        assertEquals("104 键，白色背光。", app.text("goods_content_tv"));
        tap("fill_buyinfo_btn", 0);
        // An empty quantity is refused; quantity 2 gives 718.00, which is 359.00 each.
        assertTrue(app.takeToasts().contains("购买份数不能为空!"));
        app.type("edit_goods_userbuyqty", "2");
        assertEquals("¥ 718.00", app.text("total_price_tv"));
        tap("fill_buyinfo_btn", 0);
        assertEquals(BuySideWaisheFragment.class, top());
    }

    @Test
    public void flashSaleAndGroupBuyListTheirProductsAndOpenTheOrderForm() throws Exception {
        flashSaleAllDay();
        launchToMain();
        closeDialogs();
        tap("cll_groupBuying", 0);
        assertEquals(SeckillFragment.class.getName(), screen());
        // The group-buy rows show the places still open or that the group is already full, taken
        // from the seed.
        assertEquals("剩余3人开团", text("tv_buyGroupPersons", 0));
        assertEquals("已满足开团人数!", text("tv_buyGroupPersons", 1));
        app.back();

        tap("homeSeckillAction", 0);
        assertFalse(app.find("tv_seckillTitle").isEmpty());
        tap("tv_seckillTitle", 0);
        app.type("edit_gold_amount", "1");
        tap("fill_buyinfo_btn", 0);
        // Only the end of the toast is checked, because the amount at its start comes from the
        // product's minimum.
        assertTrue(app.takeToasts().get(0).endsWith("元起售！"));
        app.type("edit_gold_amount", "100");
        tap("fill_buyinfo_btn", 0);
        assertEquals(SeckillFillOrderFragment.class, top());
    }

    @Test
    public void firstChargeListsTheKindsOfTheGamePicked() {
        launchToMain();
        closeDialogs();
        tap("iv_newShouChongHao", 0);
        assertEquals(FirstFlushFragment.class.getName(), screen());
        tap("tv_download_gamename", 2);
        assertEquals(FirstFlushSubmitOrderFragment.class, top());
        tap("linear_toprice", 0);
        // The third game offers a single charge option, 首充 68元档, priced at 55.00.
        assertEquals(1, app.find("tv_item_title").size());
        tap("tv_item_title", 0);
        assertEquals("首充 68元档", app.text("tv_show_choose_title"));
        assertEquals("¥ 55.00", app.text("total_price_tv"));
    }

    @Test
    public void anOnlineGameCountsThePlayAndOpensItsPage() throws Exception {
        launchToMain();
        closeDialogs();
        tap("ll_onlineAllGame", 0);
        assertEquals(OnLineAllGameFragment.class.getName(), screen());
        assertEquals("3310人玩过", text("tv_gamePlayCount", 2));
        tap("tv_gameTitle", 2);
        // Opening the third game raises its play count on the server from 3310 to 3311 and hands
        // its page URL to an intent that leaves the app.
        assertEquals(3311, server.state().seed.getJSONArray("h5_games").getJSONObject(2).getInt("play_count"));
        assertEquals(server.url() + "/h5/game3.html", app.takeOutsideIntents().get(0).getDataString());
    }

    @Test
    public void homeTilesOpenTheScreensTheyName() {
        launchToMain();
        closeDialogs();
        String[] tiles = { "iv_newJinBi", "iv_newDaiLian", "iv_newWuPin", "iv_newDianJuan", "tv_recharge", "tv_propDeal" };
        // The expected sale types line up with the tiles by index; reading the extra with a
        // default of -1 makes a missing extra fail.
        int[] saleTypes = { 0, 1, 2, 5, 4, 2 };
        for (int i = 0; i < tiles.length; i++) {
            tap(tiles[i], 0);
            assertEquals(GamesFragment.class.getName(), screen());
            assertEquals(saleTypes[i], app.activity().getIntent().getIntExtra(GamesFragment.SALE_TYPE_KEY, -1));
            app.back();
        }
        tap("ll_lookAllSide", 0);
        assertEquals("李白 手办", text("tv_goodstitle_show", 0));
        app.back();
        // The second sale icon opens the peripherals with category 2400 in its intent.
        tap("iv_saleIcon", 1);
        assertEquals(2400, app.activity().getIntent().getIntExtra("category", -1));
        assertEquals("超大鼠标垫", text("tv_goodstitle_show", 0));
    }
}
