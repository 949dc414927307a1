/*
 * A process-wide singleton holding the app configuration from config/get_app_config. load sends
 * one request; on success it parses the response, and either way it then runs the caller's
 * callback. Update info and per-page dialog lists are stored in fields that the getters read
 * later. Before any successful load, getUpdateInfo is null and getDialogs finds nothing.
 */
package com.telralor.game.manager.server.config;

import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.util.BidItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 服务器下发的应用配置（config/get_app_config）：版本更新信息与各页面的弹窗。
 */
public class ConfigManager {

    public static class UpdateInfo {
        public int versionCode;
        public boolean mustUpdate;
        public String minVersion = "";
        public String title = "";
        public String message = "";
    }

    /** 一个页面的弹窗列表 */
    public static class HomeDialogs {
        private final List<BidItem> items = new ArrayList<BidItem>();

        public int count() {
            return items.size();
        }

        public BidItem get(int index) {
            return items.get(index);
        }
    }

    /**
     * Created lazily in getInstance, whose synchronized modifier makes concurrent first calls
     * share one object.
     */
    private static ConfigManager instance;

    private UpdateInfo updateInfo;
    private final Map<String, HomeDialogs> dialogs = new HashMap<String, HomeDialogs>();

    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    /** 读取配置，结束（不论成功与否）后在主线程运行 done */
    public void load(final Runnable done) {
        new MallRequest(MallRequest.apiUrl + "/config/get_app_config", MallRequest.MODE_NONE).execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return true;
            }

            @Override
            public void onResult(Object sender, String resultStr, JSONObject json, boolean success) {
                if (success) {
                    parse(json);
                }
                done.run();
            }
        });
    }

    private void parse(JSONObject json) {
        // An absent update object keeps the previous UpdateInfo instead of clearing it.
        JSONObject update = json.optJSONObject("update");
        if (update != null) {
            UpdateInfo info = new UpdateInfo();
            info.versionCode = JsonUtil.getInt(update, "version_code", 0);
            info.mustUpdate = JsonUtil.getInt(update, "must_update", 0) == 1;
            info.minVersion = JsonUtil.getString(update, "min_version");
            info.title = JsonUtil.getString(update, "title");
            info.message = JsonUtil.getString(update, "message");
            updateInfo = info;
        }
        // Unlike updateInfo, dialogs is cleared on every successful parse. A page missing from the
        // new response disappears, and a response without dialogs leaves none.
        dialogs.clear();
        JSONObject all = json.optJSONObject("dialogs");
        if (all != null) {
            JSONArray names = all.names();
            for (int i = 0; names != null && i < names.length(); i++) {
                // Each key of the dialogs object is a page name. A key whose value is not an array
                // still gets an empty HomeDialogs, so getDialogs returns a list with count 0
                // rather than null.
                String name = names.optString(i);
                JSONArray array = all.optJSONArray(name);
                HomeDialogs list = new HomeDialogs();
                for (int j = 0; array != null && j < array.length(); j++) {
                    BidItem item = new BidItem();
                    item.parse(array.optJSONObject(j));
                    list.items.add(item);
                }
                dialogs.put(name, list);
            }
        }
    }

    public UpdateInfo getUpdateInfo() {
        return updateInfo;
    }

    /** 没有该页面的配置时返回 null */
    public HomeDialogs getDialogs(String page) {
        return dialogs.get(page);
    }
}
