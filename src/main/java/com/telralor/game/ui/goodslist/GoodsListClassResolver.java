/*
 * Maps a category's sale type, held in FragmentCallbackData, to the list fragment class that shows
 * its search results. Sale types 1 and 8 also depend on the category's taocan option.
 */
package com.telralor.game.ui.goodslist;

import com.telralor.game.manager.data.game.FragmentCallbackData;

/**
 * 按分类的出售类型决定用哪个列表页显示搜索结果。
 */
public class GoodsListClassResolver {

    private final FragmentCallbackData data;

    public GoodsListClassResolver(FragmentCallbackData data) {
        this.data = data;
    }

    /** 没有对应的列表页时为 null */
    public Class<?> resolve() {
        // Types 4 and 5 share one page, and so do 1 and 8. For example, type 8 with option taocan
        // "1" gives DDCustomTaocanListFragment. With taocan absent (default "0") it gives
        // TimeEquipResultFragment, and type 6 gives null.
        switch (data.saleType) {
            case 0:
                return GoldGoodslistFragment.class;
            case 2:
                return WPGoodslistFragment.class;
            case 3:
                return AccountGoodslistFragment.class;
            case 4:
            case 5:
                return CountPayGoodslistFragment.class;
            case 1:
            case 8:
                // 设置了套餐的代练分类先选套餐
                if (data.getOption("taocan", "0").equals("1")) {
                    return DDCustomTaocanListFragment.class;
                }
                return TimeEquipResultFragment.class;
            default:
                return null;
        }
    }
}
