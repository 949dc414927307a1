package com.telralor.game.model.user;

import android.app.Activity;
import android.content.Context;

import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.model.user.bank.BankAccountInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 加载用户绑定的银行卡，默认选中第一张。
 */
public class BankCardLoader {

    public interface BankCardLoadListener {
        void onLoaded(boolean success);
    }

    private final Context context;
    private final BankCardLoadListener listener;
    private final ArrayList<BankAccountInfo> cards = new ArrayList<BankAccountInfo>();

    public BankCardLoader(Context context, BankCardLoadListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void load() {
        MallRequest request = new MallRequest(MallRequest.apiUrl + "/bank/get_user_bank_list", MallRequest.MODE_LOGIN_REQUIRED);
        request.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return !(context instanceof Activity) || !((Activity) context).isFinishing();
            }

            @Override
            public void onResult(Object sender, String resultStr, JSONObject json, boolean success) {
                cards.clear();
                JSONArray items = json == null ? null : json.optJSONArray("items");
                if (success && items != null) {
                    for (int i = 0; i < items.length(); i++) {
                        BankAccountInfo info = new BankAccountInfo();
                        info.parseJson(items.optJSONObject(i));
                        cards.add(info);
                    }
                }
                if (!success) {
                    ToastUtil.show(context, MallRequest.getMessage(json, resultStr, "未知错误"));
                }
                listener.onLoaded(success);
            }
        });
    }

    /** 选中的银行卡；没有绑定银行卡时为 null */
    public BankAccountInfo getSelectedAccount() {
        return cards.isEmpty() ? null : cards.get(0);
    }
}
