/*
 * Tests withdrawing from the demo buyer's balance to a bank card or an Alipay account, and
 * managing the cards of the withdraw screen. Withdrawals go through withdraw, which types the
 * amount, opens the password prompt and confirms. Results are read from the detail screen, the
 * balance screen's records and the server's user state. Tests that withdraw set payPassword on the
 * server's user first, so the typed password has a known value to match.
 */
package com.telralor.game.ui.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telralor.game.ui.user.BuyerBalanceFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

// the withdraw type's drop-down list shows only when drawn as the start command draws it
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WithdrawTest extends WalletTestBase {

    /** On the withdraw screen, opened from the balance screen. */
    private void openWithdraw() {
        openBalance(DEMO);
        app.click("withdrawal_ll", 0);
        app.waitForNetwork();
        assertEquals(WithdrawMoneyFragment.class.getName(), screen());
    }

    private void withdraw(String amount, String password) {
        // password_tv is typed after btn_suretixian opens the prompt that holds it, and confirm_ok
        // sends both.
        app.type("edit_writemoney", amount);
        app.click("btn_suretixian", 0);
        app.type("password_tv", password);
        app.click("confirm_ok", 0);
        app.waitForNetwork();
    }

    @Test
    public void withdrawChecksThePasswordThenListsTheWithdrawalAndItsRecord() {
        user(DEMO).payPassword = "654321";
        openWithdraw();
        assertEquals("中国工商银行", app.text("tv_bankkinds"));
        assertEquals("尾号 1234", app.text("tv_last4number"));
        assertEquals("128.50", app.text("tv_summoney"));

        // A wrong password leaves the 128.50 balance as it was.
        withdraw("28.5", "111111");
        assertTrue(app.takeToasts().contains("提现密码错误"));
        assertEquals(0, user(DEMO).balance.compareTo(yuan("128.50")));

        withdraw("28.5", "654321");
        assertEquals(DetailWithdrawFragment.class.getName(), screen());
        assertEquals("28.50", app.text("tv_detailW_amount"));
        assertEquals("正在处理...", app.text("tv_detailW_state"));
        assertEquals("(尾号 1234 )", app.text("tv_detailW_cardno"));
        // 128.50 − 28.50 = 100.00, shown on the balance screen as the integer part 100.
        assertEquals(0, user(DEMO).balance.compareTo(yuan("100.00")));

        app.back();
        app.waitForNetwork();
        assertEquals(BuyerBalanceFragment.class.getName(), screen());
        assertEquals("100", app.text("balance_integer"));
        app.click("title_right_btn", 0);
        app.waitForNetwork();
        // The withdrawal is the newest record, above the seed's purchase.
        assertEquals("提现", texts("tv_describe").get(0));
        assertEquals("¥ -28.50", texts("tv_mall_money").get(0));
        assertEquals("购买商品", texts("tv_describe").get(1));
    }

    @Test
    public void addChooseAndDeleteBankCards() {
        openWithdraw();
        app.click("bankcard_choose", 0);
        app.waitForNetwork();
        assertEquals(Arrays.asList("中国工商银行"), texts("tv_item_bankkinds"));

        app.click("linear_listofbank_addbankcard", 0);
        app.type("edit_addbank_name", "李四");
        app.type("edit_addbank_cardword", "6225880011112222");
        app.click("btn_addbank_tianjia", 0);
        // A name and card number alone are not enough; a bank must be chosen first.
        assertTrue(app.takeToasts().contains("请选择开户银行！"));
        app.click("linear_addbankcard_bankkinds", 0);
        app.waitForNetwork();
        // Row 3 of the banks list is 招商银行.
        app.click("tv_allbanks_banks", 3);
        assertEquals("招商银行", app.text("tv_addbank_showbank"));
        app.type("edit_addbank_sheng", "广东");
        app.type("edit_addbank_xian", "广州");
        app.type("edit_addbank_address", "广州天河支行");
        app.click("btn_addbank_tianjia", 0);
        app.waitForNetwork();
        assertEquals(Arrays.asList("中国工商银行", "招商银行"), texts("tv_item_bankkinds"));
        // The last four digits, 2222, come from the card number 6225880011112222.
        assertEquals("2222", texts("tv_item_last4number").get(1));

        // Choosing row 1 and going back makes the new card the withdraw target.
        app.click("tv_item_bankkinds", 1);
        app.back();
        assertEquals("招商银行", app.text("tv_bankkinds"));
        assertEquals("尾号 2222", app.text("tv_last4number"));

        // the list opens with the first card chosen: delete it
        app.click("bankcard_choose", 0);
        app.waitForNetwork();
        app.click("title_right_btn", 0);
        app.click("confirm_ok", 0);
        app.waitForNetwork();
        assertEquals(Arrays.asList("招商银行"), texts("tv_item_bankkinds"));
        // Only the new card remains, recognised by the city typed for it.
        assertEquals(1, user(DEMO).accounts.size());
        assertEquals("广州", user(DEMO).accounts.get(0).optString("city"));
    }

    @Test
    public void setTheAlipayAccountThenWithdrawToIt() throws Exception {
        user(DEMO).payPassword = "654321";
        openWithdraw();
        app.click("ed_withdraw_type", 0);
        app.waitForNetwork();
        // Row 1 of the type list is the Alipay type, for which the demo user has no account yet.
        app.click("text1", 1);
        app.waitForNetwork();
        assertEquals("您还没有支付宝信息，请先添加", app.text("add_hint"));

        app.click("bankcard_add_hint_ll", 0);
        app.waitForNetwork();
        app.click("btn_ok", 0);
        // An empty account is refused with 账号不能为空.
        assertTrue(app.takeToasts().contains("账号不能为空"));
        app.type("tv_current_account", "pay@mail.example");
        app.click("btn_ok", 0);
        app.waitForNetwork();
        assertEquals(WithdrawMoneyFragment.class.getName(), screen());
        assertEquals("pay@mail.example", app.text("tv_bankkinds"));

        withdraw("8", "654321");
        assertEquals(DetailWithdrawFragment.class.getName(), screen());
        assertEquals("支付宝", app.text("tv_detailW_bankname"));
        // The bank card listed first is at index 0, so the Alipay account just added is at index
        // 1.
        JSONObject alipay = user(DEMO).accounts.get(1);
        assertEquals("alipay", alipay.getString("type"));
        // The withdrawal points at the Alipay account through its user_bank_id.
        assertEquals(alipay.getInt("user_bank_id"), user(DEMO).withdrawals.get(0).getInt("user_bank_id"));
    }
}
