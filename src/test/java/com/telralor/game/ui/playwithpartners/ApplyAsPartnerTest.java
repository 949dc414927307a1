package com.telralor.game.ui.playwithpartners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.TextView;

import com.telralor.game.host.AppTestBase;
import com.telralor.game.ui.MainActivity;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

public class ApplyAsPartnerTest extends AppTestBase {

    /** From the seller account, not a partner yet: the first game's application, step by step. */
    @Test
    public void applyAsAPartnerForAFirstGame() throws Exception {
        fillInTheApplication();
        app.click("tv_applyNext", 0);
        app.waitForNetwork();
        app.click("tv_applyNext", 0);
        assertEquals(MainActivity.class, app.activity().getClass());

        JSONObject partner = server.state().partners.get(server.state().partners.size() - 1);
        JSONObject lol = partner.getJSONArray("games").getJSONObject(0);
        assertEquals("u10002", partner.getString("uuid"));
        assertEquals("王金牌 男 3", partner.getString("real_name") + " " + partner.getString("sex") + " " + partner.getString("voice_time"));
        assertEquals("lol 1 璀璨钻石 艾欧尼亚2服", lol.getString("game") + " " + lol.getInt("auth_state") + " "
                + lol.getString("duanwei") + " " + lol.getString("server"));
        assertEquals("亚索,劫 中单carry", lol.getString("hero") + " " + lol.getString("introduce"));
        assertEquals(2, partner.getJSONArray("photos").length());
        try (InputStream in = new URL(partner.getJSONArray("photos").getString(1)).openStream()) {
            assertTrue(in.read() >= 0);
        }
        new URL(partner.getString("voice_url")).openStream().close();

        // the application waits for review
        app.click("iv_newVerticalPlay", 0);
        app.waitForNetwork();
        assertEquals("提交审核认证中", ((TextView) app.view("tv_authState", 1)).getText().toString());
    }

    /** A picked photo deleted from the phone fails its upload, so the application is not sent. */
    @Test
    public void anApplicationWaitsForItsUploads() throws Exception {
        fillInTheApplication();
        for (File photo : new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").listFiles()) {
            assertTrue(photo.delete());
        }
        app.click("tv_applyNext", 0);
        app.waitForNetwork();

        JSONObject partner = server.state().partners.get(server.state().partners.size() - 1);
        assertEquals(0, partner.getJSONArray("games").getJSONObject(0).getInt("auth_state"));
    }

    /** Steps 1 and 2, then step 3 filled in up to its next button. */
    private void fillInTheApplication() {
        logInFromThePersonalPage("13900000000");
        app.click("iv_newVerticalPlay", 0);
        app.waitForNetwork();
        app.click("tv_gameName", 1);

        // step 1: real name, ID number, photo of the ID card
        app.click("ll_lookExample", 0);
        app.back();
        app.type("et_realName", "王金牌");
        app.click("tv_applyNext", 0);
        assertTrue(app.takeToasts().contains("姓名或身份证不能为空"));
        app.type("et_realID", "110101199003071234");
        pickPhotos("iv_upPicture", 1);
        app.click("tv_applyNext", 0);
        app.waitForNetwork();

        // step 2: rank in a region and server, with a screenshot
        app.type("et_severs", "艾欧尼亚2服");
        closeDialogs();
        app.click("et_strenth", 0);
        app.click("text1", 4);
        app.click("cb_agreeBuyDD", 0);
        pickPhotos("iv_upPicture", 2);
        app.click("tv_applyNext", 0);
        app.waitForNetwork();

        // step 3: skills, heroes, introduction, photos and a recorded voice clip
        app.click("tv_expert1", 0);
        app.click("tv_expert3", 0);
        app.type("ed_hero", "亚索,劫");
        app.type("ed_introduce", "中单carry");
        pickPhotos("ll_allPhoto", 1, 2);
        app.hold("tv_startRecord", 0, 3500);
        // the recorder stops on its own thread
        app.waitForNetwork();
        assertTrue(app.takeToasts().contains("录音成功"));
    }

    private void pickPhotos(String button, int... photos) {
        app.click(button, 0);
        app.waitForNetwork();
        for (int photo : photos) {
            app.click("id_item_image", photo);
        }
        app.click("select_ok_btn", 0);
    }
}
