/*
 * Lets the seller enter a login verification code for an order exception and submits it to the
 * order_exception/set_login_code endpoint. setOrderInfo must be called before the view is created.
 * initViews reads start_time and exception from the stored BidItem, and the submit request sends
 * the stored exception id. On success the current activity finishes and the order centre opens on
 * its receiving tab. On failure a toast shows the server message.
 */
package com.telralor.game.ui.order.seller;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.model.OrderDetail;
import com.telralor.game.ui.order.buyer.MyOrderCentreFragment;
import com.telralor.game.util.BidItem;
import com.telralor.game.zhaodd.R;

import org.json.JSONObject;

public class LoginVecodeAbnoramlFragment extends FragmentRoot {
    private View view;
    private OrderDetail order;
    private String exceptionId;
    private String orderId;
    private BidItem exceptionDetail;
    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated against the container without attaching, so the fragment framework adds the
        // view itself.
        view = inflater.inflate(R.layout.fragment_login_vecode_abnoraml, container, false);
        setupTitleBar();
        initViews();
        return view;
    }

    private void initViews() {
        // Missing keys fall back to empty strings, so the text views never receive null.
        String starttime = exceptionDetail.getString("start_time","");
        String choose = exceptionDetail.getString("exception","");
        TextView tv_choose = view.findViewById(R.id.tv_choose);
        TextView tvTime = view.findViewById(R.id.tv_exprice_time);
        tv_choose.setText(choose);
        tvTime.setText(starttime);
        // Declared final so the click listener can read the field's text when the button is
        // tapped.
        final EditText et = view.findViewById(R.id.et_gameVcode);
        TextView tvSend = view.findViewById(R.id.tv_send);
        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = et.getText().toString();
                // Empty input stops here with a toast and sends no request. Whitespace-only text
                // is not empty and is sent as typed.
                if (TextUtils.isEmpty(value)) {
                    ToastUtil.show(getActivity(), "请输入验证码");
                }else {
                    submitLoginCode(value);
                }
            }
        });
    }

    private void submitLoginCode(String value) {
        String url = String.format("%s/order_exception/set_login_code", MallRequest.apiUrl);

        MallRequest r = new MallRequest(url, 1);
        // exceptionId holds the third argument given to setOrderInfo.
        r.addParam("exception_id", exceptionId);
        r.addParam("login_code", value);

        r.execute(new MallRequest.ResultCallback() {

            @Override
            public boolean isAlive() {
                // Result delivery is tied to this fragment's view still being alive.
                return LoginVecodeAbnoramlFragment.this.isViewAlive();
            }

            @Override
            public void onResult(Object tag, String url, JSONObject resultObject, boolean success) {

                if (success) {
                    // finish only schedules the activity to close, so getActivity still returns it
                    // for the intent, startActivity and toast that follow.
                    getActivity().finish();
                    Intent intent = CommonFragmentActivity.createIntent(getActivity(), MyOrderCentreFragment.class.getName());
                    // The page-type extra makes the order centre open preselected on its receiving
                    // tab.
                    intent.putExtra(MyOrderCentreFragment.pageTypeKey, MyOrderCentreFragment.typeReceiving);
                    startActivity(intent);
                    ToastUtil.show(getActivity(), "买家已处理");
                }
                else {
                    // Uses the default text when the response carries no message.
                    String msg = MallRequest.getMessage(resultObject, url, "未知错误!");
                    ToastUtil.show(getActivity(), msg);
                }
            }
        });
    }

    /**
     * Sets up the title bar; it runs again whenever visibility changes so the title returns after
     * another page has changed it.
     */
    private void setupTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("订单异常");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }
    @Override
    public void onVisibilityChanged(int visibility) {
        setupTitleBar();
    }


    /**
     * Arguments are stored crosswise: key_value goes into orderId, and the orderId argument goes
     * into exceptionId, which is the value submitLoginCode sends.
     */
    public void setOrderInfo(OrderDetail order, String key_value, String orderId, BidItem exceptionDetail) {
        this.order = order;
        this.orderId =key_value;
        this.exceptionId = orderId;
        this.exceptionDetail = exceptionDetail;
    }
}
