/*
 * Builds one loaded game's sale tree: a root node with an empty category and this game's code,
 * filled from the response's sale_groups array.
 */
package com.telralor.game.manager.data.game;

import com.telralor.game.chongnengbase.JsonUtil;

import org.json.JSONObject;

/**
 * 加载完成的一个游戏的数据：出售树（根节点下为各出售分组）。
 */
public class Game {

    private final FragmentCallbackData saleTree = new FragmentCallbackData();

    public Game(String game, JSONObject json) {
        saleTree.game = game;
        saleTree.parseGroups(JsonUtil.getJSONArray(json, "sale_groups"), game);
    }

    public FragmentCallbackData getSaleTree() {
        return saleTree;
    }
}
