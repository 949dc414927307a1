/*
 * Maps TIP_COMMON and TIP_EQUIP to a label and an empty-stock text by array index; any other value
 * throws ArrayIndexOutOfBoundsException.
 */
package com.telralor.game.goods.common.tips;

/**
 * 商品数量提示的文字：按提示类别取名称与没有数量时的文字。
 */
public class TipStrings {

    public static final int TIP_COMMON = 0;
    public static final int TIP_EQUIP = 1;

    private static final String[] LABELS = {"商品", "装备"};
    private static final String[] EMPTY_TEXTS = {"暂无库存", "暂无装备"};

    public static String getLabel(int tip) {
        return LABELS[tip];
    }

    public static String getEmptyText(int tip) {
        return EMPTY_TEXTS[tip];
    }
}
