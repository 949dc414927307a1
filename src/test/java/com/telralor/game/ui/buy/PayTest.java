/*
 * Pays the demo buyer's unpaid seed orders from the order centre's unpaid tab. The first test pays
 * the boosting order from the balance and then fills in its game account. It checks the
 * six-character password rule and that the stored account decodes back to the typed id. The second
 * test cancels the boosting order so the gold order becomes row 0. It then covers an Alipay
 * payment that never completes, a balance lowered after the payment page opened, and finally
 * payment from the locked balance.
 */
package com.telralor.game.ui.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telralor.game.account.crypto.PasswordEncoder;
import com.telralor.game.ui.money.PayForHomeOrderFragment;

import org.json.JSONObject;
import org.junit.Test;

import java.math.BigDecimal;

/** Paying the demo buyer's unpaid seed orders from the order centre, and the game account after paying. */
public class PayTest extends BuyTestBase {

    static final String UNPAID_GOLD = "202601011200000000";
    static final String UNPAID_BOOSTING = "202601020900000001";

    /** The order centre's unpaid tab, then the payment of its row n. */
    private void payFromTheOrderCentre(int n) {
        tap("view_wait_pay_order", 0);
        // Row n follows the server's unpaid orders: row 0 is the boosting order unless a test
        // cancels that order first.
        tap("tv_obligation_product_subTitle", n);
        tap("bt_obligation_pay", 0);
        assertEquals(PayForHomeOrderFragment.class.getName(), screen());
    }

    @Test
    public void aPaidBoostingOrderGoesOnToItsGameAccount() throws Exception {
        logInFromThePersonalPage("13800000000");
        payFromTheOrderCentre(0);
        tap("cb_check_blance", 0);
        tap("bt_confirm_paying", 0);
        assertEquals(FillInformationFragment.class, top());
        JSONObject o = server.state().order(UNPAID_BOOSTING);
        assertEquals("wait_accept", o.getString("state"));
        // Paying from the balance moves the order to wait_accept and leaves 8.50 of the 128.50 the
        // buyer starts with.
        assertEquals(new BigDecimal("8.50"), demo().balance);

        app.type("game_platform_server_tv", "QQ区2服");
        app.type("edit_game_role_name", "小明的妲己");
        app.type("edit_game_qq", "123456");
        app.type("edit_game_phone", "13800000000");
        app.type("edit_game_id", "gloryplayer2");
        // "short" has five characters, one fewer than the toast requires.
        app.type("edit_game_password", "short");
        app.type("edit_game_checkpassword", "short");
        tap("btn_buydd_submit_info", 0);
        assertTrue(app.takeToasts().contains("密码长度不能小于6位！"));
        app.type("edit_game_password", "secret99");
        app.type("edit_game_checkpassword", "secret99");
        tap("btn_buydd_submit_info", 0);
        assertEquals(UNPAID_BOOSTING, app.text("tv_orderNo"));
        // The server stores the account encoded; decoding it gives back the typed id.
        assertEquals("gloryplayer2", PasswordEncoder.decode(o.getJSONObject("game_account").getString("account")));
        assertEquals("小明的妲己", o.getString("buyer_role"));
    }

    @Test
    public void mixedPaymentFailsWhileTooLittleBalanceIsRefusedAndTheLockBalancePays() throws Exception {
        logInFromThePersonalPage("13800000000");
        JSONObject o = server.state().order(UNPAID_GOLD);
        server.state().order(UNPAID_BOOSTING).put("state", "cancelled");
        payFromTheOrderCentre(0);
        // The gold order costs 330.00, as its final payment shows, so the shortfall is 330.00 -
        // 128.50 = 201.50.
        assertEquals("余额不足，还需¥ 201.50", app.text("tv_showFunds"));
        tap("cb_alipay", 0);
        tap("bt_confirm_paying", 0);
        // The Alipay payment does not complete, so the order stays wait_pay and the balance is
        // unchanged.
        assertTrue(app.takeToasts().contains("支付未完成"));
        assertEquals("剑魂小明", app.text("tv_failedPayRole"));
        assertEquals("wait_pay", o.getString("state"));
        assertEquals(new BigDecimal("128.50"), demo().balance);

        tap("title_left_icon", 0);
        tap("title_left_icon", 0);
        assertEquals("800012345", app.text("tv_QQKeFu"));
        tap("confirm_cancel", 0);

        // The balance is enough while the payment page opens and is lowered to 100.00 before
        // confirming, so the server refuses the payment.
        demo().balance = new BigDecimal("500.00");
        demo().lockBalance = new BigDecimal("400.00");
        tap("tv_obligation_product_subTitle", 0);
        tap("bt_obligation_pay", 0);
        demo().balance = new BigDecimal("100.00");
        tap("cb_check_blance", 0);
        tap("bt_confirm_paying", 0);
        assertTrue(app.takeToasts().contains("余额不足"));
        assertEquals("wait_pay", o.getString("state"));

        tap("title_left_icon", 0);
        tap("cb_lockpay", 0);
        tap("bt_confirm_paying", 0);
        assertEquals("您已成功支付 ¥ 330.00", app.text("payMoney"));
        assertEquals("wait_deliver", o.getString("state"));
        // The locked balance pays: 400.00 - 330.00 = 70.00, and the ordinary balance stays at
        // 100.00.
        assertEquals(new BigDecimal("70.00"), demo().lockBalance);
        assertEquals(new BigDecimal("100.00"), demo().balance);
    }
}
