/*
 * Shows a static common-questions page inflated from a layout, with a title bar that has a back
 * button and no right-side control.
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

public class CommonQuestionFragment extends FragmentRoot {

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = null;
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_common_question, null);
        }
        setupTitle();

        return rootView;
    }


    private void setupTitle() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("常见问题");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);

    }


    /**
     * The visibility value is not checked, so the title bar is set up again on every change,
     * including when the page is hidden.
     */
    @Override
    public void onVisibilityChanged(int visibility) {
        setupTitle();
    }
}
