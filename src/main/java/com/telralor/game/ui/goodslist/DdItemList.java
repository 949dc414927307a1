/*
 * Fetches a list of DD goods and turns each JSON entry into a GoodsInfo.EquipmentTimeInfo kept in
 * an in-memory list. getUrl, buildParams and getRequestMethod describe the request, parse appends
 * the reply's entries to items, and clear empties it. The item, sub-category and sort-type setters
 * must be called before buildParams runs, because it reads them at that moment. parseDdItem is
 * static so other code can reuse the same field mapping.
 */
package com.telralor.game.ui.goodslist;

import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.goods.model.GoodsInfo;
import com.telralor.game.goods.model.OrderParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the DD item list and parses it into {@link GoodsInfo.EquipmentTimeInfo} items.
 */
public class DdItemList extends GoodsListPresenter {

    /**
     * Grows with each parse call and only clear empties it, so parsing twice without clear appends
     * the second reply after the first.
     */
    private ArrayList<GoodsInfo.EquipmentTimeInfo> items = new ArrayList<>();
    /**
     * An empty string means "not set": buildParams leaves out item and sub_category_id while their
     * length is 0, and a null value is not allowed because buildParams calls length() on it.
     */
    private String item = "";
    private String subCategoryId = "";
    /**
     * Sort type sent to the server as "sorttype" param. null/empty omits the field.
     */
    private String sortType;

    /** Set sort type (null or "" to omit). */
    @Override
    public void setSortType(String sortType) {
        this.sortType = sortType;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public void setSubCategoryId(String subCategoryId) {
        this.subCategoryId = subCategoryId;
    }

    /**
     * Returns the live list, not a copy, so a caller's changes show up in getCount and getItem.
     */
    public ArrayList<GoodsInfo.EquipmentTimeInfo> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Valid positions are 0 to getCount()-1; anything else makes ArrayList throw
        // IndexOutOfBoundsException.
        return items.get(position);
    }

    @Override
    public boolean parse(JSONObject jsonData, String url) {
        try {
            // With no parsed object given, the url argument is parsed as JSON text, so in that
            // case it must hold the reply body itself.
            if (jsonData == null) {
                jsonData = new JSONObject(url);
            }
            // Only a status of 1 is accepted; any other value returns false and leaves items
            // unchanged.
            if (jsonData.getInt("status") != 1) {
                return false;
            }
            // A missing items key returns false, while an empty array returns true and adds
            // nothing.
            Object obj = jsonData.opt("items");
            if (null == obj) {
                return false;
            }
            JSONArray params = (JSONArray) obj;
            for (int i = 0; i < params.length(); i++) {
                JSONObject gameObj = (JSONObject) params.get(i);
                // gameTag and category are the presenter's fields, the same values that
                // buildParams sends as game and category.
                GoodsInfo item = parseDdItem(gameObj, gameTag, category);
                if (null != item) {
                    // The cast holds because parseDdItem builds a new EquipmentTimeInfo every time
                    // and never returns null.
                    items.add((GoodsInfo.EquipmentTimeInfo) item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Parse a DD item from JSON (shared entry point).
     */
    public static GoodsInfo parseDdItem(JSONObject json, String gameTag, String category) {
        // Common order fields come first from OrderParser.parseCommon, then the DD keys are copied
        // in; a missing key falls back to its default, e.g. finish_unit_name gives "小时" and
        // finish_measure_qty gives "1", while dd_end_time is read with no default.
        GoodsInfo.EquipmentTimeInfo equipment = new GoodsInfo.EquipmentTimeInfo();
        OrderParser.parseCommon(json, gameTag, category, equipment);
        equipment.endTime = JsonUtil.getString(json, "finish", "");
        equipment.setTimeValue(JsonUtil.getString(json, "finish_unit_name", "小时"));
        equipment.setTimeUnit(JsonUtil.getString(json, "finish_measure_qty", "1"));
        equipment.startTime = JsonUtil.getString(json, "dd_end_time");
        equipment.wpNote = JsonUtil.getString(json, "zbtype", "");
        equipment.wpName = JsonUtil.getString(json, "zblevel", "");
        equipment.wpSource = JsonUtil.getString(json, "needrolelevel", "");
        equipment.wpRemark = JsonUtil.getString(json, "zhiye", "");
        equipment.wpTag = JsonUtil.getString(json, "seller_zhenying", "");
        equipment.timeNote = JsonUtil.getString(json, "content", "");
        equipment.timeLabel = JsonUtil.getString(json, "require", "");
        equipment.timeText2 = JsonUtil.getString(json, "taocan_id", "");
        equipment.timeExtra = JsonUtil.getString(json, "taocan_title", "");
        equipment.timeFlag = JsonUtil.getString(json, "nb_hero", "");
        return equipment;
    }

    @Override
    protected void clear() {
        items.clear();
    }

    @Override
    protected String getUrl() {
        return String.format("%s/PlacingOrder/dd_list", MallRequest.apiUrl);
    }

    @Override
    protected NamePairsList buildParams() {
        NamePairsList paramList = new NamePairsList();
        // category and game are always sent, the three optional filters only when non-empty, and
        // extraParams are appended last.
        paramList.add("category", category);
        paramList.add("game", gameTag);
        if (item.length() > 0) {
            paramList.add("item", item);
        }
        if (null != sortType && sortType.length() > 0) {
            paramList.add("sorttype", sortType);
        }
        if (subCategoryId.length() > 0) {
            paramList.add("sub_category_id", subCategoryId);
        }
        paramList.addAll(extraParams);
        return paramList;
    }

    @Override
    protected int getRequestMethod() {
        // Request method code 0; MatchDetailList's list request uses 1.
        return 0;
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }
}
