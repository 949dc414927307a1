/*
 * Base activity with a plain root layout that hosts one fragment from createFragment in
 * fragmentContainer.
 */
package com.telralor.game.framework;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.telralor.game.zhaodd.R;

public abstract class NoTitlebarActivityRoot extends ActivityRoot {

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_root);
        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager has already restored the fragment here, so a new
        // one is made and added only when the container is empty.
        Fragment fragment = fm.findFragmentById(R.id.fragmentContainer);

        if (fragment == null) {
            fragment = createFragment();
            fm.beginTransaction()
                    .add(R.id.fragmentContainer, fragment)
                    .commit();
        }
    }

    protected abstract Fragment createFragment();
}
