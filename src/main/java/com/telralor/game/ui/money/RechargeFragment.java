/*
 * Lets the user enter an amount, pick one of three payment channels and hand a recharge order to
 * PayGoodsActivity. createView inflates the layout, sets up the title bar, binds the views and
 * asks the server which channels are on. The server reply then hides the rows of disabled
 * channels. Taps on the channel rows toggle a tick icon and record selectedPayType, and the next
 * button reads the amount and dispatches on that type to one of three builders that fill a
 * RechargeOrder. The payment outcome comes back through onActivityResult and is shown as a toast.
 */
package com.telralor.game.ui.money;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.model.payment.PayResult;
import com.telralor.game.model.payment.RechargeOrder;
import com.telralor.game.ui.component.corners.CornersLinearLayout;
import com.telralor.game.ui.pay.PayGoodsActivity;
import com.telralor.game.util.PriceUtil;
import com.telralor.game.zhaodd.R;

import org.json.JSONObject;

public class RechargeFragment extends FragmentRoot implements View.OnClickListener {

    /**
     * Values of selectedPayType, used only to pick which pay method the next button calls.
     */
    public static final int PAY_TYPE_UNIONPAY = 0;
    public static final int PAY_TYPE_ALIPAY = 1;
    public static final int PAY_TYPE_WXPAY = 2;

    private LayoutInflater inflater;
    private boolean payTypeCleared = true;  // 选中方式的时候为false, 其余情况下为true
    private EditText amountEdit;
    private TextView rechargeAccountText;

    private ImageView clearButton;
    private CornersLinearLayout unionPayLayout, alipayLayout, wxPayLayout;
    private ImageView unionPayIcon, alipayIcon, wxPayIcon;
    /**
     * Set by readAmount just before dispatch; each pay builder copies it into its order.
     */
    private float amount;

    /**
     * These are false until the channel request succeeds. updatePayLayouts runs only then, so
     * until a reply arrives the rows keep the visibility set in the layout.
     */
    private boolean unionPayEnabled, alipayEnabled, wxPayEnabled;

    /**
     * Starts as union pay, and clearing a tick does not change it. The next button therefore pays
     * by union pay until another row is ticked, and afterwards by the last row ticked, even if
     * that tick was later cleared.
     */
    private int selectedPayType = PAY_TYPE_UNIONPAY;

    private View rootView;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        this.inflater = inflater;
        // Inflated without a parent and kept in rootView for the WeChat pay availability check.
        rootView = inflater.inflate(R.layout.fragment_recharge, null);

        showDepositDialog();

        // Views must be bound before loadPayChannels, because its callback calls updatePayLayouts,
        // which reads the row fields.
        bindViews(rootView);

        this.loadPayChannels();

