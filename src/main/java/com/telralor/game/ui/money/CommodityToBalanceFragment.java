/*
 * Moves money from the product deposit back into the withdrawable balance. The parent page passes
 * both figures as strings through setBalances before this fragment is shown. createView binds the
 * views, attaches the amount watcher and prints those figures. Pressing confirm copies the trimmed
 * input into withdrawAmount and posts it to the commodity_deposit_to_balance endpoint. On success
 * the two labels are recomputed locally from the stored strings rather than re-read from the
 * server, and a toast shows the server message or a default.
 */
package com.telralor.game.ui.money;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.zhaodd.R;

import org.json.JSONObject;

public class CommodityToBalanceFragment extends FragmentRoot implements View.OnClickListener {

    /**
     * Both balance strings come only from setBalances. The success callback computes the new
     * figures into locals and leaves these fields unchanged.
     */
    private String availableBalance;//可提现余额

    private String commodityBalance; //商品保证金余额

    private EditText amountInput; //转入金额

    /**
     * Empty until confirm is pressed. Once it is set, the watcher keeps the confirm button grey
     * and disabled on any further edit.
     */
    private String withdrawAmount;//转入金额

    private TextView mallDepositText; //商品保证金余额

    private TextView topDepositText; //可提现余额

    private Button confirmButton;//确认转入


    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(R.layout.commodity_to_balance, null);

        setupTitleBar();
        bindViews(fragmentView);
        //监听转入金额
        bindAmountWatcher();

        // Relies on setBalances having been called by the caller first; otherwise both labels read
        // null where the figures go.
        refreshBalanceLabels();
        return fragmentView;
    }

    private void bindAmountWatcher() {
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Runs on every edit, including the setText from the all-in tap. Before any confirm,
            // withdrawAmount is empty and the button turns blue and enabled; after a confirm it
            // turns grey and disabled. The typed text itself is never checked.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //已确认过转入金额时,按钮置灰不可用
                if (!TextUtils.isEmpty(withdrawAmount)) {
                    confirmButton.setBackgroundColor(getResources().getColor(R.color.btn_grey));
                    confirmButton.setEnabled(false);
                    //否则按钮可用
                } else {
                    confirmButton.setBackgroundColor(getResources().getColor(R.color.btn_blue));
                    confirmButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void refreshBalanceLabels() {
        mallDepositText.setText("商品保证金余额:" + commodityBalance);//商品保证金余额
        topDepositText.setText(availableBalance + "元");
    }

    private void submitTransfer() {
        // The amount is sent exactly as typed, trimmed but not reformatted.
        String url = String.format("%s/money/commodity_deposit_to_balance", MallRequest.apiUrl);
        MallRequest request = new MallRequest(url, 1);

        request.addParam("amount", withdrawAmount);

        request.execute(new MallRequest.ResultCallback() {

            @Override
            public boolean isAlive() {
                return isViewAlive();
            }

            @Override
            public void onResult(Object state, String msg, JSONObject jsonRoot, boolean bNetSuccess) {

                if (bNetSuccess) {

                    Log.e("onGetResult=====", "jsonRoot" + jsonRoot);
                    String desc = "请求成功";

                    // Double.valueOf throws NumberFormatException on an empty or non-numeric
                    // string, which is caught and ends the callback here; a null balance still
                    // throws NullPointerException.
                    double currentCommodityBalance;
                    double currentWithdrawAmount;
                    double currentAvailableBalance;
                    try {
                        currentCommodityBalance = Double.valueOf(commodityBalance);
                        currentWithdrawAmount = Double.valueOf(withdrawAmount);
                        currentAvailableBalance = Double.valueOf(availableBalance);
                    } catch (NumberFormatException e) {
                        return;
                    }

                    // Worked example: deposit 100, amount 30 and available 50 give a deposit label
                    // of 商品保证金余额:70.0 and a top label of 80.0, since a concatenated double prints
                    // with a decimal point.
                    currentCommodityBalance = currentCommodityBalance - currentWithdrawAmount;
                    mallDepositText.setText("商品保证金余额:" + currentCommodityBalance);

                    currentAvailableBalance = currentWithdrawAmount + currentAvailableBalance;
                    topDepositText.setText(currentAvailableBalance + "");

                    // The toast text comes from MallRequest.getMessage, which is given the
                    // response, msg and the default desc.
                    desc = MallRequest.getMessage(jsonRoot, msg, desc);
                    ToastUtil.show(getContext(), desc);
                } else {
                    // A failed request uses the same message lookup with its own default text.
                    String desc = "未知错误";
                    desc = MallRequest.getMessage(jsonRoot, msg, desc);
                    ToastUtil.show(getContext(), desc);
                }
            }
        });
    }

    /**
     * 绑定控件
     *
     * @param convertView fragment View
     */
    private void bindViews(View convertView) {

        confirmButton = (Button) convertView.findViewById(R.id.bt_capitalperation_confirm);
        confirmButton.setOnClickListener(this);

        amountInput = (EditText) convertView.findViewById(R.id.ed_captialmoney);

        ((TextView) convertView.findViewById(R.id.tv_with_all_into)).setOnClickListener(this);

        mallDepositText = (TextView) convertView.findViewById(R.id.tv_withdraw_malldeposit);
        topDepositText = (TextView) convertView.findViewById(R.id.tv_withdrawtop_deposit);


    }

    private void setupTitleBar() {
        TitleBar titleBar = new TitleBar(CommodityToBalanceFragment.this.getActivity());
        titleBar.setTitle("转入到可提现余额");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        // Only the title is restored when visibility changes; the balances are not reloaded here.
        setupTitleBar();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //全部转入
            case R.id.tv_with_all_into:
                // Filling the input fires the watcher. The deposit label shows 0 before anything
                // is sent and keeps showing it if confirm is never pressed.
                amountInput.setText(commodityBalance);//全部转入就是商品保证金剩余转入余额
                mallDepositText.setText("商品保证金余额:0");
                break;
            case R.id.bt_capitalperation_confirm:
                ToastUtil.show(getContext(), "确认转入");
                // withdrawAmount must be captured before submitTransfer, which sends it and reads
                // it again in the success callback.
                withdrawAmount = amountInput.getText().toString().trim();
                submitTransfer();
                break;
        }
    }

    /**
     * The first argument becomes the withdrawable figure and the second the product deposit,
     * matching the caller's setBalances(balance, availableDeposit).
     */
    public void setBalances(String balance, String count) {
        this.availableBalance = balance; // 可提现余额
        this.commodityBalance = count; //商品保证金
    }

    public interface UriCallback {
        void onUriReceived(Uri url);
    }

}
