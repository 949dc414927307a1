/*
 * Loads match goods and their DD entries into GoodsInfo.CustomEquipTimeInfo objects. The list
 * request, made with method code 1, returns one match object, which parse adds to matches.
 * parseMatchItem and parseDdItems do the field mapping, and parseDdItems is reused when a detail
 * reply arrives. fetchDetail sends a separate request for a single match, overwrites that match in
 * place through applyDetail, and then reports to the caller's MatchCallback. pids and extraParams
 * are used by both requests, so setPids belongs before either one is sent.
 */
package com.telralor.game.ui.goodslist;

import com.telralor.game.api.MallRequest;
import com.telralor.game.account.crypto.PasswordEncoder;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.goods.model.GoodsInfo;
import com.telralor.game.goods.model.OrderParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches match listing and per-item details, and parses them into
 * {@link GoodsInfo.CustomEquipTimeInfo} items.
 */
public class MatchDetailList extends GoodsListPresenter {

    /** Range filter for match results. */
    public static class Pair {
        public int first;
        public int second;
    }

    /** Callback for fetching a single match item's full detail. */
    public interface MatchCallback {
        /**
         * In calls from fetchDetail, data is this MatchDetailList and msg is always empty.
         */
        void onResult(Object data, boolean success, String msg);
        /**
         * fetchDetail reports the negation of this value as the request callback's isAlive.
         */
        boolean isCancelled();
    }

    private GoodsListCallback owner;
    private ArrayList<GoodsInfo.CustomEquipTimeInfo> matches = new ArrayList<>();
    /**
     * Sent as "pids" in both the list and the detail request; if it is never set, null is passed
     * to NamePairsList.add.
     */
    private String pids;
    /**
     * Empty means no seller filter: buildParams adds seller_uuid only when this is non-empty.
     */
    private String sellerUuid = "";
    private Pair range = null;
    boolean loaded = false;
    /**
     * Sort type sent to the server as "sorttype" param. null/empty omits the field.
     */
    private String sortType;

    @Override
    public void setPids(String pids) {
        this.pids = pids;
    }

    public void setSellerUuid(String uuid) {
        this.sellerUuid = uuid;
    }

    public void setRange(Pair range) {
        this.range = range;
    }

    public ArrayList<GoodsInfo.CustomEquipTimeInfo> getMatches() {
        // Returns the live list, not a copy.
        return matches;
    }

    @Override
    public int getCount() {
        return matches.size();
    }

    @Override
    public Object getItem(int position) {
        return matches.get(position);
    }

