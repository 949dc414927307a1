/*
 * Shows the game characters page under a title bar with a back button and no right-side control.
 * Its view comes from the overridden onCreateView rather than from createView, which returns null.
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

public class CharactersFragment extends FragmentRoot {

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_characters, null);
        bindViews(rootView);
        initPlaceholder();
        setupTitle();

        return rootView;
    }

    private void initPlaceholder() {

    }

    private void bindViews(View rootView) {


    }


    private void setupTitle() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("游戏角色");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }


    /**
     * The visibility value is ignored, so the title bar is rebuilt on every change, whether the
     * page is shown or hidden.
     */
    @Override
    public void onVisibilityChanged(int visibility) {
        setupTitle();
    }

}
