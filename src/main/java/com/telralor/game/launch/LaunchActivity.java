/*
 * Entry activity whose one override supplies a new WelcomeFragment as the first fragment of
 * CommonFragmentActivity.
 */
package com.telralor.game.launch;

import android.support.v4.app.Fragment;

import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.launch.welcome.WelcomeFragment;

/**
 * 启动界面，显示欢迎页。
 */
public class LaunchActivity extends CommonFragmentActivity {

    @Override
    protected Fragment instantiateStartFragment() {
        return new WelcomeFragment();
    }
}
