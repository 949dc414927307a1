/*
 * Shows the region and price settings screen under a title bar with a back button and right-side
 * text. createView inflates the layout and sets up the title bar only on the first call, then
 * returns the cached rootView afterwards. onVisibilityChanged rebuilds the title bar each time it
 * fires. setRegionName stores a region name on the fragment.
 */
package com.telralor.game.ui.sellpublish;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.component.SuperAutoComplete;
import com.telralor.game.zhaodd.R;

public class SellerRegionPriceFragment extends FragmentRoot {
    private String regionName;
    private View rootView;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_seller_region_price, container, false);
            setupTitleBar();
            bindViews();
        }
        return rootView;
    }

    private void bindViews() {
        SuperAutoComplete area = (SuperAutoComplete) rootView.findViewById(R.id.sellerSettingArea);
        SuperAutoComplete server = (SuperAutoComplete) rootView.findViewById(R.id.sellerSettingServer);
        SuperAutoComplete number = (SuperAutoComplete) rootView.findViewById(R.id.sellerSettingNumber);
        SuperAutoComplete price = (SuperAutoComplete) rootView.findViewById(R.id.sellerSettingPrice);
        SuperAutoComplete exitNum = (SuperAutoComplete) rootView.findViewById(R.id.sellerSettingExitNum);
    }

    /**
     * Each call creates a new TitleBar for the current activity and sets its title, back button
     * and right-side text again.
     */
    private void setupTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("区服及价格设置");
        titleBar.showBackButton();
        titleBar.setRightVisible(true);
        titleBar.showRightText("参考价格", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public void onVisibilityChanged(int step) {
        setupTitleBar();
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }
}
