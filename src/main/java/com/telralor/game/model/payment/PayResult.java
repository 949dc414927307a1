/*
 * Carries a payment outcome between activities: toIntent writes status and message as extras and
 * fromIntent reads them back. A null Intent becomes unpaid with a fixed failure text, and a
 * missing status extra reads as unpaid.
 */
package com.telralor.game.model.payment;

import android.content.Intent;

/**
 * 支付结果：支付页面以 Intent 返回，status 为是否已支付，message 为显示给用户的说明。
 */
public class PayResult {
    public static final int STATUS_UNPAID = 0;     // 未支付
    public static final int STATUS_PAID = 1;       // 已支付

    private static final String KEY_STATUS = "pay_status";
    private static final String KEY_DETAIL = "pay_detail";

    public int status = STATUS_UNPAID;
    public String message = "";

    public PayResult(int status, String message) {
        this.status = status;
        this.message = message == null ? "" : message;
    }

    public static PayResult fromIntent(Intent data) {
        if (data == null) {
            return new PayResult(STATUS_UNPAID, "支付失败");
        }
        // A missing detail extra gives null here, which the constructor turns into "".
        return new PayResult(data.getIntExtra(KEY_STATUS, STATUS_UNPAID), data.getStringExtra(KEY_DETAIL));
    }

    public Intent toIntent() {
        Intent data = new Intent();
        data.putExtra(KEY_STATUS, status);
        data.putExtra(KEY_DETAIL, message);
        return data;
    }
}
