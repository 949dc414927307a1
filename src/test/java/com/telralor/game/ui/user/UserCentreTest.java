/*
 * Checks the user centre grid: coupons, customer service, game roles, seller red packets and
 * sharing. The item_img grid is reached by index through the constants, and the seller's grid
 * differs from the buyer's, so RED_PACKETS repeats index 1. texts() flattens a list's text views
 * into one string, so a whole coupon list is checked in a single comparison.
 */
package com.telralor.game.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.host.AppTestBase;
import com.telralor.game.ui.user.benefit.UserBenefitsFrag;

import org.json.JSONObject;
import org.junit.Test;

import java.math.BigDecimal;
import java.util.List;

import server.State;

public class UserCentreTest extends AppTestBase {

    // the buyer's grid: balance, coupons, game roles, settings, help
    private static final int COUPONS = 1;
    /**
     * Grid indexes are positions among the item_img views, counted from 0.
     */
    private static final int GAME_ROLES = 2;
    private static final int HELP = 4;
    /**
     * The sixth grid item, past those the comment above names. Clicking it switches to seller
     * mode.
     */
    private static final int SWITCH = 5;
    // the seller's grid: balance, red packets, ...
    private static final int RED_PACKETS = 1;

    /** The texts of the text views under a view, joined. */
    private static String texts(View v) {
        // Each text view adds its text and a "|", even when the text is empty. An empty first text
        // view is why the expected coupon strings begin with "|".
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "|";
        }
        StringBuilder sb = new StringBuilder();
        // Walks the children depth-first in their order. A view that is neither text nor group
        // adds nothing, so a row with the texts "2" and "满20元可用" gives "2|满20元可用|".
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    @Test
    public void couponsAreListedUnusedAndExpiredWithTheirKinds() {
        logInFromThePersonalPage("13800000000");

        app.click("item_img", COUPONS);
        app.waitForNetwork();
        // the seed's coupons for boosting, any goods and other goods; the unused one past its date is expired
        String unused = texts(app.view("explv_nousedpast", 0));
        String used = texts(app.view("explv_usedpast", 0));
        assertTrue(unused, unused.contains("|6|满60元可用|使用期限：2099-12-31 失效|代练|15|满200元可用|使用期限：2099-12-31 失效|适用|"
                + "5|满50元可用|使用期限：2099-12-31 失效|物品|"));
        // The expired coupon is the only entry in the used-or-expired list. Its kind label is the
        // one for any goods.
        assertEquals("|2|满20元可用|使用期限：2026-06-30 失效|适用|", used);
    }

    @Test
    public void customerServiceQuestionsAndSuggestions() {
        logInFromThePersonalPage("13800000000");
        app.click("item_img", HELP);
        // In the help list, the third entry opens customer service with its hours and QQ number.
        app.click("lv_item_title", 2);
        app.waitForNetwork();
        assertEquals("售前客服（9:00-23:00）", app.text("tv_saleServer"));
        assertEquals("800012345", app.text("tv_saleQQ"));

        app.click("ll_common_question", 0);
        assertEquals("常见问题", app.text("title_text"));
        app.back();

        app.click("ll_complain_suggest", 0);
        app.click("tv_btn_submit", 0);
        // An empty feedback is refused by the app before any request is sent.
        assertTrue(app.takeToasts().contains("反馈内容不能为空！"));
        app.type("edt_content", "希望增加夜间客服");
        app.type("edit_qq", "12345678");
        app.click("tv_btn_submit", 0);
        app.waitForNetwork();
        assertTrue(app.takeToasts().contains("提交成功"));
        // After a successful submit, the app returns to the customer service screen.
        assertEquals("客服中心", app.text("title_text"));
        JSONObject s = server.state().suggestions.get(0);
        assertEquals("希望增加夜间客服", s.optString("msg"));
        assertEquals("12345678", s.optString("qq"));
    }

