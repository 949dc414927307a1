/*
 * Shows the payment-failed screen with the buyer's role and phone for one order. createView
 * inflates the failure layout, builds the title, looks up the views and then requests the order
 * detail, and that request's callback fills the two text rows. The order number comes from
 * setOrderInfo, which must run before the view is created. The failure button goes back through
 * the activity's onBackPressed.
 */
package com.telralor.game.ui.money;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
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
public class PaymentFailedEXFragment extends FragmentRoot {
    private String orderNo;
    private String payInfo;
    private View rootView;
    /**
     * Null until the order-detail reply succeeds.
     */
    private OrderDetail order;
    private TextView payRoleText;
    private TextView payPhoneText;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_payment_failed, container, false);
        initTitle();
        // The views are looked up before the request starts, so the callback finds payRoleText and
        // payPhoneText already set.
        initViews();
        loadOrderDetail();
        return rootView;
    }

    /**
     * On success it parses the reply into order and shows the buyer's role and the parsed buyer's
     * phone, unformatted. On failure it shows the server's message, falling back to 未知错误, and
     * leaves both rows as inflated.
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
            }
        };
        request.execute(callback);
    }

    private void initViews() {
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

    /**
     * The title bar is built here at creation and rebuilt on every visibility change.
     */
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
     * Stores the values that the order request reads in createView, so this must be called before
     * the view is created.
     */
    public void setOrderInfo(String orderNo, String payInfo) {
        this.orderNo = orderNo;
        this.payInfo = payInfo;
    }
}
