/*
 * Shows the result page after a reward payment fails. It loads the order detail for the order
 * number given through setOrderInfo and fills in the seller's name and phone from the server
 * reply. If the request fails, a toast appears instead. The button on the page and the title back
 * button both leave through the activity's normal back handling.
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
 * 打赏失败页面
 */

public class PaymentAwardFailedFragment extends FragmentRoot {

    private View rootView;
    private String orderNo;
    /**
     * Filled with the seller name from the order detail, and phoneText with the seller phone.
     */
    private TextView roleText;
    private TextView phoneText;
    private OrderDetail order;
    private float amount;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_paymentaward_failed, container, false);
        initTitleBar();
        initViews();
        loadOrderDetail();
        return rootView;
    }

    private void loadOrderDetail() {
        String url = String.format("%s/order/detail", MallRequest.apiUrl);
        // Same order detail request as the success pages, keyed by "orderno".
        MallRequest req = new MallRequest(url, 1);
        req.addParam("orderno", orderNo);
        req.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return isViewAlive();
            }

            @Override
            public void onResult(Object tag, String url, JSONObject result, boolean bSuccess) {
                if (bSuccess) {
                    order = new OrderDetail();
                    order.parse(result);
                    if (order == null) return;
                    // Both values come straight from the parsed OrderDetail, so any formatting is
                    // whatever the server supplied.
                    roleText.setText(order.seller);
                    phoneText.setText(order.sellerPhone);
                } else {
                    String msg = MallRequest.getMessage(result, url, "未知错误");
                    ToastUtil.show(getContext(), msg);
                }
            }
        });
    }

    private void initViews(){
        roleText = (TextView) rootView.findViewById(R.id.tv_failedPayRole);
        phoneText = (TextView) rootView.findViewById(R.id.tv_failedPayPhone);

        CornersLinearLayout failed = (CornersLinearLayout) rootView.findViewById(R.id.failedPay);
        failed.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Uses onBackPressed instead of finish, so the activity's usual back behaviour
                // decides where the user goes, unlike the success pages, which close the activity
                // outright.
                getActivity().onBackPressed();
            }
        });
    }

    //设置标题栏
    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("支付结果");
        titleBar.showBackButton();
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        // Rebuilds the title bar on every visibility change, whatever the visibility value.
        initTitleBar();
    }

    /**
     * Must be called before the view is created, because loadOrderDetail sends orderNo immediately
     * from createView.
     */
    public void setOrderInfo(String orderNo, float amount){
        this.orderNo = orderNo;
        this.amount = amount;
    }
}
