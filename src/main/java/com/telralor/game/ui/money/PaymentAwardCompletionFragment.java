/*
 * Shows the result page after a reward payment succeeds. setOrderInfo must supply the order number
 * and reward amount before createView runs. createView then builds the title bar, binds the views,
 * installs a back-press handler and requests the order detail. A successful reply shows the reward
 * amount to two decimals, and a failure shows a toast. The finish button, the title back icon and
 * the system back key all close the hosting activity.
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
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.model.OrderDetail;
import com.telralor.game.ui.component.corners.CornersLinearLayout;
import com.telralor.game.zhaodd.R;

import java.util.Formatter;

import org.json.JSONObject;

/**
 * 打赏成功页面
 */

public class PaymentAwardCompletionFragment extends FragmentRoot {

    private View rootView;
    private String orderNo;
    private TextView payMoneyText;
    private OrderDetail order;
    /**
     * Comes from setOrderInfo, not from the server, and is what the success text displays.
     */
    private float awardMoney;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_paymentaward_completion, container, false);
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
                    // The parsed detail is kept in a field, but the displayed text below uses only
                    // awardMoney.
                    order.parse(result);
                    if (order == null) return;
                    // Formats to two decimals, for example 5 becomes "5.00" and 3.456 becomes
                    // "3.46"; Formatter uses the default locale, so the decimal separator can
                    // differ.
                    String money = new Formatter().format("%.2f", awardMoney).toString();
                    payMoneyText.setText("您已成功打赏 ¥ " + money);
                } else {
                    String msg = MallRequest.getMessage(result, url, "未知错误");
                    ToastUtil.show(getContext(), msg);
                }
            }
        });
    }

    private void initViews(){
        payMoneyText = (TextView) rootView.findViewById(R.id.payMoney);

        CornersLinearLayout complete = (CornersLinearLayout) rootView.findViewById(R.id.completePay);
        complete.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // 支付结果页面拦截系统返回按钮事件
        setBackPressInterceptor(true, new CommonFragmentActivity.BackPressListener() {
            @Override
            public boolean interceptBackPress() {
                // Closes the whole activity rather than stepping back inside it, the same as the
                // finish button and title icon.
                getActivity().finish();
                return true;
            }
        });
    }

    //设置标题栏
    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("打赏结果");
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
     * Must be called before the view is created, since loadOrderDetail reads orderNo as soon as
     * createView runs.
     */
    public void setOrderInfo(String orderNo, float awardMoney){
        this.orderNo = orderNo;
        this.awardMoney = awardMoney;
    }
}
