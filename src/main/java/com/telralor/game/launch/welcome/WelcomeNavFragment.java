/*
 * Swipeable intro shown after the splash screen. createView builds one full-screen ImageView for
 * each drawable in navImages, adds an inflated last page with a start button, and hands the
 * ready-made views to a ViewPager through a small adapter. onActivityCreated then restores the
 * saved page index. The start button finishes the activity and opens MainActivity. The back button
 * needs two presses within two seconds to exit, as on the splash screen.
 */
package com.telralor.game.launch.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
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

import java.util.ArrayList;
import java.util.List;

public class WelcomeNavFragment extends FragmentRoot implements CommonFragmentActivity.BackPressListener {

    private static final int pageCount = 3;

    private static final String currentPageKey = "current_page";

    /**
     * Pages are pre-built views, and each view serves as its own key object, so isViewFromObject
     * compares identity. destroyItem must remove a view before instantiateItem can add the same
     * instance again.
     */
    public class SelfViewPagerAdapter extends PagerAdapter {
        private List<View> items;

        public SelfViewPagerAdapter(List<View> allitems) {
            items = allitems;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(items.get(position));
            return items.get(position);
        }
    }

    private View rootView;

    /**
     * Set by initViews to the start page's index, which is 4 with four images.
     */
    private int lastPageIndex = -1;

    private List<View> pages;
    private View lastPage;
    private ImageView startButton;

    private ViewPager viewPager;

    private int[] navImages;
    /**
     * 0 on a fresh start, otherwise the index restored from the saved state.
     */
    private int currentPage = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_welcome_nav, container, false);

        // initData must run first because it creates the list and the image ids that initViews
        // fills, and bindListeners needs startButton and viewPager from initViews.
        initData();
        setupTitleBar();
        initViews();

        bindListeners();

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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        int curPage = viewPager.getCurrentItem();
        outState.putInt(currentPageKey, curPage);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // getInt returns 0 if the key is missing.
            currentPage = savedInstanceState.getInt(currentPageKey);
        }
        setCurrentPage(currentPage);
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy so that the activity no longer routes back presses
        // here.
        setBackPressInterceptor(false, this);
        super.onDestroy();
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        // The title bar is reset on every visibility change, not only when the fragment becomes
        // visible.
        setupTitleBar();

        if (visibility == View.VISIBLE) {
            setBackPressInterceptor(true, this);
        }
    }

    private void initData() {
        navImages = new int[] {
                R.drawable.welcome_nav_1,
                R.drawable.welcome_nav_2,
                R.drawable.welcome_nav_3,
                R.drawable.welcome_nav_4
        };
        pages = new ArrayList<>();
    }

    private void initViews(){
        // init nav pages

        for (int i = 0; i < navImages.length; i++) {
            ImageView iv = new ImageView(getActivity());

            iv.setImageResource(navImages[i]);
            // FILL_PARENT equals MATCH_PARENT, and FIT_XY stretches each image to the page without
            // keeping its aspect ratio.
            iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            iv.setScaleType(ImageView.ScaleType.FIT_XY);

            pages.add(iv);
        }

        // Inflating with a null parent drops the layout_ parameters of the item's root view; the
        // ViewPager assigns its own.
        lastPage = View.inflate(getActivity(), R.layout.item_welcome_nav_last, null);
        startButton = (ImageView) lastPage.findViewById(R.id.game_welcome_start);
        pages.add(lastPage);
        // Example: four images plus this page give five pages, so the index is 4.
        lastPageIndex = pages.size() - 1;

        viewPager = (ViewPager) rootView.findViewById(R.id.game_welcome_nav);
    }

    private void bindListeners(){

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterMainActivity();
            }
        });

        setupAdapter();

        setBackPressInterceptor(true, this);
    }

    private void setupAdapter(){
        SelfViewPagerAdapter adapter = new SelfViewPagerAdapter(pages);
        viewPager.setAdapter(adapter);
    }

    private void setCurrentPage(int pageIndex) {
        viewPager.setCurrentItem(pageIndex);
    }

    private void enterMainActivity() {
        // finish only schedules the activity's teardown, so the fragment is still attached and
        // startActivity on the next line works.
        getActivity().finish();
        startActivity(new Intent(getActivity(), MainActivity.class));
    }

    private long lastBackPressTime = 0;
    // 两次返回键间隔不超过2秒才退出应用
    @Override
    public boolean interceptBackPress() {
        // Example: a first press at time t shows the toast; a second press at t+1800 finishes the
        // activity and exits the app; a second press at t+2100 shows the toast again. The press is
        // always consumed.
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
