/*
 * Hosts LoginFragment as the start fragment through CommonFragmentActivity. start launches it for
 * a result under REQUEST_LOGIN.
 */
package com.telralor.game.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.telralor.game.framework.CommonFragmentActivity;

/**
 * 登录界面；登录成功时以 RESULT_OK 返回给发起的页面（请求码 REQUEST_LOGIN）。
 */
public class LoginActivity extends CommonFragmentActivity {

    public static final int REQUEST_LOGIN = 257;

    public static void start(Activity activity, Fragment fragment) {
        Intent intent = new Intent(activity, LoginActivity.class);
        // Starting from a fragment sends the result to that fragment's onActivityResult instead of
        // the activity's.
        if (fragment != null) {
            fragment.startActivityForResult(intent, REQUEST_LOGIN);
        } else {
            activity.startActivityForResult(intent, REQUEST_LOGIN);
        }
    }

    @Override
    protected Fragment instantiateStartFragment() {
        return new LoginFragment();
    }
}
