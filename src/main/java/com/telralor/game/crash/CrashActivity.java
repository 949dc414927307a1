/*
 * Shows the crash layout to the user and wires its close button so that a tap ends the whole app
 * through CustomActivityOnCrash.closeApplication.
 */
package com.telralor.game.crash;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;

import com.telralor.game.zhaodd.R;

/**
 * Activity展示崩溃信息到终端用户。
 */
public class CrashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.crash);

        // 绑定点击事件，关闭程序
        setupCloseButton();
    }

    /**
     * 绑定点击事件，点击关闭App
     */
    private void setupCloseButton() {
        // The crash layout must contain a view with id crash_close_app and that view must be a
        // Button, or this lookup and the cast or listener call below fail.
        Button closeButton = (Button) findViewById(R.id.crash_close_app);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomActivityOnCrash.closeApplication(CrashActivity.this);
            }
        });
    }
}
