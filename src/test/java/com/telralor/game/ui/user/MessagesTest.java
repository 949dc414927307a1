/*
 * Follows the messages tab of the logged-in buyer from the unread badge through system messages,
 * notices and a conversation with the seller of one order. Each step checks both the screens and
 * the server's message lists, and the badges are expected to clear as the messages are read.
 */
package com.telralor.game.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.host.AppTestBase;

import org.json.JSONObject;

import org.junit.Test;

import java.util.List;

public class MessagesTest extends AppTestBase {

    @Test
    public void conversationsSystemMessagesAndNoticesFromTheServer() throws Exception {
        // the seed's messages on one order only: one unread from its seller
        server.state().orderMessages.removeIf(m -> !m.optString("orderno").equals("20260105100000001"));
        logInFromThePersonalPage("13800000000");
        // one unread system message, one unread message from the seller of the order
        assertEquals("2", app.text("tv_message_tips"));

        app.click("MassageTab", 0);
        app.waitForNetwork();
        assertEquals(SystemMessagesConversationsFragment.class.getName(), screen());
        assertEquals("1", app.text("tv_show_sys_tips"));
        assertEquals("王者荣耀 排位代练 钻石→星耀", app.text("tv_smc_title"));
        assertEquals("金牌卖家", app.text("tv_scrollContent"));
        assertEquals("1", app.text("tv_show_tips"));
        // shown again twice before either reply arrives: each reply replaces the list
        fragment(SystemMessagesConversationsFragment.class).onVisibilityChanged(View.VISIBLE);
        fragment(SystemMessagesConversationsFragment.class).onVisibilityChanged(View.VISIBLE);
        app.waitForNetwork();
        // Each reload replaces the list rather than appending to it, so the count stays at two
        // headers and one row.
        assertEquals("two headers and one conversation", 3, ((ListView) app.view("SwipeListView_smc", 0)).getCount());

        app.click("head_system", 0);
        app.waitForNetwork();
        assertEquals("欢迎", app.text("tv_title"));
        // Opening the system messages marks the first one read on the server.
        assertEquals(1, server.state().messages.get(0).getInt("read"));
        app.back();
        app.waitForNetwork();
        assertTrue("no unread system message left", app.find("tv_show_sys_tips").isEmpty());

        app.click("head_mall_message", 0);
        app.waitForNetwork();
        // The mall-message header opens the notices screen, whose first notice is checked.
        assertEquals("公告", app.text("title_text"));
        assertEquals("代练订单9折", app.text("tv_title"));
        app.back();
        app.waitForNetwork();

        // Opens the conversation with the order's seller.
        app.click("tv_smc_title", 0);
        app.waitForNetwork();
        assertEquals("给卖家留言", app.text("title_text"));
        app.type("msg_content_et", "请晚上十点后上号");
        app.click("send_msg_btn", 0);
        app.waitForNetwork();
        assertTrue(app.takeToasts().contains("发送成功"));
        // The newest order message is the one just sent, addressed to the seller u10002.
        JSONObject sent = server.state().orderMessages.get(server.state().orderMessages.size() - 1);
        assertEquals("u10002", sent.getString("receive_uuid"));
        // The title icon opens the chat history. The last own-side bubble must be the sent text.
        app.click("title_right_icon", 0);
        app.waitForNetwork();
        List<View> own = app.find("own_tv");
        assertEquals("请晚上十点后上号", ((TextView) own.get(own.size() - 1)).getText().toString());

        // Leaving back to the main screen reloads the badge counts.
        app.back();
        app.back();
        app.waitForNetwork();
        assertTrue("the read messages leave no badge", app.find("tv_message_tips").isEmpty());
    }
}
