/*
 * Shows the refund detail screen for one order number. setOrderNo must be called before the first
 * createView, because that first call builds the title bar and views and sends refund_detail with
 * orderNo. Later createView calls return the cached view, and each visibility change builds a new
 * title bar.
 */
package com.telralor.game.ui.order.seller;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.model.OrderDetail;
import com.telralor.game.zhaodd.R;

import org.json.JSONObject;

public class SellerRefundDetailFragment extends FragmentRoot {

    public static String KEY_ORDER_NO;

    private View rootView;

    private String orderNo;


    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Built only on the first call; later calls reuse rootView and do not fetch again.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_bussiness_waiting_chargeback_detail, container, false);
            this.initTitleBar();
            this.initViews();
            this.loadDetail();
        }

        return rootView;
    }

    private void loadDetail() {
        String url = String.format("%s/refund/refund_detail", MallRequest.apiUrl);
        MallRequest request = new MallRequest(url, 1);
        // orderNo is whatever setOrderNo stored before the view was created.
        request.addParam("orderno", orderNo);

        request.execute(new MallRequest.ResultCallback() {

            @Override
            public boolean isAlive() {
                return isViewAlive();
            }

            @Override
            public void onResult(Object tag, String url, JSONObject result, boolean ret) {
                if (ret) {
                    OrderDetail order = new OrderDetail();
                    order.parse(result);
                    String buyerRole = JsonUtil.getString(result, "buyer_role_level");
                } else {
                    // A failure shows the server message, or the fallback text when there is none.
                    String errmsg = MallRequest.getMessage(result, url, "未知错误");
                    ToastUtil.show(getContext(), errmsg);
                }
            }
        });
    }


    private void initViews() {

    }

    private void initTitleBar() {
        // A new TitleBar is created on every call, including each visibility change.
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("订单详情");
        titleBar.showBackButton();
        titleBar.setRightVisible(true);
        titleBar.showRightText("退单", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }


    @Override
    public void onVisibilityChanged(final int type) {
        this.initTitleBar();
    }


    /**
     * Must be called before the fragment's view is first created for the detail request to carry
     * this number.
     */
    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }
}
