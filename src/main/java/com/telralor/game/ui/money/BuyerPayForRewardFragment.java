/*
 * Shows the payment screen for a tip order: the seller's name, avatar and ratings, the amount due,
 * the available balance and a set of payment checkboxes. When the user pays, it hands a
 * RechargeOrder to PayGoodsActivity, then opens a completion or failure fragment depending on the
 * result that comes back. setOrderArgs must supply the order id, price and details before the view
 * is created, because createView fills the screen from them at once. After the views are bound,
 * two requests start: one reads which third-party channels are enabled, and the other reads the
 * balance and then installs the checkbox listeners. Those listeners write payMode, and mixPayMode
 * when the balance is short. The pay button reads both fields, plus the checkbox states, to choose
 * between balance only (after a password check), one third-party channel, or balance plus a
 * channel that covers the shortfall.
 */
package com.telralor.game.ui.money;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.api.MallRequest.ResultCallback;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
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
import com.telralor.game.ui.component.RatingBar;
import com.telralor.game.ui.component.RoundImageView;
import com.telralor.game.ui.pay.PayGoodsActivity;
import com.telralor.game.util.ImageLoaderUtils;
import com.telralor.game.util.PriceUtil;
import com.telralor.game.zhaodd.R;

import java.util.Formatter;

import org.json.JSONObject;

/**
 * 买家付款,打赏订单
 */
public class BuyerPayForRewardFragment extends FragmentRoot implements OnClickListener {
    private LinearLayout balancePayLayout, unionPayLayout, alipayLayout, wxPayLayout;//余额支付,银联支付,支付宝支付,微信支付
    /**
     * All three start false, so the third-party rows only become visible once the config response
     * enables them through refreshPayOptions.
     */
    private boolean unionPayEnabled = false, alipayEnabled = false, wxPayEnabled = false;//银联支付,支付宝支付,微信支付是否开启
    private ImageView collectIcon,rankIcon;//收藏,排名图标
    /**
     * Kept only in memory: the collect icon flips it and shows a toast, and nothing here sends it
     * anywhere.
     */
    private boolean collected;//是否收藏
    private TextView orderName, orderTime;//订单名称,订单时间
    private TextView workerScoreText, sysScoreText;//卖家星级,接单效率星级
    private RoundImageView headImage;//卖家头像
    private RatingBar workerRating,sysRating;//卖家星级条,接单效率星级条
    private TextView balanceText,accountText,payNumberText;//可用余额,应付金额,支付金额
    private View rootView;
    private CheckBox balanceCheck,unionPayCheck,alipayCheck,wxPayCheck;//余额复选,银联复选,支付宝复选,微信复选


    private String orderId;//订单id
    private String orderPrice;//订单金额
    private OrderDetail orderInfo;//订单详情
    private BalanceLoader balanceLoader;//余额加载器
    /**
     * Formatted balance set in the balance callback; the mixed-payment request subtracts it from
     * payAmount to get the shortfall.
     */
    private String balanceAmount; // 余额
    /**
     * Formatted order price set in showOrderInfo, before loadBalance runs, so the balance callback
     * always has an amount to compare against.
     */
    private String payAmount; // 支付金额
    /**
     * Stays 0 when the balance covers the order, because the balance box is checked before its
     * listener is attached; onClick handles 0 by looking at balanceCheck directly.
     */
    private int payMode = 0;//1余额,2余额不足需混合支付,3支付宝,4微信,5银联
    /**
     * Only read when payMode is 2; it remembers the last third-party box that was checked, even if
     * that box has since been unchecked.
     */
    private int mixPayMode = 0;//混合支付:7支付宝,8微信,9银联
    
    //加载视图
	@Override
	protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Every later step looks up views through rootView, so it must be inflated first.
		rootView = inflater.inflate(R.layout.fragment_buyer_pay_for_reward, container, false);
		
