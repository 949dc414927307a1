/*
 * Serializable payment-order record that carries pay type, recharge target, amount, texts and a
 * PayConfig, plus integer codes for kinds and statuses. Callers fill the public fields directly.
 * payTypeName turns a PayType into the lowercase key string used for that pay method.
 */
package com.telralor.game.model.payment;

import java.io.Serializable;

/**
 * 充值订单类
 */
public class RechargeOrder implements Serializable{
    public static final int KIND_NONE = 0;      // 充值类型：无
    public static final int KIND_FIXED = 1;     // 充值类型：固定金额
    public static final int KIND_CUSTOM = 2;    // 充值类型：自定义金额
    public static final int KIND_FREE = 3;      // 充值类型：自由支付

    public static final int KIND_ACTIVE = 1;    // 有效订单
    public static final int KIND_DONE = 2;      // 已完成订单

    /**
     * Unlike the KIND codes above, these status and limit codes are plain static ints, not final,
     * so any code can reassign them and every later read sees the change.
     */
    public static int STATUS_PENDING = 0;  // 未支付
    public static int STATUS_PAID = 1;     // 已支付
    public static int STATUS_FAILED = 2;
    public static int MAX_RETRY = 20;      // 最大重试次数
    public static int STATUS_REFUNDED = 3; // 已退款
    public static int STATUS_CLOSED = 4;   // 已关闭
    public static int PAY_LIMIT_LOW = 5;
    public static int PAY_LIMIT_HIGH = 6;
    public static int TIMEOUT_SECONDS = 7;
    public static int MAX_AMOUNT_STEP = 8;
    public static int MIN_AMOUNT_STEP = 9;
    public static int DEFAULT_ROUND = 10;

    public int quantity = 1;      // 充值数量

    /**
     * The starting status comes from PayResult's STATUS_PAID constant, not from this class's
     * STATUS_PAID.
     */
    public int status = PayResult.STATUS_PAID;      // 订单状态

    public PayType payType = PayType.EnPay_None;    // 支付方式

    public int discount = 0;                        // 折扣

    /**
     * Starts at this class's STATUS_PAID, which is 1 unless some code has reassigned that static.
     */
    public int flag = RechargeOrder.STATUS_PAID;

    public RechargeTarget rechargeTarget = RechargeTarget.ENRechargeTarget_None;    // 充值目标(是充余额还是充商品保证金)

    public String orderId = "";
    public String orderNo = "";
    public String notifyUrl = "";

    /**
     * Each order gets its own PayConfig. Because it is a non-transient field of a Serializable
     * class, Java serialization of the order also requires PayConfig to be serializable.
     */
    public PayConfig payConfig = new PayConfig();   // 充值配置参数

    public float amount = 0.0f;         // 订单价格
    public String subject = "";         // 订单标题
    public String body = "";            // 订单内容

    public enum PayType {
        EnPay_None,
        EnPay_UnionPay,     // 银联支付
        EnPay_AliPay,       // 支付宝支付
        EnPay_BalancePay,   // 钱包支付
        EnPay_WxPay,        // 微信支付
        EnPay_DepositPay,   // 保证金支付
        EnPay_LockBalancePay, // 锁定钱包支付
    }

    public enum RechargeTarget {
        ENRechargeTarget_None,
        ENRechargeTarget_Balance,               //充值到余额
        ENRechargeTarget_CommodityDeposit,      //充值到商品保证金
    }

    /**
     * EnPay_None has no case, so it falls through the switch and returns "". A null payType throws
     * NullPointerException, because Java switches on an enum by calling ordinal().
     */
    static public String payTypeName(PayType payType) {
        String strName = "";
        switch (payType)
        {
            case EnPay_UnionPay:
                strName = "upay";
                break;
            case EnPay_AliPay:
                strName = "alipay";
                break;
            case EnPay_BalancePay:
                strName = "balancepay";
                break;
            case EnPay_WxPay:
                strName = "wxpay";
                break;
            case EnPay_DepositPay:
                strName = "depositpay";
                break;
            case EnPay_LockBalancePay:
                strName = "lock_balance_pay";
                break;
        }
        return strName;
    }
}
