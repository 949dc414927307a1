/*
 * Collects a price-difference payment for an order, letting the user pay from account balance
 * alone, through UnionPay, Alipay or WeChat Pay alone, or with balance plus one of those three.
 * The amount and order identifiers must be set through setOrderInfo before the view is created,
 * since createView formats the price right away. createView starts two independent requests: the
 * payment configuration decides which external channel rows may show, and the balance answer
 * decides whether balance covers the price and which checkbox listeners set payMode or mixPayMode.
 * The start button dispatches on those modes to a password popup or to PayGoodsActivity, whose
 * result under request code 260 leads to a completion or failure screen.
 */
package com.telralor.game.ui.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.model.AccountManager;
import com.telralor.game.model.payment.PayResult;
import com.telralor.game.model.payment.RechargeOrder;
import com.telralor.game.account.crypto.PasswordEncoder;
import com.telralor.game.model.user.BalanceLoader;
import com.telralor.game.ui.component.PasswordConfirmPopup;
import com.telralor.game.ui.money.PaymentCompletionEXFragment;
import com.telralor.game.ui.money.PaymentFailedEXFragment;
import com.telralor.game.ui.pay.PayGoodsActivity;
import com.telralor.game.util.PriceUtil;
import com.telralor.game.zhaodd.R;

import java.util.Formatter;

import org.json.JSONObject;

public class PayForExPriceFragment extends FragmentRoot implements View.OnClickListener{

    private View rootView;
    private TextView textBalance;
    private TextView textTitle;

    private TextView textPayNumber;
    private TextView textAccount;
    private LinearLayout layoutBalance;
    private LinearLayout layoutUnionPay;
    private LinearLayout layoutAliPay;
    private LinearLayout layoutWxPay;

    private CheckBox checkBoxBalance;
    private CheckBox checkBoxUnionPay;
    private CheckBox checkBoxAliPay;
    private CheckBox checkBoxWxPay;


    /**
     * Channel switches filled from the payment configuration response. They start false, so a
     * balance answer that arrives first hides all three external channel rows through
     * updatePayLayouts.
     */
    private boolean unionPayEnabled = false;
    private boolean aliPayEnabled = false;
    private boolean wxPayEnabled = false;


    /**
     * Selected payment route read by onClick: 0 until a checkbox listener fires, 1 balance, 2
     * balance plus a channel, 3 Alipay, 4 WeChat Pay, 5 UnionPay. It stays 0 after initPayModes
     * checks the balance box, because that check happens before the listener is attached.
     */
    private int payMode = 0;

    /**
     * Channel chosen to combine with balance when payMode is 2: 7 Alipay, 8 WeChat Pay, 9
     * UnionPay, and 0 while none has been picked.
     */
    private int mixPayMode = 0;

    private BalanceLoader balanceRequest;
    /**
     * balance and totalPrice hold formatted price strings, while orderAmount keeps the raw amount
     * from setOrderInfo, which payByBalance and the result screens use directly.
     */
    private String balance;
    private String totalPrice;

