/*
 * Settings screen: it shows the app version, empties the cache folders when a row is tapped, and,
 * only in internal-test builds, shows two switches for the online/offline mode and for HTTP use.
 * createView inflates the layout first, because every init method looks its views up through
 * rootView. Each switch writes its flag through GameApp, shows a toast and starts a
 * CountDownHelper held in timer; its first tick restarts the app. The online-mode path logs the
 * account out before restarting. The fragment is its own click listener, and onClick handles the
 * cache row.
 */
package com.telralor.game.ui.set;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.chongnengbase.ui.SwitchView;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.model.AccountManager;
import com.telralor.game.model.login.LoginCallbacks;
import com.telralor.game.util.CountDownHelper;
import com.telralor.game.zhaodd.R;

import java.io.File;

public class SetFragment extends FragmentRoot implements View.OnClickListener {

    View rootView;
    /**
     * Holds the latest countdown; each tick listener cancels through this field, so a second
     * toggle replaces the timer the first one used.
     */
    CountDownHelper timer = null;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.app_set_fgt, null);
        // Builds a title bar against the host activity; onVisibilityChanged calls this again, so
        // the title is set again whenever the fragment is shown.
        this.initTitleBar();
        this.initVersionText();
        this.initOnlineModeSwitch();
        return this.rootView;
    }

    private void initVersionText() {
        TextView tvVersion = (TextView) this.rootView.findViewById(R.id.app_current_version);
        // The layout's text is used as a format pattern and the version name is substituted into
        // it, so a pattern containing "%s" becomes that text with the version in place of "%s".
        String txt = String.format(tvVersion.getText().toString(), new Object[]{GameApp.getVersionName(this.getActivity())});
        String newText = txt;

        // Internal-test builds get a suffix marking the build as an internal test.
        if (GameApp.isInternalTest()) {
            newText = txt + "(内测版)";
        }
        tvVersion.setText(newText);

        // 清除缓存
        LinearLayout llClearCache = (LinearLayout)this.rootView.findViewById(R.id.clear_cache);
        // Clicks on this row reach onClick below, which matches the row by its id.
        llClearCache.setOnClickListener(this);

        if (GameApp.isInternalTest()) {
        }
    }


    private void initOnlineModeSwitch() {
        // Outside internal-test builds nothing is wired here and both switch rows keep the
        // visibility the layout gives them.
        if (GameApp.isInternalTest()) {
            this.rootView.findViewById(R.id.shadow_switch_online_mode_ll).setVisibility(View.VISIBLE);
            this.rootView.findViewById(R.id.switch_online_mode_ll).setVisibility(View.VISIBLE);

            final TextView onlineModeDes = (TextView) this.rootView.findViewById(R.id.online_mode_des);
            final SwitchView onlineModeSwitch = (SwitchView) this.rootView.findViewById(R.id.online_mode_switch_btn);

            // The stored flag is "offline", so the switch shows its inverse: offline true puts the
            // switch in the off state and the label says online mode is closed.
            if (GameApp.isOfflineMode()) {
                onlineModeDes.setText("线上模式[已关闭]");
                onlineModeSwitch.setState(false);
            } else {
                onlineModeDes.setText("线上模式[已开启]");
                onlineModeSwitch.setState(true);
            }

            onlineModeSwitch.setOnStateChangedListener(new SwitchView.SwitchStateListener() {
                @Override
                public void toggleToOn(View view) {
                    onlineModeDes.setText("线上模式[已开启]");
                    // Each listener sets the switch state itself before writing the flag and
                    // scheduling the restart.
                    onlineModeSwitch.setState(true);
                    switchOnlineMode(view, true);
                }

                @Override
                public void toggleToOff(View view) {
                    onlineModeDes.setText("线上模式[已关闭]");
                    onlineModeSwitch.setState(false);
                    switchOnlineMode(view, false);
                }
            });

            this.rootView.findViewById(R.id.shadow_use_http_mode_ll).setVisibility(View.VISIBLE);
            this.rootView.findViewById(R.id.use_http_mode_ll).setVisibility(View.VISIBLE);

            final SwitchView useHttpSwitchBtn = (SwitchView) this.rootView.findViewById(R.id.use_http_switch_btn);
            // The switch starts from the stored HTTP flag.
            if (GameApp.isUseHttp()) {
                useHttpSwitchBtn.setState(true);
            } else {
                useHttpSwitchBtn.setState(false);
            }

            useHttpSwitchBtn.setOnStateChangedListener(new SwitchView.SwitchStateListener() {
                @Override
                public void toggleToOn(View view) {
                    useHttpSwitchBtn.setState(true);
                    switchHttpMode(view, true);
                }

                @Override
                public void toggleToOff(View view) {
                    useHttpSwitchBtn.setState(false);
                    switchHttpMode(view, false);
                }
            });
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(this.getActivity());
        titleBar.setTitle("设置");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        this.initTitleBar();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The toast is shown before the deletion runs, and the deletion runs on the calling
            // (UI) thread.
            case R.id.clear_cache:
                // 清除缓存
                Toast.makeText(this.getContext(), "清除缓存完成", Toast.LENGTH_SHORT).show();
                File fileCache = new File(GameApp.getCachePath(null));
                // Passing false keeps each cache root that still had entries, while everything
                // under it is removed.
                deleteRecursive(fileCache, false);

                File fileCacheImage = new File(GameApp.getImageCachePath(null));
                deleteRecursive(fileCacheImage, false);
                break;
            default:
                break;
        }
    }

    /**
     * Deletes a file, or deletes a directory's children depth-first; each child is recursed with
     * true, so nested folders go too. A directory that is empty or cannot be listed is deleted
     * whatever containItself says. Paths that are neither file nor directory are left alone.
     */
    public void deleteRecursive(File fileOrDirectory, boolean containItself) {
        if (fileOrDirectory.isFile()) {
            fileOrDirectory.delete();
        } else if (fileOrDirectory.isDirectory()) {
            File[] files = fileOrDirectory.listFiles();
            if (files == null || files.length == 0) {
                fileOrDirectory.delete();
                return;
            }

            for (File child : files) {
                deleteRecursive(child, true);
            }

            if (containItself) {
                fileOrDirectory.delete();
            }
        }
    }

    private void switchOnlineMode(View v, boolean open) {
        // The stored flag is the inverse of the switch: opening online mode stores offline =
        // false.
        GameApp.setOfflineMode(!open);

        if (open) {
            ToastUtil.show(this.getActivity(), "已切换成线上模式, 应用3s后将自动重启生效");
        } else {
            ToastUtil.show(this.getActivity(), "已切换成线下模式, 应用3s后将自动重启生效");
        }

        this.timer = new CountDownHelper(new CountDownHelper.CountdownListener() {
            @Override
            public void onTick(int value) {
                // The tick cancels the countdown with its own value before doing anything else, so
                // the logout and restart are started from one tick.
                timer.cancel(value);

                // The logout runs first and the restart happens in its callback, whatever result
                // code it reports.
                AccountManager.getLoginManager().logout(new LoginCallbacks.LogoutCallback() {
                    @Override
                    public void onLogout(int result) {
                        GameApp.restartApp(SetFragment.this.getActivity());
                    }
                });
            }
        });
        timer.start(1000, 3000, 1000);
    }

    private void switchHttpMode(View v, boolean useHttp) {
        // Unlike the online-mode switch, this path restarts without logging out.
        GameApp.setUseHttp(useHttp);
        ToastUtil.show(this.getActivity(), "设置成功, 应用3s后将自动重启生效");

        this.timer = new CountDownHelper(new CountDownHelper.CountdownListener() {
            @Override
            public void onTick(int value) {
                timer.cancel(value);
                GameApp.restartApp(SetFragment.this.getActivity());
            }
        });
        timer.start(1000, 3000, 1000);
    }
}
