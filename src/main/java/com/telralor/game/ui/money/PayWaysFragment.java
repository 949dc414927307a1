/*
 * Runs the payment-method choice screen for a top-up whose amount and goods id are set beforehand
 * through setAmount and setGoodsId. On creation it binds the three channel rows (UnionPay, Alipay,
 * WeChat Pay) and asks the server which channels are enabled, then hides the rows that are not.
 * The shared paySelected flag makes taps alternate between two modes. In one mode a tap marks that
 * row's icon and starts payment with a RechargeOrder for that channel via
 * PayGoodsActivity.startPay. In the other mode a tap clears every icon.
 */
package com.telralor.game.ui.money;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.model.payment.RechargeOrder;
import com.telralor.game.ui.component.corners.CornersLinearLayout;
import com.telralor.game.ui.pay.PayGoodsActivity;
import com.telralor.game.zhaodd.R;

import org.json.JSONObject;

public class PayWaysFragment extends FragmentRoot implements View.OnClickListener
{
    public static String KEY = "PayWaysFragment_Key";
    private View rootView;
    public static String KEY_ID = "PayWaysFragment_Key_ID";

    private CornersLinearLayout unionPayLayout;
    private CornersLinearLayout alipayLayout;
    private CornersLinearLayout wxPayLayout;
    /**
     * True means the next row tap selects a channel and starts payment; false means the next tap
     * only clears the icons. It starts true.
     */
    private boolean paySelected = true;
    private ImageView unionPayIcon;
    private ImageView alipayIcon;
    private ImageView wxPayIcon;
    /**
     * These stay false until a successful server reply sets them, and they are read only by
     * updatePayWays, so rows keep their layout visibility until then.
     */
    private boolean unionPayEnabled;
    private boolean alipayEnabled;
    private boolean wxPayEnabled;
    /**
     * Read once into the amount label in initViews and again each time an order is built, so it
     * must be set before the view is created.
     */
    private float amount;
    private String goodsId;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_pay_ways, container, false);
        getActivity().getIntent().getStringExtra(KEY);
        // initViews must run before requestPayWaysData, because the request callback calls
        // updatePayWays, which dereferences the row fields.
        initTitleBar();
        initViews();
        requestPayWaysData();
        return rootView;
    }

    private void initViews() {
        ((TextView) rootView.findViewById(R.id.tv_lock)).setText("充值金额 ¥ " + amount);
        unionPayLayout = (CornersLinearLayout) rootView.findViewById(R.id.ll_recharge_unionpay);
        alipayLayout = (CornersLinearLayout) rootView.findViewById(R.id.ll_recharge_alipay);
        wxPayLayout = (CornersLinearLayout) rootView.findViewById(R.id.ll_recharge_wxpay);
        unionPayIcon = (ImageView) rootView.findViewById(R.id.iv_recharge_unionpay);
        alipayIcon = (ImageView) rootView.findViewById(R.id.iv_recharge_alipay);
        wxPayIcon = (ImageView) rootView.findViewById(R.id.iv_recharge_wxpay);
        unionPayLayout.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);
        wxPayLayout.setOnClickListener(this);
    }

    /**
     * Fetches the system settings endpoint and turns its per-channel Android switches into the
     * enabled flags, then applies them to the rows.
     */
    private void requestPayWaysData() {
        String url = MallRequest.apiUrl + "/App/get_app_system_data2";
        MallRequest req = new MallRequest(url, 0);
        req.execute(new MallRequest.ResultCallback() {
            @Override
            public void onResult(Object o, String url, JSONObject result, boolean bSuccess) {
                if (bSuccess) {
                    // A missing key counts as 1, so a channel is shown unless the server sends a
                    // value other than 1; for example 0 or 2 both hide it.
                    wxPayEnabled = JsonUtil.getInt(result, "wxpay_android_enable", 1) == 1;
                    alipayEnabled = JsonUtil.getInt(result, "alipay_android_enable", 1) == 1;
                    unionPayEnabled = JsonUtil.getInt(result, "unipay_android_enable", 1) == 1;

                    updatePayWays();
                } else {
                    String msg = MallRequest.getMessage(result, url, "未知错误");
                    ToastUtil.show(getContext(), msg);
                }
            }

            @Override
            public boolean isAlive() {
                // Lets the request check whether this fragment's view still exists before it
                // delivers the result.
                return isViewAlive();
            }
        });
    }

    /**
     * GONE removes a disabled row from the layout entirely, so the remaining rows close up rather
     * than leaving gaps.
     */
    private void updatePayWays() {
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

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("去充值");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    @Override
    public void onVisibilityChanged(int visibility) {
    }

    @Override
    public void onClick(View v) {
        // Trace: with paySelected true, tapping Alipay shows only the Alipay icon, starts an
        // Alipay order and sets paySelected false. Tapping any row next, even WeChat Pay, just
        // hides all icons and sets it true again, without starting a payment.
        switch (v.getId()) {
            case R.id.ll_recharge_unionpay:
                if (paySelected) {
                    unionPayIcon.setVisibility(View.VISIBLE);
                    alipayIcon.setVisibility(View.INVISIBLE);
                    wxPayIcon.setVisibility(View.INVISIBLE);
                    payWithUnionPay();
                    paySelected = false;
                } else {
                    resetPayWays();
                    paySelected = true;
                }
                break;
            case R.id.ll_recharge_alipay:
                if (paySelected) {
                    unionPayIcon.setVisibility(View.INVISIBLE);
                    alipayIcon.setVisibility(View.VISIBLE);
                    wxPayIcon.setVisibility(View.INVISIBLE);
                    payWithAlipay();
                    paySelected = false;
                } else {
                    resetPayWays();
                    paySelected = true;
                }
                break;
            case R.id.ll_recharge_wxpay:
                if (paySelected) {
                    unionPayIcon.setVisibility(View.INVISIBLE);
                    alipayIcon.setVisibility(View.INVISIBLE);
                    wxPayIcon.setVisibility(View.VISIBLE);
                    // If the WeChat availability check fails, no order is started, but the icon
                    // stays shown and the flag still flips below.
                    payWithWxPay();
                    paySelected = false;
                } else {
                    resetPayWays();
                    paySelected = true;
                }
                break;
        }
    }

    /**
     * Each of the three builders fills the same fields: channel type, the MAX_RETRY flag, a fixed
     * discount of 2, the current amount, and goodsId in body. Only payType differs.
     */
    private void payWithUnionPay() {
        //银联支付
        RechargeOrder order = new RechargeOrder();
        order.payType = RechargeOrder.PayType.EnPay_UnionPay;
        order.flag = RechargeOrder.MAX_RETRY;
        order.discount = 2;
        order.amount = amount;
        order.body = goodsId;
        // This fragment is passed along with the activity, and the same trailing true is used for
        // every channel.
        PayGoodsActivity.startPay(getActivity(), this, order, true);
    }

    private void payWithAlipay() {
        //支付宝支付
        RechargeOrder order = new RechargeOrder();
        order.payType = RechargeOrder.PayType.EnPay_AliPay;
        order.flag = RechargeOrder.MAX_RETRY;
        order.discount = 2;
        order.amount = amount;
        order.body = goodsId;
        PayGoodsActivity.startPay(getActivity(), this, order, true);
    }

    private void payWithWxPay() {
        RechargeOrder order = new RechargeOrder();
        //微信支付
        if (PayGoodsActivity.checkWxPayAvailable(getActivity(), rootView)) {
            order.payType = RechargeOrder.PayType.EnPay_WxPay;
            order.flag = RechargeOrder.MAX_RETRY;
            order.discount = 2;
            order.amount = amount;
            order.body = goodsId;
            PayGoodsActivity.startPay(getActivity(), this, order, true);
        }
    }

    /**
     * Hides all three selection icons but leaves paySelected alone; onClick sets the flag itself
     * after calling this.
     */
    void resetPayWays() {
        unionPayIcon.setVisibility(View.INVISIBLE);
        alipayIcon.setVisibility(View.INVISIBLE);
        wxPayIcon.setVisibility(View.INVISIBLE);
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    //设置ID
    public void setGoodsId(String goodsId){
        this.goodsId = goodsId;
    }
}
