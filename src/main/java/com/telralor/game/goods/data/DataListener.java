/*
 * Single-method callback through which a page receives the chosen category's data.
 */
package com.telralor.game.goods.data;

import com.telralor.game.manager.data.game.FragmentCallbackData;

/**
 * 接收所选分类数据的页面。
 */
public interface DataListener {

    void setCategory(FragmentCallbackData data);
}