        return rootView;
    }

    /**
     * Shows each channel row whose enabled flag is set and removes the others from the layout with
     * GONE.
     */
    private void updatePayLayouts() {
        if (this.unionPayEnabled) {
            this.unionPayLayout.setVisibility(View.VISIBLE);
        } else {
            this.unionPayLayout.setVisibility(View.GONE);
        }
        if (this.alipayEnabled) {
            this.alipayLayout.setVisibility(View.VISIBLE);
        } else {
            this.alipayLayout.setVisibility(View.GONE);
        }
        if (this.wxPayEnabled) {
            this.wxPayLayout.setVisibility(View.VISIBLE);
        } else {
            this.wxPayLayout.setVisibility(View.GONE);
        }
    }

    // Returns false when no amount was entered
    private boolean readAmount() {
        // Trimmed, so whitespace alone counts as empty and shows a prompt toast instead of
        // dispatching a payment.
        String sAmount = amountEdit.getText().toString().trim();
        if (sAmount.isEmpty()) {
            ToastUtil.show(getContext(), "请输入充值的金额");
            return false;
        } else {
            amount = PriceUtil.toFloat(sAmount);
            return true;
        }
    }

    private void bindViews(View v) {
        amountEdit = (EditText) v.findViewById(R.id.editText);
        // Mirrors the trimmed text into the amount label: " 50 " shows "¥ 50", and empty text
        // shows "¥ 0.0". The label field is assigned further down, which works because the watcher
        // reads it only when the text changes.
        amountEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String sAmount = amountEdit.getText().toString().trim();
                if (!sAmount.isEmpty()) {
                    rechargeAccountText.setText("¥ " + sAmount);
                } else {
                    rechargeAccountText.setText("¥ 0.0");
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        rechargeAccountText = (TextView) v.findViewById(R.id.tv_rechargeAccount);

        Button nextButton = (Button) v.findViewById(R.id.button_next);
        nextButton.setOnClickListener(this);

        clearButton = (ImageView) v.findViewById(R.id.iv_clear);
        clearButton.setOnClickListener(this);

        unionPayIcon = (ImageView) v.findViewById(R.id.iv_recharge_unionpay);
        alipayIcon = (ImageView) v.findViewById(R.id.iv_recharge_alipay);
        wxPayIcon = (ImageView) v.findViewById(R.id.iv_recharge_wxpay);

        unionPayLayout = (CornersLinearLayout) v.findViewById(R.id.ll_recharge_unionpay);
        alipayLayout = (CornersLinearLayout) v.findViewById(R.id.ll_recharge_alipay);
        wxPayLayout = (CornersLinearLayout) v.findViewById(R.id.ll_recharge_wxpay);

        unionPayLayout.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);
        wxPayLayout.setOnClickListener(this);
    }

    private void showDepositDialog() {

        // Configures a TitleBar on the host activity rather than a dialog: it sets the title,
        // shows the back button and hides the right side. onVisibilityChanged runs it again.
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("充值到商品保证金");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    /**
     * Hides all three tick icons with INVISIBLE, which keeps their space in the layout.
     */
    void resetPayIcons() {
        this.unionPayIcon.setVisibility(View.INVISIBLE);
        this.alipayIcon.setVisibility(View.INVISIBLE);
        this.wxPayIcon.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only requests with code 260 that carry data are handled. -1 is Activity.RESULT_OK, and
        // on it the "pay_detail" extra is shown; for any other result code the message parsed by
        // PayResult.fromIntent is shown.
        if (data != null && requestCode == 260) {
            if (resultCode != -1) {
                PayResult pr = PayResult.fromIntent(data);
                ToastUtil.show(getContext(), pr.message);
            } else {
                String detail = data.getStringExtra("pay_detail");
                ToastUtil.show(getContext(), detail);
            }
        }
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        // Reapplies the title bar for any visibility value.
        showDepositDialog();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_recharge_unionpay:
                // Each row toggles. With nothing ticked, a tap ticks this row and records its
                // type; with any row ticked, a tap clears all ticks, even on a different row.
                // Going from AliPay to WeChat pay therefore takes two taps on the WeChat row.
                if (payTypeCleared) {
                    unionPayIcon.setVisibility(View.VISIBLE);
                    alipayIcon.setVisibility(View.INVISIBLE);
                    wxPayIcon.setVisibility(View.INVISIBLE);
                    selectedPayType = PAY_TYPE_UNIONPAY;
                    payTypeCleared = false;
                } else {
                    resetPayIcons();
                    payTypeCleared = true;
                }
                break;
            case R.id.ll_recharge_alipay:
                if (payTypeCleared) {
                    unionPayIcon.setVisibility(View.INVISIBLE);
                    alipayIcon.setVisibility(View.VISIBLE);
                    wxPayIcon.setVisibility(View.INVISIBLE);
                    selectedPayType = PAY_TYPE_ALIPAY;
                    payTypeCleared = false;
                } else {
                    resetPayIcons();
                    payTypeCleared = true;
                }
                break;

            case R.id.ll_recharge_wxpay:
                if (payTypeCleared) {
                    unionPayIcon.setVisibility(View.INVISIBLE);
                    alipayIcon.setVisibility(View.INVISIBLE);
                    wxPayIcon.setVisibility(View.VISIBLE);
                    selectedPayType = PAY_TYPE_WXPAY;
                    payTypeCleared = false;
                } else {
                    resetPayIcons();
                    payTypeCleared = true;
                }
                break;

            case R.id.iv_clear:
                // Setting null empties the field and fires the watcher, which resets the label to
                // "¥ 0.0".
                amountEdit.setText(null);
                break;
            case R.id.button_next:
                // Stops on an empty amount; readAmount has already shown the toast.
                if (!readAmount()) {
                    break;
                }
                switch (selectedPayType) {
                    case PAY_TYPE_UNIONPAY:
                        this.payWithUnionPay();
                        break;
                    case PAY_TYPE_ALIPAY:
                        this.payWithAliPay();
                        break;
                    case PAY_TYPE_WXPAY:
                        this.payWithWxPay();
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    private void payWithWxPay() {
        RechargeOrder mRechargeOrder = new RechargeOrder();
        // Returns before the order is filled if the check fails; only this channel is checked.
        if (!PayGoodsActivity.checkWxPayAvailable(this.getActivity(), rootView))
            return;
        mRechargeOrder.payType = RechargeOrder.PayType.EnPay_WxPay;
        // Every order is a recharge (flag STATUS_FAILED) to the commodity deposit. All three pay
        // methods set these the same way and differ only in payType.
        mRechargeOrder.flag = RechargeOrder.STATUS_FAILED;
        mRechargeOrder.rechargeTarget = RechargeOrder.RechargeTarget.ENRechargeTarget_CommodityDeposit;
        mRechargeOrder.amount = amount;
        PayGoodsActivity.startPay(getActivity(), RechargeFragment.this, mRechargeOrder, true);
    }

    /**
     * Builds the same order as payWithWxPay but with the AliPay type and no availability check.
     */
    private void payWithAliPay() {
        RechargeOrder aliPay = new RechargeOrder();
        aliPay.payType = RechargeOrder.PayType.EnPay_AliPay;
        aliPay.flag = RechargeOrder.STATUS_FAILED;
        aliPay.rechargeTarget = RechargeOrder.RechargeTarget.ENRechargeTarget_CommodityDeposit;
        aliPay.amount = amount;
        PayGoodsActivity.startPay(getActivity(), RechargeFragment.this, aliPay, true);
    }

    /**
     * Builds the same order as payWithWxPay but with the union pay type and no availability check.
     */
    private void payWithUnionPay() {
        RechargeOrder mRechargeOrder = new RechargeOrder();
        mRechargeOrder.payType = RechargeOrder.PayType.EnPay_UnionPay;
        mRechargeOrder.flag = RechargeOrder.STATUS_FAILED;
        mRechargeOrder.rechargeTarget = RechargeOrder.RechargeTarget.ENRechargeTarget_CommodityDeposit;
        mRechargeOrder.amount = amount;
        PayGoodsActivity.startPay(getActivity(), RechargeFragment.this, mRechargeOrder, true);
    }

    void loadPayChannels() {
        String url = MallRequest.apiUrl + "/App/get_app_system_data2";
        MallRequest request = new MallRequest(url, 0);
        request.execute(new MallRequest.ResultCallback() {

            @Override
            public boolean isAlive() {

                // Ties the callback's liveness to the fragment's view through isViewAlive().
                return isViewAlive();
            }

            @Override
            public void onResult(Object tag, String jsonUrl, JSONObject json, boolean bResult) {
                if (bResult) {
                    // A missing key defaults to 1, so a channel the reply does not mention stays
                    // enabled; any value other than 1 disables it.
                    wxPayEnabled = JsonUtil.getInt(json, "wxpay_android_enable", 1) == 1;
                    alipayEnabled = JsonUtil.getInt(json, "alipay_android_enable", 1) == 1;
                    unionPayEnabled = JsonUtil.getInt(json, "unipay_android_enable", 1) == 1;
                    updatePayLayouts();
                } else {
                    // On failure, shows the message MallRequest.getMessage takes from the reply,
                    // with the given default text as fallback.
                    String errMsg = MallRequest.getMessage(json, jsonUrl, "未知错误");
                    ToastUtil.show(getContext(), errMsg);
                }
            }
        });
    }
}