    @Test
    public void gameRolesAreAddedEditedMadeDefaultAndRemoved() throws Exception {
        logInFromThePersonalPage("13800000000");
        app.click("item_img", GAME_ROLES);
        // Role management is per game. This opens the first game of the list.
        app.click("lv_item_title", 0);
        app.waitForNetwork();
        assertEquals("游戏角色管理", app.text("title_text"));
        // The smile placeholder shows while the game has no roles.
        assertFalse("no roles yet", app.find("linear_grm_smile").isEmpty());

        String[][] roles = {{"QQ区", "1服", "小明"}, {"微信区", "2服", "小红"}};
        for (String[] role : roles) {
            app.click("btn_grm_add", 0);
            app.type("super_grx_area", role[0]);
            app.type("super_grx_server", role[1]);
            // Compared by reference, so only the first role tests the missing name and is made the
            // default.
            if (role == roles[0]) {
                app.click("btn_grx_save", 0);
                // Saving without a role name is refused with a request to fill everything in.
                assertTrue(app.takeToasts().contains("请填写完整信息"));
                app.click("checkb_grxiuga_moren", 0);
            }
            app.type("super_grx_name", role[2]);
            app.click("btn_grx_save", 0);
            app.waitForNetwork();
        }
        // app.text reads the first match, so the default role 小明 is listed first.
        assertEquals("小明", app.text("tv_role_role"));
        assertEquals(2, app.find("tv_role_role").size());
        List<JSONObject> stored = server.state().roles;
        assertEquals(1, stored.get(0).getInt("default_role"));

        // Tapping the second role makes it the default. The server moves the flag from the first
        // to the second.
        app.click("tv_role_role", 1);
        app.waitForNetwork();
        assertEquals(0, stored.get(0).getInt("default_role"));
        assertEquals(1, stored.get(1).getInt("default_role"));

        // Edits the first listed role and checks that its new name shows.
        app.click("tv_gamerolem_xiugai", 0);
        assertEquals("游戏角色修改", app.text("title_text"));
        app.type("super_grx_name", "大明");
        app.click("btn_grx_save", 0);
        app.waitForNetwork();
        assertEquals("大明", app.text("tv_role_role"));

        app.click("tv_gamerolem_xiugai", 1);
        // On the edit screen, the title icon deletes the role once confirm_ok accepts.
        app.click("title_right_icon", 0);
        app.click("confirm_ok", 0);
        app.waitForNetwork();
        assertEquals(1, app.find("tv_role_role").size());
        assertEquals(1, stored.size());
        assertEquals("glory", stored.get(0).getString("game"));
        // The role left belongs to the first game, glory, and to the buyer u10001.
        assertEquals("u10001", stored.get(0).getString("uuid"));

        // kept per game
        app.back();
        // The second game starts empty again, since roles are kept per game.
        app.click("lv_item_title", 1);
        app.waitForNetwork();
        assertFalse(app.find("linear_grm_smile").isEmpty());
    }

    @Test
    public void aRedPacketIsClaimedOnce() throws Exception {
        // Held before login so the balance can be checked after the claim.
        State.User seller = server.state().users.get("13900000000");
        logInFromThePersonalPage("13900000000");
        // seller mode (切换身份), then its 我的红包
        app.click("item_img", SWITCH);
        app.waitForNetwork();
        app.click("item_img", RED_PACKETS);
        app.waitForNetwork();
        assertEquals(UserBenefitsFrag.class.getName(), screen());
        assertEquals("共计领取5元", app.text("total_benefits"));
        // An unclaimed packet hides its amount behind "?".
        assertEquals("?", app.text("benefit_amount"));
        assertEquals("未领取", app.text("benefit_state"));
        // refreshed twice before either reply arrives: each reply replaces the list
        int rows = ((ListView) app.view("benefit_lv", 0)).getCount();
        app.view("title_right_icon", 0).performClick();
        app.view("title_right_icon", 0).performClick();
        app.waitForNetwork();
        // Each reply replaces the list, so the row count is the same as before the two refreshes.
        assertEquals(rows, ((ListView) app.view("benefit_lv", 0)).getCount());

        app.click("benefit_title", 0);
        app.click("benefit_btn", 0);
        app.waitForNetwork();
        assertEquals("8.88元", app.text("benefit_amount"));
        // 508.88 − 8.88 gives a starting balance of 500.00. BigDecimal.equals also compares scale,
        // so the balance must keep two decimals.
        assertEquals(new BigDecimal("508.88"), seller.balance);

        // A second claim of the same packet is refused and leaves the balance as it was.
        assertEquals("红包已领取", refusal("benefit/claim_receive_benefit", "benefit_no", "B2026010601"));
        assertEquals(new BigDecimal("508.88"), seller.balance);

        app.back();
        app.waitForNetwork();
        assertEquals("已领取", app.text("benefit_state"));
        // The total grows by the claimed amount: 5 + 8.88 = 13.88.
        assertEquals("共计领取13.88元", app.text("total_benefits"));
    }

    @Test
    public void sharingReportsWhatTheShareServiceAnswers() {
        // Sharing needs no login. Only the start-up dialogs are closed first.
        launchToMain();
        closeDialogs();
        app.click("tv_share", 0);
        assertEquals(ShareMakeMoneyFragment.class.getName(), screen());
        app.click("tv_share_banner", 0);
        app.click("text1", 0);
        // Picking the first share target ends with the share-cancelled toast that the share
        // service answers with here.
        assertTrue(app.takeToasts().contains("分享取消！"));
    }
}
