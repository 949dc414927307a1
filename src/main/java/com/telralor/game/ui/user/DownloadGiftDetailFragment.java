/*
 * Shows the fixed detail layout for the download gift screen under a title bar with a back button,
 * and rebuilds that title whenever its visibility changes.
 */
package com.telralor.game.ui.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.zhaodd.R;

/**
 * “下载有好礼”的详情界面
 */

public class DownloadGiftDetailFragment extends FragmentRoot{

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = null;
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_download_gift_detail, null);
        }
        setupTitle();
        return rootView;
    }



    private void setupTitle() {
        TitleBar navTitleBar = new TitleBar(getActivity());
        navTitleBar.setTitle("下载有好礼");
        navTitleBar.showBackButton();
        navTitleBar.setRightVisible(false);
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        // Runs for any visibility value, so the title is set again each time this screen is shown
        // or hidden.
        setupTitle();
    }
}
