/*
 * Opens the play-with order from the buyer's wait-confirm badge and checks its number, price,
 * start time, partner and region. Then it calls the partner and checks the dial intent that leaves
 * the app.
 */
package com.telralor.game.ui.order;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;

import java.util.List;

public class PlayWithOrderTest extends OrderTestBase {

    @Test
    public void playWithOrderDetailAndCallingThePartner() {
        openOrders("view_wait_confirm_order");
        app.click("tv_obligation_product_subTitle", 0);
        app.waitForNetwork();
        assertEquals(PLAY_WITH, app.text("tv_playOrderNo"));
        assertEquals("确认收货", app.text("tv_payforing"));
        assertEquals("x2.0小时", app.text("tv_playing_price"));
        assertEquals("¥60.0", app.text("tv_playing_totalprice"));
        assertEquals("2026-01-05 20:00:00", app.text("tv_playStarttime"));
        // the partner of the order's dbno (a seed partner's 英雄联盟 entry)
        assertEquals("小鹿", app.text("tv_playOrderName"));
        assertEquals("艾欧尼亚|艾欧尼亚", app.text("tv_playDetailRegion"));

        // the first call asks for the phone permission, the second dials
        for (int i = 0; i < 2; i++) {
            app.click("tv_contact", 0);
            // button1 is the positive button of the dialog that each tap on tv_contact opens.
            app.click("button1", 0);
        }
        List<Intent> outside = app.takeOutsideIntents();
        // Only the last intent sent outside the app is checked, which is the dial to the partner's
        // number.
        Intent dial = outside.get(outside.size() - 1);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000000", dial.getData().toString());
    }
}
