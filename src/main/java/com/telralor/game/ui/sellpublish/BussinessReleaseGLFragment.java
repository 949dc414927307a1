/*
 * Shows a screen with a single tappable layout, and a tap opens NonPointDanGradingFragment in a
 * new CommonFragmentActivity. initTitleBar sets a fixed title with a back button and no right
 * item, and runs again on each visibility change.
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

public class BussinessReleaseGLFragment extends FragmentRoot implements View.OnClickListener {

    private View rootView;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container,
                              @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bussiness_release_gl, container, false);
        initTitleBar();
        bindClickListeners();
        return rootView;
    }

    /**
     * Must run after rootView is inflated, because it looks the layout up there.
     */
    private void bindClickListeners() {
        LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.ll_bussiness_release_gl);
        layout.setOnClickListener(this);
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("英雄联盟");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        initTitleBar();
    }

    @Override
    public void onClick(View v) {
        // Only the one bound layout leads anywhere; every other id falls through to default.
        switch (v.getId()) {
            case R.id.ll_bussiness_release_gl:
                String className = NonPointDanGradingFragment.class.getName();
                CommonFragmentActivity.startWithFragment(getActivity(), className);
                break;
            default:
                break;
        }
    }
}
