package com.telralor.game.ui.money;

import static org.junit.Assert.assertEquals;

import com.telralor.game.host.AppTestBase;
import com.telralor.game.ui.user.BuyerBalanceFragment;

import android.view.View;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import server.State;

/** The wallet's tests start on the balance screen, reached from the Personal page's balance item. */
public abstract class WalletTestBase extends AppTestBase {

    /**
     * Seed users by phone; the same key finds the user in the server state.
     */
    protected static final String DEMO = "13800000000";
    protected static final String SELLER = "13900000000";

    /**
     * The balance item asks for a login first. After the login, the balance screen must be on top.
     */
    protected void openBalance(String phone) {
        launchToMain();
        closeDialogs();
        app.click("PersonaPageTab", 0);
        app.click("item_img", 0);
        logIn(phone, "123456");
        assertEquals(BuyerBalanceFragment.class.getName(), screen());
    }

    /**
     * The server-side user, read directly so that tests can preset it or check what the app
     * changed.
     */
    protected State.User user(String phone) {
        return server.state().users.get(phone);
    }

    /** The texts of the shown views with this id (a list's rows), top first. */
    protected List<String> texts(String id) {
        List<String> out = new ArrayList<String>();
        for (View v : app.find(id)) {
            out.add(((TextView) v).getText().toString());
        }
        return out;
    }

    /**
     * Compare these with compareTo, because BigDecimal equals also compares scale: 128.5 and
     * 128.50 are not equal.
     */
    protected static BigDecimal yuan(String v) {
        return new BigDecimal(v);
    }
}
