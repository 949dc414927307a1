/*
 * Shows a pending exception request on an order and lets the buyer agree to it or refuse it.
 * initData must supply the order, an exception id and a BidItem before the view is created.
 * fillViews reads the start time, extra hours, reason and picture URL from that BidItem, and the
 * base hours from the order. Either button posts the exception id with an agree code; success
 * closes this activity and opens the buyer order centre on its receiving page, and failure shows
 * the server's message.
 */
package com.telralor.game.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.model.OrderDetail;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.component.LoadingImageView;
import com.telralor.game.ui.order.buyer.MyOrderCentreFragment;
import com.telralor.game.util.BidItem;
import com.telralor.game.util.ImageLoaderUtils;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class TimeTypeFragment extends FragmentRoot implements View.OnClickListener {
    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_time_type, container, false);
        showProgressDialog();
        // bindViews has to run before fillViews, which writes into the views bindViews looks up.
        bindViews();
        fillViews();
        return rootView;
    }

    private void fillViews() {
        String startTimeString = preferences.getString("start_time", "");
        String adjustDurationString = preferences.getString("adjust_dd_duration", "");
        String reasonString = preferences.getString("exception", "");
        String pictureUrl = preferences.getString("sp_picture", "");

        timeView.setText(startTimeString);
        formalTimeView.setText(order.finish + "小时");
        addTimeView.setText(adjustDurationString + "小时");
        // A non-numeric extra duration, such as an empty string, throws NumberFormatException; the
        // exception is printed and addHours keeps its prior value, which is 0 on a fresh fragment.
        try {
            addHours = Integer.valueOf(adjustDurationString);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // For example, finish 10 with an extra duration of "5" shows 15 hours; with an unparsable
        // duration it shows 10.
        int totalTime = order.finish + addHours;
        totalTimeView.setText(totalTime + "小时");

        reasonView.setText("理由： " + reasonString);
        ImageLoaderUtils.displayImage2(pictureUrl, pictureView, true);
        pictureUrls.add(pictureUrl);
        pictureView.setVisibility(View.VISIBLE);
        pictureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The viewer opens at index 0, the first URL that fillViews added.
                LoadingImageView.showImages(TimeTypeFragment.this, pictureUrls, 0, false);
            }
        });
    }

    private void bindViews() {
        timeView = (TextView) rootView.findViewById(R.id.tv_extime_time);
        formalTimeView = (TextView) rootView.findViewById(R.id.tv_extime_formaltime);
        addTimeView = (TextView) rootView.findViewById(R.id.tv_extime_addtime);
        totalTimeView = (TextView) rootView.findViewById(R.id.tv_extime_totaltime);
        reasonView = (TextView) rootView.findViewById(R.id.et_extime_reason);
        pictureView = (ImageView) rootView.findViewById(R.id.iv_extime_show1);
        Button agreeButton = (Button) rootView.findViewById(R.id.bt_extime_agree);
        Button cancelButton = (Button) rootView.findViewById(R.id.bt_extime_refuse);

        // Both buttons route to this fragment's onClick, which tells them apart by view id.
        agreeButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    private void showProgressDialog() {
        // Builds a TitleBar for the host activity with a fixed title and a back button, and hides
        // the right-hand item; onVisibilityChanged calls this again.
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("订单异常");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    @Override
    public void onVisibilityChanged(int nFlag) {
        showProgressDialog();
    }

    /**
     * Only stores its arguments; it must be called before createView because fillViews and
     * submitAgreement read order, preferences and exceptionId without checks.
     */
    public void initData(OrderDetail orderDetail, String exceptionId, BidItem bidItem) {
        order = orderDetail;
        this.exceptionId = exceptionId;
        this.preferences = bidItem;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_extime_agree: {
                // Agree sends code "2" with an empty reject reason; refuse sends "1" with a fixed
                // message as the reason.
                submitAgreement("2", "");
            }
            break;
            case R.id.bt_extime_refuse: {
                submitAgreement("1", "请等待买家确认信息");
            }
            break;
        }
    }

    private void submitAgreement(String agree, String rejectReason) {
        final String apiPath = String.format("%s/order_exception/buyer_agree_state", MallRequest.apiUrl);
        MallRequest req = new MallRequest(apiPath, 1);
        req.addParam("exception_id", exceptionId);
        req.addParam("agree", agree);
        req.addParam("reject_reason", rejectReason);

        req.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return isViewAlive();
            }

            @Override
            public void onResult(Object obj, String requestInfo, JSONObject jsonRet, boolean requestSuccess) {
                if (requestSuccess) {
                    // The current activity is finished before the order centre starts, so going
                    // back from the order centre does not return to this screen.
                    getActivity().finish();
                    Intent intent = CommonFragmentActivity.createIntent(getActivity(),
                            MyOrderCentreFragment.class.getName());
                    intent.putExtra(MyOrderCentreFragment.pageTypeKey, MyOrderCentreFragment.typeReceiving);
                    startActivity(intent);
                    ToastUtil.show(getActivity(), "买家已处理");
                } else {
                    // Shows the text that MallRequest.getMessage derives from the response, with a
                    // fixed unknown-error text passed as its fallback argument.
                    String msg = MallRequest.getMessage(jsonRet, requestInfo, "未知错误!");
                    ToastUtil.show(getActivity(), msg);
                }
            }
        });
    }

    private OrderDetail order;
    private View rootView;
    private TextView timeView;
    private TextView formalTimeView;
    private TextView addTimeView;
    private TextView totalTimeView;
    private TextView reasonView;
    private ImageView pictureView;
    private BidItem preferences;
    private String exceptionId;
    /**
     * Extra hours parsed in fillViews and added to order.finish to give the total.
     */
    private int addHours;
    private ArrayList<String> pictureUrls = new ArrayList<>();
}
