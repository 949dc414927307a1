/*
 * Hosts RegisterFragment as the start fragment, so one activity serves both registration and
 * password recovery.
 */
package com.telralor.game.ui.login;

import android.support.v4.app.Fragment;

import com.telralor.game.framework.CommonFragmentActivity;

/**
 * 注册、找回密码界面（由 intent 中的 RegisterFragment.REGTYPE_KEY 区分）。
 */
public class RegisterActivity extends CommonFragmentActivity {

    @Override
    protected Fragment instantiateStartFragment() {
        return new RegisterFragment();
    }
}
