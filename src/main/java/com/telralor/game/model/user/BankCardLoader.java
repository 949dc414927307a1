/*
 * Requests the user's bound bank accounts and selects the first one; the listener is told whether
 * the request succeeded, and a failure also shows a toast with the server's message. The context
 * is both the toast target and, when it is an Activity, the signal to drop the reply once that
 * Activity is finishing.
 */
package com.telralor.game.model.user;

import android.app.Activity;
import android.content.Context;

import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.model.user.bank.BankAccountInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 加载用户绑定的银行卡，默认选中第一张。
 */
public class BankCardLoader {

    public interface BankCardLoadListener {
        void onLoaded(boolean success);
    }

    private final Context context;
    private final BankCardLoadListener listener;
    private BankAccountInfo selectedAccount;

    public BankCardLoader(Context context, BankCardLoadListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void load() {
        MallRequest request = new MallRequest(MallRequest.apiUrl + "/bank/get_user_bank_list", MallRequest.MODE_LOGIN_REQUIRED);
        request.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                // A context that is not an Activity never stops the request.
                return !(context instanceof Activity) || !((Activity) context).isFinishing();
            }

            @Override
            public void onResult(Object sender, String resultStr, JSONObject json, boolean success) {
                // Reset before reading, so a failed or empty reply leaves no selection from an
                // earlier load.
                selectedAccount = null;
                JSONArray items = JsonUtil.getJSONArray(json, "items");
                // Only the first account is parsed; an empty list still counts as success, with no
                // selection.
                if (success && items != null && items.length() > 0) {
                    selectedAccount = new BankAccountInfo();
                    selectedAccount.parseJson(items.optJSONObject(0));
                }
                if (!success) {
                    // "未知错误" is shown when the reply carries no message of its own.
                    ToastUtil.show(context, MallRequest.getMessage(json, resultStr, "未知错误"));
                }
                // listener is required and is called on both success and failure.
                listener.onLoaded(success);
            }
        });
    }

    /** 选中的银行卡；没有绑定银行卡时为 null */
    public BankAccountInfo getSelectedAccount() {
        return selectedAccount;
    }
}
