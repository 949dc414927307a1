/*
 * Shows the buyer's game account and password for one order, fetched from the server by order
 * number. setOrderNo must be called before the view is created, because the fetch sends it as
 * orderno. The view is cached in rootView, so inflating, binding and the fetch happen only on the
 * first createView; later calls return the same view without fetching again.
 */
package com.telralor.game.ui.order;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.account.crypto.PasswordEncoder;
import com.telralor.game.zhaodd.R;

import org.json.JSONObject;

public class ExamineAccountPSWFragment extends FragmentRoot {


    private View rootView;
    private String orderNo;

    private TextView accountView;
    private TextView passwordView;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_examine_account_psw, container, false);

            setupActionBar();
            bindViews();
            loadAccountInfo();
        }
        return rootView;
    }

    private void bindViews() {

        accountView = (TextView) rootView.findViewById(R.id.tv_examineAccount);
        passwordView = (TextView) rootView.findViewById(R.id.tv_examinePassWord);

    }

    /**
     * On success each field shows PasswordEncoder.encode of the returned value, not the raw
     * string. On failure a toast shows the server message or the fallback text.
     */
    private void loadAccountInfo() {

        String url = String.format("%s/order/get_order_buyer_account", MallRequest.apiUrl);
        MallRequest req = new MallRequest(url, 1);
        req.addParam("orderno", orderNo);
        req.execute(new MallRequest.ResultCallback() {

            @Override
            public boolean isAlive() {
                return isViewAlive();
            }

            @Override
            public void onResult(Object tagObj, String url, JSONObject jobResp, boolean bSuccess) {

                if (bSuccess) {

                    String account = JsonUtil.getString(jobResp, "account");
                    String password = JsonUtil.getString(jobResp, "password");

                    accountView.setText(PasswordEncoder.encode(account));
                    passwordView.setText(PasswordEncoder.encode(password));

                } else {
                    String err = MallRequest.getMessage(jobResp, url, "未知错误");
                    ToastUtil.show(getContext(), err);
                }
            }
        });
    }

    /**
     * The title bar is set again on each visibility change, because createView sets it only when
     * the view is first built.
     */
    @Override
    public void onVisibilityChanged(int visibility) {
        setupActionBar();
    }

    private void setupActionBar() {
        TitleBar tb = new TitleBar(getActivity());
        tb.setTitle("游戏账号");
        tb.showBackButton();
        tb.setRightVisible(false);
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }
}
