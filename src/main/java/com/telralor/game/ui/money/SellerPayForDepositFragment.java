/*
 * Shows the deposit a seller must pay on an order and collects that amount by balance, deposit, a
 * third-party channel, or balance mixed with one other method. createView binds the views and then
 * starts two independent requests: a config request that hides disabled channels and a balance
 * request that fills the balance and deposit labels. Once the balance is known,
 * setupPaymentOptions picks single or mixed mode and installs checkbox listeners that record the
 * choice in selectedMode and mixedMode. The pay button reads those two fields to build a
 * RechargeOrder and hand it to PayGoodsActivity; onActivityResult then moves on to a completion
 * screen or shows the failure. setOrder must be called before the view is created.
 */
package com.telralor.game.ui.money;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.model.AccountManager;
import com.telralor.game.model.OrderDetail;
import com.telralor.game.model.payment.PayResult;
import com.telralor.game.model.payment.RechargeOrder;
import com.telralor.game.account.crypto.PasswordEncoder;
import com.telralor.game.model.user.BalanceLoader;
import com.telralor.game.ui.component.PasswordConfirmPopup;
import com.telralor.game.ui.pay.PayGoodsActivity;
import com.telralor.game.util.PriceUtil;
import com.telralor.game.zhaodd.R;

import org.json.JSONObject;

/**
 * 保证金支付
 */
public class SellerPayForDepositFragment extends FragmentRoot implements View.OnClickListener {

