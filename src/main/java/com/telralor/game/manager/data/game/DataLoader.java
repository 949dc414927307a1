/*
 * Fetches one game's data from home/get_game_data and keeps the parsed Game alongside the
 * GameTypes info that the same response updates. While a request is in flight, further calls to
 * load only queue their listener. When the single response arrives, each queued listener whose
 * isAlive is true is told the outcome, and the queue is emptied. The state moves from NONE to
 * LOADING to LOADED, and a failed reload falls back to LOADED when earlier data exists.
 */
package com.telralor.game.manager.data.game;

import com.telralor.game.api.MallRequest;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 读取一个游戏的数据（home/get_game_data）：游戏资料、段位与职业等配置和出售树。
 * 加载中再次请求只登记监听，结果出来后一并通知。
 */
public class DataLoader {

    /**
     * isAlive is checked just before delivery, so a listener that reports false is skipped rather
     * than notified.
     */
    public interface LoadListener {
        boolean isAlive();

        void onLoaded(String game, boolean success);
    }

    public static final int STATE_NONE = 0;
    public static final int STATE_LOADED = 1;
    public static final int STATE_LOADING = 2;

    private final String game;
    private final GameTypes info;
    private Game data = null;
    private int state = STATE_NONE;
    private final ArrayList<LoadListener> listeners = new ArrayList<LoadListener>();

    public DataLoader(String game, GameTypes info) {
        this.game = game;
        this.info = info;
    }

    public int getState() {
        return state;
    }

    public GameTypes getInfo() {
        return info;
    }

    /** 未加载成功时为 null */
    public Game getGame() {
        return data;
    }

    /**
     * A null listener still starts or joins a load. Calling this after LOADED sends a new request,
     * and the old Game stays readable until the response replaces it.
     */
    public void load(LoadListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
        // The listener was already queued above, so returning here turns a burst of calls into one
        // request whose result reaches them all.
        if (state == STATE_LOADING) {
            return;
        }
        state = STATE_LOADING;

        MallRequest request = new MallRequest(MallRequest.apiUrl + "/home/get_game_data", MallRequest.MODE_NONE);
        request.addParam("game", game);
        request.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return true;
            }

            @Override
            public void onResult(Object sender, String resultStr, JSONObject json, boolean success) {
                if (success) {
                    // Info is parsed before data is replaced, so listeners see the updated profile
                    // and the new sale tree together.
                    info.parse(json);
                    data = new Game(game, json);
                    state = STATE_LOADED;
                } else {
                    // Example: a first load that fails goes back to NONE and getGame stays null,
                    // while a reload that fails after an earlier success stays LOADED and keeps
                    // the old Game.
                    state = data != null ? STATE_LOADED : STATE_NONE;
                }
                // Copying and clearing before notifying means a listener that calls load from
                // onLoaded is queued for the next request instead of being handled or dropped in
                // this pass.
                ArrayList<LoadListener> waiting = new ArrayList<LoadListener>(listeners);
                listeners.clear();
                for (LoadListener l : waiting) {
                    if (l.isAlive()) {
                        l.onLoaded(game, success);
                    }
                }
            }
        });
    }
}
