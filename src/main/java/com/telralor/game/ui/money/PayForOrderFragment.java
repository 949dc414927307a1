/*
 * Shows one order's details and lets the user pay for it with the account balance alone, with one
 * online channel alone, or with the balance plus a channel when the balance falls short.
 * createView finds the views, asks the server which channels are enabled, fills in the order
 * fields, then loads the balance asynchronously. The balance response decides which layouts show
 * and which checkbox listeners are bound. Those listeners write payMode or mixedPayMode, and the
 * confirm button's onClick reads them to open a password dialog or hand a RechargeOrder to
 * PayGoodsActivity. The outcome comes back through onActivityResult, which opens a success or
 * failure fragment.
 */
package com.telralor.game.ui.money;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.model.AccountManager;
import com.telralor.game.account.crypto.PasswordEncoder;
import com.telralor.game.manager.data.game.FragmentCallbackData;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.model.OrderDetail;
import com.telralor.game.model.payment.PayResult;
import com.telralor.game.model.payment.RechargeOrder;
import com.telralor.game.model.user.BalanceLoader;
import com.telralor.game.ui.component.PasswordConfirmPopup;
import com.telralor.game.ui.pay.PayGoodsActivity;
import com.telralor.game.util.ImageLoaderUtils;
import com.telralor.game.util.PriceUtil;
import com.telralor.game.zhaodd.R;

import java.util.Formatter;

import org.json.JSONObject;

/**
 * Implements View.OnClickListener so findViews can register this fragment on the confirm button,
 * the balance row and the three channel layouts; onClick only reacts to the confirm button's id,
 * so clicks on the rows themselves do nothing here.
 */
public class PayForOrderFragment extends FragmentRoot implements View.OnClickListener {
    /**
     * The PAY_TYPE codes are what payMode holds, but onClick switches on the literals 0 to 5
     * rather than these constants, so renumbering them needs matching edits there.
     */
    public static final int PAY_TYPE_BALANCE = 1;//余额支付

    public static final int PAY_TYPE_MIXED = 2;   //混合支付

    public static final int PAY_TYPE_ALIPAY = 3;//支付宝支付

    public static final int PAY_TYPE_WXPAY = 4; //微信支付

    public static final int PAY_TYPE_UNIONPAY = 5;//银联支付

    /**
     * The MIXED codes go into mixedPayMode and are matched as the literals 7, 8 and 9 in onClick's
     * nested switch; 6 is not used by any shown code.
     */
    public static final int MIXED_ALIPAY = 7;//混合-支付宝支付
    public static final int MIXED_WXPAY = 8;//混合-微信支付
    public static final int MIXED_UNIONPAY = 9; //混合-银联支付

    /**
     * Stays 0 until loadBalance succeeds; every shortfall is computed as order.amount minus this
     * value.
     */
    private float balanceAmount;
    /**
     * Copied from order in bindOrderInfo; the request builders and onActivityResult read
     * order.orderNo directly instead.
     */
    private String orderNo;
    /**
     * Set through setOrder before the view is built; bindOrderInfo skips its work when it is null,
     * and loadBalance stops right after showing the balance.
     */
    private OrderDetail order; //传递过来的订单信息
    private ImageView headImage;
    private TextView titleView;
    private TextView subtitleView;
    private TextView priceView;
    private TextView serverView;
    private TextView serverAccountView;
    private TextView orderNumberView;
    private TextView timeView;
    private TextView productQtyView;
    private TextView ddLevelView;
    private TextView ddSubpriceView;
    private LinearLayout ddServerLayout;
    private LinearLayout qtyLayout;
    private LinearLayout ddFeeLayout;
    private TextView totalAccountView;  //合计金额

    /**
     * 0 means nothing is chosen yet. The sufficient-balance listeners set 1, 3, 4 or 5, and the
     * shortfall path fixes it at 2.
     */
    private int payMode = 0; //记录用户选择的单选支付的支付方式
    private CheckBox balanceCheck;    //余额支付状态
    private CheckBox unionPayCheck;   //银联支付状态
    private CheckBox alipayCheck;     //支付宝支付状态
    private CheckBox wxPayCheck;      //微信支付状态
    private TextView balanceView;

    private LinearLayout payTypeLayout;   //支付方式布局/线性布局
    private LinearLayout showFundsLayout; //显示掌币缺失布局

