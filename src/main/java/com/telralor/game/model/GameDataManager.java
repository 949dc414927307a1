/*
 * Keeps the game list, plus one DataLoader for each game whose data was requested. loadGames fills
 * games in server order from home/get_game_list; loadGame creates a loader on first use and
 * delegates to it. The two maps share GameTypes objects, so list info and loaded data update one
 * instance whichever request arrives first. Lookups fall back from the list to loaders that have
 * finished loading.
 */
package com.telralor.game.model;

import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.manager.data.game.DataLoader;
import com.telralor.game.manager.data.game.FragmentCallbackData;
import com.telralor.game.manager.data.game.Game;
import com.telralor.game.manager.data.game.GameTypes;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 游戏数据：游戏列表（home/get_game_list）以及按需加载的各游戏数据（见 DataLoader）。
 */
public class GameDataManager {

    /**
     * The LinkedHashMap keeps the server's order for fillGames, and putting an existing key again
     * keeps its original position.
     */
    private final LinkedHashMap<String, GameTypes> games = new LinkedHashMap<String, GameTypes>();
    private final HashMap<String, DataLoader> loaders = new HashMap<String, DataLoader>();
    /**
     * Allows one list request at a time; the flag is reset in the callback whether or not the
     * request succeeded.
     */
    private boolean loadingGames = false;

    /** 读取游戏列表；已有的游戏资料只更新 */
    public void loadGames() {
        if (loadingGames) {
            return;
        }
        loadingGames = true;
        new MallRequest(MallRequest.apiUrl + "/home/get_game_list", MallRequest.MODE_NONE).execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return true;
            }

            @Override
            public void onResult(Object sender, String resultStr, JSONObject json, boolean success) {
                loadingGames = false;
                // On failure items is null, so the loop is skipped and the existing entries stay
                // as they were.
                JSONArray items = success ? JsonUtil.getJSONArray(json, "items") : null;
                for (int i = 0; items != null && i < items.length(); i++) {
                    JSONObject item = items.optJSONObject(i);
                    // Duplicate game codes in the list update the same entry.
                    String game = JsonUtil.getString(item, "game");
                    // A game whose data is being loaded already has its info object: keep that one.
                    GameTypes info = games.get(game);
                    if (info == null) {
                        // Example: loadGame("a") runs before the list arrives, so its loader gets
                        // a new GameTypes. When the list brings "a", that loader's object is
                        // parsed and stored, so getGame("a") and the loader share it.
                        info = loaders.containsKey(game) ? loaders.get(game).getInfo() : new GameTypes();
                    }
                    info.parse(item);
                    games.put(game, info);
                }
            }
        });
    }

    /** 游戏列表中的游戏数 */
    public int getCount() {
        return games.size();
    }

    /** 按列表顺序填入 games（长度取两者较小者） */
    public void fillGames(GameTypes[] out) {
        int i = 0;
        for (GameTypes info : games.values()) {
            if (i >= out.length) {
                break;
            }
            out[i++] = info;
        }
    }

    /** 游戏资料；既不在游戏列表中也未加载过数据的游戏为 null */
    public GameTypes getGame(String game) {
        GameTypes info = games.get(game);
        if (info == null) {
            DataLoader loader = loaders.get(game);
            // Only a finished loader counts, so a game known only from an in-flight or failed
            // loader returns null.
            if (loader != null && loader.getState() == DataLoader.STATE_LOADED) {
                info = loader.getInfo();
            }
        }
        return info;
    }

    /** 游戏数据的加载状态：DataLoader.STATE_NONE / STATE_LOADED（1）/ STATE_LOADING */
    public int getLoadState(String game) {
        DataLoader loader = loaders.get(game);
        return loader == null ? DataLoader.STATE_NONE : loader.getState();
    }

    /** 已加载的游戏数据，未加载时为 null */
    public Game findGame(String game) {
        DataLoader loader = loaders.get(game);
        return loader == null ? null : loader.getGame();
    }

    /** 加载（或重新加载）游戏数据，完成后回调 listener */
    public void loadGame(String game, DataLoader.LoadListener listener) {
        DataLoader loader = loaders.get(game);
        if (loader == null) {
            GameTypes info = games.get(game);
            // Reusing the listed GameTypes means that parsing the game data updates the same
            // object the list holds.
            loader = new DataLoader(game, info != null ? info : new GameTypes());
            loaders.put(game, loader);
        }
        loader.load(listener);
    }

    /** 已加载的游戏数据中某分类的配置；游戏未加载或没有该分类时为 null */
    public FragmentCallbackData getCallbackData(String game, String category) {
        Game data = findGame(game);
        // A null category gives null. An empty category returns the tree's root, because the
        // root's category is "".
        return data == null ? null : data.getSaleTree().find(category);
    }
}