    private String orderAmount;
    /**
     * orderId and orderSn are copied into every RechargeOrder built here.
     */
    private String orderId;
    private String orderSn;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_pay_for_ex_price, container, false);
        initTitleBar();
        initViews();
        loadPayConfig();
        loadData();

        return rootView;
    }

    private void loadData() {
        showPrice();
        loadBalance();
    }

    private void showPrice() {
        // The field keeps the formatted amount for later comparisons and order amounts; the local
        // float of the same name only feeds the display.
        this.totalPrice = PriceUtil.formatPrice(this.orderAmount,false);
        float totalPrice = PriceUtil.toFloat(this.totalPrice);

        Formatter formatter = new Formatter();
        // Rounds to two decimals for display, e.g. 12.5f becomes "12.50", shown as ¥12.50 in both
        // the account and pay-number views.
        String str = formatter.format("%.2f",totalPrice).toString();
        this.textAccount.setText("¥" + str);
        this.textPayNumber.setText("¥" + str);
    }

    private void initViews() {
        // The channel rows get this fragment as click listener, but onClick only acts on the start
        // button; choosing a channel works through the checkbox listeners from initPayModes.
        this.layoutBalance = (LinearLayout) this.rootView.findViewById(R.id.ll_exprice_banlance);
        this.layoutUnionPay = (LinearLayout) this.rootView.findViewById(R.id.ll_exprice_unionpay);
        this.layoutAliPay = (LinearLayout) this.rootView.findViewById(R.id.ll_exprice_alipay);
        this.layoutWxPay = (LinearLayout) this.rootView.findViewById(R.id.ll_exprice_wxpay);

        TextView startPayButton = (TextView) this.rootView.findViewById(R.id.bt_startPay);
        this.textBalance = (TextView) this.rootView.findViewById(R.id.tv_banlance);
        this.textAccount = (TextView) this.rootView.findViewById(R.id.tv_account);
        this.textTitle = (TextView) this.rootView.findViewById(R.id.tv_title);
        this.textTitle.setText("补差价");
        this.textPayNumber = (TextView) this.rootView.findViewById(R.id.tv_showPayNumber);

        startPayButton.setOnClickListener(this);
        this.layoutBalance.setOnClickListener(this);
        this.layoutUnionPay.setOnClickListener(this);
        this.layoutAliPay.setOnClickListener(this);
        this.layoutWxPay.setOnClickListener(this);

        this.checkBoxBalance = (CheckBox) this.rootView.findViewById(R.id.cb_exprice_banlance);
        this.checkBoxAliPay = (CheckBox) this.rootView.findViewById(R.id.cb_exprice_alipay);
        this.checkBoxWxPay = (CheckBox) this.rootView.findViewById(R.id.cb_exprice_wxpay);
        this.checkBoxUnionPay = (CheckBox) this.rootView.findViewById(R.id.cb_exprice_unionpay);
    }

    private void loadBalance() {
        // The balance answer drives both which channel rows are visible and, through initPayModes,
        // which modes the checkboxes can select. Nothing happens on failure, so payMode stays 0.
        this.balanceRequest = new BalanceLoader();
        this.balanceRequest.load(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return isViewAlive();
            }

            @Override
            public void onResult(Object id, String message, JSONObject data, boolean isSucess) {
                if (isSucess) {
                    String balance = JsonUtil.getString(data, "balance");
                    // The field gets the formatted value, while the comparison below and the
                    // displayed text use the raw string from the response.
                    PayForExPriceFragment.this.balance = PriceUtil.formatPrice(balance,false);

                    float balanceValue = PriceUtil.toFloat(balance);
                    float priceValue = PriceUtil.toFloat(totalPrice);
                    PayForExPriceFragment.this.textBalance.setText("可用余额:¥ " + (balance));


                    //根据余额来设置哪些模式显示出来
                    if(balanceValue > priceValue) {
                        // Only when balance strictly exceeds the price are all external rows
                        // hidden. At equality updatePayLayouts runs instead, yet initPayModes
                        // still treats balance as enough, e.g. balance 50.00 and price 50.00 show
                        // the configured channels as standalone options.
                        layoutUnionPay.setVisibility(View.GONE);
                        layoutAliPay.setVisibility(View.GONE);
                        layoutWxPay.setVisibility(View.GONE);

                    }else {
                        updatePayLayouts();
                    }

                    // Runs after the balance field is set, because initPayModes compares it with
                    // totalPrice.
                    initPayModes();
                }
            }
        });
    }

    /**
     * Installs checkbox listeners that keep one choice and record the mode. With enough balance
     * each box clears the others and sets payMode 1, 3, 4 or 5; otherwise payMode becomes 2 and
     * each channel box sets mixPayMode 7, 8 or 9 while turning the balance box back on.
     */
    private void initPayModes() {

        float balanceValue = PriceUtil.toFloat(this.balance);
        float priceValue = PriceUtil.toFloat(this.totalPrice);
        // Example: balance 80.00 and price 50.00 take this branch; balance 30.00 and price 50.00
        // take the mixed branch.
        if(balanceValue >= priceValue) {
            // Checked before its listener is attached, so payMode stays 0 and onClick's case 0
            // handles this preselected balance.
            this.checkBoxBalance.setChecked(true);
            this.checkBoxBalance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if(isChecked) {
                        payMode = 1;
                        // Unchecking the other boxes fires their listeners with isChecked false,
                        // which do nothing, so the listeners do not call each other in a loop.
                        checkBoxWxPay.setChecked(false);
                        checkBoxUnionPay.setChecked(false);
                        checkBoxAliPay.setChecked(false);
                    }
                }
            });

            this.checkBoxAliPay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if(isChecked) {
                        payMode = 3;
                        checkBoxWxPay.setChecked(false);
                        checkBoxUnionPay.setChecked(false);
                        checkBoxBalance.setChecked(false);
                    }
                }
            });

            this.checkBoxWxPay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if(isChecked) {
                        payMode = 4;
                        checkBoxAliPay.setChecked(false);
                        checkBoxUnionPay.setChecked(false);
                        checkBoxBalance.setChecked(false);
                    }
                }
            });

            this.checkBoxUnionPay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if(isChecked) {
                        payMode = 5;
                        checkBoxWxPay.setChecked(false);
                        checkBoxAliPay.setChecked(false);
                        checkBoxBalance.setChecked(false);
                    }
                }
            });
        }else {
            // The balance box gets no listener in this branch, so unchecking it only changes what
            // onClick finds when the start button is pressed.
            this.payMode = 2;

            if(payMode == 2) {
                this.checkBoxBalance.setChecked(true);
                this.checkBoxAliPay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        if(isChecked) {
                            mixPayMode = 7;
                            checkBoxWxPay.setChecked(false);
                            checkBoxUnionPay.setChecked(false);
                            // Re-checks balance so the mixed choice keeps both boxes on; onClick
                            // still requires both to be checked before paying.
                            checkBoxBalance.setChecked(true);
                        }
                    }
                });
                this.checkBoxWxPay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        if(isChecked) {
                            mixPayMode = 8;
                            checkBoxAliPay.setChecked(false);
                            checkBoxUnionPay.setChecked(false);
                            checkBoxBalance.setChecked(true);
                        }
                    }
                });
                this.checkBoxUnionPay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        if(isChecked) {
                            mixPayMode = 9;
                            checkBoxWxPay.setChecked(false);
                            checkBoxAliPay.setChecked(false);
                            checkBoxBalance.setChecked(true);
                        }
                    }
                });
            }

        }
    }

    void loadPayConfig() {
        // Reads the enable flag of each external channel; a missing key defaults to 1, so an
        // absent setting counts as enabled.
        final String url = MallRequest.apiUrl + "/App/get_app_system_data2";
        MallRequest loader = new MallRequest(url, 0);

        loader.execute(new MallRequest.ResultCallback() {

            @Override
            public void onResult(Object id, String message, JSONObject data, boolean isSucess) {
                if (isSucess) {

                    int p = JsonUtil.getInt(data, "wxpay_android_enable", 1);
                    wxPayEnabled = (p == 1);

                    p = JsonUtil.getInt(data, "alipay_android_enable", 1);
                    aliPayEnabled = (p == 1);

                    p = JsonUtil.getInt(data, "unipay_android_enable", 1);
                    unionPayEnabled = (p == 1);


                    // This request runs independently of the balance request, so whichever answer
                    // comes later sets the final row visibility; this call uses only the flags and
                    // ignores the balance comparison.
                    updatePayLayouts();

                } else {

                    // On failure the flags keep their false defaults, and the server message, or
                    // the fallback text, is shown as a toast.
                    String errMsg = MallRequest.getMessage(data, message, "未知错误");
                    ToastUtil.show(getContext(),errMsg);

                }

            }

            @Override
            public boolean isAlive() {
                return isViewAlive();
            }
        });
    }

    /**
     * Sets each external channel row visible or gone from its flag alone.
     */
    private void updatePayLayouts() {
        if (unionPayEnabled) {
            layoutUnionPay.setVisibility(View.VISIBLE);
        } else {
            layoutUnionPay.setVisibility(View.GONE);
        }

        if (aliPayEnabled) {
            layoutAliPay.setVisibility(View.VISIBLE);
        } else {
            layoutAliPay.setVisibility(View.GONE);


        }

        if (wxPayEnabled) {
            layoutWxPay.setVisibility(View.VISIBLE);
        } else {
            layoutWxPay.setVisibility(View.GONE);
        }
    }

    private void initTitleBar() {
        // A fresh TitleBar is built on each call, including every visibility change, to apply the
        // payment title and back button again.
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("支付");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    @Override
    public void onVisibilityChanged(int flag) {
        initTitleBar();
    }

    @Override
    public void onClick(View v) {
        // Only the start button is handled; clicks on the channel rows also arrive here but match
        // no case.
        switch (v.getId()) {
            case R.id.bt_startPay: {
                switch (this.payMode) {
                        // Mode 0 means no listener has fired yet, as happens right after balance
                        // preselection when the balance covers the price.
                        case 0: {
                           if(checkBoxBalance.isChecked()) {
                               showPasswordConfirm();
                           }else {
                               ToastUtil.show(getContext(),"请选择支付方式");
                           }
                        }
                        break;

                    case 1: {
                            //余额模式
                        showPasswordConfirm();
                    }
                    break;

                    // Mixed payment needs the balance box and the chosen channel box both checked;
                    // mixPayMode keeps the last channel picked even if its box was later cleared,
                    // hence the checks in each case.
                    case 2: {

                            switch (this.mixPayMode) {
                                case 0: {
                                    if(checkBoxBalance.isChecked()) {
                                        // Balance alone cannot cover the price here, so the user
                                        // is asked to add a channel.
                                        ToastUtil.show(getContext(),"余额不足,请混合支付");
                                    }else {
                                        ToastUtil.show(getContext(),"请选择支付方式");
                                    }
                                }
                                break;

                                case 7: {//支付宝+余额
                                    if((checkBoxAliPay.isChecked()) && (checkBoxBalance.isChecked())) {
                                        payMixedAliPay();
                                    }else if ((checkBoxBalance.isChecked())) {
                                        ToastUtil.show(getContext(), "请混合另外一种支付方式");
                                    }else {
                                        ToastUtil.show(getContext(), "请选择余额加任一支付方式");
                                    }
                                }
                                break;

                                case 8: {//微信+余额
                                    if ((checkBoxWxPay.isChecked()) && (checkBoxBalance.isChecked())) {
                                        payMixedWxPay();
                                    }else if ((checkBoxBalance.isChecked())) {
                                        ToastUtil.show(getContext(), "请混合另外一种支付方式");
                                    }else {
                                        ToastUtil.show(getContext(), "请选择余额加任一支付方式");
                                    }
                                }
                                break;

                                case 9: { //银联+余额
                                    if ((checkBoxUnionPay.isChecked()) && (checkBoxBalance.isChecked())) {
                                        payMixedUnionPay();
                                    }else if ((checkBoxBalance.isChecked())) {
                                        ToastUtil.show(getContext(), "请混合另外一种支付方式");
                                    }else {
                                        ToastUtil.show(getContext(), "请选择余额加任一支付方式");
                                    }
                                }
                                break;

                            }

                    }
                    break;

                    // The single-channel cases check their box again because payMode keeps the
                    // last selection after that box is unchecked.
                    case 3: {
                            //单独支付宝
                            if(checkBoxAliPay.isChecked()) {
                                payAliPay();
                            }else {
                                ToastUtil.show(getContext(),"请选择支付方式");
                            }
                    }
                    break;

                    case 4: {
                        //单独微信
                        if(checkBoxWxPay.isChecked()) {

                            payWxPay();
                        }else {
                            ToastUtil.show(getContext(),"请选择支付方式");
                        }
                    }
                    break;

                    case 5: {

                        if(checkBoxUnionPay.isChecked()) {
                            //单独银联
                            payUnionPay();
                        }else {
                            ToastUtil.show(getContext(),"请选择支付方式");
                        }
                    }
                    break;

                }
            }
            break;

        }
    }

    private void payMixedUnionPay() {
        // Only the part not covered by balance is charged to UnionPay.
        RechargeOrder order = createMixedOrder();
        order.payType = RechargeOrder.PayType.EnPay_UnionPay;
        PayGoodsActivity.startPay(getActivity(), this, order, true);

    }

    private RechargeOrder createMixedOrder() {
        // Charges price minus balance, e.g. price 80.00 and balance 30.00 give 50.0. discount is
        // set to 2 only on mixed orders; the full-price builders leave it at its default.
        float totalPrice = PriceUtil.toFloat(this.totalPrice) - PriceUtil.toFloat(this.balance);
        RechargeOrder order = new RechargeOrder();
        order.flag = RechargeOrder.MAX_AMOUNT_STEP;
        order.discount = 2;
        order.orderNo = orderSn;
        order.orderId = orderId;
        order.amount = totalPrice;

        return order;
    }

    private void payUnionPay() {
        RechargeOrder order = createFullOrder();

        order.payType = RechargeOrder.PayType.EnPay_UnionPay;
        PayGoodsActivity.startPay(getActivity(), this, order, true);
    }

    private RechargeOrder createFullOrder() {
        // Charges the whole formatted price to a single external channel.
        float totalPrice = PriceUtil.toFloat(this.totalPrice);

        RechargeOrder order = new RechargeOrder();

        order.flag = RechargeOrder.MAX_AMOUNT_STEP;
        order.orderNo = orderSn;
        order.orderId = orderId;
        order.amount = totalPrice;

        return order;
    }

    //单独微信支付
    private void payWxPay() {

        // Unlike the other channels, this payment starts only if checkWxPayAvailable passes;
        // otherwise no order is sent.
        float totalPrice = PriceUtil.toFloat(this.totalPrice);

        final RechargeOrder order = new RechargeOrder();
        if (PayGoodsActivity.checkWxPayAvailable(getActivity(), this.rootView)) {
            order.payType = RechargeOrder.PayType.EnPay_WxPay;
            order.flag = RechargeOrder.MAX_AMOUNT_STEP;
            order.orderNo = orderSn;
            order.orderId = orderId;
            order.amount = totalPrice;

            PayGoodsActivity.startPay(getActivity(), this, order, true);
        }
    }

    private void payMixedWxPay() {
        // Same amount rule as createMixedOrder, behind the same WeChat availability check as
        // payWxPay.
        float totalPrice = PriceUtil.toFloat(this.totalPrice) - PriceUtil.toFloat(this.balance);
        final RechargeOrder order = new RechargeOrder();
        if (PayGoodsActivity.checkWxPayAvailable(getActivity(), this.rootView)) {
            order.payType = RechargeOrder.PayType.EnPay_WxPay;
            order.flag = RechargeOrder.MAX_AMOUNT_STEP;
            order.discount = 2;
            order.orderNo = orderSn;
            order.orderId = orderId;
            order.amount = totalPrice;

            PayGoodsActivity.startPay(getActivity(), this, order, true);
        }
    }

    private void payMixedAliPay() {

        RechargeOrder order = createMixedOrder();
        order.payType= RechargeOrder.PayType.EnPay_AliPay;
        PayGoodsActivity.startPay(getActivity(), this, order,true);

    }

    private void payAliPay() {
        RechargeOrder order = createFullOrder();
        order.payType= RechargeOrder.PayType.EnPay_AliPay;
        PayGoodsActivity.startPay(getActivity(), this, order,true);
    }

    private void payByBalance() {

        // Reached only after password confirmation; it charges the raw orderAmount rather than the
        // formatted totalPrice.
        final RechargeOrder order = new RechargeOrder();
        order.flag = RechargeOrder.MAX_AMOUNT_STEP;
        order.orderId = orderId;            // 订单号id
        order.orderNo = orderSn;            // 订单号
        order.payType = RechargeOrder.PayType.EnPay_BalancePay;
        //当前需要支付的金额
        order.amount = PriceUtil.toFloat(this.orderAmount);
        PayGoodsActivity.startPay(getActivity(), this, order, true);
    }

    private void showPasswordConfirm() {
        PasswordConfirmPopup.PasswordConfirmCallback cb = new PasswordConfirmPopup.PasswordConfirmCallback() {

            @Override
            public boolean checkPassword(String password) {
                // The entered password is encoded and compared with the value getShopAddress
                // returns for the current user.
                String encoded = PasswordEncoder.encode(password);
                String saved = AccountManager.getInstance().getUserInfo().getShopAddress();
                if (saved.equals(encoded)) {
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onPasswordChecked(boolean result, int failCount) {
                // Only a confirmed password leads to payment; a failed check or a cancel does
                // nothing here.
                if (result) {
                    payByBalance();
                }
            }

            @Override
            public void onCancel() {
            }
        };


        PasswordConfirmPopup messSendPop = new PasswordConfirmPopup(getContext(), cb);
        messSendPop.setHint2("请输入密码");
        messSendPop.init("LookPassword", 5);
        messSendPop.setPopupVisible(getView(), true);
    }


    /**
     * Must be called before the view is created, because createView reads orderAmount at once; the
     * first parameter is stored as orderAmount.
     */
    public void setOrderInfo(String totalPrice,String orderId,String orderSn) {
        this.orderAmount = totalPrice;
        this.orderId = orderId;
        this.orderSn = orderSn;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A result without an Intent is ignored entirely, even a successful one.
        if (intent == null) {
            return;
        }

        // Only request code 260 is handled: RESULT_OK opens the completion screen, and any other
        // result shows PayResult's message and opens the failure screen, both with orderId and the
        // raw orderAmount.
        if (requestCode == 260) {
            if (resultCode == Activity.RESULT_OK) {

                PaymentCompletionEXFragment completionEXFragment = new PaymentCompletionEXFragment();
                completionEXFragment.setOrderInfo(orderId,orderAmount);

                FragmentNavigator.gotoFragment(this,completionEXFragment,0,false);
            } else {

                PayResult result = PayResult.fromIntent(intent);
                ToastUtil.show(getContext(), result.message);
                PaymentFailedEXFragment failedEXFragment = new PaymentFailedEXFragment();

                failedEXFragment.setOrderInfo(orderId,orderAmount);

                FragmentNavigator.gotoFragment(this, failedEXFragment, 0, false);
            }
        }
    }
}
