/*
 * Shows the non-point dan grading screen, with one row that opens the dan grading price settings.
 * createView inflates a new view on every call, sets up the title bar and routes that row's clicks
 * to this fragment's onClick. onClick then starts DanGradingPriceSettingFragment by class name
 * through CommonFragmentActivity.
 */
package com.telralor.game.ui.sellpublish;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.zhaodd.R;

public class NonPointDanGradingFragment extends FragmentRoot implements View.OnClickListener{
    private View rootView;
    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_non_point_dan_grading, container,false);
        setupTitleBar();
        bindClicks();
        return rootView;
    }

    private void bindClicks()
    {
        LinearLayout danPriceSettingLayout = (LinearLayout) rootView.findViewById(R.id.ll_danGradingPriceSetting);
        danPriceSettingLayout.setOnClickListener(this);
    }
    private void setupTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("非补分段位");
        titleBar.showBackButton();
        titleBar.setRightVisible(true);
        titleBar.showRightText("服务大厅", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }


    @Override
    public void onVisibilityChanged(int step) {

        setupTitleBar();
    }

    @Override
    public void onClick(View view) {
        // Only the price-setting row is registered with this listener; any other id goes to
        // default and does nothing.
        switch (view.getId())
        {
            case R.id.ll_danGradingPriceSetting:
            {
                // getName returns the binary class name, which for a top-level class such as this
                // one is the same as its canonical name.
                String canonicalName = DanGradingPriceSettingFragment.class.getName();
                CommonFragmentActivity.startWithFragment(getActivity(), canonicalName);
                break;
            }
            default:
                break;
        }
    }
}
