/*
 * Shows the payment-failed screen with the buyer's role and phone. It also shows an extra
 * order-info row, but only for sale-type 1 orders when create mode is off. createView starts the
 * create-mode request and the order-detail request. The mode reply only sets createModeEnabled,
 * and the order reply reads that flag once when deciding the row's visibility. The order number
 * must be set with setOrderNo before the view is created, and the failure button goes back through
 * the activity's onBackPressed.
 */
package com.telralor.game.ui.money;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.model.OrderDetail;
import com.telralor.game.ui.component.corners.CornersLinearLayout;
import com.telralor.game.zhaodd.R;

import org.json.JSONObject;

/**
 * 支付失败
 *
 */
public class PaymentFailedFragment extends FragmentRoot {
    private String orderNo;
    private View rootView;
    private OrderDetail order;
    private TextView payRoleText;
    private TextView payPhoneText;
    private LinearLayout payDdInfoLayout;

    /**
     * Stays false until a successful create-mode reply carries a non-zero "mode". If the order
     * reply arrives first, the row is decided with false and is not revisited.
     */
    private boolean createModeEnabled = false;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_payment_failed, container, false);
        initTitle();
        loadCreateMode();
        initViews();
        loadOrderDetail();
        return rootView;
    }

    /**
     * Asks whether create mode is on. Unlike on the success screen, this changes no views and only
     * records the flag. On failure it shows the server's message, falling back to 未知错误.
     */
    private void loadCreateMode() {
        String url = String.format("%s/Order/get_create_mode", MallRequest.apiUrl);
        MallRequest request = new MallRequest(url, 0);
        MallRequest.ResultCallback callback = new MallRequest.ResultCallback() {
            @Override
            public void onResult(Object tag, String url, JSONObject resultObject, boolean isSucess) {
                if (isSucess) {
                    createModeEnabled = JsonUtil.getInt(resultObject, "mode") != 0;
                } else {
                    String msg = MallRequest.getMessage(resultObject, url, "未知错误");
                    ToastUtil.show(getActivity(), msg);
                }
            }

            @Override
            public boolean isAlive() {
                return isViewAlive();
            }
        };
        request.execute(callback);
    }

    /**
     * On success it parses the order and shows the role and the parsed buyer's phone, unformatted.
     * On failure it shows the server's message.
     */
    private void loadOrderDetail() {
        String url = String.format("%s/order/detail", MallRequest.apiUrl);
        MallRequest request = new MallRequest(url, 1);

        request.addParam("orderno", orderNo);
        MallRequest.ResultCallback callback = new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return isViewAlive();
            }

            @Override
            public void onResult(Object tag, String url, JSONObject result, boolean isSuccess) {
                if (isSuccess) {
                    order = new OrderDetail();
                    order.parse(result);

                    if (order != null) {
                        payRoleText.setText(order.buyer.role);
                        payPhoneText.setText(order.buyer.phone);
                    }
                } else {
                    String msg = MallRequest.getMessage(result, url, "未知错误");
                    ToastUtil.show(getContext(), msg);
                }

                // This runs on success and failure alike, and a failed reply leaves order null, so
                // the row is hidden. For example, sale type 1 with mode 0 shows the row, while
                // sale type 1 with mode 1, or any other type, hides it.
                if (order != null && order.saleType == 1 && !createModeEnabled) {
                    payDdInfoLayout.setVisibility(View.VISIBLE);
                } else {
                    payDdInfoLayout.setVisibility(View.GONE);
                }

            }
        };
        request.execute(callback);
    }

    /**
     * The views are looked up before the order request starts, so its callback finds all three
     * fields set.
     */
    private void initViews() {
        payDdInfoLayout = (LinearLayout) rootView.findViewById(R.id.ll_pay_dd_info);

        payRoleText = (TextView) rootView.findViewById(R.id.tv_failedPayRole);
        payPhoneText = (TextView) rootView.findViewById(R.id.tv_failedPayPhone);
        CornersLinearLayout cornersLinearLayout = (CornersLinearLayout) rootView.findViewById(R.id.failedPay);
        cornersLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    private void initTitle() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("支付结果");
        titleBar.showBackButton();
    }

    @Override
    public void onVisibilityChanged(int isVisible) {
        initTitle();
    }


    /**
     * Must run before createView, whose order request sends this number as orderno.
     */
    public void setOrderNo(String text) {
        orderNo = text;
    }
}
