/*
 * Shows an area and server picker for the seller. initPicker gives a new AutoCompleteController a
 * load callback and the area name. When the load reports back, onResult binds the area and server
 * inputs to the controller, whatever the success flag says. isAvailable is tied to isViewAlive, so
 * the controller can tell whether the view still exists when a result arrives. createView builds a
 * new view and a new controller on every call.
 */
package com.telralor.game.ui.sellpublish;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.model.game.region.LoadCallback;
import com.telralor.game.ui.AutoCompleteController;
import com.telralor.game.ui.component.SuperAutoComplete;
import com.telralor.game.zhaodd.R;

public class SellerGameAreaFragment extends FragmentRoot {
    private String areaName;
    private AutoCompleteController areaPicker;
    private View rootView;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_seller_game_area, container, false);
        setupTitleBar();
        initPicker();
        initViews();
        return rootView;
    }

    private void initPicker() {
        areaPicker = new AutoCompleteController();
        LoadCallback callback = new LoadCallback() {
            @Override
            public boolean isAvailable() {
                // Answering with isViewAlive lets the controller check that rootView is still
                // usable before it delivers a result.
                return isViewAlive();
            }

            @Override
            public void onResult(Object arg, boolean success) {
                // The inputs are bound only after the load reports back, and the success flag is
                // not checked, so they are bound after a failed load too.
                areaPicker.bindInputs(rootView, R.id.sellerSettingArea,
                        R.id.sellerSettingServer);
            }
        };
        // areaName must be set through setAreaName before the view is created, or null is passed
        // as the source.
        areaPicker.setSource(callback, areaName);
    }

    private void initViews() {
        SuperAutoComplete area = (SuperAutoComplete) rootView.findViewById(R.id.sellerSettingArea);
        SuperAutoComplete server = (SuperAutoComplete) rootView.findViewById(R.id.sellerSettingServer);
        Button completeBtn = (Button) rootView.findViewById(R.id.bTnsellerSettingComplete);
        completeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    private void setupTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("区服选择");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    @Override
    public void onVisibilityChanged(int step) {
        setupTitleBar();
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }
}
