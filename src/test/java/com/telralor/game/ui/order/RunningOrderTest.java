/*
 * Covers the buyer's side of an order still waiting for a taker and of the running boosting order.
 * Most tests start from openRunningBoosting, which logs in, opens the 待收货 list and asserts that
 * its first row is the running boosting order, so a change to the seed orders breaks all of them
 * at once. Each test drives one action from the detail screen. It checks the result both on screen
 * or in a toast and in the server's state, read through server.state() or order().
 */
package com.telralor.game.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.telralor.game.account.crypto.PasswordEncoder;
import com.telralor.game.ui.component.webview.WebViewBase;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

/** The buyer's orders waiting for a taker and in progress, and what their detail offers. */
public class RunningOrderTest extends OrderTestBase {

    /** On the detail of the running boosting order (待收货 tab). */
    private void openRunningBoosting() {
        openOrders("view_wait_deliver_order");
        app.click("tv_receving_product_subTitle", 0);
        app.waitForNetwork();
        assertEquals(RUNNING_BOOSTING, app.text("tv_reveivingdetail_product_order"));
    }

    @Test
    public void detailsOfWaitingAndRunningOrdersWithLiveStreamAndCall() {
        // The first row behind this badge is an order still waiting for a taker, so its detail
        // shows 等待接单 where a worker's name would be.
        openOrders("view_wait_jiedan_order");
        app.click("tv_finished_product_subname", 0);
        app.waitForNetwork();
        assertEquals("等待接单", app.text("tv_reveivingdetail_codename"));
        assertEquals("202601031000000001", app.text("tv_reveivingdetail_product_order"));
        app.back();

        // Tab index 2 is the in-progress list, whose first row is the paused boosting order.
        app.click("tab_title", 2);
        app.waitForNetwork();
        app.click("tv_receving_product_subTitle", 0);
        app.waitForNetwork();
        assertEquals("金牌卖家", app.text("tv_reveivingdetail_codename"));
        assertEquals("代练暂停中(协助解决问题)", app.text("tv_orderstate"));
        app.click("tv_livingPlatform", 0);
        app.waitForNetwork();
        assertEquals(WebViewBase.class.getName(), screen());
        // The live platform link opens the in-app web view and passes the stream address as its
        // URL extra.
        assertEquals("http://live.example/lol/1", app.activity().getIntent().getStringExtra(WebViewBase.URL_KEY));
        app.back();

        // the first tap asks for the phone permission, the second dials
        app.click("ll_callPhone", 0);
        app.click("ll_callPhone", 0);
        List<Intent> outside = app.takeOutsideIntents();
        Intent dial = outside.get(outside.size() - 1);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000000", dial.getData().toString());
    }

    @Test
    public void boostingProgress() {
        openRunningBoosting();
        app.click("ll_lookSchedule", 0);
        app.waitForNetwork();
        // Row index 2 of the progress list is the row that reports the rank reached.
        assertEquals("已升至超凡大师 III", text("tvAcceptTitle", 2));
        assertEquals("璀璨钻石 → 超凡大师", app.text("tv_schedule_subtitle"));
        assertEquals("2026-01-05 10:00:00结束", app.text("tv_schedule_endtime"));
    }

    @Test
    public void messagesOnAnOrder() throws Exception {
        openRunningBoosting();
        app.click("ll_contactSellerOrGL", 0);
        app.waitForNetwork();
        // The worker's progress note appears among the received messages, at row index 1.
        assertEquals("已升至超凡大师 III", text("other_tv", 1));

        app.click("send_msg_btn", 0);
        assertTrue(app.takeToasts().contains("内容为空"));
        app.type("msg_content_et", "请加快进度");
        app.click("send_msg_btn", 0);
        app.waitForNetwork();
        assertEquals("请加快进度", text("own_tv", 1));
        // The message just sent is the last one the server stored, and it is addressed to the
        // worker u10002.
        JSONObject sent = server.state().orderMessages.get(server.state().orderMessages.size() - 1);
        assertEquals("u10002", sent.getString("receive_uuid"));
        assertEquals(RUNNING_BOOSTING, sent.getString("orderno"));
    }

    @Test
    public void complainAboutTheWorker() throws Exception {
        openRunningBoosting();
        app.click("tv_chargeBack", 0);
        app.click("et_chooseCause", 0);
        // Picks the third cause in the list that the cause field opens. The stored content joins
        // that cause, the words 具体内容 and the typed reason.
        app.click("text1", 2);
        app.type("et_reason", "三天没有进度");
        app.click("cl_commit", 0);
        app.waitForNetwork();
        assertTrue(app.takeToasts().contains("投诉已提交，客服会尽快处理"));
        assertEquals("代练进度慢具体内容三天没有进度",
                order(RUNNING_BOOSTING).getJSONArray("tousu").getJSONObject(0).getString("content"));
    }

    @Test
    public void blacklistTheWorker() throws Exception {
        openRunningBoosting();
        app.click("cl_closeWorker", 0);
        app.waitForNetwork();
        assertTrue(app.takeToasts().contains("已加入黑名单"));
        // The worker's uuid is stored as the first blacklist entry.
        assertEquals("u10002", server.state().blacklist.get(0).getString("black_uuid"));
    }

    @Test
    public void changeTheGameAccountGivenForTheOrder() throws Exception {
        openRunningBoosting();
        app.click("ll_lookAndAlterPsw", 0);
        // The game account and password are shown once the buyer's login password is typed into
        // this dialog and confirmed.
        app.type("password_tv", "123456");
        app.click("confirm_ok", 0);
        app.waitForNetwork();
        assertEquals("lol10001", app.text("et_gameAccount"));
        assertEquals("lolpass1", app.text("et_gamePassWord"));
        app.type("et_gamePassWord", "newpass9");
        app.click("changePSW", 0);
        app.waitForNetwork();
        assertTrue(app.takeToasts().contains("更改成功"));
        // The server keeps the password encoded, so it is decoded before it is compared with what
        // was typed.
        assertEquals("newpass9", PasswordEncoder.decode(order(RUNNING_BOOSTING).getJSONObject("game_account").getString("password")));
    }
}
