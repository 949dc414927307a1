package com.telralor.game.ui.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;

import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.host.AppTestBase;
import com.telralor.game.ui.action.LotteryListFragment;
import com.telralor.game.ui.action.NeedToKnownFragment;
import com.telralor.game.zhaodd.R;

import org.json.JSONObject;
import org.junit.Test;

public class OneToOneServiceTest extends AppTestBase {

    /** The seed's paid boosting order of the demo buyer. */
    private static final String ORDER = "20260105100000001";

    private void goOn(Fragment to) {
        Fragment from = ((FragmentActivity) app.activity()).getSupportFragmentManager().findFragmentById(R.id.content);
        FragmentNavigator.gotoFragment(from, to, 0, false);
        app.waitForNetwork();
    }

    private void ball(String grid, int number) {
        GridView g = (GridView) app.view(grid, 0);
        g.performItemClick(g.getChildAt(number - 1), number - 1, number - 1);
    }

    @Test
    public void contactLotteryTicketOfABoostingOrder() throws Exception {
        launchToMain();
        closeDialogs();
        app.click("PersonaPageTab", 0);
        app.click("user_basic_info_ll", 0);
        logIn("13800000000", "123456");

        app.open(OneToOneServiceFragment.class.getName());
        app.waitForNetwork();
        app.click("tv_next", 0);
        assertTrue(app.takeToasts().contains("请选择客服微信或QQ"));
        // as the paid boosting order's screen (FillInformationFragment.openCustomerService) goes on
        OneToOneCustomerFragment customer = new OneToOneCustomerFragment();
        customer.setOrderNo(ORDER);
        goOn(customer);
        assertEquals(ORDER, app.text("tv_orderNo"));
        assertEquals("800067890", app.text("tv_QQNum"));
        OneToOneServiceFragment service = new OneToOneServiceFragment();
        service.setOrderNo(ORDER);
        goOn(service);
        assertEquals(ORDER, app.text("tv_orderNo"));

        app.click("sac_weiXinQQ", 0);
        app.click("text1", 0);
        app.click("tv_next", 0);
        assertTrue(app.takeToasts().contains("请输入您的QQ号"));
        app.type("tv_qq", "12345678");
        app.click("tv_next", 0);
        app.waitForNetwork();
        JSONObject order = server.state().order(ORDER);
        assertEquals("客服QQ:800067890", order.getString("kefu_im"));
        assertEquals("玩家QQ:12345678", order.getString("buyer_im"));

        assertEquals("您的福利", app.text("title_text"));
        assertTrue(app.text("tv_msgContent").startsWith("双色球第"));
        app.click("tv_change", 0);
        assertEquals(DoubleBallFragment.class.getName(), screen());
        for (int n = 1; n <= 7; n++) {
            ball("ii_ssq_red_number_container", n);
        }
        ball("ii_ssq_blue_number_container", 1);
        app.click("tv_sucess", 0);
        assertTrue(app.takeToasts().contains("只能选择六个红球"));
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
        assertEquals(order.getString("caipiao_qi"), app.text("tv_date"));
        app.click("title_right_btn", 0);
        assertEquals(NeedToKnownFragment.class.getName(), screen());
        assertEquals("彩票领取规则", app.text("title_text"));
    }
}
