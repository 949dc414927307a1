package com.telralor.game.ui.order.seller;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telralor.game.host.AppTestBase;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The seed seller, logged in on the Personal page and switched to seller mode. */
public abstract class SellerTestBase extends AppTestBase {

    /**
     * Login phone of the seed seller.
     */
    static final String SELLER = "13900000000";
    // the seller grid: balance, red packets, coupons, settings, help, sell, publish boosting, switch
    static final int SALE_WP = 5;
    static final int SALE_DD = 6;
    static final int SWITCH = 7;
    // seed orders of the seed seller (stubs/server/seed.json)
    static final String TO_TAKE_WITH_DEPOSIT = "202601031000000001";
    static final String RUNNING_BOOSTING = "202601041000000001";

    /** Starts the app, logs the seller in on the Personal page and switches to seller mode. */
    void openSellerPage() {
        logInFromThePersonalPage(SELLER);
        // Before switching, grid item 5 is the switch.
        app.click("item_img", 5);
        app.waitForNetwork();
    }

    /** The shown badge text of an order-count view ("" without a badge). */
    String badge(String id) {
        ViewGroup v = (ViewGroup) app.view(id, 0);
        // Child 0 is the label, so the badge is the first shown TextView after it; a hidden badge
        // gives "".
        for (int i = 1; i < v.getChildCount(); i++) {
            View child = v.getChildAt(i);
            if (child.isShown() && child instanceof TextView) {
                return ((TextView) child).getText().toString();
            }
        }
        return "";
    }

    /** The label of an order-count view. */
    String label(String id) {
        return ((TextView) ((ViewGroup) app.view(id, 0)).getChildAt(0)).getText().toString();
    }

    String text(String id, int n) {
        return ((TextView) app.view(id, n)).getText().toString();
    }

    /** The texts of the shown views with this id (a list's rows), top first. */
    List<String> texts(String id) {
        List<String> out = new ArrayList<String>();
        for (View v : app.find(id)) {
            out.add(((TextView) v).getText().toString());
        }
        return out;
    }

    /**
     * Reads the server's current copy, so changes made through the app are seen.
     */
    JSONObject order(String orderno) throws Exception {
        return server.state().order(orderno);
    }
}
