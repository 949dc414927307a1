/*
 * Checks that a price the demo account publishes for its certified 英雄联盟 reaches buyers. Releasing
 * with the price switch on but no price must be refused with a toast that names the game.
 * Releasing with 22 must be stored as unit price 22.00 with state 1. The test then switches the
 * training list to that game and expects ¥22.00/小时 among the listed prices.
 */
package com.telralor.game.ui.playwithpartners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.telralor.game.host.AppTestBase;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class PublishPricesTest extends AppTestBase {

    /** The demo account sets a price for its certified 英雄联盟 and publishes it; buyers then see it. */
    @Test
    public void aPublishedPriceShowsInThePartnerList() throws Exception {
        logInFromThePersonalPage("13800000000");
        app.click("iv_newPublishPlay", 0);
        app.waitForNetwork();
        assertEquals("英雄联盟", app.text("tv_title"));
        // The price switch is turned on first, so the release that follows is refused only for the
        // missing price.
        app.click("sw_setting_price", 0);
        app.click("tv_release", 0);
        app.waitForNetwork();
        assertTrue(app.takeToasts().contains("请设置英雄联盟的陪玩价格"));
        app.type("et_inputPrice", "22");
        app.click("tv_release", 0);
        app.waitForNetwork();
        assertTrue(app.takeToasts().contains("发布成功"));

        JSONObject lol = PartnerData.game(server, "u10001", "lol");
        assertEquals("22.00 1", lol.getString("unit_price") + " " + lol.getInt("state"));
        app.click("HomePageTab", 0);
        app.click("tv_playTrain", 0);
        closeDialogs();
        app.click("et_gameKinds", 0);
        app.click("text1", 1);
        app.waitForNetwork();
        closeDialogs();
        // Every price row is collected, so the test does not depend on where the partner appears
        // in the list; the list's text becomes the failure message.
        List<String> prices = new ArrayList<String>();
        for (View v : app.find("tv_priceHour")) {
            prices.add(((TextView) v).getText().toString());
        }
        assertTrue(prices.toString(), prices.contains("¥22.00/小时"));
    }
}
