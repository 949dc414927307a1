/*
 * Builds a two-tab screen: a TabLayout with two fixed titles sits above a ViewPager whose pages
 * are a GetCoinActionFragment and a GetInsistActionFragment. Tab position i and page index i refer
 * to the same entry, so tabTitles and the fragments list must keep the same order and length.
 * Swiping moves the selected tab through a page-change listener, and tapping a tab moves the
 * pager. The adapter shows a page when it is instantiated and hides it when it is destroyed,
 * rather than removing it.
 */
package com.telralor.game.ui.action;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;

public class AllActionFragment extends FragmentRoot {

    private View rootView;
    private static final String[] tabTitles = new String[]{"领币", "领取返利"};
    /**
     * Page fragments are created fresh on each createView, in the same order as tabTitles.
     */
    private ArrayList<FragmentRoot> fragments;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView must be set before the two init calls, because both look up their views in it.
        rootView = inflater.inflate(R.layout.fragment_all_action, container, false);
        initTitleBar();
        initViewPager();
        return rootView;
    }

    private void initViewPager() {
        fragments = new ArrayList<>();
        fragments.add(new GetCoinActionFragment());
        fragments.add(new GetInsistActionFragment());
        final TabLayout tabLayouts = (TabLayout) rootView.findViewById(R.id.tabLayouts);
        final ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.mViewPager);
        tabLayouts.setTabGravity(TabLayout.GRAVITY_CENTER);
        // Clearing first keeps the tab count equal to tabTitles.length even if the layout already
        // declares tabs.
        tabLayouts.removeAllTabs();
        for (int i = 0; i < tabTitles.length; i++) {
            tabLayouts.addTab(tabLayouts.newTab().setText(tabTitles[i]));
        }
        // getChildFragmentManager makes the pages child fragments of this one, so their
        // transactions follow this fragment's lifecycle.
        viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager()));
        // This covers swipe-to-tab; the tab listener below covers tab-to-page.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayouts));
        tabLayouts.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Passing false jumps straight to the page without the smooth-scroll animation.
                viewPager.setCurrentItem(tab.getPosition(), false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Serves the prebuilt fragments list, so getItem hands back the same instance for a position
     * each time instead of creating a new one.
     */
    private class TabPagerAdapter extends FragmentStatePagerAdapter {

        private FragmentManager fragmentManager;

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Goes through showFragment so that a page hidden earlier by destroyItem becomes
            // visible again when it is re-instantiated.
            Fragment fragment = showFragment(container, position);
            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        public Fragment showFragment(ViewGroup container, int position) {
            // The superclass returns the fragment it already holds for this position, or calls
            // getItem when it holds none.
            Fragment fragment = (Fragment) super.instantiateItem(container,
                    position);
            fragmentManager.beginTransaction().show(fragment)
                    .commit();
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only hides the page and never calls super.destroyItem, so the fragment is not
            // removed from the manager and keeps its views.
            fragmentManager.beginTransaction().hide(
                    fragments.get(position)).commit();
        }

    }

    private void initTitleBar() {
        // The bar gets a title and a back button, and its right side is made invisible with empty
        // text and an empty click handler.
        TitleBar mTitleBar = new TitleBar(getActivity());
        mTitleBar.setTitle("福利");
        mTitleBar.showBackButton();
        mTitleBar.setRightVisible(false);
        mTitleBar.showRightText("", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Nothing happens here; page visibility is handled by the adapter's show and hide
     * transactions.
     */
    @Override
    public void onVisibilityChanged(int visible) {

    }

}