    @Override
    public boolean parse(JSONObject jsonData, String url) {
        try {
            // With no parsed object given, the url argument is parsed as the JSON reply text.
            if (jsonData == null) {
                jsonData = new JSONObject(url);
            }
            // Success is decided by MallRequest.isSuccess rather than a status check here. The
            // whole reply is read as one match, so a successful parse adds one entry.
            if (!MallRequest.isSuccess(jsonData)) {
                return false;
            }
            GoodsInfo item = parseMatchItem(jsonData, gameTag, category);
            if (item != null) {
                matches.add((GoodsInfo.CustomEquipTimeInfo) item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Parse a match object from JSON (shared entry point).
     */
    public static GoodsInfo parseMatchItem(JSONObject json, String gameTag, String category) {
        // Common fields come from OrderParser.parseCommon, then the match strings and numbers;
        // start_qty and target_qty default to -1 when absent, while match_count defaults to 0. The
        // DD entries are parsed last.
        GoodsInfo.CustomEquipTimeInfo match = new GoodsInfo.CustomEquipTimeInfo();
        OrderParser.parseCommon(json, gameTag, category, match);
        match.timeNote = JsonUtil.getString(json, "content", "");
        match.timeLabel = JsonUtil.getString(json, "require", "");
        match.timeSource = JsonUtil.getString(json, "promise", "");
        match.timeText2 = JsonUtil.getString(json, "taocan_id", "");
        match.timeExtra = JsonUtil.getString(json, "taocan_title", "");
        match.endTime = JsonUtil.getString(json, "finish", "");
        match.startTime = JsonUtil.getString(json, "dd_end_time");
        match.timeFlag = JsonUtil.getString(json, "nb_hero", "");
        match.timeStatus = JsonUtil.getString(json, "mingwen_level", "");
        match.timeRemark = JsonUtil.getString(json, "mingwen_add_price", "");
        match.timeHint = JsonUtil.getString(json, "target_point", "");
        match.timeTag = JsonUtil.getString(json, "target_point_add_price", "");
        match.setTimeValue(JsonUtil.getString(json, "finish_unit_name", "小时"));
        match.setTimeUnit(JsonUtil.getString(json, "finish_measure_qty", "1"));
        match.count = JsonUtil.getInt(json, "match_count", 0);
        match.attrLimit = JsonUtil.getInt(json, "start_qty", -1);
        match.attrCount = JsonUtil.getInt(json, "target_qty", -1);
        parseDdItems(match, json);
        return match;
    }

    private static void parseDdItems(GoodsInfo.CustomEquipTimeInfo match, JSONObject json) {
        // Clearing first makes a detail reply replace the match's earlier DD entries instead of
        // duplicating them; a reply without dditems leaves the match with none. If a JSONException
        // stops the loop partway, the entries added before it stay.
        match.clearAttributes();
        try {
            Object obj = json.opt("dditems");
            if (obj != null) {
                JSONArray params = (JSONArray) obj;
                for (int i = 0; i < params.length(); i++) {
                    JSONObject attrObj = (JSONObject) params.get(i);
                    GoodsInfo.CustomEquipTimeInfo.EquipAttribute attr =
                            new GoodsInfo.CustomEquipTimeInfo.EquipAttribute();
                    attr.attrName = JsonUtil.getString(attrObj, "pid", "");
                    attr.attrType = JsonUtil.getString(attrObj, "pid_title", "");
                    attr.attrMax = JsonUtil.getString(attrObj, "price", "");
                    attr.attrValue = JsonUtil.getString(attrObj, "finish", "");
                    attr.attrHint = JsonUtil.getString(attrObj, "gl_success_price", "");
                    attr.attrIcon = JsonUtil.getString(attrObj, "gl_fail_price", "");
                    // These flags are true only for the exact string "1"; an absent key defaults
                    // to "0" and gives false.
                    attr.attrNew = JsonUtil.getString(attrObj, "is_multi_qty", "0").equals("1");
                    attr.attrLocked = JsonUtil.getString(attrObj, "isprobability", "0").equals("1");
                    attr.attrPrefix = JsonUtil.getString(attrObj, "unit_name");
                    attr.setPrefix(JsonUtil.getString(attrObj, "finish_unit_name", "小时"));
                    attr.setDivisor(JsonUtil.getString(attrObj, "finish_measure_qty", "1"));
                    // finish_by_qty is numeric: any non-zero value, or an absent key (default 1),
                    // sets attrFlag.
                    attr.attrFlag = JsonUtil.getInt(attrObj, "finish_by_qty", 1) != 0;
                    attr.attrNote = JsonUtil.getString(attrObj, "minqty");
                    attr.attrText = JsonUtil.getString(attrObj, "maxqty");
                    attr.attrSource = JsonUtil.getString(attrObj, "buy_qty");
                    match.addAttribute(attr);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetch detail for a single match item, applying results to the provided match instance.
     */
    public void fetchDetail(final GoodsInfo.CustomEquipTimeInfo match, final MatchCallback callback) {
        NamePairsList paramList = new NamePairsList();
        // The match's code goes out as dbno together with the presenter's pids, so the detail uses
        // the same pids as the list request.
        paramList.add("dbno", match.code);
        paramList.add("pids", pids);
        paramList.addAll(extraParams);

        // Method code 0 here, while the list request returns 1 from getRequestMethod.
        MallRequest req = new MallRequest(String.format("%s/custom/get_match_detail", MallRequest.apiUrl),
                0);
        req.execute(paramList, new MallRequest.ResultCallback(){
            @Override
            public void onResult(Object reqObj, String url, JSONObject jsonData, boolean success) {
                // On a failed request the match is left untouched and the callback gets false.
                if (!success) {
                    callback.onResult(MatchDetailList.this, false, "");
                    return;
                }
                // applyDetail updates the given match in place. The callback receives the
                // presenter, not the match, so the caller reads the updated values from the match
                // it passed in.
                boolean ok = applyDetail(match, url, jsonData);
                callback.onResult(MatchDetailList.this, ok, "");
            }

            @Override
            public boolean isAlive() {
                return !callback.isCancelled();
            }
        });
    }

    private boolean applyDetail(GoodsInfo.CustomEquipTimeInfo match, String url, JSONObject json) {
        // Each key falls back to the match's current value, so keys missing from the reply keep
        // the earlier data.
        match.valueText = JsonUtil.getString(json, "title", match.valueText);
        match.orderSuccess = JsonUtil.getString(json, "order_success", match.orderSuccess);
        match.orderCancel = JsonUtil.getString(json, "order_cancel", match.orderCancel);
        // The contact fields are stored as the output of PasswordEncoder.encode, whether the value
        // came from the reply or from the fallback.
        match.sellerQq = PasswordEncoder.encode(JsonUtil.getString(json, "seller_qq", match.sellerQq));
        match.sellerWeixin = PasswordEncoder.encode(JsonUtil.getString(json, "seller_weixin", match.sellerWeixin));
        // Server and region are taken from extraParams only when the match has none yet;
        // match.server and match.region must be non-null here.
        if (match.server.length() == 0) {
            match.server = extraParams.getValue("seller_server");
        }
        if (match.region.length() == 0) {
            match.region = extraParams.getValue("seller_region");
        }
        parseDdItems(match, json);
        // Always true; a failure reaches the caller only through the request's success flag.
        return true;
    }

    @Override
    protected void clear() {
        matches.clear();
    }

    @Override
    protected String getUrl() {
        return String.format("%s/PlacingOrder/get_match_detail", MallRequest.apiUrl);
    }

    @Override
    protected NamePairsList buildParams() {
        NamePairsList paramList = new NamePairsList();
        // extraParams go first here, whereas DdItemList appends them after its own keys.
        paramList.addAll(extraParams);
        paramList.add("pids", pids);
        if (null != sortType && sortType.length() > 0) {
            paramList.add("sorttype", sortType);
        }
        if (sellerUuid.length() > 0) {
            paramList.add("seller_uuid", sellerUuid);
        }
        return paramList;
    }

    @Override
    protected int getRequestMethod() {
        // Request method code 1, unlike the 0 used by fetchDetail and DdItemList.
        return 1;
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }
}
