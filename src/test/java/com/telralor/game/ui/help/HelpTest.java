/*
 * Drives the Personal page's help entry through its list screens and checks which rows load
 * articles from the server and which hand a page to the browser as an outside view intent. Each
 * tap that fetches from the server is followed by waitForNetwork before its text is read.
 */
package com.telralor.game.ui.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.telralor.game.host.AppTestBase;

import org.junit.Test;

import java.util.List;

public class HelpTest extends AppTestBase {

    /**
     * Position of the help entry among the Personal page's item_img views.
     */
    private static final int HELP = 4;

    /** Taps a row of the help list, also one scrolled out of sight. */
    private void clickRow(int position) {
        ListView list = (ListView) app.view("product_game_lv", 0);
        // performItemClick goes through the adapter by position, so rows outside the visible part
        // of the list, like 5 and 6 below, are reached without scrolling.
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        app.waitForNetwork();
    }

    @Test
    public void helpArticlesFromTheServerAndPagesInTheBrowser() {
        launchToMain();
        closeDialogs();
        app.click("PersonaPageTab", 0);
        app.click("item_img", HELP);
        assertEquals(SelectUserForHelpFrag.class.getName(), screen());

        // Row 1 is not opened in the app; it is caught as an outside intent.
        app.click("lv_item_title", 1);
        List<Intent> browser = app.takeOutsideIntents();
        assertEquals(Intent.ACTION_VIEW, browser.get(0).getAction());
        assertEquals("http://www.official-site.example", browser.get(0).getDataString());

        app.click("lv_item_title", 0);
        app.waitForNetwork();
        assertEquals("买家帮助", app.text("title_text"));
        app.click("lv_item_title", 1);
        app.waitForNetwork();
        assertTrue(app.text("help_content_tv").startsWith("1. 在首页选择游戏和商品类型"));
        app.back();

        // rows: 0 购买流程, 1 如何购买商品, 2 支付方式, 3 售后与安全, 4 如何申请退款, 5 更多问题 (json), 6 安全交易指南 (html)
        clickRow(6);
        assertTrue(app.takeOutsideIntents().get(0).getDataString().endsWith("/help/buyer/safe.html"));

        clickRow(5);
        assertEquals("更多问题", app.text("title_text"));
        app.click("lv_item_title", 1);
        app.waitForNetwork();
        assertEquals("账号交易享受平台找回保障，被找回时请联系客服并提供订单号。", app.text("help_content_tv"));
    }
}
