/*
 * Works on the asset overview for the demo user: funds in transit, a deposit recharge that is not
 * paid, and moves between balance and goods deposit in both directions. Each move types an amount,
 * confirms and waits, and is read back from the screen after going back and from the server state.
 * An amount above what the source holds is tried first and refused, then a valid one goes through.
 */
package com.telralor.game.ui.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telralor.game.ui.user.BuyerBalanceFragment;

import org.junit.Test;

import java.util.Arrays;

/** The asset overview (资金操作), which seller mode opens; here through the app's generic entry. */
public class CapitalTest extends WalletTestBase {

    private void openCapital() {
        openBalance(DEMO);
        app.open(CapitalPerationFragment.class.getName());
        app.waitForNetwork();
    }

    /**
     * Opens the move's screen from its row, types the amount and confirms; callers go back
     * afterwards, since the move's screen stays open.
     */
    private void transfer(String row, String field, String button, String amount) {
        app.click(row, 0);
        app.type(field, amount);
        app.click(button, 0);
        app.waitForNetwork();
    }

    @Test
    public void fundsInTransitAreTheSalesPaidAndNotFinished() {
        openCapital();
        // The transit total 122.50 is the sum of the two listed orders, 82.50 and 40.00.
        assertEquals("122.50", app.text("tv_capital_transit"));
        assertEquals("5.00", app.text("tv_capital_used_deposit"));

        app.click("transit_money_ll", 0);
        app.waitForNetwork();
        assertEquals(TransitMoneyFragment.class.getName(), screen());
        assertEquals(Arrays.asList("202612080001", "202612110002"), texts("tv_order_number"));
        assertEquals(Arrays.asList("¥82.50", "¥40.00"), texts("tv_transit_amount"));
    }

    @Test
    public void aDepositRechargeThatTheBillingStandInLeavesUnpaid() {
        openCapital();
        app.click("recharge_ll", 0);
        app.waitForNetwork();
        app.click("button_next", 0);
        assertTrue(app.takeToasts().contains("请输入充值的金额"));

        app.type("editText", "66");
        app.click("ll_recharge_alipay", 0);
        app.click("button_next", 0);
        app.waitForNetwork();
        assertTrue(app.takeToasts().contains("支付未完成"));
        // The deposit stays at 200.00; the transfer test raises it from there to 230.00.
        assertEquals(0, user(DEMO).deposit.compareTo(yuan("200.00")));
    }

    @Test
    public void transfersBetweenBalanceAndDepositAreRecorded() {
        openCapital();
        transfer("balance_to_commodity_ll", "ed_commodity_money", "bt_commodity_comfrim", "1000");
        // 1000 is more than the 128.50 balance.
        assertTrue(app.takeToasts().contains("余额不足"));
        app.back();
        transfer("balance_to_commodity_ll", "ed_commodity_money", "bt_commodity_comfrim", "30");
        // 128.50 less 30 leaves 98.5 to withdraw, and the deposit goes from 200.00 to 230.00.
        assertEquals("可提现余额:98.5", app.text("tv_commodity_deposit"));
        app.back();
        app.waitForNetwork();
        assertEquals("98.50", app.text("tv_capital_withdraw_deposit"));
        assertEquals("230.00", app.text("tv_capital_commodity_deposit"));

        transfer("commodity_to_balance_ll", "ed_captialmoney", "bt_capitalperation_confirm", "500");
        // 500 is more than the 230.00 deposit.
        assertTrue(app.takeToasts().contains("商品保证金不足"));
        app.back();
        transfer("commodity_to_balance_ll", "ed_captialmoney", "bt_capitalperation_confirm", "10.5");
        app.back();
        app.waitForNetwork();
        // Moving 10.5 back gives 98.50 + 10.50 = 109.00 and 230.00 − 10.50 = 219.50.
        assertEquals("109.00", app.text("tv_capital_withdraw_deposit"));
        assertEquals("219.50", app.text("tv_capital_commodity_deposit"));
        assertEquals(0, user(DEMO).deposit.compareTo(yuan("219.50")));

        // the records (收支明细) of the balance screen list both moves, newest first
        app.back();
        assertEquals(BuyerBalanceFragment.class.getName(), screen());
        app.click("title_right_btn", 0);
        app.waitForNetwork();
        assertEquals(Arrays.asList("商品保证金转入余额", "转入商品保证金", "购买商品"), texts("tv_describe").subList(0, 3));
        // Amounts carry their sign: the move into the deposit shows as -30.00.
        assertEquals(Arrays.asList("¥ 10.50", "¥ -30.00"), texts("tv_mall_money").subList(0, 2));
    }
}
