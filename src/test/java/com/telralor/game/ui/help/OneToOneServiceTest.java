/*
 * Follows a paid boosting order of the demo buyer from filling in its game account to the lottery
 * ticket it earns, then checks the lottery list and the contact screen opened without an order.
 * Taps go through the app driver, and server results are read from the server's state after
 * waitForNetwork. The order JSON is fetched once and read again after later steps, so the checks
 * rely on the state holding the same object that the server changes.
 */
package com.telralor.game.ui.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.telralor.game.host.AppTestBase;
import com.telralor.game.ui.action.LotteryListFragment;
import com.telralor.game.ui.action.NeedToKnownFragment;

import org.json.JSONObject;
import org.junit.Test;

public class OneToOneServiceTest extends AppTestBase {

    /** The seed's paid boosting order of the demo buyer, the newest waiting for a taker. */
    private static final String ORDER = "202601031000000001";

    private void ball(String grid, int number) {
        GridView g = (GridView) app.view(grid, 0);
        // Grid positions start at 0, so ball 1 is position 0; the same value is passed as the row
        // id.
        g.performItemClick(g.getChildAt(number - 1), number - 1, number - 1);
    }

    @Test
    public void contactLotteryTicketOfABoostingOrder() throws Exception {
        logInFromThePersonalPage("13800000000");

        // the paid boosting order waiting for a taker: its game account, then the one-to-one service
        app.click("view_wait_jiedan_order", 0);
        app.waitForNetwork();
        app.click("tv_fillInformation", 0);
        app.type("game_platform_server_tv", "QQ区2服");
        app.type("edit_game_role_name", "小明的妲己");
        app.type("edit_game_qq", "123456");
        app.type("edit_game_phone", "13800000000");
        app.type("edit_game_id", "gloryplayer2");
        app.type("edit_game_password", "secret99");
        app.type("edit_game_checkpassword", "secret99");
        app.click("btn_buydd_submit_info", 0);
        app.waitForNetwork();
        assertEquals(ORDER, app.text("tv_orderNo"));
        assertEquals("800067890", app.text("tv_QQNum"));
        app.click("tv_next", 0);
        app.waitForNetwork();
        JSONObject order = server.state().order(ORDER);

        assertEquals("您的福利", app.text("title_text"));
        assertTrue(app.text("tv_msgContent").startsWith("双色球第"));
        app.click("tv_change", 0);
        assertEquals(DoubleBallFragment.class.getName(), screen());
        // Seven reds are chosen, one more than allowed, so the confirm below is refused with
        // 只能选择六个红球.
        for (int n = 1; n <= 7; n++) {
            ball("ii_ssq_red_number_container", n);
        }
        ball("ii_ssq_blue_number_container", 1);
        app.click("tv_sucess", 0);
        assertTrue(app.takeToasts().contains("只能选择六个红球"));
        // Tapping ball 7 again takes it out, leaving reds 1 to 6 and blue 1, shown as the reds, a
        // bar, then the blue.
        ball("ii_ssq_red_number_container", 7);
        app.click("tv_sucess", 0);
        assertEquals("1,2,3,4,5,6 | 1", app.text("tv_msg"));

        app.click("tv_gain", 0);
        app.waitForNetwork();
        assertTrue(app.takeToasts().contains("领取成功"));
        assertEquals("1,2,3,4,5,6 | 1", order.getString("caipiao"));
        closeDialogs();

        app.open(LotteryListFragment.class.getName());
        app.waitForNetwork();
        assertEquals("双色球", app.text("tv_name"));
        assertEquals("1,2,3,4,5,6 | 1", app.text("tv_lottryNum"));
        // The draw shown in the list is the order's caipiao_qi value, set along with the ticket.
        assertEquals(order.getString("caipiao_qi"), app.text("tv_date"));
        app.click("title_right_btn", 0);
        assertEquals(NeedToKnownFragment.class.getName(), screen());
        assertEquals("彩票领取规则", app.text("title_text"));

        // nothing opens the contact screen with an order; opened alone it has none to store on
        app.open(OneToOneServiceFragment.class.getName());
        app.waitForNetwork();
        app.click("tv_next", 0);
        assertTrue(app.takeToasts().contains("请选择客服微信或QQ"));
        app.click("sac_weiXinQQ", 0);
        // text1 is a row of the drop-down; this picks its first entry.
        app.click("text1", 0);
        app.click("tv_next", 0);
        assertTrue(app.takeToasts().contains("请输入您的QQ号"));
        app.type("tv_qq", "12345678");
        app.click("tv_next", 0);
        app.waitForNetwork();
        // With both fields filled the request reaches the server, which refuses it for lack of an
        // order.
        assertTrue(app.takeToasts().contains("订单不存在"));
    }
}
