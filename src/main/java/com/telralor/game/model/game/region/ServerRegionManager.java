/*
 * Keeps one ServerRegionData per game in a process-wide singleton, so every screen asking for the
 * same game shares one cache and its loaded state.
 */
package com.telralor.game.model.game.region;

import java.util.HashMap;

/**
 * 各游戏的大区服务器数据，按游戏缓存。
 */
public class ServerRegionManager {

    private static ServerRegionManager instance;
    private final HashMap<String, ServerRegionData> dataMap = new HashMap<String, ServerRegionData>();

    public static synchronized ServerRegionManager getInstance() {
        if (instance == null) {
            instance = new ServerRegionManager();
        }
        return instance;
    }

    /** 游戏的大区服务器数据（未加载时为空，调用 load 读取） */
    public ServerRegionData getData(String game) {
        // Creates and stores an empty entry on the first request for a game; nothing is fetched
        // here, so callers must call load on it.
        ServerRegionData data = dataMap.get(game);
        if (data == null) {
            data = new ServerRegionData(game);
            dataMap.put(game, data);
        }
        return data;
    }
}
