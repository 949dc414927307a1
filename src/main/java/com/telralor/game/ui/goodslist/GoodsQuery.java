/*
 * Loads gold, point and recharge goods. It sends the search filters plus game, category and sort
 * type to product/list_products. Each object in the response's items array becomes a GoldenInfo
 * appended to items, and getCount and getItem read that list. Subclasses change per-item parsing
 * by overriding parseItem.
 */
package com.telralor.game.ui.goodslist;

import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.goods.model.GoodsInfo;
import com.telralor.game.goods.model.OrderParser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 金币、点数与充值类商品的列表（product/list_products），结果为 GoldenInfo。
 */
public class GoodsQuery extends GoodsListPresenter {

    protected final ArrayList<GoodsInfo> items = new ArrayList<GoodsInfo>();

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public boolean parse(JSONObject json, String result) {
        // A response that MallRequest does not mark as success fails the load and adds nothing.
        if (!MallRequest.isSuccess(json)) {
            return false;
        }
        JSONArray array = JsonUtil.getJSONArray(json, "items");
        // A missing items array still counts as success with nothing added. Entries that are not
        // objects are skipped.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                items.add(parseItem(item));
            }
        }
        return true;
    }

    /**
     * Common fields come from OrderParser. The four purchase quantities go into reused GoldenInfo
     * fields, each defaulting to "0" when the key is absent.
     */
    protected GoodsInfo parseItem(JSONObject json) {
        GoodsInfo.GoldenInfo info = new GoodsInfo.GoldenInfo();
        OrderParser.parseCommon(json, gameTag, category, info);
        // 收购（ShougouJB）：已收、单笔最多、总共最多与最少收的数量
        info.rarity = JsonUtil.getString(json, "sg_done_qty", "0");
        info.brand = JsonUtil.getString(json, "sg_max_once", "0");
        info.icon = JsonUtil.getString(json, "sg_max_qty", "0");
        info.minAmount = JsonUtil.getString(json, "sg_min_qty", "0");
        return info;
    }

    @Override
    protected void clear() {
        items.clear();
    }

    @Override
    protected String getUrl() {
        return MallRequest.apiUrl + "/product/list_products";
    }

    @Override
    protected NamePairsList buildParams() {
        NamePairsList params = new NamePairsList();
        // The filters are copied in first. Then game, category and sorttype are set from the
        // presenter's own state.
        params.addAll(extraParams);
        params.set("game", gameTag);
        params.set("category", category);
        params.set("sorttype", sortType);
        return params;
    }
}
