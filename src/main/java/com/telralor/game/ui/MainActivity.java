/*
 * Supplies a MainFragment as the start fragment of the shared fragment activity.
 */
package com.telralor.game.ui;

import android.support.v4.app.Fragment;

import com.telralor.game.framework.CommonFragmentActivity;

/**
 * 主界面：首页与个人中心。
 */
public class MainActivity extends CommonFragmentActivity {

    @Override
    protected Fragment instantiateStartFragment() {
        return new MainFragment();
    }
}
