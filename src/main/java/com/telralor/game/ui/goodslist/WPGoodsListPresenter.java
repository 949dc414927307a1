/*
 * Adds picture URLs to GoodsQuery's per-item parsing. It also copies the chosen sort into a static
 * int that can be read without an instance.
 */
package com.telralor.game.ui.goodslist;

import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.goods.model.GoodsInfo;
import com.telralor.game.util.PriceUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 物品与账号类商品的列表：同 GoodsQuery，另带商品图片（pics）。sortType 为当前的排序（1 起）。
 */
public class WPGoodsListPresenter extends GoodsQuery {

    /**
     * Static, so it is shared by every instance and the last setSortType call wins. Inside this
     * class it hides the inherited String sortType.
     */
    public static int sortType = 0;

    @Override
    public void setSortType(String type) {
        super.setSortType(type);
        // For example, "2" becomes 2.
        sortType = PriceUtil.toInt(type);   // "default" 等非数字的排序为 0
    }

    @Override
    protected GoodsInfo parseItem(JSONObject json) {
        GoodsInfo info = super.parseItem(json);
        JSONArray pics = JsonUtil.getJSONArray(json, "pics");
        if (pics != null && pics.length() > 0) {
            info.options = new ArrayList<GoodsInfo.GoodsOption>();
            // Example: three pics give options keyed "0", "1" and "2", each holding one URL, and
            // shopIcon "3". With no pics, both fields keep what the parent parse left.
            for (int i = 0; i < pics.length(); i++) {
                GoodsInfo.GoodsOption option = new GoodsInfo.GoodsOption();
                option.optionKey = String.valueOf(i);
                option.optionValue = pics.optString(i);
                info.options.add(option);
            }
            info.shopIcon = String.valueOf(pics.length());
        }
        return info;
    }
}
