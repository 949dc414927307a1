package com.telralor.game.ui.order;

import android.widget.TextView;

import com.telralor.game.host.AppTestBase;

import org.json.JSONObject;

/** The demo buyer, logged in from the Personal page, on one of its order badges. */
public abstract class OrderTestBase extends AppTestBase {

    // seed orders of the demo buyer (stubs/server/seed.json)
    static final String UNPAID_BOOSTING = "202601020900000001";
    /**
     * These must match the seed order numbers, since tests look orders up by them.
     */
    static final String UNPAID_GOLD = "202601011200000000";
    static final String RUNNING_BOOSTING = "202601041000000001";
    static final String PLAY_WITH = "202601051200000007";
    static final String FIRST_CHARGE = "202601051100000006";
    static final String PERIPHERAL = "202601061100000031";

    /** Starts the app, logs in on the Personal page and taps the badge (a view id). */
    void openOrders(String badge) {
        // The demo buyer's phone in the seed.
        logInFromThePersonalPage("13800000000");
        app.click(badge, 0);
        app.waitForNetwork();
    }

    /** The text of the nth view with this id (list rows repeat ids). */
    String text(String id, int n) {
        return ((TextView) app.view(id, n)).getText().toString();
    }

    /**
     * The live server-side order, so changes made through the app are visible.
     */
    JSONObject order(String orderno) throws Exception {
        return server.state().order(orderno);
    }
}
