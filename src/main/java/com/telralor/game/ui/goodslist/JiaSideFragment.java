/*
 * Shows a static layout under a title bar set to 周边, with a back button and the right side hidden.
 * The title bar is set up on creation and again on every visibility change.
 */
package com.telralor.game.ui.goodslist;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.zhaodd.R;

public class JiaSideFragment extends FragmentRoot {

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = null;
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_jia_side, null);
        }

        setupTitleBar();

        return view;
    }

    /**
     * Each call builds a new TitleBar instead of keeping one in a field.
     */
    private void setupTitleBar() {
        TitleBar dialog = new TitleBar(getActivity());
        dialog.setTitle("周边");
        dialog.showBackButton();
        dialog.setRightVisible(false);
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        setupTitleBar();
    }
}
