package com.telralor.game.model.payment;

import java.io.Serializable;

/**
 * 充值配置参数（随充值订单一起传给支付页面）。
 */
public class PayConfig implements Serializable {
}
