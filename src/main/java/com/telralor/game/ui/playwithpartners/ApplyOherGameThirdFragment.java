/*
 * Last step of the other-game certification flow, with only a title bar and a next button. Tapping
 * next finishes the host activity rather than returning to an earlier step.
 */
package com.telralor.game.ui.playwithpartners;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.zhaodd.R;

/**
 * 申请第三个页面
 */

public class ApplyOherGameThirdFragment extends FragmentRoot implements View.OnClickListener {

    private View rootView;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_apply_oher_third, container, false);
        setupTitleBar();
        bindViews();
        return rootView;
    }

    private void bindViews() {
        TextView nextButton = (TextView) rootView.findViewById(R.id.tv_applyNext);
        nextButton.setOnClickListener(this);
    }

    /**
     * 顶部标题栏安排妥当
     */
    private void setupTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("认证其他游戏");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    @Override
    public void onVisibilityChanged(int visibility) {

    }

    @Override
    public void onClick(View v) {
        // Only tv_applyNext has this fragment as its listener, set in bindViews; any other id
        // falls through to the empty default.
        switch (v.getId()) {
            case R.id.tv_applyNext:
                getActivity().finish();

                break;
            default:
                break;
        }
    }
}
