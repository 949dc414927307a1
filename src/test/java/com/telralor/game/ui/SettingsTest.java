/*
 * Checks that the settings page shows the current version and hides the test-only switches. It
 * also checks that clearing the cache deletes a file put into the app's cache directory before
 * launch.
 */
package com.telralor.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telralor.game.GameApp;
import com.telralor.game.host.AppTestBase;
import com.telralor.game.ui.set.SetFragment;

import org.junit.Test;

import java.io.File;

public class SettingsTest extends AppTestBase {

    @Test
    public void settingsShowTheVersionAndClearTheCache() throws Exception {
        File cached = new File(GameApp.getCachePath(null), "page.html");
        // createNewFile returns false when the file already exists, so the file being checked is a
        // new one.
        assertTrue(cached.createNewFile());
        launchToMain();
        closeDialogs();
        app.open(SetFragment.class.getName());

        assertEquals("当前版本：3.0.5", app.text("app_current_version"));
        assertTrue("test-only switches hidden", app.find("online_mode_switch_btn").isEmpty());
        app.click("clear_cache", 0);
        assertTrue(app.takeToasts().contains("清除缓存完成"));
        assertFalse(cached.exists());
    }
}