    private TextView fundsText;      //余额不足，还需支付的金额

    private LinearLayout unionPayLayout;      //银联支付布局
    private LinearLayout alipayLayout;        //支付宝支付布局
    private LinearLayout wxPayLayout;          //微信支付布局

    /**
     * Meaningful only while payMode is 2; it stays 0 until a channel checkbox is checked in the
     * shortfall path.
     */
    private int mixedPayMode = 0;      //记录用户混合选择的单选支付的支付方式

    private LayoutInflater inflater;
    private View rootView;   //整个界面的View
    /**
     * The three enabled flags start true, so every channel layout can show if the config request
     * fails or has not answered yet.
     */
    private boolean wxPayEnabled = true;//标志微信是否可用
    private boolean alipayEnabled = true; //标志支付宝是否可用
    private boolean unionPayEnabled = true; //标志银联是否可用

    /**
     * Order matters: findViews must run before loadPayConfig and refreshViews, because their
     * callbacks and bindOrderInfo write into the view fields it fills.
     */
    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        // Inflated with a null parent; rootView is what the framework receives as this fragment's
        // view.
        rootView = inflater.inflate(R.layout.fragment_payfororder, null);
        this.setupDialog();
        findViews();
        loadPayConfig();
        refreshViews();
        return rootView;
    }

    /**
     * Order data is bound synchronously first. The balance request then runs, and its callback
     * reads the same order.
     */
    private void refreshViews() {
        //绑定订单信息数据
        bindOrderInfo();
        //加载用户余额
        loadBalance();

    }

    /**
     * Fills the header, price rows and optional extra rows from order. For a server "S1" and role
     * "Mage", the title reads "S1 - Mage".
     */
    private void bindOrderInfo() {
        if (order != null) {
            subtitleView.setText(order.title);

            String role = order.buyer.role;
            String server = order.buyer.server;
            this.titleView.setText(server + " - " + role);


            this.orderNo = order.orderNo;
            this.orderNumberView.setText(this.orderNo);

            this.timeView.setText("预计" + order.finish + "小时完成");

            // %.2f rounds to two decimals in the default locale, so a price of 12.5 shows as
            // "12.50"; some locales print a comma as the separator.
            String totalPrice = new Formatter().format("%.2f", order.price).toString();
            String accountPrice = new Formatter().format("%.2f", order.amount).toString();

            new Formatter().format("%.2f", order.amount - order.price).toString();
            // priceView shows order.price, while the total row shows order.amount, which is the
            // figure every payment path charges.
            this.priceView.setText("¥ " + totalPrice);
            this.totalAccountView.setText("¥ " + accountPrice); //合计金额

            // saleType 1 shows the service, quantity and level-fee rows. saleType 0 and 2 both
            // hide them. Any other value leaves them as the layout defines them.
            if (order.saleType == 1) {
                this.serverView.setText("¥ " + order.buyExtraDeposit);
                String serveModify = new Formatter().format("%.2f", order.addExtraFee).toString();
                serverAccountView.setText("¥ " + serveModify);
                ddServerLayout.setVisibility(View.VISIBLE);
                qtyLayout.setVisibility(View.VISIBLE);          //显示数量
                ddFeeLayout.setVisibility(View.VISIBLE);       //显示等级
                this.productQtyView.setText("x " + order.qty + "份");
                this.ddLevelView.setText(order.requireWorkerLevel);
                String levelFee = new Formatter().format("%.2f", order.buyWorkerLevelAmount).toString();
                this.ddSubpriceView.setText("¥ " + levelFee);

            } else if (order.saleType == 2 || order.saleType == 0) {
                if (order.saleType == 0) {
                    ddServerLayout.setVisibility(View.GONE);
                    qtyLayout.setVisibility(View.GONE);          //隐藏数量
                    ddFeeLayout.setVisibility(View.GONE);       //隐藏等级
                } else {
                    ddServerLayout.setVisibility(View.GONE);
                    qtyLayout.setVisibility(View.GONE);
                    ddFeeLayout.setVisibility(View.GONE);
                }
            }
            // The header image is looked up by game name and by category turned into a string;
            // when no data or an empty imageUrl comes back, the layout's own image stays.
            FragmentCallbackData data = AccountManager.getGameDataManager().getCallbackData(order.gameName, "" + order.category);
            if (data != null && data.imageUrl.length() > 0) {
                ImageLoaderUtils.displayImage2(data.imageUrl, headImage, true);
            }

        }

    }

    /**
     * Fetches the balance and, on success, chooses between the balance-only and shortfall layouts,
     * then binds the matching checkbox behaviour through bindPayOptions.
     */
    private void loadBalance() {
        BalanceLoader loader = new BalanceLoader();

        loader.load(new MallRequest.ResultCallback() {
            //判断当前窗口是否还存活
            @Override
            public boolean isAlive() {
                // Passes isViewAlive to MallRequest, which can use it to tell whether the view
                // still exists when a result comes in.
                return isViewAlive();
            }

            @Override
            public void onResult(Object tag, String errmsg, JSONObject obj, boolean success) {
                // On failure nothing changes: balanceAmount stays 0, no listeners are bound and
                // payMode stays 0.
                if (success) {
                    //获取余额string
                    String strBalance = JsonUtil.getString(obj, "balance");
                    //进行金额格式化修改
                    String string = PriceUtil.formatPrice(strBalance, false);
                    //解析余额
                    balanceAmount = PriceUtil.toFloat(string);
                    // The raw server string is displayed, while balanceAmount comes from the
                    // formatted copy parsed to float.
                    balanceView.setText("¥ " + strBalance);
                    //一些金额的显示
                    if (order == null) {
                        return;
                    }
                    // This test is strict while bindPayOptions uses >=. With an amount of 50 and a
                    // balance of 50, the channel layouts and a shortfall of 0.0 are shown, yet the
                    // single-choice listeners get bound.
                    if (balanceAmount > order.amount) {   //只能使用余额
                        //隐藏相应的布局
                        payTypeLayout.setVisibility(View.GONE);
                        // The channel layouts are hidden here, but a later loadPayConfig response
                        // calls updatePayTypeVisibility again.
                        showFundsLayout.setVisibility(View.GONE);
                        unionPayLayout.setVisibility(View.GONE);
                        alipayLayout.setVisibility(View.GONE);
                        wxPayLayout.setVisibility(View.GONE);
                    } else {    //必须混合使用,余额不足
                        //显示相应的布局
                        payTypeLayout.setVisibility(View.VISIBLE);
                        showFundsLayout.setVisibility(View.VISIBLE);
                        // The channel layouts follow the enabled flags known at this moment.
                        updatePayTypeVisibility();
                        //显示不足的掌币数
                        float fundAmount = order.amount - balanceAmount;
                        fundsText.setText("余额不足，还需¥ " + fundAmount);
                    }
                    //绑定支付选择方式
                    bindPayOptions();

                }
            }
        });
    }

    /**
     * Binds the checkbox listeners. Callers reach it only after a successful balance load with a
     * non-null order.
     */
    private void bindPayOptions() {
        // With enough balance, the four checkboxes act as radio buttons: checking one sets payMode
        // and unchecks the other three. Those unchecks fire listeners with false, which ignore
        // them.
        if (balanceAmount >= order.amount) {     //余额充足,选择掌币支付
            // Checked before any listener is attached, so payMode stays 0. onClick's case 0 covers
            // this initial state by testing balanceCheck.
            balanceCheck.setChecked(true);         //选中掌币支付
            //设置单选
            this.balanceCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {  //为选中状态
                        //设置掌币支付为单选状态
                        payMode = PAY_TYPE_BALANCE;
                        wxPayCheck.setChecked(false);
                        unionPayCheck.setChecked(false);
                        alipayCheck.setChecked(false);
                        ToastUtil.show(getContext(), "仅余额支付");
                    }
                }
            });
            //设置单选alipay支付
            this.alipayCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        //设置alipay为单选状态
                        payMode = PAY_TYPE_ALIPAY;
                        wxPayCheck.setChecked(false);
                        unionPayCheck.setChecked(false);
                        balanceCheck.setChecked(false);
                        ToastUtil.show(getContext(), "仅alipay支付");
                    }
                }
            });
            //设置wxPay单选支付
            this.wxPayCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        //设置wxpay为单选态
                        payMode = PAY_TYPE_WXPAY;
                        alipayCheck.setChecked(false);
                        unionPayCheck.setChecked(false);
                        balanceCheck.setChecked(false);
                        ToastUtil.show(getContext(), "仅wei" + "x支付");
                    }
                }
            });
            //设置银联支付单选支付
            this.unionPayCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        //设置union为单选状态
                        payMode = PAY_TYPE_UNIONPAY;
                        wxPayCheck.setChecked(false);
                        alipayCheck.setChecked(false);
                        balanceCheck.setChecked(false);
                        ToastUtil.show(getContext(), "仅union支付");
                    }
                }
            });
        } else {//余额不足以支持支付，只能通过余额混合使用
            // Shortfall path: payMode is fixed at 2, and balanceCheck gets no listener, so
            // unchecking it leaves payMode at 2. The channel listeners switch mixedPayMode among
            // 7, 8 and 9.
            payMode = 2;      //混合支付
            if (payMode == 2) { //混合支付的状态下设置余额为全选状态;
                //设置掌币支付为全选状态
                this.balanceCheck.setChecked(true);
                // Each mixed listener clears the other two channels and re-checks balance, because
                // onClick's mixed cases pay only when the channel and the balance are both
                // checked.
                this.alipayCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (b) {
                            //余额混合支付alipay
                            mixedPayMode = MIXED_ALIPAY;
                            //取消其他项的选中
                            wxPayCheck.setChecked(false);
                            unionPayCheck.setChecked(false);
                            //如果alipay被选中,余额自动被选中
                            balanceCheck.setChecked(true);
                            ToastUtil.show(getContext(), "alipay支付");
                        }
                    }
                });
                //设置wxPay支付
                this.wxPayCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (b) {
                            //设置wxPay支付为单选
                            mixedPayMode = MIXED_WXPAY;
                            //取消其他项的选中
                            alipayCheck.setChecked(false);
                            unionPayCheck.setChecked(false);
                            //设置余额被选中
                            balanceCheck.setChecked(true);
                            ToastUtil.show(getContext(), "weix支付");
                        }
                    }
                });

                //设置unionPay支付
                this.unionPayCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (b) {
                            //设置unionpay单选
                            mixedPayMode = MIXED_UNIONPAY;
                            //取消其他选上
                            wxPayCheck.setChecked(false);
                            alipayCheck.setChecked(false);
                            //设置余额项被选中
                            balanceCheck.setChecked(true);
                            ToastUtil.show(getContext(), "union支付");
                        }
                    }
                });

            }

        }

    }

    //根据获取的配置调整的布局
    private void updatePayTypeVisibility() {
        //银联支付
        if (this.unionPayEnabled) {
            // Maps each enabled flag to VISIBLE or GONE. It is called from loadPayConfig's
            // callback and from the shortfall branch of loadBalance, whichever runs later.
            unionPayLayout.setVisibility(View.VISIBLE);
        } else {
            unionPayLayout.setVisibility(View.GONE);
        }
        //支付宝
        if (this.alipayEnabled) {
            alipayLayout.setVisibility(View.VISIBLE);
        } else {
            alipayLayout.setVisibility(View.GONE);
        }
        //微信支付
        if (this.wxPayEnabled) {
            wxPayLayout.setVisibility(View.VISIBLE);
        } else {
            wxPayLayout.setVisibility(View.GONE);
        }


    }

    /**
     * The casts assume each id in fragment_payfororder has the matching widget type; a wrong type
     * throws ClassCastException, and a missing id gives null and then a NullPointerException where
     * a listener is set.
     */
    private void findViews() {
        ddServerLayout = (LinearLayout) rootView.findViewById(R.id.ll_ddServer);
        //数量布局
        qtyLayout = (LinearLayout) rootView.findViewById(R.id.ll_qtyShow);
        ddFeeLayout = (LinearLayout) rootView.findViewById(R.id.ll_DDFee);
        //查找数量，等级，上分费
        productQtyView = (TextView) rootView.findViewById(R.id.tv_receving_product_qty);
        ddLevelView = (TextView) rootView.findViewById(R.id.tv_receving_product_ddLevel);
        ddSubpriceView = (TextView) rootView.findViewById(R.id.tv_receving_product_DDsubprice);
        //标题
        titleView = (TextView) rootView.findViewById(R.id.tv_payfororder_title);
        //副标题
        subtitleView = (TextView) rootView.findViewById(R.id.tv_payfororder_subtitle);
        //待充金额
        priceView = (TextView) rootView.findViewById(R.id.tv_payfororder_price);
        //代充服务
        serverView = (TextView) rootView.findViewById(R.id.tv_payfororder_server);
        //代充手续费
        serverAccountView = (TextView) rootView.findViewById(R.id.tv_payfororder_serverAccount);
        //订单编号
        orderNumberView = (TextView) rootView.findViewById(R.id.tv_payfororder_ordernumber);
        //预计完成时间
        timeView = (TextView) rootView.findViewById(R.id.tv_payfororder_time);
        //余额金额
        balanceView = (TextView) rootView.findViewById(R.id.tv_payfor_banlance);
        //确认支付
        Button confirmPay = (Button) rootView.findViewById(R.id.bt_confirm_paying);
        // The confirm button is kept local, since after this only its click listener is needed.
        headImage = (ImageView) rootView.findViewById(R.id.iv_head);
        confirmPay.setOnClickListener(this);
        //查找合计金额
        totalAccountView = (TextView) rootView.findViewById(R.id.tv_payfor_totalaccount);

        //查找余额支付布局并设置监听
        LinearLayout relativeLayout = (LinearLayout) rootView.findViewById(R.id.ll_blance);
        // The balance row and channel layouts get this as listener, but onClick has no case for
        // their ids, so only the checkboxes change selection.
        relativeLayout.setOnClickListener(this);
        //查找余额选中的checkBox
        balanceCheck = (CheckBox) rootView.findViewById(R.id.cb_check_blance);
        //查找银联支付选中checkBox
        unionPayCheck = (CheckBox) rootView.findViewById(R.id.cb_unionpay);
        //查找支付宝支付选中的checkbox
        alipayCheck = (CheckBox) rootView.findViewById(R.id.cb_alipay);
        //查找微信支付选中的checkbox
        wxPayCheck = (CheckBox) rootView.findViewById(R.id.cb_wxpay);
        //查找支付方式选择的布局
        payTypeLayout = (LinearLayout) rootView.findViewById(R.id.ll_choosePayType);
        //显示掌币缺失布局
        showFundsLayout = (LinearLayout) rootView.findViewById(R.id.ll_showFunds);
        //查找显示不足掌币值
        fundsText = (TextView) rootView.findViewById(R.id.tv_showFunds);
        //查找银联支付布局
        unionPayLayout = (LinearLayout) rootView.findViewById(R.id.ll_unionpay);
        //查找支付宝支付布局
        alipayLayout = (LinearLayout) rootView.findViewById(R.id.ll_alipay);
        //查找微信支付布局
        wxPayLayout = (LinearLayout) rootView.findViewById(R.id.ll_wxpay);
        //为三种支付添加响应事件
        unionPayLayout.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);
        wxPayLayout.setOnClickListener(this);


    }


    /**
     * The only branch handles the confirm button. It switches on payMode and, for 2, on
     * mixedPayMode, checking the checkboxes again before starting any payment.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_confirm_paying:  //确定支付
                switch (payMode) {
                    // State 0 comes from the sufficient-balance path before the user touches any
                    // checkbox: balanceCheck was pre-checked, so confirming goes to the balance
                    // password dialog.
                    case 0:   //没有选择支付方式的单选状态
                        //余额支付
                        if (balanceCheck.isChecked()) {  //判断余额支付是否选中
                            ToastUtil.show(getContext(), "余额支付");
                            showPasswordDialog();
                        } else {
                            ToastUtil.show(getContext(), "请选择支付方式");
                        }
                        break;
                    // Case 1 does not test balanceCheck again, so unchecking balance after
                    // selecting it still leads to the password dialog.
                    case 1:  //选择全选的状态-余额支付状态
                        //跳转到余额支付
                        ToastUtil.show(getContext(), "余额支付");
                        showPasswordDialog();
                        break;
                    // Shortfall path: nothing starts until a channel is picked, and the chosen
                    // channel must still be checked with balance.
                    case 2:  //余额不能单选，混合支付状态
                        switch (mixedPayMode) {
                            case 0:  //没有选择混合支付方式
                                //判断是否被混合选中
                                if (balanceCheck.isChecked()) {   //余额被选中
                                    //用户没有选择具体的混合支付方式
                                    ToastUtil.show(getContext(), "余额不足,请混合支付");
                                } else {
                                    ToastUtil.show(getContext(), "请选择支付方式");
                                }
                                break;
                            // Example: balance 30, amount 100, user checks Alipay, so mixedPayMode
                            // is 7; confirming starts startAliPayWithBalance with a request amount
                            // of 70.
                            case 7:  //余额-支付宝支付
                                //判断余额支付是不是被选中
                                if (alipayCheck.isChecked() && balanceCheck.isChecked()) {  //余额被混合选中
                                    //具体选择支付宝支付
                                    ToastUtil.show(getContext(), "余额-支付宝支付");
                                    startAliPayWithBalance();
                                } else {
                                    //余额没有被混合选中
                                    if (balanceCheck.isChecked()) { //判断余额是否被选上
                                        ToastUtil.show(getContext(), "请混合另外一种支付方式");
                                    } else {
                                        ToastUtil.show(getContext(), "请选择余额加任一支付方式");
                                    }
                                }
                                break;
                            case 8:  //余额-微信支付
                                //判断余额是否有混合选中
                                if (wxPayCheck.isChecked() && balanceCheck.isChecked()) {
                                    ToastUtil.show(getContext(), "余额-微信支付");
                                    startWxPayWithBalance();
                                } else {
                                    //判断余额是否被混合选中
                                    if (balanceCheck.isChecked()) {  //是的话
                                        ToastUtil.show(getContext(), "请混合另外一种支付方式");
                                    } else {
                                        //余额没有被混合选中
                                        ToastUtil.show(getContext(), "请选择余额加任一支付方式");
                                    }
                                }
                                break;
                            case 9:  //余额-银联支付
                                // Case 9 calls startUnionPay, the UnionPay-plus-balance path, not
                                // startUnionPayOnly.
                                if (unionPayCheck.isChecked() && balanceCheck.isChecked()) {
                                    ToastUtil.show(getContext(), "余额-银联支付");
                                    startUnionPay();
                                } else {
                                    //判断是否被混合选中
                                    if (balanceCheck.isChecked()) {
                                        ToastUtil.show(getContext(), "请混合另外一种支付方式");
                                    } else {
                                        ToastUtil.show(getContext(), "请选择余额加任一支付方式");
                                    }
                                }
                                break;
                        }
                        break;
                    // Cases 3 to 5 are reachable only through the sufficient-balance listeners,
                    // and each charges the full order amount to one channel.
                    case 3:  //支付宝支付
                        if (alipayCheck.isChecked()) {
                            //跳转到只支付宝支付
                            ToastUtil.show(getContext(), "只使用支付宝支付");
                            startAliPayOnly();
                        } else {
                            ToastUtil.show(getContext(), "请选择支付方式");
                        }
                        break;
                    case 4: //微信支付
                        if (wxPayCheck.isChecked()) {
                            //跳转到只微信支付
                            ToastUtil.show(getContext(), "只使用微信支付");
                            startWxPayOnly();
                        } else {
                            ToastUtil.show(getContext(), "请选择支付方式");
                        }
                        break;
                    case 5: //银联支付
                        if (unionPayCheck.isChecked()) {
                            //跳转到只银联支付
                            ToastUtil.show(getContext(), "只使用银联支付");
                            startUnionPayOnly();
                        } else {
                            ToastUtil.show(getContext(), "请选择支付方式");
                        }
                        break;
                    // Any other payMode value does nothing.
                    default:
                        break;
                }
        }
    }

    //银联和余额混合支付
    private void startUnionPay() {
        //存取checkOrder请求数据结构
        RechargeOrder request;
        //创建一个充值请求
        request = buildDepositRequest();
        //确定支付类型
        request.payType = RechargeOrder.PayType.EnPay_UnionPay;
        //跳转到PayGoodsActivity
        PayGoodsActivity.startPay(getActivity(), PayForOrderFragment.this, request, true);


    }

    //构建一个新的充值请求
    private RechargeOrder buildDepositRequest() {
        //获取不足的掌币
        float fundAmount = order.amount - balanceAmount;
        // Builds the shortfall request: amount is order.amount minus balanceAmount, the target is
        // a commodity deposit, and request.orderNo receives the order title while request.orderId
        // gets the order number. payType is left for the caller.
        RechargeOrder request;
        //创建一个充值请求
        request = new RechargeOrder();
        request.flag = RechargeOrder.STATUS_PAID;
        //充值目标
        request.rechargeTarget = RechargeOrder.RechargeTarget.ENRechargeTarget_CommodityDeposit;
        request.orderNo = order.title;
        request.orderId = order.orderNo;
        request.amount = fundAmount;
        return request;
    }

    //微信和余额混合支付
    private void startWxPayWithBalance() {

        // Builds the same fields as buildDepositRequest inline and sets WxPay before starting.
        float fundAmount = order.amount - balanceAmount;
        RechargeOrder request = new RechargeOrder();
        //判断微信是否安装
        if (PayGoodsActivity.checkWxPayAvailable(getActivity(), rootView)) {
            //微信支付可用，安装了微信
            request.payType = RechargeOrder.PayType.EnPay_WxPay;//微信支付
            // Only runs when checkWxPayAvailable returns true; otherwise no payment starts and
            // nothing else happens in this method.
            request.flag = RechargeOrder.STATUS_PAID;
            request.rechargeTarget = RechargeOrder.RechargeTarget.ENRechargeTarget_CommodityDeposit;
            request.orderNo = this.order.title;
            request.orderId = this.order.orderNo;
            request.amount = fundAmount;
            PayGoodsActivity.startPay(getActivity(), this, request, true);
        }
    }

    //支付宝+余额混合支付
    private void startAliPayWithBalance() {
        //存取checkOrder请求数据结构
        RechargeOrder request;
        //创建一个充值请求
        request = buildDepositRequest();
        //确定支付类型
        request.payType = RechargeOrder.PayType.EnPay_AliPay;
        //跳转到PayGoodsActivity
        PayGoodsActivity.startPay(getActivity(), PayForOrderFragment.this, request, true);
    }

    /**
     * Reached only after the password dialog reports a correct password. It charges the full
     * order.amount with the balance pay type and, unlike the deposit builder, sets no
     * rechargeTarget.
     */
    private void startBalancePay() {
        float fundAmount = order.amount;
        RechargeOrder request = new RechargeOrder();
        request.flag = RechargeOrder.STATUS_PAID;
        request.orderNo = order.title;
        request.orderId = order.orderNo;
        request.payType = RechargeOrder.PayType.EnPay_BalancePay;
        request.amount = fundAmount;
        PayGoodsActivity.startPay(getActivity(), PayForOrderFragment.this, request, true);
    }

    /**
     * Full-amount UnionPay request: only payType is added to what buildFullRequest sets.
     */
    void startUnionPayOnly() {
        RechargeOrder request = buildFullRequest();

        request.payType = RechargeOrder.PayType.EnPay_UnionPay;
        PayGoodsActivity.startPay(getActivity(), this, request, true);
    }

    /**
     * Shared by the channel-only paths: flag, title, order number and the full order.amount, with
     * no rechargeTarget and no payType.
     */
    private RechargeOrder buildFullRequest() {
        float fundAmount = order.amount;
        RechargeOrder request = new RechargeOrder();
        request.flag = RechargeOrder.STATUS_PAID;
        request.orderNo = order.title;
        request.orderId = order.orderNo;
        request.amount = fundAmount;
        return request;
    }

    //支付宝只支付
    void startAliPayOnly() {
        // Full-amount Alipay request, built the same way as startUnionPayOnly apart from payType.
        RechargeOrder request = buildFullRequest();
        request.payType = RechargeOrder.PayType.EnPay_AliPay;
        PayGoodsActivity.startPay(getActivity(), this, request, true);
    }

    //只使用微信支付
    void startWxPayOnly() {
        // Full-amount WxPay request. As in the mixed WxPay path, it is built and started only when
        // checkWxPayAvailable returns true.
        float fundAmount = order.amount;
        RechargeOrder request = new RechargeOrder();
        if (PayGoodsActivity.checkWxPayAvailable(getActivity(), rootView)) {
            //微信支付可用，安装了微信
            request.payType = RechargeOrder.PayType.EnPay_WxPay;//微信支付
            request.flag = RechargeOrder.STATUS_PAID;
            request.orderNo = this.order.title;
            request.orderId = this.order.orderNo;
            request.amount = fundAmount;
            PayGoodsActivity.startPay(getActivity(), this, request, true);
        }
    }

    /**
     * Asks the server which channels are enabled and updates the channel layouts. It runs once
     * from createView, alongside the balance request.
     */
    void loadPayConfig() {
        String url = MallRequest.apiUrl;
        // The endpoint path is appended to MallRequest.apiUrl.
        url += "/App/get_app_system_data2";
        new MallRequest(url, 0).execute(new MallRequest.ResultCallback() {
            @Override
            public void onResult(Object tag, String errmsg, JSONObject obj, boolean success) {
                if (success) {
                    // Each flag is true only when the value equals 1, with 1 passed as the default
                    // to getInt; a returned 0 or 2 disables the channel.
                    wxPayEnabled = JsonUtil.getInt(obj, "wxpay_android_enable", 1) == 1; //微信支付是否可用
                    alipayEnabled = JsonUtil.getInt(obj, "alipay_android_enable", 1) == 1; //支付宝是否可用
                    unionPayEnabled = JsonUtil.getInt(obj, "unipay_android_enable", 1) == 1; //银联支付是否可用

                    // Only runs on success; after a failure the flags keep their true defaults.
                    updatePayTypeVisibility();
                }
            }


            // Uses the same isViewAlive check as the balance request.
            @Override
            public boolean isAlive() {
                return isViewAlive();
            }
        });
    }


    /**
     * Handles the result of a payment started through PayGoodsActivity.startPay with this fragment
     * as host.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only requestCode 260 with non-null data is handled; a result without data leaves the
        // user on this page.
        if (data != null) {
            switch (requestCode) {
                case 260:
                    // Any result code other than RESULT_OK is handled as a failure: the message
                    // from PayResult is toasted and the failure fragment opens.
                    if (resultCode != Activity.RESULT_OK) {
                        PayResult payResult = PayResult.fromIntent(data);
                        //充值失败
                        ToastUtil.show(getContext(), payResult.message);
                        //跳转到付款失败界面
                        PaymentFailedFragment fragment = new PaymentFailedFragment();

                        // Both outcomes pass order.orderNo to the next fragment, so order must
                        // still be set when the result arrives.
                        fragment.setOrderNo(order.orderNo);
                        FragmentNavigator.gotoFragment(this, fragment, 0, false);


                    } else {
                        //充值成功
                        //跳转到付款成功界面
                        PaymentCompletionFragment fragment = new PaymentCompletionFragment();
                        fragment.setOrderNo(order.orderNo);
                        FragmentNavigator.gotoFragment(this, fragment, 0, false);

                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds a TitleBar from the activity with a title and back button and hides the right button.
     * It runs at creation and again on each visibility change.
     */
    private void setupDialog() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("支付订单");
        titleBar.showBackButton();  //设置返回键可见

        titleBar.setRightVisible(false);    //关闭右上角的按钮
    }

    /**
     * Asks for the password before a balance-only payment; only a correct check leads to
     * startBalancePay.
     */
    private void showPasswordDialog() {
        PasswordConfirmPopup.PasswordConfirmCallback confirmCallback = new PasswordConfirmPopup.PasswordConfirmCallback() {


            @Override
            public void onPasswordChecked(boolean right, int lastHit) {
                // lastHit is not used; a wrong password starts no payment here.
                if (right){
                    //密码输入正确，
                    startBalancePay();
                }
            }

            // Cancelling the dialog does nothing, so the page stays as it was.
            @Override
            public void onCancel() {

            }

            @Override
            public boolean checkPassword(String password) {
                // The input is encoded with PasswordEncoder, then compared for equality with the
                // value read from the current user's info.
                String password2 = PasswordEncoder.encode(password);     //加密输入的密码
                return AccountManager.getInstance().getUserInfo().getShopAddress().equals(password2);
            }
        };
        PasswordConfirmPopup pwdDlg = new PasswordConfirmPopup(getContext(), confirmCallback);
        //支付密码
        pwdDlg.setHint2("请输入密码");
        // Configures the popup with the key and number given here before it is shown.
        pwdDlg.init("LookPassword", 5);
        // Anchored to this fragment's view, which getView returns only after createView has run.
        pwdDlg.setPopupVisible(this.getView(), true);
    }

    /**
     * Re-applies the title bar setup for any visibility value, not only when the fragment becomes
     * visible.
     */
    @Override
    public void onVisibilityChanged(int visibility) {
        setupDialog();
    }

    //订单信息
    public void setOrder(OrderDetail order) {
        // Must be called before the view is created, because bindOrderInfo and the balance
        // callback read this field.
        this.order = order;
    }
}
