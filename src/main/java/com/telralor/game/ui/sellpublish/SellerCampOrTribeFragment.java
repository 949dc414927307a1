/*
 * Lets the seller pick one of two camps and returns the chosen name to the calling activity.
 * Tapping either camp row sets campType to 1 or 2, shows that row's marker image, hides the other
 * one and records campName. The complete button returns campName under SELECT_CAMP_KEY with
 * RESULT_OK and finishes the activity. It shows a toast instead when no camp has been picked. The
 * view is inflated again on each createView, but campType and campName are fields and keep their
 * values.
 */
package com.telralor.game.ui.sellpublish;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.zhaodd.R;

public class SellerCampOrTribeFragment extends FragmentRoot implements View.OnClickListener {
    public static final String SELECT_CAMP_KEY = "SelectCampKey";
    private View rootView;
    /**
     * 0 means nothing has been picked, and 1 and 2 match the two camp rows; the last row tapped
     * wins.
     */
    public int campType = 0;
    private String campName;
    private ImageView campGoodsImage;
    private ImageView campTribeImage;
    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_seller_camp_or_tribe, container, false);
        setupTitleBar();
        bindViews();
        return rootView;
    }

    private void bindViews() {
        Button completeBtn = (Button) rootView.findViewById(R.id.bt_campComplete);
        completeBtn.setOnClickListener(this);
        campGoodsImage = (ImageView) rootView.findViewById(R.id.iv_goodsCamp);
        campTribeImage = (ImageView) rootView.findViewById(R.id.iv_goodsTribe);
        LinearLayout campLayout = (LinearLayout) rootView.findViewById(R.id.ll_goodsCamp);
        campLayout.setOnClickListener(this);
        LinearLayout camp1Layout = (LinearLayout) rootView.findViewById(R.id.ll_goodsTribe);
        camp1Layout.setOnClickListener(this);
    }


    private void setupTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("选择阵营");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    @Override
    public void onVisibilityChanged(int step) {
        setupTitleBar();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_goodsCamp: {
                campType = 1;
                campGoodsImage.setVisibility(View.VISIBLE);
                campTribeImage.setVisibility(View.GONE);
                campName = "联盟";
            }
            break;
            case R.id.ll_goodsTribe: {
                campType = 2;
                campGoodsImage.setVisibility(View.GONE);
                campTribeImage.setVisibility(View.VISIBLE);
                campName = "部落";
            }
            break;
            case R.id.bt_campComplete: {
                // Completion is decided by campType, not campName. For example, tapping the tribe
                // row and then the camp row leaves campType 1 and campName 联盟, and that name is
                // returned.
                if (campType == 1 || campType == 2) {
                    Intent returnData = new Intent();
                    returnData.putExtra(SELECT_CAMP_KEY, campName);
                    getActivity().setResult(Activity.RESULT_OK, returnData);
                    getActivity().finish();
                } else {
                    ToastUtil.show(getContext(), "请选择类型");
                }
            }
            break;
        }
    }
}
