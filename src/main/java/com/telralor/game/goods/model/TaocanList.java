/*
 * Loads the sub-categories of one game category that have products and keeps them as Items. The
 * caller sets game and category, sets a listener, then calls load. The result arrives through
 * onDataLoaded or onLoadError, after which size and getItem read the list.
 */
package com.telralor.game.goods.model;

import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 代练分类的套餐（有商品的子分类，home/get_sub_category）。
 */
public class TaocanList {

    public interface Listener {
        boolean isAlive();

        void onDataLoaded(boolean isEmpty, String hint);

        void onLoadError(boolean isOnline, String category, String tips, String errorInfo);
    }

    public static class Item {
        public String subCategoryId = "";
        public String title = "";
    }

    /**
     * Sent as request params; they stay empty strings until setGameAndCategory runs.
     */
    private String game = "";
    private String category = "";
    private Listener listener;
    private final ArrayList<Item> items = new ArrayList<Item>();

    public void setGameAndCategory(String game, String category) {
        this.game = game;
        this.category = category;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public int size() {
        return items.size();
    }

    public Item getItem(int index) {
        return items.get(index);
    }

    public void load() {
        MallRequest request = new MallRequest(MallRequest.apiUrl + "/home/get_sub_category", MallRequest.MODE_NONE);
        request.addParam("game", game);
        request.addParam("category", category);
        // Asks only for sub-categories that have goods.
        request.addParam("has_product", "1");
        request.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                // Reports not alive while no listener is set.
                return listener != null && listener.isAlive();
            }

            @Override
            public void onResult(Object sender, String resultStr, JSONObject json, boolean success) {
                if (!success) {
                    // isOnline is true when a JSON body came back, which separates a server-side
                    // error from a reply that could not be parsed. category is read when the
                    // result arrives, not when load was called. The early return also keeps the
                    // previous items after a failed load.
                    listener.onLoadError(json != null, category, MallRequest.getMessage(json, resultStr, "未知错误"), resultStr);
                    return;
                }
                // The list is cleared only on success, right before it is refilled.
                items.clear();
                JSONArray array = JsonUtil.getJSONArray(json, "items");
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject o = array.optJSONObject(i);
                    Item item = new Item();
                    item.subCategoryId = JsonUtil.getString(o, "sub_category_id");
                    item.title = JsonUtil.getString(o, "title");
                    items.add(item);
                }
                listener.onDataLoaded(items.isEmpty(), MallRequest.getMessage(json, resultStr, ""));
            }
        });
    }
}