    /**
     * Inflated layout; every findViewById call and the WeChat availability check use it, so it
     * must be set before bindViews runs.
     */
    private View rootView;
    private LinearLayout unionPayLayout; //银联支付
    private LinearLayout alipayLayout; //支付宝支付
    private LinearLayout wxPayLayout; //微信
    private LinearLayout balanceLayout; //余额支付
    private TextView balanceText;//余额text
    private TextView depositText;//保证金Text
    /**
     * Both strings stay null until the balance request succeeds; they hold PriceUtil-formatted
     * text and are parsed back with PriceUtil.toFloat wherever amounts are compared.
     */
    private String availableDeposit;//可用保证金
    private String balance;//余额
    private TextView titleText;
    private CheckBox unionPayCheckBox;
    private CheckBox alipayCheckBox;
    private CheckBox wxPayCheckBox;
    private CheckBox balanceCheckBox;
    private CheckBox depositCheckBox;
    /**
     * Only the checkbox listeners and the mixed branch of setupPaymentOptions write this; it stays
     * 0 until the balance has loaded.
     */
    private int selectedMode = 0;//当前选择的支付方式 0余额，1余额支付，2混合支付，3alipay,4wxpay 5unionpay,6保证金支付
    /**
     * Written only by the listeners installed in the mixed branch, and read by onClick only when
     * selectedMode is 2.
     */
    private int mixedMode = 0;//混合支付 0 余额不足，7余额+alipay,8余额+wxpay，9余额+unipay，10余额+保证金
    private TextView accountText;//账户及一需要支付的金额
    private TextView depositShowText;//保证及全额
    private BalanceLoader balanceRequest;
    /**
     * Supplied through setOrder; updateAmountText reads it during createView, so a null here fails
     * as soon as the view is built.
     */
    private OrderDetail orderInfo;
    /**
     * Filled from the config response; until then all three are false, but the layouts keep their
     * initial visibility because updatePaymentVisibility runs only after a successful response.
     */
    private boolean alipayEnabled;//alipay支付是否可用
    private boolean unionPayEnabled;//银联支付是否可用
    private boolean wxPayEnabled;//微信支付是否可用
    /**
     * Sum of the three deposit parts, computed once in updateAmountText and used by every order
     * builder and balance comparison.
     */
    private float totalAmount;


    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title bar is set up first, then views are bound, and only then are the requests
        // started, because their callbacks and updateAmountText write to the bound views.
        rootView = inflater.inflate(R.layout.fragment_seller_pay_for_deposit, container, false);
         /*
            请求支付配置信息，并初始化已支持的支付方式按钮
         */
        setupTitleBar();
        // Must run before loadPaymentConfig and setupContent, since both touch the layout and
        // checkbox fields assigned here.
        bindViews();
        // This request and the balance request run independently, so either callback may arrive
        // first; neither reads state the other writes.
        loadPaymentConfig();
        setupContent();
        return rootView;
    }


    /**
     * 启动界面
     */
    private void setupContent() {
        // The amount is computed before the balance request is sent, so totalAmount is ready when
        // setupPaymentOptions compares against it.
        updateAmountText();
        /**
         * 加载余额
         */
        loadBalance();

    }

    private void updateAmountText() {

        // For example, depositComplete 100, depositDdsafe 50 and depositNostock 20 give a
        // totalAmount of 170, which is shown as "¥170.0" through float string concatenation.
        this.totalAmount = orderInfo.depositComplete + orderInfo.depositDdsafe + orderInfo.depositNostock;

        // The same total is shown twice, as the amount due and as the full deposit.
        accountText.setText("¥" + this.totalAmount);
        depositShowText.setText("¥" + this.totalAmount);
    }

    /**
     * 绑定控件
     */
    private void bindViews() {
        balanceLayout = (LinearLayout) rootView.findViewById(R.id.ll_exprice_banlance);
        unionPayLayout = (LinearLayout) rootView.findViewById(R.id.ll_exprice_unionpay);
        alipayLayout = (LinearLayout) rootView.findViewById(R.id.ll_exprice_alipay);
        wxPayLayout = (LinearLayout) rootView.findViewById(R.id.ll_exprice_wxpay);
        // The button is kept only as a local; after its listener is attached, onClick matches it
        // by its id bt_startPay.
        Button button = (Button) rootView.findViewById(R.id.bt_startPay);

        balanceText = (TextView) rootView.findViewById(R.id.tv_banlance);
        depositText = (TextView) rootView.findViewById(R.id.tv_depoist);

        accountText = (TextView) rootView.findViewById(R.id.tv_account);
        titleText = (TextView) rootView.findViewById(R.id.tv_title);
        depositShowText = (TextView) rootView.findViewById(R.id.tv_showDeposit);


        // All five clickable views share this fragment as their listener, but onClick handles only
        // the pay button, so taps on the layout rows do nothing there.
        button.setOnClickListener(this);
        balanceLayout.setOnClickListener(this);
        unionPayLayout.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);
        wxPayLayout.setOnClickListener(this);


        // The checkboxes get their change listeners only later, in setupPaymentOptions, so choices
        // made before the balance loads do not change the mode fields.
        balanceCheckBox = (CheckBox) rootView.findViewById(R.id.cb_exprice_banlance);
        alipayCheckBox = (CheckBox) rootView.findViewById(R.id.cb_exprice_alipay);
        wxPayCheckBox = (CheckBox) rootView.findViewById(R.id.cb_exprice_wxpay);
        unionPayCheckBox = (CheckBox) rootView.findViewById(R.id.cb_exprice_unionpay);
        depositCheckBox = (CheckBox) rootView.findViewById(R.id.cb_exprice_depoist);

    }

    /**
     * 加载余额
     */
    private void loadBalance() {
        // The loader is kept in a field, so it stays referenced after this method returns.
        this.balanceRequest = new BalanceLoader();
        this.balanceRequest.load(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                // Ties the callback to the fragment's view through isViewAlive, so the result is
                // linked to the view's lifetime.
                return isViewAlive();
            }

            @Override
            public void onResult(Object tag, String msg, JSONObject json, boolean success) {
                // On failure nothing happens: the labels keep their layout text, balance stays
                // null and no checkbox listeners are installed.
                if (success) {
                    String source = JsonUtil.getString(json, "balance");
                    String depositStr = JsonUtil.getString(json,"available_deposit");
                    // The raw strings are formatted before they are stored, so later toFloat calls
                    // parse the formatted form, not the JSON value.
                    balance = PriceUtil.formatPrice(source, false);
                    availableDeposit = PriceUtil.formatPrice(depositStr, false);

                    balanceText.setText("可用余额:¥ " + balance);
                    depositText.setText("可用保证金:¥ "+availableDeposit);

                    // The mode is chosen only after balance has been assigned, because the
                    // comparison in setupPaymentOptions parses it.
                    setupPaymentOptions();
                }
            }
        });
    }

    /**
     * 是否可以用余额支付
     */
    private void setupPaymentOptions() {
        //若可用余额大于需要支付的全部金额，则显示余额支付，否则显示混合支付
        if (PriceUtil.toFloat(balance) >= totalAmount)
        {

            // The box is checked before its listener is attached, so selectedMode stays 0; onClick
            // case 0 then still pays by balance because this box is checked.
            balanceCheckBox.setChecked(true);

            // Each single-mode listener acts only when its box becomes checked and then unchecks
            // the other four; those uncheck calls fire the other listeners with false, which they
            // ignore, so there is no loop.
            balanceCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked){
                        selectedMode = 1;
                        // These unchecks keep only one box set at a time, which is why onClick
                        // only has to check the box that matches selectedMode.
                        wxPayCheckBox.setChecked(false);
                        unionPayCheckBox.setChecked(false);
                        alipayCheckBox.setChecked(false);
                        depositCheckBox.setChecked(false);
                        ToastUtil.show(getContext(), "仅余额支付");
                    }
                }
            });

            // A listener here is attached to the alipay box even if the config later hides its
            // layout; hiding the row does not detach it.
            alipayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        selectedMode = 3;
                        wxPayCheckBox.setChecked(false);
                        unionPayCheckBox.setChecked(false);
                        balanceCheckBox.setChecked(false);
                        depositCheckBox.setChecked(false);
                        ToastUtil.show(getContext(), "仅alipay支付");
                    }
                }

            });
            wxPayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        selectedMode = 4;
                        alipayCheckBox.setChecked(false);
                        unionPayCheckBox.setChecked(false);
                        balanceCheckBox.setChecked(false);
                        depositCheckBox.setChecked(false);
                        ToastUtil.show(getContext(), "仅weix支付");
                    }
                }
            });
            unionPayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        selectedMode = 5;
                        wxPayCheckBox.setChecked(false);
                        alipayCheckBox.setChecked(false);
                        balanceCheckBox.setChecked(false);
                        depositCheckBox.setChecked(false);
                        ToastUtil.show(getContext(), "仅union支付");
                    }
                }
            });
            depositCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        selectedMode = 6;
                        wxPayCheckBox.setChecked(false);
                        alipayCheckBox.setChecked(false);
                        unionPayCheckBox.setChecked(false);
                        balanceCheckBox.setChecked(false);
                        ToastUtil.show(getContext(), "仅保证金支付");
                    }
                }
            });
        } else {
            // Example: a balance of 120 against a total of 170 lands here, so every later payment
            // must combine the balance with one other method.
            selectedMode = 2;
            /**
             * 混合支付  余额+任一支付方式
             *   2：混合支付 ，7：余额+alipay,8：余额+wxpay，9：余额+unipay，10：余额+保证金
             */
            if (selectedMode == 2) {
                // The balance box has no listener in this branch, so checking it sets neither mode
                // field; mixedMode stays 0 until one of the other four boxes is checked.
                balanceCheckBox.setChecked(true);
                // Each mixed-mode listener sets its code, unchecks the other three non-balance
                // boxes and re-checks the balance box, so the balance always stays part of the
                // mix.
                alipayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            mixedMode = 7;
                            wxPayCheckBox.setChecked(false);
                            unionPayCheckBox.setChecked(false);
                            depositCheckBox.setChecked(false);
                            // Re-checking the balance box matters because onClick requires both
                            // this box and the chosen partner box to be checked before it pays.
                            balanceCheckBox.setChecked(true);
                            ToastUtil.show(getContext(), "alipay支付");

                        }
                    }
                });
                wxPayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            mixedMode = 8;
                            alipayCheckBox.setChecked(false);
                            unionPayCheckBox.setChecked(false);
                            depositCheckBox.setChecked(false);
                            balanceCheckBox.setChecked(true);
                            ToastUtil.show(getContext(), "weix支付");

                        }
                    }
                });
                unionPayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            mixedMode = 9;
                            wxPayCheckBox.setChecked(false);
                            alipayCheckBox.setChecked(false);
                            depositCheckBox.setChecked(false);
                            balanceCheckBox.setChecked(true);
                            ToastUtil.show(getContext(), "union支付");
                        }
                    }
                });
                // The deposit listener sets mixedMode 10; onClick then also checks that balance
                // plus available deposit covers the total before it builds the order.
                depositCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            mixedMode = 10;
                            wxPayCheckBox.setChecked(false);
                            alipayCheckBox.setChecked(false);
                            unionPayCheckBox.setChecked(false);
                            balanceCheckBox.setChecked(true);
                            ToastUtil.show(getContext(), "baozhengjin支付");
                        }
                    }
                });
            }
        }
    }


    /**
     * 加载支付配置信息
     */
    void loadPaymentConfig() {

        // Runs with tag 0; the response carries one enable flag per channel.
        String url = MallRequest.apiUrl + "/App/get_app_system_data2";
        MallRequest request = new MallRequest(url, 0);
        request.execute(new MallRequest.ResultCallback() {
            @Override
            public void onResult(Object tag, String msg, JSONObject json, boolean success) {
                if (success) {
                    //微信支付
                    int wx = JsonUtil.getInt(json, "wxpay_android_enable", 1);
                    wxPayEnabled = ((wx == 1) ? true : false);
                    //支付宝
                    int ali = JsonUtil.getInt(json, "alipay_android_enable", 1);
                    alipayEnabled = ((ali == 1) ? true : false);
                    //union支付
                    int un = JsonUtil.getInt(json, "unipay_android_enable", 1);
                    unionPayEnabled = ((un == 1) ? true : false);

                    // Visibility changes only on success; after an error toast the rows keep their
                    // layout visibility.
                    updatePaymentVisibility();
                } else {
                    // The message shown falls back to "未知错误" when neither json nor msg gives one.
                    String showMsg = MallRequest.getMessage(json, msg, "未知错误");
                    ToastUtil.show(getContext(), showMsg);
                }
            }

            @Override
            public boolean isAlive() {
                return isViewAlive();
            }
        });
    }

    /**
     * 根据支付配置是否可以更新UI
     */
    private void updatePaymentVisibility() {
        //银联支付
        if (unionPayEnabled) {
            // GONE rather than INVISIBLE, so disabled rows take no space in the list.
            unionPayLayout.setVisibility(View.VISIBLE);
        } else {
            unionPayLayout.setVisibility(View.GONE);
        }

        //支付宝支付
        if (alipayEnabled) {
            alipayLayout.setVisibility(View.VISIBLE);
        } else {
            alipayLayout.setVisibility(View.GONE);
        }
        //微信支付
        if (wxPayEnabled) {
            wxPayLayout.setVisibility(View.VISIBLE);
        } else {
            wxPayLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 标题布局
     */
    private void setupTitleBar() {
        // A new TitleBar is built from the host activity on each call; nothing keeps it, so every
        // call sets the title, back button and hidden right item again.
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("支付订单");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    /**
     * 界面显示
     */
    @Override
    public void onVisibilityChanged(int visibility) {
        // Re-applies the title bar whenever visibility changes, for example when this fragment
        // becomes visible again after another one is shown.
        setupTitleBar();
    }


    @Override
    public void onClick(View v) {
            // Only the pay button is handled; clicks on the payment rows fall through the outer
            // switch.
            int id = v.getId();
            switch (id) {
                case R.id.bt_startPay:
                    switch (selectedMode) {
                        // Mode 0 is reached when the balance covers the total and nothing has been
                        // changed, because the balance box was checked before its listener
                        // existed.
                        case 0:
                            // If the balance never loaded, or the user unchecked the balance box,
                            // this asks the user to choose a method instead.
                            if (balanceCheckBox.isChecked()) {
                                ToastUtil.show(getContext(), "余额支付");
                                showPasswordDialog();
                            } else {
                                ToastUtil.show(getContext(), "请选择支付方式");
                            }
                            break;
                        // Both balance paths go through the password popup; the order is built
                        // only after the password check passes.
                        case 1:
                            ToastUtil.show(getContext(), "余额支付");
                            showPasswordDialog();
                            break;
                        case 2:
                            /**
                             * 7：余额+alipay,8：余额+wxpay，9：余额+unipay，10：余额+保证金
                             */
                            switch (mixedMode) {
                                // Mixed mode with no partner chosen: the message depends on
                                // whether the balance box is still checked.
                                case 0:
                                    if (balanceCheckBox.isChecked()) {
                                        ToastUtil.show(getContext(), "余额不足,请混合支付");
                                    } else {
                                        ToastUtil.show(getContext(), "请选择支付方式");
                                    }
                                    break;
                                case 7:
                                    // Each mixed case pays only if both the partner box and the
                                    // balance box are checked; otherwise it asks for a partner or
                                    // for balance plus one method.
                                    if (alipayCheckBox.isChecked() && balanceCheckBox.isChecked()) {
                                        ToastUtil.show(getContext(), "余额-支付宝支付");
                                        payMixedAlipay();
                                    } else {
                                        if (balanceCheckBox.isChecked()) {
                                            ToastUtil.show(getContext(), "请混合另外一种支付方式");
                                        } else {
                                            ToastUtil.show(getContext(), "请选择余额加任一支付方式");
                                        }
                                    }
                                    break;
                                case 8:
                                    if (wxPayCheckBox.isChecked() && balanceCheckBox.isChecked()) {
                                        ToastUtil.show(getContext(), "余额-微信支付");
                                        payMixedWxPay();
                                    } else {
                                        if (balanceCheckBox.isChecked()) {
                                            ToastUtil.show(getContext(), "请混合另外一种支付方式");
                                        } else {
                                            ToastUtil.show(getContext(), "请选择余额加任一支付方式");
                                        }
                                    }
                                    break;
                                case 9:
                                    if (unionPayCheckBox.isChecked() && balanceCheckBox.isChecked()) {
                                        ToastUtil.show(getContext(), "余额-银联支付");
                                        payMixedUnionPay();
                                    } else {
                                        if (balanceCheckBox.isChecked()) {
                                            ToastUtil.show(getContext(), "请混合另外一种支付方式");
                                        } else {
                                            ToastUtil.show(getContext(), "请选择余额加任一支付方式");
                                        }
                                    }
                                    break;
                                case 10:
                                    if (depositCheckBox.isChecked() && balanceCheckBox.isChecked()) {
                                        ToastUtil.show(getContext(), "余额-保证金支付");
                                        // Example: balance 120 plus deposit 80 gives 200, which is
                                        // at least the total of 170, so payMixedDeposit runs; a
                                        // deposit of 40 would give 160 and stop here.
                                        float myAmount = PriceUtil.toFloat(balance) + PriceUtil.toFloat(availableDeposit);
                                        // This check lets the sum equal the total, but
                                        // payMixedDeposit then requires the shortfall to be
                                        // strictly less than the deposit, so an exact match stops
                                        // there.
                                        if (myAmount < totalAmount) {
                                            ToastUtil.show(getContext(), "余额和保证金不够支付");
                                        } else {
                                            payMixedDeposit();
                                        }
                                    } else {
                                        if (balanceCheckBox.isChecked()) {
                                            ToastUtil.show(getContext(), "请混合另外一种支付方式");
                                        } else {
                                            ToastUtil.show(getContext(), "请选择余额加任一支付方式");
                                        }
                                    }
                                    break;
                            }
                            break;
                        // Single-channel modes 3 to 5 need their box to still be checked, because
                        // unchecking a box does not reset selectedMode.
                        case 3:
                            if (alipayCheckBox.isChecked()) {
                                ToastUtil.show(getContext(), "只使用支付宝支付");
                                payAlipay();
                            } else {
                                ToastUtil.show(getContext(), "请选择支付方式");
                            }
                            break;
                        case 4:
                            if (wxPayCheckBox.isChecked()) {
                                ToastUtil.show(getContext(), "只使用微信支付");
                                payWxPay();
                            } else {
                                ToastUtil.show(getContext(), "请选择支付方式");
                            }
                            break;
                        case 5:
                            if (unionPayCheckBox.isChecked()) {
                                ToastUtil.show(getContext(), "只使用银联支付");
                                payUnionPay();
                            } else {
                                ToastUtil.show(getContext(), "请选择支付方式");
                            }
                            break;
                        case 6:
                            if (depositCheckBox.isChecked()) {
                                ToastUtil.show(getContext(), "只使用保证金支付");
                                payByDeposit();
                            } else {
                                ToastUtil.show(getContext(), "请选择支付方式");
                            }
                            break;
                        // Any other selectedMode value does nothing when the button is pressed.
                        default:
                            break;
                    }
                    break;
            }
    }

    /**
     * 保证金支付
     */
    private void payByDeposit() {
        // Built by hand rather than with buildOrder, so that the amount can be checked against the
        // available deposit before startPay.
        RechargeOrder order = new RechargeOrder();
        order.flag = RechargeOrder.DEFAULT_ROUND;
        // The order's orderId takes orderNo and its orderNo takes title, the same mapping used by
        // buildOrder and buildMixedOrder.
        order.orderId = orderInfo.orderNo;
        order.orderNo = orderInfo.title;
        // The deposit must be strictly greater than the total: with a total of 170, a deposit of
        // 170 shows "保证金余额不足" and no order is sent.
        float mId = PriceUtil.toFloat(availableDeposit);
        //可用保证金是否大于全部金额
        if (mId > totalAmount){
            //可用保证金大于总金额--全部金额
            order.amount = totalAmount;
            order.payType = RechargeOrder.PayType.EnPay_DepositPay;
            PayGoodsActivity.startPay(getActivity(), this, order, true);
        } else {
            ToastUtil.show(getContext(), "保证金余额不足");
        }
    }

    /**
     * 保证金+余额支付
     */

    private void payMixedDeposit() {
        // Unlike buildMixedOrder, this checks the shortfall against the deposit and sends the
        // order by deposit payment instead of a third-party channel.
        RechargeOrder order = new RechargeOrder();
        order.flag = RechargeOrder.DEFAULT_ROUND;
        order.rechargeTarget = RechargeOrder.RechargeTarget.ENRechargeTarget_CommodityDeposit;
        order.orderId = orderInfo.orderNo;
        order.orderNo = orderInfo.title;
        float mb = PriceUtil.toFloat(balance);
        float mId = PriceUtil.toFloat(availableDeposit);
        //余额不足部分是否小于可用保证金
        float differAmount = totalAmount - mb;
        // Example: a total of 170 and a balance of 120 give a shortfall of 50; a deposit of 80
        // pays the 50, while a deposit of exactly 50 is rejected by this strict comparison.
        if (differAmount < mId){
            //保证金支付余额不足的部分
            order.amount = differAmount;
            order.payType = RechargeOrder.PayType.EnPay_DepositPay;
            PayGoodsActivity.startPay(getActivity(), this, order, true);
        } else {
            ToastUtil.show(getContext(), "保证金余额不足");
        }
    }



    /**
     * 银联支付
     */
    private void payUnionPay() {
        // The full total goes to the union channel; the balance is not used.
        RechargeOrder order = buildOrder();
        order.payType = RechargeOrder.PayType.EnPay_UnionPay;
        PayGoodsActivity.startPay(getActivity(), this, order, true);
    }

    /**
     * 微信支付
     */
    private void payWxPay() {
        // The order is built only if the WeChat check passes; otherwise nothing more happens here,
        // and the check gets rootView to work with.
        if (PayGoodsActivity.checkWxPayAvailable(getActivity(), rootView)) {
            RechargeOrder order = buildOrder();
            order.payType = RechargeOrder.PayType.EnPay_WxPay;
            PayGoodsActivity.startPay(getActivity(), this, order, true);
        }
    }

    /**
     * Sends the whole total to the Alipay channel.
     */
    private void payAlipay() {
        RechargeOrder order = buildOrder();
        order.payType = RechargeOrder.PayType.EnPay_AliPay;

        PayGoodsActivity.startPay(getActivity(), this, order, true);
    }

    /**
     * 银联+余额支付
     */
    private void payMixedUnionPay() {
        // The union channel is charged only the shortfall that buildMixedOrder computes.
        RechargeOrder order = buildMixedOrder();
        order.payType = RechargeOrder.PayType.EnPay_UnionPay;
        PayGoodsActivity.startPay(getActivity(), this, order, true);
    }

    /**
     * 微信+余额支付
     */
    private void payMixedWxPay() {
        if (PayGoodsActivity.checkWxPayAvailable(getActivity(), rootView)) {
            RechargeOrder order = buildMixedOrder();
            order.payType = RechargeOrder.PayType.EnPay_WxPay;
            PayGoodsActivity.startPay(getActivity(), this, order, true);
        }
    }

    /**
     * 支付宝+余额支付
     */
    private void payMixedAlipay() {
        RechargeOrder order = buildMixedOrder();
        order.payType = RechargeOrder.PayType.EnPay_AliPay;
        PayGoodsActivity.startPay(getActivity(), this, order, true);
    }

    /**
     * Called only after a passed password check; it sends the full total as a balance payment
     * through the same PayGoodsActivity flow as the other methods.
     */
    private void markBalancePaid() {
        RechargeOrder order = buildOrder();
        order.payType = RechargeOrder.PayType.EnPay_BalancePay;
        PayGoodsActivity.startPay(getActivity(), this, order, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without data or with another request code are ignored, so no toast appears when
        // data is null.
        if (data != null && requestCode == PayGoodsActivity.REQUEST_PAY) {
            if (resultCode == Activity.RESULT_OK) {
                // The completion screen gets the same orderNo that went into each order's orderId;
                // the final argument 0 is passed to gotoFragment as it stands.
                PaymentCompletionFragment fragment = new PaymentCompletionFragment();
                fragment.setOrderNo(orderInfo.orderNo);
                FragmentNavigator.gotoFragment(this, fragment, 0, false);
            } else {
                // Any non-OK result, including a cancel that returns data, shows the message taken
                // from the returned intent.
                ToastUtil.show(getContext(), PayResult.fromIntent(data).message);
            }
        }
    }


    @NonNull
    private RechargeOrder buildMixedOrder() {
        // Mixed orders set rechargeTarget to the commodity-deposit target, which buildOrder does
        // not set.
        RechargeOrder order = new RechargeOrder();
        order.flag = RechargeOrder.DEFAULT_ROUND;
        order.rechargeTarget = RechargeOrder.RechargeTarget.ENRechargeTarget_CommodityDeposit;
        order.orderId = orderInfo.orderNo;
        order.orderNo = orderInfo.title;
        float mb = PriceUtil.toFloat(balance);
        // The amount is only the part the balance does not cover: a total of 170 and a balance of
        // 120 give 50 for the external channel.
        order.amount = totalAmount - mb;
        return order;
    }

    private RechargeOrder buildOrder() {
        // Shared by the single-channel payments and the balance payment; it leaves rechargeTarget
        // unset.
        RechargeOrder order = new RechargeOrder();
        order.flag = RechargeOrder.DEFAULT_ROUND;
        order.orderId = orderInfo.orderNo;
        order.orderNo = orderInfo.title;

        // Always the full total, whichever channel payType names afterwards.
        order.amount = totalAmount;
        return order;
    }

    private void showPasswordDialog() {
        // The popup calls checkPassword with the typed text and then onPasswordChecked with the
        // outcome; cancelling does nothing.
        PasswordConfirmPopup.PasswordConfirmCallback callback = new PasswordConfirmPopup.PasswordConfirmCallback() {
            @Override
            public void onPasswordChecked(boolean passed, int checkFailTime) {
                // A failed check does nothing here; the checkFailTime count is not used.
                if (passed) {
                    markBalancePaid();
                }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public boolean checkPassword(String password) {
                // The typed password is encoded and compared with the value returned by
                // getShopAddress() on the current user's info; equals is called on that stored
                // value, not on the input.
                String md5Pwd = PasswordEncoder.encode(password);
                return AccountManager.getInstance().getUserInfo().getShopAddress().equals(md5Pwd);
            }
        };
        PasswordConfirmPopup passwordConfirm = new PasswordConfirmPopup(getContext(), callback);
        passwordConfirm.setHint2("请输入密码");
        // Both init arguments are passed as they stand.
        passwordConfirm.init("LookPassword", 5);
        passwordConfirm.setPopupVisible(getView(), true);
    }

    /**
     * 设置订单
     *
     * @param order
     */
    public void setOrder(OrderDetail order) {
        // Must be called before the fragment's view is created; later calls replace the order but
        // do not recompute totalAmount or the labels.
        orderInfo = order;
    }

}
