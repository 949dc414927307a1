/*
 * Checks the demo buyer's balance screen, then a 100 recharge through Alipay that ends with 支付未完成
 * and leaves the balance and its records as they were.
 */
package com.telralor.game.ui.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telralor.game.ui.user.BuyerBalanceFragment;

import org.junit.Test;

import java.util.Arrays;

public class BalanceTest extends WalletTestBase {

    @Test
    public void balanceThenARechargeThatTheBillingStandInLeavesUnpaid() {
        openBalance(DEMO);
        // The balance 128.50 is split into its integer part 128 and decimal part .50.
        assertEquals("128", app.text("balance_integer"));
        assertEquals(".50", app.text("balance_decimal"));
        assertEquals("20.0", app.text("tv_banlanceLock"));
        // Counted now so the check after the failed payment shows that no record was added.
        int records = user(DEMO).records.size();

        app.click("cl_rechart", 0);
        app.waitForNetwork();
        assertEquals(Arrays.asList("充值 50", "充值 100", "充值 500", "充值 1000"), texts("tv_price"));
        app.click("tv_price", 1);
        app.waitForNetwork();
        assertEquals("充值金额 ¥ 100.0", app.text("tv_lock"));
        app.click("ll_recharge_alipay", 0);
        app.waitForNetwork();
        assertTrue(app.takeToasts().contains("支付未完成"));

        // compareTo ignores scale, so 128.5 and 128.50 count as equal.
        assertEquals(0, user(DEMO).balance.compareTo(yuan("128.50")));
        assertEquals(records, user(DEMO).records.size());
        app.back();
        app.back();
        assertEquals(BuyerBalanceFragment.class.getName(), screen());
        assertEquals("128", app.text("balance_integer"));
    }
}
