/*
 * Checks the training tab's second category, which must show exactly one game, and that its icon
 * opens a search panel labelled 陪练上分. Choosing another game from the dropdown must remove that
 * label until the new game's icon is opened. The new panel must then show 陪练教学.
 */
package com.telralor.game.ui.playwithpartners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.telralor.game.host.AppTestBase;

import org.junit.Test;

public class TrainingGamesTest extends AppTestBase {

    @Test
    public void theTrainingTabListsTheGamesOfItsCategoriesEachOpeningItsSearchPanel() throws Exception {
        launchToMain();
        closeDialogs();
        app.click("tv_playTrain", 0);
        app.waitForNetwork();
        app.click("item_normal_title", 1);
        closeDialogs();
        assertEquals(1, app.find("img_gametype_show").size());

        app.click("img_gametype_show", 0);
        app.waitForNetwork();
        closeDialogs();
        assertEquals("陪练上分", app.text("category_text"));
        assertFalse(app.find("search_btn").isEmpty());

        // another game: its own training category
        app.click("et_gameKinds", 0);
        app.click("text1", 1);
        app.waitForNetwork();
        closeDialogs();
        // Right after the switch, and before the new icon is tapped, no category label may remain.
        assertEquals(0, app.find("category_text").size());
        app.click("img_gametype_show", 0);
        app.waitForNetwork();
        closeDialogs();
        assertEquals("陪练教学", app.text("category_text"));
    }
}
