/*
 * Checks that the first launch shows the welcome guide, that four swipes and the start button lead
 * to MainActivity with its Home and Personal tabs, and that a later launch goes straight to
 * MainActivity.
 */
package com.telralor.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.telralor.game.host.AppDriver;
import com.telralor.game.host.AppTestBase;
import com.telralor.game.launch.welcome.WelcomeNavFragment;

import org.junit.Test;

public class StartPathTest extends AppTestBase {

    @Test
    public void firstRunShowsTheGuideThenTheMainScreenAndLaterRunsSkipIt() {
        app = AppDriver.launch();
        assertEquals(WelcomeNavFragment.class.getName(), screen());

        for (int i = 0; i < 4; i++) {
            app.swipe("game_welcome_nav", true);
        }
        app.click("game_welcome_start", 0);
        assertEquals(MainActivity.class, app.activity().getClass());
        assertFalse(app.find("HomePageTab").isEmpty());
        assertFalse(app.find("PersonaPageTab").isEmpty());

        // The relaunch after finishing shows whether the guide is skipped once it has been
        // completed.
        app.activity().finish();
        app = AppDriver.launch();
        assertEquals(MainActivity.class, app.activity().getClass());
    }
}
