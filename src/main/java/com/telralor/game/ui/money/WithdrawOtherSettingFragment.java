/*
 * Screen for viewing and saving the user's withdrawal account of one of two kinds, chosen by
 * accountType: 1 uses the alipay endpoints and any other value uses the wx ones. createView reads
 * accountType to pick the title, the label and the fetch URL, so setWithdrawTarget must run before
 * the view is created. The screen fetches the current account into the fields. OK posts the
 * entered values and, on success, gives the parsed account to the parent WithdrawMoneyFragment and
 * goes back.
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
import com.telralor.game.model.user.bank.BankAccountInfo;
import com.telralor.game.zhaodd.R;

import org.json.JSONObject;

public class WithdrawOtherSettingFragment extends FragmentRoot {

    private View rootView;

    //1-支付宝 2-微信
    private int accountType = 2;

    TextView accountText;

    TextView accountNameText;

    BankAccountInfo bankAccountInfo;

    WithdrawMoneyFragment withdrawFragment;

    /**
     * parent is called after a successful submit, and accountType must be set before createView
     * runs.
     */
    public void setWithdrawTarget(WithdrawMoneyFragment parent, int accountType) {
        withdrawFragment = parent;
        this.accountType = accountType;
    }


    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.withdraw_other_setting, container, false);

        setupActionBar();
        initViews();

        loadAccountInfo();

        return rootView;
    }

    /**
     * Only type 1 uses get_user_alipay; any other type, including the default 2, uses get_user_wx.
     * On failure bankAccountInfo keeps its earlier value, so updateAccountViews leaves the fields
     * as they were.
     */
    private void loadAccountInfo() {
        String wxAccountUrl = MallRequest.apiUrl + "/bank/get_user_wx";
        String useUrl = wxAccountUrl;
        if (this.accountType == 1) {
            String alipayAccountUrl = MallRequest.apiUrl + "/bank/get_user_alipay";
            useUrl = alipayAccountUrl;
        }

        MallRequest smsReq = new MallRequest(useUrl, 1);
        smsReq.execute(new MallRequest.ResultCallback() {
            @Override
            public void onResult(Object tagObj, String url, JSONObject resultObj, boolean isSuccess) {
                if (isSuccess) {
                    bankAccountInfo = new BankAccountInfo();
                    bankAccountInfo.parseJson(resultObj);
                }

                updateAccountViews();
            }

            @Override
            public boolean isAlive() {
                return isViewAlive();
            }
        });
    }


    private void initViews() {
        accountText = (TextView) rootView.findViewById(R.id.tv_current_account);
        accountText.setText("");

        accountNameText = (TextView) rootView.findViewById(R.id.tv_account_name);


        TextView descText = (TextView) rootView.findViewById(R.id.tv_account_desc);
        // Type 2 gets the wx label. Every other type gets the alipay label and hides the
        // account-name row, but that row's text is still sent on submit.
        if (this.accountType == 2) {
            descText.setText("微信账号");
        } else {
            descText.setText("支付宝账号");
            rootView.findViewById(R.id.account_name_ll).setVisibility(View.GONE);
        }


        View view = rootView.findViewById(R.id.btn_ok);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAccount();
            }
        });

    }

    /**
     * An empty account is rejected with a toast, while accountName may be empty. user_bank_id is
     * sent only when a loaded account has a positive id.
     */
    private void submitAccount() {
        String account = accountText.getText().toString();
        String accountName = accountNameText.getText().toString();

        if (account.length() == 0) {
            ToastUtil.show(getActivity(), "账号不能为空");
            return;
        }

        String updateWxAccountUrl = MallRequest.apiUrl + "/bank/add_user_wx";
        String useUrl = updateWxAccountUrl;
        if (this.accountType == 1) {
            String updateAlipayAccountUrl = MallRequest.apiUrl + "/bank/add_user_alipay";
            useUrl = updateAlipayAccountUrl;
        }
        MallRequest smsReq = new MallRequest(useUrl, 1);
        if (bankAccountInfo != null && bankAccountInfo.userBankId > 0) {
            smsReq.addParam("user_bank_id", "" + bankAccountInfo.userBankId);
        }
        smsReq.addParam("account", "" + account);
        smsReq.addParam("account_name", "" + accountName);
        smsReq.execute(new MallRequest.ResultCallback() {
            @Override
            public void onResult(Object tagObj, String url, JSONObject resultObj, boolean isSuccess) {
                if (isSuccess) {
                    // If the first fetch failed, bankAccountInfo is still null, so a new one is
                    // created before the response is parsed.
                    if (bankAccountInfo == null) {
                        bankAccountInfo = new BankAccountInfo();
                    }
                    bankAccountInfo.parseJson(resultObj);
                    withdrawFragment.setSelectedAccount(bankAccountInfo);

                    // This leaves the screen only after the parent has received the saved account.
                    getActivity().onBackPressed();
                } else {
                    String err = MallRequest.getMessage(resultObj, url, "未知错误");
                    ToastUtil.show(getActivity(), err);
                }
            }

            @Override
            public boolean isAlive() {
                return isViewAlive();
            }
        });


    }

    @Override
    public void onVisibilityChanged(int visibility) {
        setupActionBar();
    }

    /**
     * A new TitleBar is built on each call. onVisibilityChanged calls this again, so the title
     * matches the account type whenever the screen shows.
     */
    private void setupActionBar() {
        TitleBar tb = new TitleBar(getActivity());
        if (this.accountType == 2) {
            tb.setTitle("微信账号");
        } else {
            tb.setTitle("支付宝账号");
        }
        tb.showBackButton();
        tb.setRightVisible(false);
    }

    /**
     * Does nothing until an account has been loaded or saved, so the fields keep whatever is typed
     * into them.
     */
    private void updateAccountViews() {
        if (bankAccountInfo != null) {
            accountText.setText(bankAccountInfo.accountNo);
            accountNameText.setText(bankAccountInfo.accountName);
        }
    }
}
