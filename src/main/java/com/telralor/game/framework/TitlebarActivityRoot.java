/*
 * Base activity that loads the common title-bar layout and places the subclass's fragment in its
 * content container.
 */
package com.telralor.game.framework;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.telralor.game.zhaodd.R;

public abstract class TitlebarActivityRoot extends ActivityRoot {

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_common_ui);
        Fragment fragment = createFragment();
        // A null fragment adds nothing, so the subclass can fill the container itself.
        if (fragment != null) {
            FragmentNavigator.gotoFragmentFromActivity(this, fragment, R.id.content);
        }
    }

    protected abstract Fragment createFragment();
}
