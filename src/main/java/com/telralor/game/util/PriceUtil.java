package com.telralor.game.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * 金额、数量文本的解析与格式化；无法解析时按 0 处理。
 */
public class PriceUtil {

    public static float toFloat(String text) {
        try {
            return Float.parseFloat(text.trim().replace(",", ""));
        } catch (Exception e) {
            return 0f;
        }
    }

    public static int toInt(String text) {
        try {
            return (int) Double.parseDouble(text.trim().replace(",", ""));
        } catch (Exception e) {
            return 0;
        }
    }

    public static long toLong(String text) {
        try {
            return new BigDecimal(text.trim().replace(",", "")).longValue();
        } catch (Exception e) {
            return 0L;
        }
    }

    /** 金额文本换算成分，例如 "12.34" 为 1234 */
    public static int parseCents(String text) {
        try {
            return new BigDecimal(text.trim().replace(",", "")).movePointRight(2)
                    .setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        } catch (Exception e) {
            return 0;
        }
    }

    public static int round(float value) {
        return Math.round(value);
    }

    /**
     * 最多两位小数、去掉末尾的 0；split 为 true 时整数部分每三位加逗号。例如 1234.50 为 "1234.5"（split 时 "1,234.5"）。
     * 不是数字的文本原样返回。
     */
    public static String formatPrice(String text, boolean split) {
        if (text == null) {
            return "";
        }
        try {
            return formatPrice(new BigDecimal(text.trim().replace(",", "")), split);
        } catch (Exception e) {
            return text;
        }
    }

    public static String formatPrice(double value, boolean split) {
        return formatPrice(new BigDecimal(String.valueOf(value)), split);
    }

    private static String formatPrice(BigDecimal value, boolean split) {
        DecimalFormat format = new DecimalFormat(split ? "#,##0.##" : "0.##");
        return format.format(value);
    }

    /** 最多保留前 maxLength 个字符 */
    public static String truncate(String text, int maxLength) {
        if (text == null || text.length() <= maxLength) {
            return text == null ? "" : text;
        }
        return text.substring(0, maxLength);
    }
}
