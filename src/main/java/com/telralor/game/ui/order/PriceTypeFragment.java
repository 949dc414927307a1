/*
 * Shows a price-difference exception on an order, with start time, amount, reason and one photo,
 * read from a BidItem that setExceptionData must supply before the view is created. Agreeing opens
 * PayForExPriceFragment for the difference amount; refusing posts to the order exception endpoint,
 * then finishes this activity and opens the order centre on its receiving tab.
 */
package com.telralor.game.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.component.LoadingImageView;
import com.telralor.game.ui.order.buyer.MyOrderCentreFragment;
import com.telralor.game.util.BidItem;
import com.telralor.game.util.ImageLoaderUtils;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 补差价
 * */
public class PriceTypeFragment extends FragmentRoot implements View.OnClickListener{

    private View rootView;
    private LinearLayout layoutExPrice;
    private TextView textTime;
    private String orderNo;
    private TextView textMoney;
    private TextView textReason;
    private ImageView imagePicture;

    private String orderId;
    private String exceptionId;
    /**
     * priceDiff comes from the chajia key and is both displayed and passed to the payment screen
     * as its amount.
     */
    private String priceDiff;

    /**
     * Holds the single picture so the image viewer can open it at index 0.
     */
    private ArrayList<String> pictureUrls = new ArrayList<>();


    private BidItem dataStore;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_price_type, container, false);

        initTitleBar();
        initViews();
        showExceptionInfo();
        return rootView;
    }

    private void showExceptionInfo() {
        // Missing keys fall back to empty strings, so even an absent picture is added to the list
        // and the image view is made visible.
        String start = dataStore.getString("start_time","");
        String reason = dataStore.getString("exception","");
        String picture = dataStore.getString("sp_picture","");
        this.priceDiff = dataStore.getString("chajia","");

        textTime.setText(start);
        textMoney.setText("¥" + priceDiff);
        textReason.setText("理由： " + reason);
        ImageLoaderUtils.displayImage2(picture, imagePicture, true);
        this.pictureUrls.add(picture);


        imagePicture.setVisibility(View.VISIBLE);

        imagePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadingImageView.showImages(PriceTypeFragment.this, pictureUrls, 0, false);
            }
        });
    }

    private void initViews() {
        this.layoutExPrice = (LinearLayout) rootView.findViewById(R.id.ll_showEXPriceLayout);
        this.textTime = (TextView) rootView.findViewById(R.id.tv_exprice_time);
        this.textMoney = (TextView) rootView.findViewById(R.id.tv_exprice_money);
        this.textReason = (TextView) rootView.findViewById(R.id.et_exprice_reason);
        this.imagePicture = (ImageView) rootView.findViewById(R.id.iv_exprice_show1);
        View agreeButton = rootView.findViewById(R.id.bt_exprice_agree);
        View refuseButton = rootView.findViewById(R.id.bt_exprice_refuse);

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
    public void onVisibilityChanged(int flag) {
        initTitleBar();
    }

    /**
     * Must run before createView, which reads dataStore right away.
     */
    public void setExceptionData(String orderNo,String orderId,String exceptionId,BidItem dataStore) {
        this.orderNo = orderNo;
        this.orderId = orderId;
        this.exceptionId = exceptionId;
        this.dataStore = dataStore;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_exprice_agree: {
                openPayment();
            }
            break;

            case R.id.bt_exprice_refuse: {
                submitRefuse();
            }
            break;

        }
    }

    private void submitRefuse() {
        // The request is sent with agree set to 1 and a fixed reject reason; the answer only
        // decides between leaving for the order centre and showing the error.
        String url = String.format("%s/order_exception/buyer_agree_state", MallRequest.apiUrl);
        MallRequest request = new MallRequest(url, 1);

        request.addParam("exception_id",exceptionId);
        request.addParam("agree","1");
        request.addParam("reject_reason", "等待买家核对");

        request.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return isViewAlive();
            }

            @Override
            public void onResult(Object id, String message, JSONObject data, boolean isSucess) {
                if (isSucess) {
                    // The activity is finished first but is still used to build the intent and
                    // start the order centre.
                    getActivity().finish();
                    Intent it = CommonFragmentActivity.createIntent(PriceTypeFragment.this.getActivity(), MyOrderCentreFragment.class.getName());
                    it.putExtra(MyOrderCentreFragment.pageTypeKey, MyOrderCentreFragment.typeReceiving);
                    startActivity(it);
                    ToastUtil.show(getActivity(), "买家已处理");
                }else {
                    String errMsg = MallRequest.getMessage(data, message, "未知错误!");
                    ToastUtil.show(getActivity(),errMsg);
                }
            }
        });
    }

    private void openPayment() {
        PayForExPriceFragment payForExPriceFragment = new PayForExPriceFragment();
        // Arguments go in the order priceDiff, orderNo, orderId, filling the payment screen's
        // totalPrice, orderId and orderSn parameters in that order.
        payForExPriceFragment.setOrderInfo(this.priceDiff,this.orderNo,this.orderId);
        FragmentNavigator.gotoFragment(this,payForExPriceFragment,0,false);

    }
}
