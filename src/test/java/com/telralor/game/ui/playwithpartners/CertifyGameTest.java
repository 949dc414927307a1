/*
 * Walks the demo account through certifying a second game for partner play. An already certified
 * game must only toast. The uncertified one must pass the screenshot check, the expert choice and
 * the hero entry before the app returns to the main activity. The server's record for that game
 * and the pending label on the certification page are then checked.
 */
package com.telralor.game.ui.playwithpartners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.telralor.game.host.AppTestBase;
import com.telralor.game.ui.MainActivity;

import org.json.JSONObject;
import org.junit.Test;

public class CertifyGameTest extends AppTestBase {

    /** The demo account is certified for 英雄联盟 (seed) and certifies 王者荣耀 too. */
    @Test
    public void certifyAnotherGameOnceOneIsCertified() throws Exception {
        logInFromThePersonalPage("13800000000");
        app.click("iv_newVerticalPlay", 0);
        app.waitForNetwork();
        // Index 1 is the game the seed account already certifies, so the tap only toasts; index 0
        // below opens the uncertified one.
        app.click("tv_gameName", 1);
        assertTrue(app.takeToasts().contains("已认证成功！"));

        app.click("tv_gameName", 0);
        app.waitForNetwork();
        assertEquals("王者荣耀", app.text("et_chooseGame"));
        // Pressing Next before any screenshot is uploaded must be refused with a toast.
        app.click("tv_applyNext", 0);
        assertTrue(app.takeToasts().contains("请上传最高实力截图"));
        app.click("iv_upPicture", 0);
        app.waitForNetwork();
        app.click("id_item_image", 1);
        app.click("select_ok_btn", 0);
        app.click("tv_applyNext", 0);
        app.waitForNetwork();

        app.click("tv_expert2", 0);
        app.type("ed_hero", "貂蝉");
        app.type("ed_pubgIntroduce", "国服貂蝉");
        app.click("tv_applyNext", 0);
        app.waitForNetwork();
        // A second Next on the following page ends the flow.
        app.click("tv_applyNext", 0);
        assertEquals(MainActivity.class, app.activity().getClass());

        JSONObject glory = PartnerData.game(server, "u10001", "glory");
        // Five fields are joined into one string so a single assertion shows every mismatch at
        // once.
        assertEquals("1 倔强青铜 安卓系统 QQ区 貂蝉", glory.getInt("auth_state") + " " + glory.getString("duanwei") + " "
                + glory.getString("game_os") + " " + glory.getString("region") + " " + glory.getString("hero"));
        app.click("iv_newVerticalPlay", 0);
        app.waitForNetwork();
        assertEquals("提交审核认证中", ((TextView) app.view("tv_authState", 0)).getText().toString());
    }
}
