/*
 * Edits the servers the demo account serves for its certified 英雄联盟. The uncertified game must be
 * refused with a toast, and the certified one must list its seeded server. A new server is
 * appended, and a duplicate is refused without changing the stored list. Deleting the first entry
 * after confirming must leave one server, both on the server and on screen.
 */
package com.telralor.game.ui.playwithpartners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telralor.game.host.AppTestBase;

import org.junit.Test;

public class ServedRegionsTest extends AppTestBase {

    /** The demo account's served regions and servers of its certified 英雄联盟: add, a duplicate, delete. */
    @Test
    public void addAndDeleteServedRegions() throws Exception {
        logInFromThePersonalPage("13800000000");
        app.click("iv_newPublishPlay", 0);
        app.waitForNetwork();
        app.click("title_right_btn", 0);
        app.waitForNetwork();
        app.click("tv_gameName", 0);
        assertTrue(app.takeToasts().contains("请先去认证该游戏"));
        app.click("tv_gameName", 1);
        app.waitForNetwork();
        assertEquals("艾欧尼亚1服", app.text("tv_supportServer"));

        addRegion(1, "黑色玫瑰2服");
        assertTrue(app.takeToasts().contains("保存成功"));
        // Servers keep insertion order: the seeded entry first, the added one after it.
        assertEquals("[{\"region\":\"艾欧尼亚\",\"server\":\"艾欧尼亚1服\"},{\"region\":\"黑色玫瑰\",\"server\":\"黑色玫瑰2服\"}]",
                PartnerData.game(server, "u10001", "lol").getJSONArray("servers").toString());
        // Region index 0 with the seeded server's name makes an exact duplicate of the first
        // entry.
        addRegion(0, "艾欧尼亚1服");
        assertTrue(app.takeToasts().contains("该区服已存在!"));
        assertEquals(2, PartnerData.game(server, "u10001", "lol").getJSONArray("servers").length());

        app.click("tv_deleteRegion", 0);
        // button1 is the positive button of the confirm dialog (android.R.id.button1).
        app.click("button1", 0);
        app.waitForNetwork();
        assertEquals("[{\"region\":\"黑色玫瑰\",\"server\":\"黑色玫瑰2服\"}]",
                PartnerData.game(server, "u10001", "lol").getJSONArray("servers").toString());
        assertEquals(1, app.find("tv_supportServer").size());
    }

    /**
     * Opens the region editor, picks the region at the given dropdown index (1 gives 黑色玫瑰, 0 gives
     * 艾欧尼亚, as the assertions show), types the server name and saves, waiting for the network
     * after opening and after saving.
     */
    private void addRegion(int region, String serverName) {
        app.click("bt_alterRegion", 0);
        app.waitForNetwork();
        app.click("sc_alterRegion", 0);
        app.click("text1", region);
        app.type("sc_alterSever", serverName);
        closeDialogs();
        app.click("bt_saveTheRegion", 0);
        app.waitForNetwork();
    }
}
