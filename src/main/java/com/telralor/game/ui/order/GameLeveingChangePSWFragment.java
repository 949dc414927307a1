/*
 * Shows and edits the game account credentials tied to an order. createView requests the order
 * detail by orderNo and fills in the role and server text. It then loads the stored credentials
 * from one of two endpoints, chosen by saleType, and decodes account and password into the edit
 * fields. The submit button re-encodes the edited values and posts them, except when saleType is
 * 6, where it only toasts. setOrderNo must be called before the view is created; orderInfo stays
 * null until the detail request succeeds, so a submit before that sends nothing.
 */
package com.telralor.game.ui.order;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.account.crypto.PasswordEncoder;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.api.MallRequest;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.model.OrderDetail;
import com.telralor.game.ui.component.corners.CornersLinearLayout;
import com.telralor.game.zhaodd.R;

import org.json.JSONObject;

public class GameLeveingChangePSWFragment extends FragmentRoot {
    private View rootView;
    private TextView serverText, roleText;
    private EditText accountEdit, passwordEdit, subAccountEdit;
    /**
     * Null until loadOrderDetail succeeds; the submit handler, both update methods and the
     * sub-account visibility logic all check it first.
     */
    private OrderDetail orderInfo;
    /**
     * orderNo comes from setOrderNo; account, password and subAccount hold the values as received,
     * with account and password still encoded.
     */
    private String orderNo, account, password, subAccount;
    /**
     * Shown only for orders whose buyer game is "wow", the same case in which a sub-account is
     * sent.
     */
    private LinearLayout subAccountLayout;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_game_leveing_change_psw, container, false);
        initTitleBar();
        initViews();
        loadOrderDetail();

        return rootView;
    }

    /**
     * Fetches the order detail and, on success, chains exactly one credential load, so the
     * credential callbacks run only after orderInfo has been assigned.
     */
    private void loadOrderDetail() {
        String url = String.format("%s/order/detail", MallRequest.apiUrl);
        MallRequest request = new MallRequest(url, 1);
        request.addParam("orderno", orderNo);
        request.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return GameLeveingChangePSWFragment.this.isViewAlive();
            }

            @Override
            public void onResult(Object object, String desc, JSONObject jsonResult, boolean success) {
                if (success) {
                    orderInfo = new OrderDetail();
                    // parse fills the new instance in place from the whole result JSON.
                    orderInfo.parse(jsonResult);
                    if (null != orderInfo) {
                        roleText.setText(orderInfo.buyer.role);
                        // Displayed as region and server joined by a dash; for example, region
                        // "East" and server "3" give "East-3".
                        serverText.setText(orderInfo.buyer.region + "-" + orderInfo.buyer.server);
                    }
                    // saleType 6 reads credentials from the Shouchonghao endpoint and also blocks
                    // submitting; every other type uses the order buyer-account endpoints.
                    if (orderInfo.saleType == 6) {
                        loadAccountView();
                    } else {
                        loadBuyerAccount();
                    }
                } else {
                    desc = MallRequest.getMessage(jsonResult, desc, "未知错误");
                    ToastUtil.show(getContext(), desc);
                }
            }
        });
    }

    /**
     * Binds the edit fields and display texts and wires the submit button; it must run before
     * loadOrderDetail so that the callback finds the text views bound.
     */
    private void initViews() {
        subAccountLayout = (LinearLayout) rootView.findViewById(R.id.ll_gameChildAccount);
        accountEdit = (EditText) rootView.findViewById(R.id.et_gameAccount);
        passwordEdit = (EditText) rootView.findViewById(R.id.et_gamePassWord);
        subAccountEdit = (EditText) rootView.findViewById(R.id.et_gameChildAccount);
        serverText = (TextView) rootView.findViewById(R.id.tv_alterRoleServer);
        roleText = (TextView) rootView.findViewById(R.id.tv_alterRole);
        CornersLinearLayout submit = (CornersLinearLayout) rootView.findViewById(R.id.changePSW);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the detail has loaded, orderInfo is null, so this branch calls
                // updateBuyerAccount, which then sends nothing.
                if (orderInfo != null && orderInfo.saleType == 6) {
                    ToastUtil.show(getActivity(), "不可更改");
                } else {
                    updateBuyerAccount();
                }
            }
        });
    }

    /**
     * Posts the edited credentials to the Shouchonghao add_account_info endpoint. Account and
     * password go through PasswordEncoder.encode; the sub-account is sent as typed, and only for
     * "wow" orders. On success it toasts and goes back; on failure it toasts a message built by
     * getMessage from the JSON and desc, with "wrong" as the third argument.
     */
    private void submitAccountInfo() {
        if (orderInfo != null) {
            String url = MallRequest.apiUrl + "/Shouchonghao/add_account_info";
            MallRequest request = new MallRequest(url, 1);
            request.addParam("orderno", orderInfo.orderNo);
            request.addParam("game_account", PasswordEncoder.encode(accountEdit.getText().toString()));
            // Only "wow" orders carry a sub-account; for any other game the parameter is left out
            // of the request entirely.
            if(orderInfo.buyer.game.equals("wow")){
                request.addParam("game_sub_account", subAccountEdit.getText().toString());
            }
            request.addParam("game_password", PasswordEncoder.encode(passwordEdit.getText().toString()));
            request.execute(new MallRequest.ResultCallback() {
                @Override
                public boolean isAlive() {
                    return GameLeveingChangePSWFragment.this.isViewAlive();
                }

                @Override
                public void onResult(Object object, String desc, JSONObject jsonResult, boolean success) {
                    if (success) {
                        ToastUtil.show(getActivity(), "更改成功");
                        // Going back closes this screen once the server accepts the change.
                        getActivity().onBackPressed();
                    } else {
                        desc = MallRequest.getMessage(jsonResult, desc, "wrong");
                        ToastUtil.show(getActivity(), desc);
                    }

                }
            });
        }

    }

    /**
     * Sends the edited account and password encoded with PasswordEncoder, which also decodes the
     * loaded ones.
     */
    private void updateBuyerAccount() {
        // Without a loaded order nothing is sent and no feedback is shown.
        if (orderInfo != null) {
            String url = MallRequest.apiUrl + "/order/update_order_buyer_account";
            MallRequest request = new MallRequest(url, 1);
            request.addParam("orderno", orderInfo.orderNo);
            request.addParam("game_account", PasswordEncoder.encode(accountEdit.getText().toString()));
            // game is dereferenced directly; a null game or buyer would throw here.
            if(orderInfo.buyer.game.equals("wow")){
                // The sub-account is sent as plain text, unlike account and password.
                request.addParam("game_sub_account", subAccountEdit.getText().toString());
            }
            request.addParam("game_password", PasswordEncoder.encode(passwordEdit.getText().toString()));
            request.execute(new MallRequest.ResultCallback() {
                @Override
                public boolean isAlive() {
                    return GameLeveingChangePSWFragment.this.isViewAlive();
                }

                @Override
                public void onResult(Object object, String desc, JSONObject jsonResult, boolean success) {
                    if (success) {
                        ToastUtil.show(getActivity(), "更改成功");
                        // After success the fragment backs out to the previous screen.
                        getActivity().onBackPressed();
                    } else {
                        desc = MallRequest.getMessage(jsonResult, desc, "wrong");
                        ToastUtil.show(getActivity(), desc);
                    }

                }
            });
        }

    }

    /**
     * Loads the credentials stored on the order and fills the form. It is reached only from
     * loadOrderDetail's success branch, so orderInfo is set by then; the null check still guards
     * the visibility toggle.
     */
    private void loadBuyerAccount() {
        String url = String.format("%s/order/get_order_buyer_account", MallRequest.apiUrl);
        MallRequest request = new MallRequest(url, 1);
        request.addParam("orderno", orderNo);
        request.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return GameLeveingChangePSWFragment.this.isViewAlive();
            }

            @Override
            public void onResult(Object object, String desc, JSONObject jsonResult, boolean success) {
                if (success) {
                    if (orderInfo != null) {
                        if (orderInfo.buyer.game.equals("wow")) {
                            subAccountLayout.setVisibility(View.VISIBLE);
                        } else {
                            subAccountLayout.setVisibility(View.GONE);
                        }
                    }
                    // Account and password arrive encoded and are decoded for display; the
                    // sub-account is shown as received.
                    account = JsonUtil.getString(jsonResult, "account");
                    password = JsonUtil.getString(jsonResult, "password");
                    subAccount = JsonUtil.getString(jsonResult, "game_sub_account");
                    accountEdit.setText(PasswordEncoder.decode(account));
                    passwordEdit.setText(PasswordEncoder.decode(password));
                    subAccountEdit.setText(subAccount);
                } else {
                    desc = MallRequest.getMessage(jsonResult, desc, "未知错误");
                    ToastUtil.show(getContext(), desc);
                }
            }
        });

    }

    /**
     * Same as loadBuyerAccount, but reads from Shouchonghao view_account_info, the source used
     * when saleType is 6; the values it fills in can't be submitted from this screen.
     */
    private void loadAccountView() {
        String url = String.format("%s/Shouchonghao/view_account_info", MallRequest.apiUrl);
        MallRequest request = new MallRequest(url, 1);
        request.addParam("orderno", orderNo);
        request.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return GameLeveingChangePSWFragment.this.isViewAlive();
            }

            @Override
            public void onResult(Object object, String desc, JSONObject jsonResult, boolean success) {
                if (success) {
                    if (orderInfo != null) {
                        if (orderInfo.buyer.game.equals("wow")) {
                            subAccountLayout.setVisibility(View.VISIBLE);
                        } else {
                            subAccountLayout.setVisibility(View.GONE);
                        }
                    }
                    account = JsonUtil.getString(jsonResult, "account");
                    password = JsonUtil.getString(jsonResult, "password");
                    subAccount = JsonUtil.getString(jsonResult, "game_sub_account");
                    accountEdit.setText(PasswordEncoder.decode(account));
                    passwordEdit.setText(PasswordEncoder.decode(password));
                    subAccountEdit.setText(subAccount);
                } else {
                    desc = MallRequest.getMessage(jsonResult, desc, "未知错误");
                    ToastUtil.show(getContext(), desc);
                }
            }
        });

    }

    /**
     * Creates a new TitleBar on the host activity each time; it is called again on every
     * visibility change.
     */
    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("修改游戏账号密码");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }


    @Override
    public void onVisibilityChanged(int visibility) {
        initTitleBar();
    }

    /**
     * Must be called before the fragment's view is created, because loadOrderDetail reads orderNo
     * from inside createView.
     */
    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }
}
