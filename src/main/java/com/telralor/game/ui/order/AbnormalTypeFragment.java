/*
 * Fetches the exception records of one order and shows an entry row chosen by the record type;
 * each row leads to a detail screen. setOrderNo and setOrder must be called before the view is
 * created: the order number is the fetch parameter, and the order is passed to the detail screens.
 * Each item in the response overwrites exceptionId and exceptionInfo, so the last item decides
 * both the row left visible and the data onClick passes on.
 */
package com.telralor.game.ui.order;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.model.OrderDetail;
import com.telralor.game.util.BidItem;
import com.telralor.game.zhaodd.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AbnormalTypeFragment extends FragmentRoot implements View.OnClickListener{

    private View rootView;

    private LinearLayout timeTypeLayout;
    private LinearLayout priceTypeLayout;
    private LinearLayout passwordTypeLayout;

    /**
     * exceptionId and exceptionInfo stay null until a successful response with at least one item
     * arrives, so a click before then passes nulls to the detail screen.
     */
    private String orderNo;
    private OrderDetail order;
    private String exceptionId;
    private BidItem exceptionInfo;

    public void setOrderNo(String orderNO) {
        this.orderNo = orderNO;
    }

    /** 异常处理页需要的订单详情 */
    public void setOrder(OrderDetail order) {
        this.order = order;
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_abnormal_type, container, false);

        setupActionBar();
        initViews();
        loadAbnormalTypes();

        return rootView;
    }

    /**
     * On success this reads the items array. If the key is missing, org.json throws JSONException,
     * which is caught and printed, and the rows stay as laid out.
     */
    private void loadAbnormalTypes() {

        String url = String.format("%s/order_exception/list_order_exception", MallRequest.apiUrl);
        MallRequest req = new MallRequest(url, 1);
        req.addParam("orderno", orderNo);

        req.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return isViewAlive();
            }
            @Override
            public void onResult(Object tagObj, String url, JSONObject jobResp, boolean bSuccess) {
                if(bSuccess){
                    try{
                        JSONArray jary = (JSONArray) jobResp.get("items");
                        if(jary != null && jary.length() > 0){
                            for(int i = 0; i < jary.length(); i++){
                                JSONObject json = jary.getJSONObject(i);
                                int type = JsonUtil.getInt(json, "type");
                                String start_time = JsonUtil.getString(json, "start_time");
                                String adjuest_dd_duration = JsonUtil.getString(json, "adjust_dd_duration");
                                String exception = JsonUtil.getString(json, "exception");
                                String sp_picture = JsonUtil.getString(json, "sp_picture");
                                // Each pass replaces these two fields, so with three items the
                                // third one's id and data are kept.
                                exceptionId = JsonUtil.getString(json, "exception_id");
                                exceptionInfo = new BidItem();
                                exceptionInfo.parse(json);

                                // Type 8 shows only the time row, 9 only the price row and 1 only
                                // the password row. Any other type leaves visibility as an earlier
                                // item or the layout set it.
                                if(type == 8){
                                    timeTypeLayout.setVisibility(View.VISIBLE);
                                    priceTypeLayout.setVisibility(View.GONE);
                                    passwordTypeLayout.setVisibility(View.GONE);
                                }else if(type == 9){
                                    timeTypeLayout.setVisibility(View.GONE);
                                    priceTypeLayout.setVisibility(View.VISIBLE);
                                    passwordTypeLayout.setVisibility(View.GONE);
                                }else if(type == 1){
                                    timeTypeLayout.setVisibility(View.GONE);
                                    priceTypeLayout.setVisibility(View.GONE);
                                    passwordTypeLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } catch (JSONException e){
                        e.printStackTrace();
                    }
                }else{
                    // Falls back to "wrong" when getMessage finds no message for the response.
                    String err = MallRequest.getMessage(jobResp, url, "wrong");
                    ToastUtil.show(AbnormalTypeFragment.this.getActivity(), err);
                }
            }
        });

    }

    /**
     * All three rows send their clicks to this fragment's onClick, which dispatches by view id.
     */
    private void initViews() {
        timeTypeLayout = (LinearLayout) rootView.findViewById(R.id.ll_timetype);
        priceTypeLayout = (LinearLayout) rootView.findViewById(R.id.ll_pricetype);
        passwordTypeLayout = (LinearLayout) rootView.findViewById(R.id.ll_passwordtype);

        timeTypeLayout.setOnClickListener(this);
        priceTypeLayout.setOnClickListener(this);
        passwordTypeLayout.setOnClickListener(this);
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        setupActionBar();
    }

    /**
     * Called from createView and again on each visibility change, so the title bar shows this
     * screen's title whenever it appears.
     */
    private void setupActionBar() {
        TitleBar tb = new TitleBar(getActivity());
        tb.setTitle("异常历史");
        tb.showBackButton();
        tb.setRightVisible(false);
    }

    /**
     * Each row opens a new detail fragment with the order and the last listed exception.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_timetype:
                TimeTypeFragment timeType = new TimeTypeFragment();
                timeType.initData(order, exceptionId, exceptionInfo);
                FragmentNavigator.gotoFragment(this, timeType, 0, false);
                break;
            case R.id.ll_pricetype:
                PriceTypeFragment priceType = new PriceTypeFragment();
                // The price screen gets orderNo and order.title instead of the whole order, so
                // order must be set before the price row is clicked.
                priceType.setExceptionData(orderNo, order.title, exceptionId, exceptionInfo);
                FragmentNavigator.gotoFragment(this, priceType, 0, false);
                break;
            case R.id.ll_passwordtype:
                GameLeveingWrongPSWFragment wrongPsw = new GameLeveingWrongPSWFragment();
                wrongPsw.setOrderData(order, orderNo, exceptionId, exceptionInfo);
                FragmentNavigator.gotoFragment(this, wrongPsw, 0, false);
                break;
        }
    }
}
