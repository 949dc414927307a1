/*
 * Looks up a rate by sale type, multiplies the amount by it and rounds to whole yuan.
 */
package com.telralor.game.goods.model;

/**
 * 交易保障的费用：无货赔偿的保证金与延误赔偿，按出售类型的费率乘以金额，取整到元。
 */
public class PriceCalculator {

    /** 各出售类型（0 金币 … 5 点数）的保证金费率与延误赔偿费率 */
    private static final float[] DEPOSIT_RATES = {0.10f, 0.10f, 0.10f, 0.10f, 0.05f, 0.10f};
    private static final float[] DELAY_RATES = {0.05f, 0.05f, 0.05f, 0.05f, 0.02f, 0.05f};

    /** 无货赔偿保证金；roundDown 为 false 时不足一元进一 */
    public static int calcDeposit(int type, boolean roundDown, float amount) {
        return calc(DEPOSIT_RATES, type, roundDown, amount);
    }

    /** 延误赔偿 */
    public static int calcFee(int type, boolean roundDown, float amount) {
        return calc(DELAY_RATES, type, roundDown, amount);
    }

    private static int calc(float[] rates, int type, boolean roundDown, float amount) {
        // Out-of-range types and zero, negative or NaN amounts all give 0; the negated comparison
        // catches NaN, which a plain amount <= 0 would let through.
        if (type < 0 || type >= rates.length || !(amount > 0)) {
            return 0;
        }
        float value = amount * rates[type];
        // Example: type 4, amount 150 and deposit rate 0.05 give 7.5, so 7 when rounding down or 8
        // when rounding up.
        return (int) (roundDown ? Math.floor(value) : Math.ceil(value));
    }
}
