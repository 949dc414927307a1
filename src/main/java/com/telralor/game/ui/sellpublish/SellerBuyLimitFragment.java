/*
 * Lets the seller set buy limits with three switches and two count fields, then returns a text
 * result to the calling activity. Turning the buyer switch on or off sets the order and golden
 * switches to the same state. The complete button checks that the switches and the fields agree
 * before it puts a result under SELECT_LIMIT_KEY, sets RESULT_OK and finishes the activity;
 * otherwise it shows a toast and stays open. The view is built once and cached in rootView.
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
import android.widget.EditText;

import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.chongnengbase.ui.SwitchView;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.zhaodd.R;

public class SellerBuyLimitFragment extends FragmentRoot {
    /**
     * The result string is put into the returned intent under this key, so the caller reads it
     * back with the same constant.
     */
    public static final String SELECT_LIMIT_KEY = "SelectLimitKey";
    private View rootView;
    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_seller_buy_limit, container, false);
            setupTitleBar();
            setupViews();
        }
        return rootView;
    }

    private void setupViews() {
        initSwitches();
        setupCompleteButton();
    }

    private void setupCompleteButton() {
        final EditText orderText = (EditText) rootView.findViewById(R.id.ed_order);
        final EditText goldenText = (EditText) rootView.findViewById(R.id.ed_golden);
        Button completeBtn = (Button) rootView.findViewById(R.id.bt_settingBuyLimitComplete);
        completeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnData = new Intent();
                // Both switches must report state 4 to take the first branch, and then both fields
                // must hold text; the order field is trimmed before the check but the golden field
                // is not, so a golden field of only spaces counts as filled. In the other branch,
                // any text in either field shows a toast. For example, order on, golden off and
                // both fields empty returns 无限制.
                if (orderLimitSwitch.getState() == 4 && goldenLimitSwitch.getState() == 4) {
                    if (orderText.getText().toString().trim().isEmpty() || goldenText.getText().toString().isEmpty()) {
                        ToastUtil.show(getContext(), "请输入对应的数量");
                    } else {
                        returnData.putExtra(SELECT_LIMIT_KEY, "有限制");
                        getActivity().setResult(Activity.RESULT_OK, returnData);
                        getActivity().finish();
                    }
                } else {
                    if (!orderText.getText().toString().trim().isEmpty() || !goldenText.getText().toString().isEmpty()) {
                        ToastUtil.show(getContext(), "请打开购买限制");
                    } else {
                        returnData.putExtra(SELECT_LIMIT_KEY, "无限制");
                        getActivity().setResult(Activity.RESULT_OK, returnData);
                        getActivity().finish();
                    }
                }
            }
        });
    }

    /**
     * These are assigned in initSwitches, which setupViews runs before setupCompleteButton, so
     * they are set before the complete button's listener can run.
     */
    private SwitchView buyerLimitSwitch;
    private SwitchView orderLimitSwitch;
    private SwitchView goldenLimitSwitch;

    private void initSwitches() {
        buyerLimitSwitch = (SwitchView) rootView.findViewById(R.id.bt_isLimitBuyer);
        orderLimitSwitch = (SwitchView) rootView.findViewById(R.id.bt_limitBuyerOrder);
        goldenLimitSwitch = (SwitchView) rootView.findViewById(R.id.bt_limitBuyerGolden);
        // All three switches start off each time the view is built.
        buyerLimitSwitch.setState(false);
        orderLimitSwitch.setState(false);
        goldenLimitSwitch.setState(false);
        buyerLimitSwitch.setOnStateChangedListener(new SwitchView.SwitchStateListener() {
            @Override
            public void toggleToOn(View v) {
                buyerLimitSwitch.setState(true);
                // After switching on, the listener reads the state back and copies it to the two
                // child switches only when it reports 4; the off branch does the same only when it
                // reads 1.
                if (buyerLimitSwitch.getState() == 4) {
                    orderLimitSwitch.setState(true);
                    goldenLimitSwitch.setState(true);
                }
            }

            @Override
            public void toggleToOff(View v) {
                buyerLimitSwitch.setState(false);
                if (buyerLimitSwitch.getState() == 1) {
                    orderLimitSwitch.setState(false);
                    goldenLimitSwitch.setState(false);
                }
            }
        });

    }

    private void setupTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("设置购买限制");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    @Override
    public void onVisibilityChanged(int step) {
        // Unlike the other screens in this package, the title bar is rebuilt only when step is 0.
        if (step == 0) {
            setupTitleBar();
        }
    }
}
