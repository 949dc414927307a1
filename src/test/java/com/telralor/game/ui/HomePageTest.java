/*
 * Checks the home page against the per-test server seed. Each test edits server.state() before
 * launchToMain, then clears start-up dialogs with closeDialogs before reading views by id. The
 * three tests cover banners, charts, prices and orders shown from the seed; a price section that
 * still opens GameAuctionsFragment when dnf prices are empty; and the shortcuts to the game
 * listings and the customer-service dialog.
 */
package com.telralor.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.LineChart;
import com.telralor.game.host.AppTestBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class HomePageTest extends AppTestBase {

    @Test
    public void homeShowsBannersChartsPricesAndOrdersFromTheServer() throws Exception {
        // Seed edits must come before launchToMain, since the home page loads its data while
        // starting; the marked detail is then searched for in the whole shown screen.
        server.state().seed.getJSONArray("recent_orders").getJSONObject(0).put("detail", "测试商品 100万金");
        launchToMain();
        closeDialogs();

        // The banner view wraps its pager as its first child, so the pager is reached through
        // getChildAt(0) rather than by its own id.
        ViewPager banners = (ViewPager) ((ViewGroup) app.view("banner", 0)).getChildAt(0);
        JSONArray seedBanners = server.state().seed.getJSONArray("banners");
        assertEquals(seedBanners.length(), banners.getAdapter().getCount());
        assertTrue(app.show().contains("测试商品 100万金"));
        assertFalse(app.text("tv_golryPrice1").isEmpty());
        assertFalse(app.text("tv_newRatio1").isEmpty());
        assertTrue(((LineChart) app.view("linechartGolden", 0)).getData().getEntryCount() > 0);
        assertTrue(((LineChart) app.view("linechartDD", 0)).getData().getEntryCount() > 0);
    }

    @Test
    public void aPriceSectionOpensItsGamesAuctionsAlsoWithNoDnfPrices() throws Exception {
        server.state().seed.getJSONObject("gold_prices").put("dnf", new JSONObject());
        launchToMain();
        closeDialogs();

        assertTrue(app.text("tv_newRatio1").isEmpty());
        app.click("ll_gloryType", 0);
        app.waitForNetwork();
        assertEquals(GameAuctionsFragment.class.getName(), screen());
    }

    @Test
    public void shortcutsOpenTheGameListingsAndCustomerService() {
        launchToMain();
        closeDialogs();

        app.click("tv_accountDeal", 0);
        assertEquals(GamesFragment.class.getName(), screen());
        app.click("lv_item_title", 0);
        app.waitForNetwork();
        assertEquals(GameAuctionsFragment.class.getName(), screen());
        // The first game under the tv_accountDeal shortcut opens its auctions with sale type 3;
        // the default of -1 makes a missing extra fail the check.
        assertEquals(3, app.activity().getIntent().getIntExtra(GameAuctionsFragment.SALE_TYPE_EXTRA, -1));
        // Backs out one screen at a time until MainActivity is on top again, so the
        // customer-service shortcut is clicked on the main screen.
        while (!(app.activity() instanceof MainActivity)) {
            app.back();
        }

        app.click("tv_customerSever", 0);
        app.waitForNetwork();
        assertTrue(app.dialogShown());
    }
}
