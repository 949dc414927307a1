/*
 * Fetches the credit-level configuration from config/get_credit_config and keeps it in one
 * CreditLevelConfig owned by a lazily created singleton. load sends the request, and on success
 * parses the "levels" array into that same object, so anyone already holding getCreditConfig's
 * result sees the new levels. The optional callback is then given the caller's code and whether
 * the request succeeded.
 */
package com.telralor.game.model.config.loader;

import com.telralor.game.api.MallRequest;
import com.telralor.game.data.game.config.CreditLevelConfig;

import org.json.JSONObject;

/**
 * 登录后读取的业务配置（config/get_credit_config：信用等级）。
 */
public class ConfigLoader {

    public interface ConfigLoadCallback {
        boolean isActive();

        void onLoaded(int code, boolean success);
    }

    private static ConfigLoader instance;
    private final CreditLevelConfig creditConfig = new CreditLevelConfig();

    public static synchronized ConfigLoader getInstance() {
        if (instance == null) {
            instance = new ConfigLoader();
        }
        return instance;
    }

    /**
     * code is handed back unchanged in onLoaded, so a caller running several loads can tell which
     * one finished.
     */
    public void load(final int code, final ConfigLoadCallback callback) {
        new MallRequest(MallRequest.apiUrl + "/config/get_credit_config", MallRequest.MODE_NONE).execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                // A null callback keeps the request alive; otherwise the request follows the
                // caller's isActive.
                return callback == null || callback.isActive();
            }

            @Override
            public void onResult(Object sender, String resultStr, JSONObject json, boolean success) {
                if (success) {
                    // A failed request leaves the previously parsed levels in place.
                    creditConfig.parse(json.optJSONArray("levels"));
                }
                if (callback != null) {
                    callback.onLoaded(code, success);
                }
            }
        });
    }

    public CreditLevelConfig getCreditConfig() {
        return creditConfig;
    }
}
