package com.telralor.game.host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Notes finishAffinity(), which on a phone closes every activity of the task; AppDriver then
 * finishes the ones below too.
 */
@Implements(Activity.class)
public class ShadowTaskActivity extends ShadowActivity {

    /**
     * Static, so it outlives the activity; set once finishAffinity() runs and never cleared here.
     */
    static boolean affinityFinished;

    @Implementation
    @Override
    protected void finishAffinity() {
        super.finishAffinity();
        affinityFinished = true;
    }
}
