/*
 * setupContent reads the RechargeOrder from the intent, shows the amount, optionally shows a
 * progress dialog, and then picks the server path or the billing path by payType. Both paths end
 * in finishPay. finishPay hides the dialog, sets the result with the PayResult's intent, and
 * finishes. Callers launch it through startPay.
 */
package com.telralor.game.ui.pay;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.ActivityRoot;
import com.telralor.game.model.payment.PayResult;
import com.telralor.game.model.payment.RechargeOrder;
import com.telralor.game.ui.component.LoadingDialog;
import com.telralor.game.util.PriceUtil;

import org.json.JSONObject;

/**
 * 支付页面：余额、锁定余额、保证金支付由服务器扣款；支付宝、微信、银联交给第三方收银台。
 * 结果以请求码 REQUEST_PAY 返回：RESULT_OK 为已支付（附 "pay_detail" 说明），否则为未支付（PayResult）。
 */
public class PayGoodsActivity extends ActivityRoot {

    public static final int REQUEST_PAY = 260;
    private static final String EXTRA_ORDER = "pay_order";
    private static final String EXTRA_SHOW_PROGRESS = "show_progress";
    private static final String WX_PACKAGE = "com.tencent.mm";

    /** 第三方收银台（支付宝、微信、银联）未接入，一律答复未支付；只有测试自己的调用可以改成已支付 */
    private static boolean billingPaid = false;

    private RechargeOrder order;
    private LoadingDialog loadingDialog;

    public static void setBillingPaidForTest(boolean paid) {
        billingPaid = paid;
    }

    /**
     * The order travels as a Serializable extra. When fragment is non-null, the result goes to
     * that fragment.
     */
    public static void startPay(Activity activity, Fragment fragment, RechargeOrder order, boolean showProgress) {
        Intent intent = new Intent(activity, PayGoodsActivity.class);
        intent.putExtra(EXTRA_ORDER, order);
        intent.putExtra(EXTRA_SHOW_PROGRESS, showProgress);
        if (fragment != null) {
            fragment.startActivityForResult(intent, REQUEST_PAY);
        } else {
            activity.startActivityForResult(intent, REQUEST_PAY);
        }
    }

    /** 微信支付需要安装微信客户端 */
    public static boolean checkWxPayAvailable(Activity activity, View view) {
        try {
            activity.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            ToastUtil.show(activity, "请先安装微信客户端");
            return false;
        }
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        order = (RechargeOrder) getIntent().getSerializableExtra(EXTRA_ORDER);
        // A missing order ends the activity at once with an unpaid result, before any view is set.
        if (order == null) {
            finishPay(false, "订单信息错误");
            return;
        }

        TextView amountView = new TextView(this);
        amountView.setGravity(Gravity.CENTER);
        amountView.setText("支付金额 ¥ " + PriceUtil.formatPrice(order.amount, false));
        setContentView(amountView);

        // The progress dialog is shown by default when the extra is absent.
        if (getIntent().getBooleanExtra(EXTRA_SHOW_PROGRESS, true)) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.showMessage(true, false, "正在支付...");
        }

        switch (order.payType) {
            case EnPay_BalancePay:
            case EnPay_LockBalancePay:
            case EnPay_DepositPay:
                payOnServer();
                break;
            default:
                payByBilling();
                break;
        }
    }

    /** 余额类支付：服务器从账户中扣款并更新订单 */
    private void payOnServer() {
        MallRequest request = new MallRequest(MallRequest.apiUrl + "/pay/balance_pay", MallRequest.MODE_LOGIN_REQUIRED);
        request.addParam("pay_type", RechargeOrder.payTypeName(order.payType));
        request.addParam("flag", "" + order.flag);
        request.addParam("orderno", order.orderId);
        // The amount is sent formatted the same way it is shown to the user.
        request.addParam("amount", PriceUtil.formatPrice(order.amount, false));
        request.addParam("discount", "" + order.discount);
        request.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                // Once the activity is finishing, the result is not delivered.
                return !isFinishing();
            }

            @Override
            public void onResult(Object sender, String resultStr, JSONObject json, boolean success) {
                String def = success ? "支付成功" : "支付失败";
                // Uses the server's message when there is one, otherwise a default success or
                // failure text.
                finishPay(success, MallRequest.getMessage(json, resultStr, def));
            }
        });
    }

    /** 第三方收银台：和真的收银台一样，先告诉用户结果，再返回 */
    private void payByBilling() {
        // The outcome depends only on billingPaid. The toast and the returned message share the
        // same text.
        String message = billingPaid ? "支付成功" : "支付未完成";
        ToastUtil.show(this, message);
        finishPay(billingPaid, message);
    }

    private void finishPay(boolean paid, String message) {
        if (loadingDialog != null) {
            // show(false, false) hides the dialog before the activity closes.
            loadingDialog.show(false, false);
        }
        PayResult result = new PayResult(paid ? PayResult.STATUS_PAID : PayResult.STATUS_UNPAID, message);
        // Any unpaid outcome, including a missing order, returns RESULT_CANCELED.
        setResult(paid ? Activity.RESULT_OK : Activity.RESULT_CANCELED, result.toIntent());
        finish();
    }
}
