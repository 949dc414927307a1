/*
 * Base activity that guards against being recreated in a new process and reports resume and pause
 * to ActivityTracker. onSaveInstanceState stores the current process id, and checkRestart compares
 * it on recreation. A different process restarts the app; in the same process only MainActivity
 * and LaunchActivity rebuild, while other screens close and open MainActivity. Subclasses build
 * their UI in setupContent, which runs only through checkRestart. With debugMode set, a debug
 * screen appears first and its button runs the same check.
 */
package com.telralor.game.framework;

import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telralor.game.GameApp;
import com.telralor.game.launch.LaunchActivity;
import com.telralor.game.tracker.ActivityTracker;
import com.telralor.game.ui.MainActivity;
import com.telralor.game.zhaodd.R;

public abstract class ActivityRoot extends FragmentActivity {

    protected boolean debugMode = false;

    /**
     * Empty hook that subclasses may override to log lifecycle steps.
     */
    public void logLifecycle(String lifecycle) {
    }

    protected abstract void setupContent(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logLifecycle("FragmentActivity Life --> onCreate");

        super.onCreate(savedInstanceState);

        if (!debugMode) {
            checkRestart(savedInstanceState);
        }
        else {
            showDebugView(savedInstanceState);
        }
    }

    /**
     * Bundle.getInt gives 0 for a missing key, which does not match the current process id, so a
     * saved state without App_Instance also restarts the app.
     */
    private void checkRestart(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            int proc = savedInstanceState.getInt("App_Instance");
            if (proc != Process.myPid()) {
                GameApp.restartApp(this);
            } else {
                Class cls = getClass();
                if (cls == MainActivity.class || cls == LaunchActivity.class) {
                    setupContent(savedInstanceState);
                } else {
                    finish();
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                }
            }
        }
        else {
            // A fresh launch with no saved state builds the content directly.
            setupContent(savedInstanceState);
        }
    }

    private void showDebugView(final Bundle savedInstanceState) {
        View view = LayoutInflater.from(this).inflate(R.layout.debug_view, null);
        setContentView(view);

        TextView descView = (TextView) view.findViewById(R.id.debug_info);
        // Shows the class name and task id so the tester can tell which screen and task are on
        // display.
        descView.setText(String.format("%s\ntaskid : %d", new Object[]{getClass().getName(), getTaskId()}));

        Button resumeBtn = (Button) view.findViewById(R.id.resume_btn);
        resumeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Runs the check with the bundle captured in onCreate.
				checkRestart(savedInstanceState);
			}
		});
    }

    @Override
    protected void onStart() {
        logLifecycle("FragmentActivity Life --> onStart");

        super.onStart();
    }

    @Override
    protected void onRestart() {
        logLifecycle("FragmentActivity Life --> onRestart");

        super.onRestart();
    }

    @Override
    protected void onResume() {
        logLifecycle("FragmentActivity Life --> onResume");

        super.onResume();

        // Paired with onActivityPause below, so the tracker sees every resume and pause of each
        // activity.
        ActivityTracker.getInstance().onActivityResume(this);
    }

    @Override
    protected void onPause() {
        logLifecycle("FragmentActivity Life --> onPause");

        super.onPause();

        ActivityTracker.getInstance().onActivityPause(this);
    }

    @Override
    protected void onStop() {
        logLifecycle("FragmentActivity Life --> onStop");

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        logLifecycle("FragmentActivity Life --> onDestroy");

        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes the process id that checkRestart reads back when the activity is recreated.
        outState.putInt("App_Instance", Process.myPid());
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
}
