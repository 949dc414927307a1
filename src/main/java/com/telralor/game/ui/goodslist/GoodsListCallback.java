package com.telralor.game.ui.goodslist;

/**
 * 商品列表加载完成的回调；isViewAlive 返回 false 时不再回调。
 */
public interface GoodsListCallback {

    /**
     * Checked before each result is delivered; false drops the result.
     */
    boolean isViewAlive();

    /**
     * tag is the loader that finished, so one callback can serve several loaders.
     */
    void onLoadFinished(Object tag, boolean success);
}
