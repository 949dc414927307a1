/*
 * Loads the coupons usable for one purchase. The owner sets the game and item, either from goods
 * or from a flash-sale action, plus the price and source. load then posts these to the list_usable
 * endpoint, parses each returned item into a CouponItem kept in an in-memory list, and reports
 * availability and count to the listener. The list is replaced on each answer and read by index
 * through getCouponCount and getCoupon.
 */
package com.telralor.game.ui.buy;

import android.support.v4.app.Fragment;

import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.goods.model.GoodsInfo;
import com.telralor.game.ui.seckillaction.SeckillActionInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 下单时可用的优惠券：按商品和价格向服务器查询（Coupon/list_usable），结果交给优惠券选择页。
 */
public class BuyHelper {

    public interface CouponListener {
        boolean isAttached();

        /** 加载完成：anyoneAvailable 为是否有可用的优惠券，count 为可用的张数 */
        void onCouponSelected(boolean anyoneAvailable, String count);
    }

    /**
     * One parsed coupon. Its string fields start empty rather than null.
     */
    public static class CouponItem {
        public String id = "";
        public float amount;            // 抵扣金额
        public int type;                // 1：代练券，0：物品券，10：增量券
        public String code = "";        // 面值
        public String label = "";       // 增量券的说明
        public String condition = "";   // 使用条件
        public String expireDate = "";
        public String expireText = "";  // 失效时间
        public int useTypeCode;         // 适用范围：1 代练，0 物品，-1 通用
    }

    private final Fragment fragment;
    private CouponListener listener;
    private float price;
    private int source;                 // 0：普通商品，1：秒杀、团购
    private String game = "";
    private String dbno = "";
    private final ArrayList<CouponItem> coupons = new ArrayList<CouponItem>();

    public BuyHelper(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setListener(CouponListener listener) {
        this.listener = listener;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public void setSource(int source) {
        this.source = source;
    }

    /**
     * setActionInfo and setGoods overwrite the same two fields, so whichever runs last decides
     * what load sends.
     */
    public void setActionInfo(SeckillActionInfo action) {
        this.game = action.gameId;
        this.dbno = action.dbno;
    }

    public void setGoods(GoodsInfo goods) {
        this.game = goods.subValue;
        this.dbno = goods.code;
    }

    public void load() {
        // All parameters are sent as strings: a price of 12.5 goes as "12.5" and source 1 goes as
        // "1".
        MallRequest request = new MallRequest(MallRequest.apiUrl + "/Coupon/list_usable", MallRequest.MODE_LOGIN_REQUIRED);
        request.addParam("game", game);
        request.addParam("dbno", dbno);
        request.addParam("price", "" + price);
        request.addParam("source", "" + source);
        request.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                // With no listener, only the fragment's added state counts. With a listener, its
                // isAttached must also be true.
                return fragment.isAdded() && (listener == null || listener.isAttached());
            }

            @Override
            public void onResult(Object sender, String resultStr, JSONObject json, boolean success) {
                // Clearing first means a failed request or a missing items array leaves an empty
                // list, and the listener receives false and "0".
                coupons.clear();
                JSONArray items = success ? JsonUtil.getJSONArray(json, "items") : null;
                if (items != null) {
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.optJSONObject(i);
                        CouponItem coupon = new CouponItem();
                        coupon.id = JsonUtil.getString(item, "id");
                        coupon.amount = JsonUtil.getFloat(item, "amount");
                        coupon.type = JsonUtil.getInt(item, "coupon_type");
                        coupon.code = JsonUtil.getString(item, "value");
                        coupon.label = JsonUtil.getString(item, "description");
                        coupon.condition = JsonUtil.getString(item, "condition");
                        coupon.expireDate = JsonUtil.getString(item, "expire_date");
                        coupon.expireText = JsonUtil.getString(item, "expire_time");
                        coupon.useTypeCode = JsonUtil.getInt(item, "apply_type");
                        coupons.add(coupon);
                    }
                }
                if (listener != null) {
                    // The count is passed as a string: three coupons give true and "3".
                    listener.onCouponSelected(coupons.size() > 0, "" + coupons.size());
                }
            }
        });
    }

    public int getCouponCount() {
        return coupons.size();
    }

    /**
     * index must be below getCouponCount. The list is rebuilt on every load, so an index taken
     * from an earlier load may no longer point at the same coupon.
     */
    public CouponItem getCoupon(int index) {
        return coupons.get(index);
    }
}
