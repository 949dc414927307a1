/*
 * Fetches the user's balance figures and keeps the last result as a BidItem. load clears the stop
 * flag, so stop silences requests already sent and the next load lifts it. The wrapper's isAlive
 * combines that flag with the caller's own isAlive.
 */
package com.telralor.game.model.user;

import com.telralor.game.api.MallRequest;
import com.telralor.game.util.BidItem;

import org.json.JSONObject;

/**
 * 账户资金的加载：余额、锁定余额、在途资金、可用/已用保证金、商城保证金。
 */
public class BalanceLoader {

    private BidItem data = null;
    private boolean stopped = false;

    public void load(final MallRequest.ResultCallback callback) {
        stopped = false;
        MallRequest request = new MallRequest(MallRequest.apiUrl + "/money/get_balance", MallRequest.MODE_LOGIN_REQUIRED);
        request.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return !stopped && callback.isAlive();
            }

            @Override
            public void onResult(Object sender, String resultStr, JSONObject json, boolean success) {
                // Cleared before parsing so a failed reply leaves getData null instead of old
                // figures.
                data = null;
                if (success) {
                    data = new BidItem();
                    data.parse(json);
                }
                // callback is required and receives the raw reply whether or not it succeeded.
                callback.onResult(sender, resultStr, json, success);
            }
        });
    }

    /** 最近一次加载成功的数据；未加载或加载失败时为 null */
    public BidItem getData() {
        return data;
    }

    /** 停止回调 */
    public void stop() {
        stopped = true;
    }
}
