/*
 * Moves money from the withdrawable balance into the product deposit, the opposite direction of
 * CommodityToBalanceFragment. The parent passes both figures through setBalances before showing
 * this page. createView binds the views, attaches the watcher and prints the figures. Confirm
 * stores the trimmed input in amount and posts it, formatted by PriceUtil.formatPrice, to
 * balance_to_commodity_deposit. On success both labels are recomputed in floats from the stored
 * strings and the amount, and a toast shows the server message or a default.
 */
package com.telralor.game.ui.money;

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
import com.telralor.game.util.PriceUtil;
import com.telralor.game.zhaodd.R;

import org.json.JSONObject;

public class CommoditydepositFragment extends FragmentRoot implements View.OnClickListener{

    private EditText amountInput; //保证金数量输入框

    /**
     * Empty until confirm is pressed. Once set, it makes the watcher grey out and disable the
     * button on later edits, and the success callback reads it again.
     */
    private String amount;

    private TextView commodityAvailableText;//可用商品保证金

    private TextView withdrawableText;//可提现余额

    private Button confirmButton;//确认转入

    /**
     * Set only through setBalances. The success callback writes new figures to the labels but not
     * back into these fields.
     */
    private String withdrawableBalance;//可提现余额

    private String availableText; //可用商品保证金

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(R.layout.fragment_commoditydeposit, null);

        setupTitleBar();
        bindViews(fragmentView);

        // The watcher must be attached after bindViews, which assigns amountInput and
        // confirmButton.
        bindAmountWatcher();
        //刷新可提现余额和商品保证金的数字
        refreshLabels();

        return fragmentView;
    }

    private void bindAmountWatcher() {
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Fires on every edit, including the setText from the all-in tap. The button state
            // depends only on whether amount is set, not on what was typed.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //已确认过转入金额时,按钮置灰不可用
                if (!TextUtils.isEmpty(amount)) {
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

    /**
     * 刷新显示可提现余额和商品保证金
     */
    private void refreshLabels(){
        // A null withdrawableBalance prints as 可提现余额:null, so setBalances has to run before the
        // view is created.
        withdrawableText.setText("可提现余额:" + withdrawableBalance);//可提现的金额
        commodityAvailableText.setText(availableText);
    }

    private void setupTitleBar(){
        TitleBar titleBar = new TitleBar(CommoditydepositFragment.this.getActivity());
        titleBar.setTitle("转入到商品保证金");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    private void bindViews(View parent){

        amountInput = (EditText) parent.findViewById(R.id.ed_commodity_money);

        ((TextView)parent.findViewById(R.id.tv_all_into)).setOnClickListener(this);

        withdrawableText = (TextView) parent.findViewById(R.id.tv_commodity_deposit);

        commodityAvailableText = (TextView) parent.findViewById(R.id.tv_commodity_available);
        confirmButton = (Button) parent.findViewById(R.id.bt_commodity_comfrim);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        // Zero is View.VISIBLE; each time the page reappears the title is set again.
        if(visibility == 0) {
            setupTitleBar();
        }
    }

    /**
     * The first argument is the withdrawable balance and the second the available product deposit,
     * in the order the caller passes them.
     */
    public void setBalances(String withdrawableBalance, String availableText){
        this.withdrawableBalance = withdrawableBalance;
        this.availableText = availableText;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){

            //全部转入
            case R.id.tv_all_into:
                //填入全部可提现余额
                amountInput.setText(withdrawableBalance);
                //可提现余额显示为0
                withdrawableText.setText("可提现余额:0");
                break;
            case R.id.bt_commodity_comfrim:
                // amount is read before submitTransfer because both the request and its callback
                // use this field. The toast shows right after the request is started.
                amount = amountInput.getText().toString().trim();
                submitTransfer();
                ToastUtil.show(getContext(), "确认转入");

                break;
        }
    }

    /**
     * 可提现余额转入商品保证金
     */
    private void submitTransfer(){
        //请求地址
        String url = String.format("%s/money/balance_to_commodity_deposit", MallRequest.apiUrl);

        MallRequest request = new MallRequest(url, 1);

        // Unlike the reverse transfer, the amount goes through PriceUtil.formatPrice before
        // sending, while the success callback still computes with the raw amount.
        request.addParam("amount",  PriceUtil.formatPrice(amount,false));

        request.execute(new MallRequest.ResultCallback() {

            @Override
            public boolean isAlive() {
                return isViewAlive();
            }

            @Override
            public void onResult(Object state, String msg, JSONObject jsonRoot, boolean bNetSuccess) {

                if(bNetSuccess) {

                    Log.e("onGetResult=====", "jsonRoot"+ jsonRoot);
                    String desc = "请求成功";

                    // Float arithmetic on the stored strings: with values read as 200
                    // withdrawable, 50 moved and 10 in deposit, the labels become 可提现余额:150.0 and
                    // 60.0.
                    float currentWithdrawableBalance = PriceUtil.toFloat(withdrawableBalance);
                    float currentAmount = PriceUtil.toFloat(amount);
                    float currentAvailableBalance = PriceUtil.toFloat(availableText);

                    //计算剩余可提现余额
                    currentWithdrawableBalance = currentWithdrawableBalance - currentAmount;
                    withdrawableText.setText("可提现余额:" + currentWithdrawableBalance);

                    currentAvailableBalance = currentAmount + currentAvailableBalance;
                    commodityAvailableText.setText(currentAvailableBalance+"");

                    desc = MallRequest.getMessage(jsonRoot, msg, desc);
                    ToastUtil.show(getContext(), desc);
                } else {

                    // A failed request falls back to its own default text.
                    String desc = "未知错误";
                    desc = MallRequest.getMessage(jsonRoot, msg, desc);
                    ToastUtil.show(getContext(), desc);
                }
            }
        });
    }
}
