/*
 * Base for order screens. The caller hands in the goods, price, search conditions and discount
 * tiers before the view is built. createView then resolves the category and prepares a BuyHelper
 * for coupons, and subclasses build their layout. Subclasses call loadExtraInfo to fetch the extra
 * form fields and usable coupons, and receive the results through two overridable callbacks. Both
 * requests use isViewAlive as their liveness check.
 */
package com.telralor.game.ui.buy;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.goods.model.GoodsInfo;
import com.telralor.game.goods.model.ProductParam;
import com.telralor.game.manager.data.game.FragmentCallbackData;
import com.telralor.game.manager.data.game.GameTypes;
import com.telralor.game.model.AccountManager;

import org.json.JSONObject;

/**
 * 下单页面的基类：保存商品详情页传来的商品、价格、搜索条件和满减优惠，
 * 加载该分类的附加信息字段和可用的优惠券。
 */
public abstract class BuyGoodsBaseFragment extends FragmentRoot {

    protected GoodsInfo goods;                      // 所购商品
    protected FragmentCallbackData buyInfo;         // 商品所属的分类
    protected NamePairsList selectedValues;         // 搜索时选择的区服等条件
    protected BuyHelper buyHelper;                  // 可用的优惠券
    private float buyPrice;                         // 购买金额
    private ProductParam discountList;              // 满减优惠

    /**
     * Must be called before the view is created, because createView dereferences goods. A null
     * values list is replaced with an empty one, so subclasses can use selectedValues without a
     * null check.
     */
    public void setBuyInfo(GoodsInfo goods, float price, NamePairsList values) {
        this.goods = goods;
        this.buyPrice = price;
        this.selectedValues = values != null ? values : new NamePairsList();
    }

    public void setDiscountList(ProductParam discountList) {
        this.discountList = discountList;
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The category data is looked up by the goods' subValue and prefix.
        buyInfo = AccountManager.getGameDataManager().getCallbackData(goods.subValue, goods.prefix);
        // The helper only receives the goods and price here and does not load anything. Coupons
        // arrive only after loadExtraInfo or resetCoupons runs.
        buyHelper = new BuyHelper(this);
        buyHelper.setGoods(goods);
        buyHelper.setPrice(buyPrice);
        buyHelper.setListener(new BuyHelper.CouponListener() {
            @Override
            public boolean isAttached() {
                // Feeds the helper's liveness check, which combines fragment.isAdded() with this
                // view check.
                return isViewAlive();
            }

            @Override
            public void onCouponSelected(boolean anyoneAvailable, String count) {
                onGetAvailableCoupon(anyoneAvailable, count);
            }
        });
        return createContentView(inflater, container, savedInstanceState);
    }

    protected abstract View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    /** 购买金额达到的最高一档满减；没有时为 null */
    protected ProductParam.DiscountInfo getDiscountInfo() {
        ProductParam.DiscountInfo found = null;
        if (discountList != null) {
            for (int i = 0; i < discountList.getCount(); i++) {
                ProductParam.DiscountInfo info = discountList.getDiscount(i);
                // Keeps the highest threshold the price reaches. With tiers of 100, 200 and 300
                // and a price of 250, both 100 and 200 qualify and 200 wins. A price below every
                // threshold leaves null. When two thresholds are equal, the first one listed
                // stays, because the comparison is strict.
                if (buyPrice >= info.threshold && (found == null || info.threshold > found.threshold)) {
                    found = info;
                }
            }
        }
        return found;
    }

    /** 加载附加信息字段（showPulldownFields）和可用的优惠券（onGetAvailableCoupon） */
    protected void loadExtraInfo() {
        loadPulldownFields();
        resetCoupons();
    }

    /** 重新加载可用的优惠券，例如下单用掉优惠券以后 */
    protected void resetCoupons() {
        // Each call sends a new request, and the helper clears its old list before filling it with
        // the new answer.
        buyHelper.load();
    }

    private void loadPulldownFields() {
        GameTypes game = AccountManager.getGameDataManager().getGame(goods.subValue);
        // Without game data for the goods there is no URL to ask, so showPulldownFields is not
        // called at all.
        if (game == null) {
            return;
        }
        MallRequest request = new MallRequest(game.getExtraFieldsUrl(goods.prefix), MallRequest.MODE_NONE);
        request.execute(new MallRequest.ResultCallback(false) {
            @Override
            public boolean isAlive() {
                return isViewAlive();
            }

            @Override
            public void onResult(Object sender, String resultStr, JSONObject json, boolean success) {
                // A failed request is dropped silently. A successful answer without an items array
                // reaches showPulldownFields as null.
                if (success) {
                    showPulldownFields(BuyPulldownInfo.parse(json));
                }
            }
        });
    }

    /** 附加信息字段加载完成；info 为 null 时没有附加信息 */
    protected void showPulldownFields(BuyPulldownInfo info) {
    }

    /** 可用优惠券加载完成 */
    protected void onGetAvailableCoupon(boolean available, String count) {
    }
}