		initTitle();			// 添加标题
		// Must run before loadPayConfig and initData, because both the response callbacks and
		// showOrderInfo write to the views bound here.
		bindViews();			// 定义元素
		// Its callback calls refreshPayOptions, which shows every enabled row. If this response
		// arrives after the balance response, rows hidden for a sufficient balance become visible
		// again.
		loadPayConfig();		// 加载支付配置(银联支付,支付宝支付,微信支付)
		initData();
		return rootView;
	}
	//显示订单信息,加载账户余额
    private void initData() {
        // Runs first so that payAmount is set before the balance request compares against it.
        showOrderInfo();
        loadBalance();
    }
    
  //加载账户余额
    private void loadBalance() {
        balanceLoader = new BalanceLoader();
        // On failure nothing happens: the balance text stays unchanged and no checkbox listeners
        // are installed, so payMode stays 0.
        balanceLoader.load(new ResultCallback() {
            @Override
            public void onResult(Object resultObj, String content, JSONObject jsonData, boolean success) {
                if (success) {
                    // The raw balance string is shown as it arrives, while a formatted copy is
                    // stored in balanceAmount for the later comparisons.
                    String balance = JsonUtil.getString(jsonData, "balance");
                    float balanceFloat = PriceUtil.toFloat(balance);
                    float payfloat = PriceUtil.toFloat(payAmount);

                    balanceAmount = PriceUtil.formatPrice(balance, false);
                    balanceText.setText("可用余额:¥ " + balance);
                    // Example: with balance 50.00 and pay 50.00 the balance covers the order, so
                    // all three third-party rows are hidden. With balance 30.00 they follow the
                    // channel config instead.
                    if (balanceFloat >= payfloat) {
                        unionPayLayout.setVisibility(View.GONE);
                        alipayLayout.setVisibility(View.GONE);
                        wxPayLayout.setVisibility(View.GONE);
                    } else {
                        refreshPayOptions();
                    }
                    // Called only after balanceAmount is set above, since the listener setup
                    // branches on balance against pay.
                    bindPayCheckListeners();
                }
            }

            @Override
            public boolean isAlive() {
                // Links the callback's lifetime to this fragment's view, so the response is tied
                // to whether the screen still exists.
                return BuyerPayForRewardFragment.this.isViewAlive();
            }
        });
    }
    
  //显示订单信息
    private void showOrderInfo() {
        // Dereferences orderInfo straight away, so setOrderArgs must have supplied a non-null
        // OrderDetail before the view is created.
        orderName.setText(orderInfo.seller);
        orderTime.setText("已安全代练" + orderInfo.ddRemainTime + "小时");

        // An empty URL falls back to the bundled default avatar. equals is called on the field
        // itself, so the URL must not be null.
        if(orderInfo.sellerHeadUrl.equals("")){
            headImage.setImageResource(R.drawable.head_0);
        }else{
            ImageLoaderUtils.displayImage2(orderInfo.sellerHeadUrl,headImage,true);
        }

        workerRating.setClickable(false);
        sysRating.setClickable(false);

        // The bars receive the raw scores, while the bracketed text below shows a rounded-up band.
        workerRating.setStar(orderInfo.workerScore);
        sysRating.setStar(orderInfo.workerEfficientScore);

        //判断工人星级和效率星级是否有依据，小于2星则取2，2-4星则取4，4-5星则取5
        if(orderInfo.workerScore > 0 && orderInfo.workerScore < 2){
            workerScoreText.setText("(2.0)");
            rankIcon.setImageResource(R.drawable.ic_zuanshi2);
        }else if(orderInfo.workerScore >= 2 && orderInfo.workerScore < 4){
            workerScoreText.setText("(4.0)");
            rankIcon.setImageResource(R.drawable.ic_zuanshi3);
        } else if(orderInfo.workerScore >= 4 && orderInfo.workerScore <= 5){
            workerScoreText.setText("(5.0)");
            rankIcon.setImageResource(R.drawable.ic_zuanshi5);
        }

        // Same banding for the efficiency score, but without a rank icon.
        if(orderInfo.workerEfficientScore > 0 && orderInfo.workerEfficientScore < 2){
            sysScoreText.setText("(2.0)");
        }else if(orderInfo.workerEfficientScore >= 2 && orderInfo.workerEfficientScore < 4){
            sysScoreText.setText("(4.0)");
        } else if(orderInfo.workerEfficientScore >= 4 && orderInfo.workerEfficientScore <=5){
            sysScoreText.setText("(5.0)");
        }

        float price = PriceUtil.toFloat(orderPrice);
        // Always two decimals for display; for example 12.5 becomes "12.50".
        String payment = new Formatter().format("%.2f",price).toString();

        // The stored amount goes through PriceUtil.formatPrice, separately from the display string
        // above, and is reused by the balance check and by the payment requests.
        payAmount = PriceUtil.formatPrice(orderPrice, false);
        accountText.setText("¥ "+payment);
        payNumberText.setText("¥ "+payment);
    }
    
  //加载支付配置(银联支付,支付宝支付,微信支付)
    private void loadPayConfig() {
        // Reads system settings; only the three Android pay-enable flags are used here.
        final String url = MallRequest.apiUrl + "/App/get_app_system_data2";
        MallRequest request = new MallRequest(url, 0);
        request.execute(new ResultCallback() {
            @Override
            public void onResult(Object resultObj, String content, JSONObject jsonData, boolean success) {
                if (success) {
                    // A missing flag defaults to 1, so a channel counts as enabled unless the
                    // response sets it to something other than 1.
                    wxPayEnabled = JsonUtil.getInt(jsonData, "wxpay_android_enable", 1) == 1;
                    alipayEnabled = JsonUtil.getInt(jsonData, "alipay_android_enable", 1) == 1;
                    unionPayEnabled = JsonUtil.getInt(jsonData, "unipay_android_enable", 1) == 1;
                    refreshPayOptions();
                } else {
                    // On failure the flags stay false, and the server message (or a generic
                    // fallback) is toasted.
                    String strResult = MallRequest.getMessage(jsonData, content, "未知错误");
                    ToastUtil.show(BuyerPayForRewardFragment.this.getContext(), strResult);
                }
            }

            @Override
            public boolean isAlive() {
                return BuyerPayForRewardFragment.this.isViewAlive();
            }
        });
    }
    //按配置显示支付方式
    private void refreshPayOptions() {
        // Shows or hides each row on its own flag alone; the balance has no effect here.
        if (unionPayEnabled) {
            unionPayLayout.setVisibility(View.VISIBLE);
        } else {
            unionPayLayout.setVisibility(View.GONE);
        }
        if (alipayEnabled) {
            alipayLayout.setVisibility(View.VISIBLE);
        } else {
            alipayLayout.setVisibility(View.GONE);
        }
        if (wxPayEnabled) {
            wxPayLayout.setVisibility(View.VISIBLE);
        } else {
            wxPayLayout.setVisibility(View.GONE);
        }
    }
    
  //定义元素
    private void bindViews() {
        headImage = (RoundImageView)rootView.findViewById(R.id.iv_head);
        rankIcon = (ImageView)rootView.findViewById(R.id.iv_rankLevel);
        collectIcon = (ImageView) rootView.findViewById(R.id.iv_yetCollect);
        orderName = (TextView) rootView.findViewById(R.id.tv_ddName);
        orderTime = (TextView) rootView.findViewById(R.id.tv_ddTime);

        workerScoreText = (TextView) rootView.findViewById(R.id.tv_realWorkerScore);
        sysScoreText = (TextView) rootView.findViewById(R.id.tv_realWorkerSysScore);

        workerRating = (RatingBar)rootView.findViewById(R.id.worker_score);
        sysRating = (RatingBar)rootView.findViewById(R.id.worker_score_sys);

        balancePayLayout = (LinearLayout) rootView.findViewById(R.id.ll_exprice_banlance);
        unionPayLayout = (LinearLayout) rootView.findViewById(R.id.ll_exprice_unionpay);
        alipayLayout = (LinearLayout) rootView.findViewById(R.id.ll_exprice_alipay);
        wxPayLayout = (LinearLayout) rootView.findViewById(R.id.ll_exprice_wxpay);
        // The pay button is not kept as a field; its clicks go to this fragment's onClick, which
        // switches on the view id.
        View btnSubmit = rootView.findViewById(R.id.bt_startPay);

        balanceText = (TextView)rootView.findViewById(R.id.tv_banlance);
        accountText = (TextView)rootView.findViewById(R.id.tv_account);
        payNumberText = (TextView)rootView.findViewById(R.id.tv_showPayNumber);

        btnSubmit.setOnClickListener(this);
        // These rows are registered with onClick, but onClick only acts on the pay button's id.
        unionPayLayout.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);
        wxPayLayout.setOnClickListener(this);

        balanceCheck = (CheckBox) rootView.findViewById(R.id.cb_exprice_banlance);
        alipayCheck = (CheckBox) rootView.findViewById(R.id.cb_exprice_alipay);
        wxPayCheck = (CheckBox) rootView.findViewById(R.id.cb_exprice_wxpay);
        unionPayCheck = (CheckBox) rootView.findViewById(R.id.cb_exprice_unionpay);

        // Toggles the collect icon and the collected flag, showing a matching toast each time.
        collectIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!collected){//未收藏，点击更改图标并提示
                    collectIcon.setImageResource(R.drawable.new_collect_fous);
                    ToastUtil.show(getActivity(),"已关注");
                    collected =true;
                }else{//已收藏，点击更改图标并提示
                    collectIcon.setImageResource(R.drawable.new_uncollect_fous);
                    ToastUtil.show(getActivity(), "取消关注");
                    collected =false;
                }
            }
        });
    }
    
  //绑定复选框支付方式监听事件
    private void bindPayCheckListeners() {
		// Reparses the stored strings rather than reusing the callback's floats, so the same
		// formatted values decide both here and in the payment requests.
		float balanceFloat = PriceUtil.toFloat(balanceAmount);
        float payfloat = PriceUtil.toFloat(payAmount);
        
        if (balanceFloat >= payfloat) {
            // Checked before any listener is attached, so no callback fires and payMode stays 0;
            // onClick's case 0 then treats a checked balance box as balance payment.
            balanceCheck.setChecked(true);
            // Balance-only mode: each box, when checked, sets its own payMode and unchecks the
            // others. The resulting unchecked callbacks are ignored, because every listener acts
            // only on isChecked true.
            balanceCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked == true) {
                        payMode = 1;
                        wxPayCheck.setChecked(false);
                        unionPayCheck.setChecked(false);
                        alipayCheck.setChecked(false);
                        ToastUtil.show(getContext(), "仅余额支付");
                    }
                }
            });


            // Checking alipay switches to payMode 3 and clears the balance box, so the order is
            // paid entirely by alipay.
            alipayCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked == true) {
                        payMode = 3;
                        wxPayCheck.setChecked(false);
                        unionPayCheck.setChecked(false);
                        balanceCheck.setChecked(false);
                        ToastUtil.show(getContext(), "仅alipay支付");
                    }
                }
            });

            // Same as alipay, for payMode 4.
            wxPayCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked == true) {
                        payMode = 4;
                        alipayCheck.setChecked(false);
                        unionPayCheck.setChecked(false);
                        balanceCheck.setChecked(false);
                        ToastUtil.show(getContext(), "仅weix支付");
                    }
                }
            });

            // Same as alipay, for payMode 5.
            unionPayCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked == true) {
                        payMode = 5;
                        wxPayCheck.setChecked(false);
                        alipayCheck.setChecked(false);
                        balanceCheck.setChecked(false);
                        ToastUtil.show(getContext(), "仅union支付");
                    }
                }
            });
		} else {
            // The balance is short, so every payment is mixed: the balance box is forced on, and
            // the third-party boxes only choose mixPayMode. No listener is put on the balance box
            // in this branch.
            payMode = 2;
            if ( payMode == 2 ) {
                balanceCheck.setChecked(true);

                // Each listener checks balanceCheck again, because the mixed request needs the
                // balance part as well as the third-party part.
                alipayCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked == true) {
                            mixPayMode = 7;
                            wxPayCheck.setChecked(false);
                            unionPayCheck.setChecked(false);
                            balanceCheck.setChecked(true);
                            ToastUtil.show(getContext(), "alipay支付");
                        }
                    }
                });

                wxPayCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked == true) {
                            mixPayMode = 8;
                            alipayCheck.setChecked(false);
                            unionPayCheck.setChecked(false);
                            balanceCheck.setChecked(true);
                            ToastUtil.show(getContext(), "weix支付");
                        }
                    }
                });

                unionPayCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked == true) {
                            mixPayMode = 9;
                            wxPayCheck.setChecked(false);
                            alipayCheck.setChecked(false);
                            balanceCheck.setChecked(true);
                            ToastUtil.show(getContext(), "union支付");
                        }
                    }
                });
            }
		}
        
    }
    
  //添加标题
    private void initTitle() {
        // Builds a fresh TitleBar on each call and sets the title, back button and hidden right
        // action.
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("打赏订单");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    //重新添加标题
    @Override
    public void onVisibilityChanged(int visibility)
    {
        // Reapplies the title each time visibility changes, using the same setup as at creation.
        initTitle();
    }
    
    
    //支付结果
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null Intent is ignored completely, so the screen stays as it is.
        if(data != null) {
            // Only the result under request code 260 is handled here.
            if (requestCode == 260)
            {
                // Any code other than RESULT_OK, including cancel, counts as failure: it opens the
                // failure fragment with the order id and price, then toasts the message read from
                // the Intent.
                if ( resultCode != Activity.RESULT_OK )
                {
	                PayResult payResult = PayResult.fromIntent(data);
	                PaymentAwardFailedFragment paymentFailedFragment = new PaymentAwardFailedFragment();
	                paymentFailedFragment.setOrderInfo(orderId,PriceUtil.toFloat(orderPrice));
	                FragmentNavigator.gotoFragment(this, paymentFailedFragment, 0, false);
                    ToastUtil.show(getContext(), payResult.message);
				}
				else 
			    {
                    // On success, the pay_detail extra is shown as the toast, and the completion
                    // fragment receives the order id and the full order price.
                    String result = data.getStringExtra("pay_detail");
                    PaymentAwardCompletionFragment paymentAwardCompletionFragment = new PaymentAwardCompletionFragment();
                    paymentAwardCompletionFragment.setOrderInfo(orderId,PriceUtil.toFloat(orderPrice));
                    FragmentNavigator.gotoFragment(this, paymentAwardCompletionFragment, 0, false);
                    ToastUtil.show(getContext(), result);
				}
	    	}
	    }
    }

    @Override
    public void onClick(View v) {
        // Only the pay button is acted on; clicks on the payment rows fall through the switch.
        switch (v.getId()) {
            case R.id.bt_startPay:
                switch (payMode) {
                    // Sufficient balance with no box touched (or no balance loaded at all): the
                    // balance box alone decides whether to go to the password check.
                    case 0:
                        if (balanceCheck.isChecked()) {
                            ToastUtil.show(getContext(), "余额支付");
                            verifyPayPassword();
                        } else {
                            ToastUtil.show(getContext(), "请选择支付方式");
                        }
                        break;
                    // Set only when the user checks the balance box again after trying another
                    // channel.
                    case 1:
                        ToastUtil.show(getContext(), "余额支付");
                        verifyPayPassword();
                        break;
                    // Short balance: mixPayMode picks the channel. For example, 7 with both the
                    // alipay and balance boxes checked starts payMixedAlipay; otherwise the toast
                    // says what is still missing.
                    case 2:
                        switch (mixPayMode){
                            // No third-party box has been checked yet in mixed mode, so nothing is
                            // paid.
                            case 0:
                                if (balanceCheck.isChecked() ) {
                                    ToastUtil.show(getContext(), "余额不足,请混合支付");
                                }else{
                                    ToastUtil.show(getContext(), "请选择支付方式");
                                }
                                break;
                            case 7:
                                if(alipayCheck.isChecked() && balanceCheck.isChecked()){
                                    ToastUtil.show(getContext(), "余额-支付宝支付");payMixedAlipay();
                                }else{
                                    if(balanceCheck.isChecked()){
                                        ToastUtil.show(getContext(), "请混合另外一种支付方式");
                                    }else{
                                        ToastUtil.show(getContext(), "请选择余额加任一支付方式");
                                    }
                                }
                                break;
                            case 8:
                                if(wxPayCheck.isChecked()&&balanceCheck.isChecked()){
                                    ToastUtil.show(getContext(), "余额-微信支付");payMixedWeChat();
                                }else{
                                    if(balanceCheck.isChecked()){
                                        ToastUtil.show(getContext(), "请混合另外一种支付方式");
                                    }else{
                                        ToastUtil.show(getContext(), "请选择余额加任一支付方式");
                                    }
                                }
                                break;
                            case 9:
                                if(unionPayCheck.isChecked() && balanceCheck.isChecked()){
                                    ToastUtil.show(getContext(), "余额-银联支付");payMixedUnion();
                                }else{
                                    if(balanceCheck.isChecked()){
                                        ToastUtil.show(getContext(), "请混合另外一种支付方式");
                                    }else{
                                        ToastUtil.show(getContext(), "请选择余额加任一支付方式");
                                    }
                                }
                                break;
                        }
                        break;
                    // Cases 3 to 5 check the box again, because unchecking a box does not reset
                    // payMode.
                    case 3:
                        if (alipayCheck.isChecked() ) {
                            ToastUtil.show(getContext(), "只使用支付宝支付");
                            payByAlipay();
                        } else {
                            ToastUtil.show(getContext(), "请选择支付方式");
                        }
                        break;
                    case 4:
                        if (wxPayCheck.isChecked() ) {
                            ToastUtil.show(getContext(), "只使用微信支付");
                            payByWeChat();
                        } else {
                            ToastUtil.show(getContext(), "请选择支付方式");
                        }
                        break;
                    case 5:
                        if (unionPayCheck.isChecked() ) {
                            ToastUtil.show(getContext(), "只使用银联支付");
                            payByUnion();
                        } else {
                            ToastUtil.show(getContext(), "请选择支付方式");
                        }
                        break;
                }
                break;
        }
    }
    
    /**
     * Charges the whole amount to one channel; payMode 5 leads here.
     */
    private void payByUnion() {
        RechargeOrder requestParam = createPayRequest();
        requestParam.payType = RechargeOrder.PayType.EnPay_UnionPay;
        PayGoodsActivity.startPay(this.getActivity(), this, requestParam, true);
    }

    private void payByWeChat() {
        // Continues only if checkWxPayAvailable reports true; otherwise nothing is sent.
        if ( PayGoodsActivity.checkWxPayAvailable(getActivity(), rootView) )
        {
	        RechargeOrder requestParam = createPayRequest();
	        requestParam.payType = RechargeOrder.PayType.EnPay_WxPay;
	        PayGoodsActivity.startPay(this.getActivity(), this, requestParam, true);
        }
    }

    private void payByAlipay() {
        RechargeOrder requestParam = createPayRequest();
        requestParam.payType = RechargeOrder.PayType.EnPay_AliPay;
        PayGoodsActivity.startPay(this.getActivity(), this, requestParam, true);
    }

        /**
         * Builds the single-channel request for the full payAmount, with the fixed order label and
         * the order id.
         */
        private RechargeOrder createPayRequest() {
        // Uses the formatted payAmount, not the raw orderPrice string.
        float needPayAmount = PriceUtil.toFloat(payAmount);
        RechargeOrder param = new RechargeOrder();
        param.flag = RechargeOrder.TIMEOUT_SECONDS;
        param.orderNo = "打赏";
        param.orderId = orderId;
        param.amount = needPayAmount;
        return param;
    }
        
     /**
      * Same as payByUnion, but the request only carries the shortfall.
      */
     private void payMixedUnion() {
        RechargeOrder requestParam = createMixedPayRequest();
        requestParam.payType = RechargeOrder.PayType.EnPay_UnionPay;
        PayGoodsActivity.startPay(this.getActivity(), this, requestParam, true);
    }

    private void payMixedWeChat() {
        if ( PayGoodsActivity.checkWxPayAvailable(getActivity(), rootView) )
        {
	        RechargeOrder requestParam = createMixedPayRequest();
	        requestParam.payType = RechargeOrder.PayType.EnPay_WxPay;
	        PayGoodsActivity.startPay(this.getActivity(), this, requestParam, true);
        }
    }

    private void payMixedAlipay() {
        RechargeOrder requestParam = createMixedPayRequest();
        requestParam.payType = RechargeOrder.PayType.EnPay_AliPay;
        PayGoodsActivity.startPay(this.getActivity(), this, requestParam, true);
    }
    
    //混合支付:第三方只支付余额不足的部分
    private RechargeOrder createMixedPayRequest() {
        // Example: payAmount 100.00 and balance 30.00 give a third-party amount of 70.0. This
        // relies on the balance having been loaded, since balanceAmount is set only in the balance
        // callback.
        float needPayAmount = PriceUtil.toFloat(payAmount) - PriceUtil.toFloat(balanceAmount);
        RechargeOrder param = new RechargeOrder();
        param.flag = RechargeOrder.TIMEOUT_SECONDS;
        // Only mixed requests set discount, to 2; the single-channel and balance requests leave it
        // unset.
        param.discount = 2;
        param.orderNo = "打赏";
        param.orderId = orderId;
        param.amount = needPayAmount;
        return param;
    }

    // 余额支付下单
    private void payByBalance() {
        // Balance-only request, reached only through the password popup.
        RechargeOrder requestParam = new RechargeOrder();
        requestParam.flag = RechargeOrder.TIMEOUT_SECONDS;
        requestParam.orderId = orderId;
        requestParam.orderNo = "打赏";
        requestParam.payType = RechargeOrder.PayType.EnPay_BalancePay;
        // Uses the raw orderPrice, not the formatted payAmount that the other requests use.
        requestParam.amount = PriceUtil.toFloat(orderPrice);
        PayGoodsActivity.startPay(this.getActivity(), this, requestParam, true);
    }

    //校验支付密码,通过后余额支付
    private void verifyPayPassword() {
    	// Only a passed check starts the balance payment; a failed check or a cancel does nothing
    	// here.
    	PasswordConfirmPopup.PasswordConfirmCallback callback = new PasswordConfirmPopup.PasswordConfirmCallback() {
            @Override
            public void onPasswordChecked(boolean isPassed, int leftTimes) {
                if (isPassed) {
                    payByBalance();
                }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public boolean checkPassword(String inputPwd) {
                // The typed text is encoded with PasswordEncoder, and the check passes only if it
                // equals the string the current user's info returns from getShopAddress.
                String s = PasswordEncoder.encode(inputPwd);
                return AccountManager.getInstance().getUserInfo().getShopAddress().equals(s);
            }
        };
        PasswordConfirmPopup popup = new PasswordConfirmPopup(getContext(), callback);
        popup.setHint2("请输入密码");
        // Sets up the popup with a key string and the number 5 before it is shown.
        popup.init("LookPassword", 5) ;
        popup.setPopupVisible(getView(), true);
    }

    /**
     * Must be called before the view is created, because createView reads all three values right
     * away.
     */
    public void setOrderArgs(String orderId,String orderPrice,OrderDetail orderDetail){
        this.orderId = orderId;
        this.orderPrice = orderPrice;
        this.orderInfo = orderDetail;
    }
}
