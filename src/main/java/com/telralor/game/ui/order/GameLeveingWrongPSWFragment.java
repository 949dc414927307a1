/*
 * Handles a wrong-account-password exception on a game-levelling order. The screen shows the
 * exception start time, the extra hours granted and the new total, and lets the user open the
 * credential editor or accept or reject the exception. setOrderData must supply the order, order
 * number, exception id and BidItem before the view is created, because createView reads them at
 * once. Accept and reject both post to buyer_agree_state with a code and a fixed message; on
 * success the activity is replaced by the order centre on its receiving tab.
 */
package com.telralor.game.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.api.MallRequest;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.model.OrderDetail;
import com.telralor.game.ui.order.buyer.MyOrderCentreFragment;
import com.telralor.game.util.BidItem;
import com.telralor.game.zhaodd.R;

import org.json.JSONObject;

/**
 * 代练账号密码错误 异常
 */
public class GameLeveingWrongPSWFragment extends FragmentRoot implements View.OnClickListener {

    private View rootView;
    private TextView expswTimeText, addTimeText, totalTimeText;
    private OrderDetail orderInfo;
    private String orderNo, exceptionId;
    /**
     * Key-value source that loadTimeInfo reads for start_time and adjust_dd_duration.
     */
    private BidItem mPrefs;
    /**
     * Both start at 0 and stay 0 when their text doesn't parse.
     */
    private int orderHours, adjustHours;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_game_leveing_wrong_psw, container, false);
        initTitleBar();
        initViews();
        loadTimeInfo();
        return rootView;
    }

    /**
     * Total is adjusted hours plus order hours; for example, adjust_dd_duration "3" and finish
     * "10" show 3 added and 13 in total. Both parses share one try block, so if the first fails
     * the second is skipped, and a missing or non-numeric value leaves that count at 0.
     */
    private void loadTimeInfo() {
        String startTime = mPrefs.getString("start_time", "");
        String adjustTime = mPrefs.getString("adjust_dd_duration", "");
        expswTimeText.setText(startTime);
        try {
            adjustHours = Integer.valueOf(adjustTime);
            orderHours = Integer.valueOf(orderInfo.finish);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        int totaltime = adjustHours + orderHours;
        // The added-time text uses the raw string, so it is shown even when it didn't parse.
        addTimeText.setText(adjustTime + "小时");
        totalTimeText.setText(totaltime + "小时");
    }

    private void initViews() {
        rootView.findViewById(R.id.ll_changepsw_orders).setOnClickListener(this);
        expswTimeText = (TextView) rootView.findViewById(R.id.tv_expsw_time);
        addTimeText = (TextView) rootView.findViewById(R.id.tv_add_time);
        totalTimeText = (TextView) rootView.findViewById(R.id.tv_expsw_totaltime);
        View agreeButton = rootView.findViewById(R.id.bt_expsw_agree);
        View refuseButton = rootView.findViewById(R.id.bt_expsw_refuse);
        agreeButton.setOnClickListener(this);
        refuseButton.setOnClickListener(this);

    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("订单异常");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        initTitleBar();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the credential editor for this same order through FragmentNavigator.
            case R.id.ll_changepsw_orders:
                GameLeveingChangePSWFragment changePSWFragment = new GameLeveingChangePSWFragment();
                changePSWFragment.setOrderNo(orderNo);
                FragmentNavigator.gotoFragment(GameLeveingWrongPSWFragment.this, changePSWFragment, 0, false);
                break;
            case R.id.bt_expsw_agree:
                // Agree sends code "2" and reject sends "1"; each passes its fixed text as
                // reject_reason.
                submitAgreeState("2", "已核实信息");
                break;
            case R.id.bt_expsw_refuse:
                submitAgreeState("1", "等待买家核对信息");
                break;
        }
    }

    /**
     * Posts the buyer's decision on exceptionId. On failure it toasts a message built by
     * getMessage from the JSON and desc.
     */
    private void submitAgreeState(String agree, final String message) {
        String url = String.format("%s/order_exception/buyer_agree_state", MallRequest.apiUrl);
        MallRequest request = new MallRequest(url, 1);
        request.addParam("exception_id", exceptionId);
        request.addParam("agree", agree);
        request.addParam("reject_reason", message);
        request.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return GameLeveingWrongPSWFragment.this.isViewAlive();
            }

            @Override
            public void onResult(Object object, String desc, JSONObject jsonResult, boolean success) {
                if (success) {
                    // finish only schedules the activity's end, so getActivity still returns it
                    // for building the intent that follows.
                    getActivity().finish();
                    Intent intent = CommonFragmentActivity.createIntent(getActivity(), MyOrderCentreFragment.class.getName());
                    intent.putExtra(MyOrderCentreFragment.pageTypeKey, MyOrderCentreFragment.typeReceiving);
                    startActivity(intent);
                    ToastUtil.show(getContext(), "已处理");
                } else {
                    desc = MallRequest.getMessage(jsonResult, desc, "未知错误");
                    ToastUtil.show(getContext(), desc);
                }

            }
        });
    }

    /**
     * Stores everything createView reads right away; call it before the fragment is shown.
     */
    public void setOrderData(OrderDetail info, String orderno, String excepId, BidItem item) {
        this.orderInfo = info;
        this.orderNo = orderno;
        this.exceptionId = excepId;
        this.mPrefs = item;
    }
}
