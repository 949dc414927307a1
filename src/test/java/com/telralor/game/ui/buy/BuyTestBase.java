package com.telralor.game.ui.buy;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.telralor.game.host.AppTestBase;

import org.json.JSONObject;

import server.State;

/** The demo buyer, logged in from the Personal page, buying from the home page. */
public abstract class BuyTestBase extends AppTestBase {

    /** Starts the app and logs the demo buyer in; the Home tab is shown again. */
    void logInAndGoHome() {
        logInFromThePersonalPage("13800000000");
        app.click("HomePageTab", 0);
        app.waitForNetwork();
    }

    /** A tap, then the replies to what it asked the server. */
    void tap(String id, int n) {
        app.click(id, n);
        app.waitForNetwork();
    }

    /** The shown fragment on top of the activity's own stack. */
    Class<?> top() {
        Fragment last = null;
        for (Fragment f : ((FragmentActivity) app.activity()).getSupportFragmentManager().getFragments()) {
            // Fragments may be null, removed or hidden; only added, visible ones count.
            if (f != null && f.isAdded() && !f.isHidden()) {
                last = f;
            }
        }
        // The last matching fragment in the list wins. This throws NullPointerException when none
        // is shown.
        return last.getClass();
    }

    State.User demo() {
        return server.state().users.get("13800000000");
    }

    /** The order made last. */
    JSONObject newest() {
        // Relies on orders being appended as they are made. An empty list throws.
        return server.state().orders.get(server.state().orders.size() - 1);
    }

    JSONObject coupon(int id) {
        for (JSONObject c : demo().coupons) {
            // optInt gives 0 when id is missing, so coupon(0) would match coupons without an id.
            if (c.optInt("id") == id) {
                return c;
            }
        }
        // null when the demo buyer has no coupon with this id.
        return null;
    }
}
