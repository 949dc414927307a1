/*
 * Loads the boosting item groups for a game and category from PlacingOrder/get_match_groups into
 * the inherited groups, then notifies the callback. getKey turns the groups into a comma-separated
 * id string. It can use the start and target rank from the filters to narrow the result to part of
 * the first group.
 */
package com.telralor.game.ui.goodslist;

import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.ui.goodslist.search.BaseSearchPanel;

import org.json.JSONObject;

/**
 * 代练分类的可选项目（PlacingOrder/get_match_groups）。按段位计价的游戏第一组的项依次对应各段位的一步。
 */
public class MatchGroupList extends ItemGroupList {

    private String game = "";
    private String category = "";
    private NamePairsList filters = new NamePairsList();
    private GoodsListCallback callback;

    public void setGameInfo(String game, String category) {
        this.game = game;
        this.category = category;
    }

    public void setCallback(GoodsListCallback callback) {
        this.callback = callback;
    }

    public void setFilters(NamePairsList filters) {
        this.filters = filters != null ? filters : new NamePairsList();
    }

    /**
     * A reload clears the groups before the request, so a failed reload leaves the list empty.
     * Without reload, a failed request keeps the old groups, and a successful one replaces them
     * because parseGroups clears first.
     */
    public void load(boolean reload) {
        if (reload) {
            groups.clear();
        }
        MallRequest request = new MallRequest(MallRequest.apiUrl + "/PlacingOrder/get_match_groups", MallRequest.MODE_NONE);
        request.addParam("game", game);
        request.addParam("category", category);
        request.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return callback == null || callback.isViewAlive();
            }

            @Override
            public void onResult(Object sender, String resultStr, JSONObject json, boolean success) {
                // On failure the groups are untouched. The success flag is passed to the callback
                // as it is.
                if (success) {
                    parseGroups(JsonUtil.getJSONArray(json, "groups"));
                }
                if (callback != null) {
                    callback.onLoadFinished(MatchGroupList.this, success);
                }
            }
        });
    }

    /**
     * 项目编号，逗号分隔。inRange 为 true 且条件中有起止段位时只取第一组中从起始段位到目标段位的各步，
     * 否则取全部项目。
     */
    public String getKey(boolean inRange) {
        StringBuilder sb = new StringBuilder();
        int start = -1, target = -1;
        if (inRange && groups.size() > 0) {
            ItemGroup group = groups.get(0);
            String startName = filters.getValue(BaseSearchPanel.KEY_START_DUANWEI, "");
            String targetName = filters.getValue(BaseSearchPanel.KEY_TARGET_DUANWEI, "");
            // Labels must match the rank names exactly. If a label repeats, the last index wins.
            for (int i = 0; i < group.getItemCount(); i++) {
                if (group.getItem(i).label.equals(startName)) {
                    start = i;
                }
                if (group.getItem(i).label.equals(targetName)) {
                    target = i;
                }
            }
            // Example: first-group labels A, B, C, D with start B and target D give start 1 and
            // target 3. The values of items 1 and 2 are joined, e.g. "b,c", and the target's own
            // step is excluded. If either rank is missing, or the target is not after the start,
            // all items of all groups are used instead.
            if (start >= 0 && target > start) {
                for (int i = start; i < target; i++) {
                    append(sb, group.getItem(i).value);
                }
                return sb.toString();
            }
        }
        for (ItemGroup group : groups) {
            for (int i = 0; i < group.getItemCount(); i++) {
                append(sb, group.getItem(i).value);
            }
        }
        return sb.toString();
    }

    /**
     * A comma is added only between values. Empty values are still appended.
     */
    private static void append(StringBuilder sb, String value) {
        if (sb.length() > 0) {
            sb.append(',');
        }
        sb.append(value);
    }
}
