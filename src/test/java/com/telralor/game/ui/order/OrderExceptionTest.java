/*
 * Walks the buyer through the four exceptions raised on the running boosting order and answers
 * each one on its own screen: extra time, a wrong password, an SMS login code and a price
 * difference. openOrders leaves the in-progress list open, and each round starts from that list,
 * so openFirstException needs it on screen. Each later call opens a different exception screen,
 * because the earlier ones have been answered. At the end the order is read back from the server's
 * state to check what each answer recorded.
 */
package com.telralor.game.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.junit.Test;

/** The exceptions that the worker of the running boosting order raised, answered one by one. */
public class OrderExceptionTest extends OrderTestBase {

    /** From the in-progress tab: the order's detail, then its paused banner. */
    private void openFirstException() {
        // The first row of the in-progress tab is the running boosting order, and its paused
        // banner is checked before the banner is tapped.
        app.click("tv_receving_product_subTitle", 0);
        app.waitForNetwork();
        assertEquals("代练暂停中(协助解决问题)", app.text("tv_orderstate"));
        app.click("ll_abnormal_orders", 0);
        app.waitForNetwork();
    }

    @Test
    public void answerExtraTimeWrongPasswordSmsCodeAndPriceDifference() throws Exception {
        openOrders("view_wait_deliver_order");
        assertEquals("晚上排队时间太长，需要延长代练时间", app.text("tv_exceptionContent"));
        openFirstException();
        assertEquals("24小时", app.text("tv_extime_formaltime"));
        assertEquals("36小时", app.text("tv_extime_totaltime"));
        app.click("bt_extime_agree", 0);
        app.waitForNetwork();
        assertTrue(app.takeToasts().contains("买家已处理"));
        assertEquals("将在 2026-01-05 22:00:00后完成", app.text("tv_finish_time"));
        // Agreeing to the extra time sets the order's finish hours to the 36 shown as the total.
        assertEquals(36, order(RUNNING_BOOSTING).getInt("finish"));

        openFirstException();
        assertEquals("38小时", app.text("tv_expsw_totaltime"));
        app.click("ll_changepsw_orders", 0);
        app.waitForNetwork();
        assertEquals("lol10001", app.text("et_gameAccount"));
        app.back();
        app.click("bt_expsw_agree", 0);
        app.waitForNetwork();
        assertTrue(app.takeToasts().contains("已处理"));

        openFirstException();
        app.click("tv_send", 0);
        // Sending with the code field empty is refused with a toast and sends nothing.
        assertTrue(app.takeToasts().contains("请输入验证码"));
        assertEquals("登录需要短信验证码，请提供收到的验证码", app.text("tv_choose"));
        app.type("et_gameVcode", "654321");
        app.click("tv_send", 0);
        app.waitForNetwork();

        openFirstException();
        assertEquals("¥30", app.text("tv_exprice_money"));
        app.click("bt_exprice_agree", 0);
        app.waitForNetwork();
        assertEquals("¥30.00", app.text("tv_showPayNumber"));

        // Index 1 holds the agreed password exception, index 2 the SMS code typed above and index
        // 3 the price difference.
        JSONArray ex = order(RUNNING_BOOSTING).getJSONArray("exceptions");
        assertEquals(2, ex.getJSONObject(1).getInt("agree"));
        assertEquals("654321", ex.getJSONObject(2).getString("login_code"));
        // the price difference waits for its payment
        assertEquals(0, ex.getJSONObject(3).getInt("state"));
    }
}
