/*
 * Splash screen fragment. It shows the welcome image, clears the title bar and, in
 * onActivityCreated, starts a WelcomeLoader with itself as the listener. When onLoadFinished
 * arrives, it waits until at least splashDelay has passed since the start. It then opens either
 * the welcome navigation, for the first launch of a version as recorded by WelcomeManager, or
 * MainActivity. While the fragment is shown it intercepts back presses: the first press shows a
 * toast and a second press within two seconds exits the app.
 */
package com.telralor.game.launch.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.MainActivity;
import com.telralor.game.zhaodd.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class WelcomeFragment extends FragmentRoot implements CommonFragmentActivity.BackPressListener, WelcomeListener {

    private static final long splashDelay = 1000;

    public class LoadResult{
        public static final int SUCCESS = 0;
    }

    private View rootView = null;

    private ImageView welcomeImage = null;

    /**
     * Taken in onActivityCreated just before the loader starts, so the loader's own time counts
     * toward the minimum splash time.
     */
    long startTime = 0;

    /**
     * Created without a Looper, so it binds to the creating thread's looper, and the delayed
     * navigation runs on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {

            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_welcome, container, false);


        loadWelcomeImage();
        setupTitleBar();

        loadData();



        return rootView;
    }

    private void setupTitleBar() {
        TitleBar titlebar = new TitleBar(getActivity());
        titlebar.setTitle("");
        titlebar.setLeftIconVisible(false);
        titlebar.setRightVisible(false);
        titlebar.hideAllBackgrounds();
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        startTime = System.currentTimeMillis();
        new WelcomeLoader().start(this);
    }

    private long lastBackPressTime = 0;
    @Override
    public void onLoadFinished() {
        navigateAfterDelay(startTime);
    }

    // 保证欢迎界面至少显示 splashDelay 毫秒
    void navigateAfterDelay(long curTime) {
        // Example: the loader finishes after 300 ms, so a 700 ms post is made; if it finishes
        // after 1200 ms, the delay is -200 and navigation happens at once.
        long delay = splashDelay - (System.currentTimeMillis() - curTime);
        if (delay > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    navigateNext();
                }
            }, delay);
        } else {
            navigateNext();
        }
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        if (visibility == View.VISIBLE) {
            // Registers the interceptor again whenever the fragment becomes visible.
            setBackPressInterceptor(true, this);
        }

    }

    private void loadWelcomeImage() {
        welcomeImage = (ImageView)rootView.findViewById(R.id.game_welcome);
        String imageUrl = "drawable://" + R.drawable.game_welcome;
        ImageLoader.getInstance().displayImage(imageUrl, welcomeImage);
    }

    private void loadData() {
        setBackPressInterceptor(true, this);
    }

    private void navigateNext() {
        try {
            if (GameApp.getWelcomeManager().shouldShowNav()) {
                // The shown version is recorded before the navigation starts, so the navigation is
                // not offered again for this version code.
                GameApp.getWelcomeManager().markNavShown();

                CommonFragmentActivity.startWithFragment(getActivity(), WelcomeNavFragment.class.getName());

            } else {
                startActivity(new Intent(getActivity(), MainActivity.class));
                // Finishing here keeps a back press in MainActivity from returning to the splash.
                getActivity().finish();
            }
        } catch (Exception ex) {
            // Any exception, for example from a fragment that is already detached when the delayed
            // post fires, is only printed.
            ex.printStackTrace();
        }
    }



    @Override
    public void onDestroy() {
        super.onDestroy();

        setBackPressInterceptor(false,this);
    }



    // 两次返回键间隔不超过2秒才退出应用
    @Override
    public boolean interceptBackPress() {
        // Example: a first press at time t shows the toast; a second press at t+1500 exits; a
        // second press at t+2500 shows the toast again and resets the timer. The press is consumed
        // in every case.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            ToastUtil.show(getActivity(), getString(R.string.exitapp_toast));
            lastBackPressTime = System.currentTimeMillis();
        } else {
            getActivity().finish();
            GameApp.exitApp(getActivity());
        }

        return true;
    }



}
