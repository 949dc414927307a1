package com.telralor.game.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telralor.game.host.AppDriver;
import com.telralor.game.host.AppTestBase;
import com.telralor.game.ui.MainActivity;

import org.junit.Test;

public class StartPathTest extends AppTestBase {

    @Test
    public void firstRunShowsTheGuideThenTheMainScreen() {
        app = AppDriver.launch();
        assertFalse("guide on a first run", app.find("game_welcome_nav").isEmpty());

        launchToMain();
        assertEquals(MainActivity.class, app.activity().getClass());
        assertFalse(app.find("HomePageTab").isEmpty());
        assertFalse(app.find("PersonaPageTab").isEmpty());

        // the next start goes straight to the main screen
        app.activity().finish();
        app = AppDriver.launch();
        assertEquals(MainActivity.class, app.activity().getClass());
    }

    @Test
    public void twoBacksWithinTwoSecondsLeaveTheApp() {
        launchToMain();
        while (app.dialogShown()) {
            app.back();
        }
        app.takeToasts();
        app.back();
        assertTrue(app.takeToasts().contains("再按一次退出程序"));
        app.back();
        assertTrue(app.activity() == null || app.activity().isFinishing());
    }
}
