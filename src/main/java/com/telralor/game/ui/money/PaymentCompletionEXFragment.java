/*
 * Shows the result page after a purchase payment succeeds. setOrderInfo supplies the order number
 * and an already formatted amount string. createView builds the title bar, binds the three text
 * views and the finish button, then requests the order detail. A successful reply fills in the
 * paid amount plus the buyer's role and phone, and a failure shows a toast. The finish button
 * closes this activity and opens the order centre on its receiving tab, while the title back icon
 * only closes the activity.
 */
package com.telralor.game.ui.money;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.model.OrderDetail;
import com.telralor.game.ui.component.corners.CornersLinearLayout;
import com.telralor.game.ui.order.buyer.MyOrderCentreFragment;
import com.telralor.game.zhaodd.R;

import org.json.JSONObject;

/**
 * 支付成功页面
 */

public class PaymentCompletionEXFragment extends FragmentRoot {

    private View rootView;
    private String orderNo;
    private TextView moneyText;
    private TextView roleText;
    private TextView phoneText;
    private OrderDetail order;
    /**
     * Shown exactly as passed in, with no number formatting, unlike the reward page, which formats
     * a float itself.
     */
    private String payMoney;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_payment_completion, container, false);
        initTitleBar();
        initViews();
        loadOrderDetail();
        return rootView;
    }

    private void loadOrderDetail() {
        String url = String.format("%s/order/detail", MallRequest.apiUrl);
        // Posts the order number as "orderno" to the order detail endpoint.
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
                    // The amount text appears only after the detail request succeeds, even though
                    // payMoney is known beforehand.
                    moneyText.setText("您已成功支付 ¥ " + payMoney);
                    // Role and phone are read from the buyer object nested inside the parsed
                    // OrderDetail.
                    roleText.setText(order.buyer.role);
                    phoneText.setText(order.buyer.phone);
                } else {
                    String msg = MallRequest.getMessage(result, url, "未知错误");
                    ToastUtil.show(getContext(), msg);
                }
            }
        });
    }

    private void initViews(){
        moneyText = (TextView) rootView.findViewById(R.id.payMoney);
        roleText = (TextView) rootView.findViewById(R.id.payRole);
        phoneText = (TextView) rootView.findViewById(R.id.payPhone);

        CornersLinearLayout complete = (CornersLinearLayout) rootView.findViewById(R.id.completePay);
        complete.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Finishes this result page before opening the order centre, so going back from
                // there does not return to it.
                getActivity().finish();
                //跳转到我的订单中心
                Intent intent = CommonFragmentActivity.createIntent(getActivity(),
                        MyOrderCentreFragment.class.getName());
                // Opens the order centre on its receiving page type, passed as an intent extra
                // under that fragment's page type key.
                intent.putExtra(MyOrderCentreFragment.pageTypeKey, MyOrderCentreFragment.typeReceiving);
                startActivity(intent);
            }
        });
    }

    //设置标题栏
    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("支付结果");
        titleBar.showLeftIcon(R.drawable.common_title_back_normal, new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        // Rebuilds the title bar on every visibility change, whatever the visibility value.
        initTitleBar();
    }

    /**
     * Must be called before the view is created, since both values are read by loadOrderDetail and
     * its callback.
     */
    public void setOrderInfo(String orderNo, String payMoney){
        this.orderNo = orderNo;
        this.payMoney = payMoney;
    }
}
