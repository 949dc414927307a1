/*
 * Has two halves sharing the static userId. The static half records the current user and a version
 * counter, and getUserId joins them into a token a page can keep and later compare through
 * isChanged. The instance half, reached through AccountManager.getAccountQuery(), caches the
 * user's game roles grouped by game, drops them when the account changes, and updates the default
 * flags after set_default_role succeeds. update refreshes the roles right after a login.
 */
package com.telralor.game.model.user;

import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.data.account.AccountData;
import com.telralor.game.model.AccountManager;
import com.telralor.game.util.ActionListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 账号变化的记录：登录、退出或资料修改后版本加一，页面据此判断是否要重画用户信息。
 */
public class AccountQuery {

    /**
     * Empty when nobody is logged in.
     */
    private static String userId = "";
    /**
     * Grows on every update and refresh call and is never reset, so the token changes even when
     * the same user logs in again.
     */
    private static int version = 0;

    /** 登录状态变化后调用 */
    public static void update(int reason) {
        // A missing login manager counts as logged out.
        boolean loggedIn = AccountManager.getLoginManager() != null && AccountManager.getLoginManager().isLoggedIn();
        userId = loggedIn ? AccountManager.getInstance().getUserInfo().getUserId() : "";
        version++;
        if (loggedIn) {
            // 登录后即读取该账号的游戏角色，下单页打开时已能给出默认角色
            AccountManager.getAccountQuery().refresh(null);
        }
    }

    /** 当前用户的资料变化后调用 */
    public static void refresh(int reason) {
        // reason is not used; every call simply makes earlier tokens stale.
        version++;
    }

    /** 当前账号及其资料版本的标识 */
    public static String getUserId() {
        // User "123" at version 4 gives "123#4"; after logout the same counter gives "#4".
        return userId + "#" + version;
    }

    public static boolean isChanged(String lastUserId) {
        // The token is never null, so passing null always reports a change.
        return !getUserId().equals(lastUserId);
    }

    // ---- 游戏角色（实例: AccountManager.getAccountQuery()） ----

    /** 查询默认角色时带回它在角色列表中的位置；没有默认角色时保持初值 */
    public static class IndexHolder {
        public int index;

        public IndexHolder(int index) {
            this.index = index;
        }
    }

    private final HashMap<String, List<AccountData.AccountDetail>> roles = new HashMap<String, List<AccountData.AccountDetail>>();
    /**
     * Starts as null, which no userId equals, so the first getRoles call always clears and
     * reloads.
     */
    private String rolesUserId = null;     // 角色列表所属的账号，与当前账号不同时列表作废

    /** 该游戏的角色；没有时返回 null。换了账号时丢弃旧列表并重新读取 */
    public List<AccountData.AccountDetail> getRoles(String game) {
        if (!userId.equals(rolesUserId)) {
            rolesUserId = userId;
            roles.clear();
            // When logged out nothing is fetched; when a fetch starts, this call still returns
            // null and the roles arrive later through refresh.
            if (userId.length() > 0) {
                refresh(null);
            }
        }
        return roles.get(game);
    }

    /** 该游戏的默认角色，没有时返回 null；holder 带回它在 getRoles 列表中的位置 */
    public AccountData.AccountDetail queryRole(String game, IndexHolder holder) {
        List<AccountData.AccountDetail> list = getRoles(game);
        // The first role flagged default wins; holder keeps its initial index when none is found,
        // so that value serves as the caller's "none" marker.
        for (int i = 0; list != null && i < list.size(); i++) {
            if (list.get(i).isDefault) {
                holder.index = i;
                return list.get(i);
            }
        }
        return null;
    }

    /** 设为该游戏的默认角色，成功后本地列表随之更新 */
    public void setDefaultRole(final String game, final AccountData.AccountDetail role, final MallRequest.ResultCallback callback) {
        MallRequest request = new MallRequest(MallRequest.apiUrl + "/user/set_default_role", MallRequest.MODE_LOGIN_REQUIRED);
        request.addParam("game", game);
        request.addParam("id", role.id);
        request.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return true;
            }

            @Override
            public void onResult(Object sender, String resultStr, JSONObject json, boolean success) {
                // Read when the response arrives, so it updates whatever list is cached at that
                // moment.
                List<AccountData.AccountDetail> list = roles.get(game);
                for (int i = 0; success && list != null && i < list.size(); i++) {
                    // Only the role with the matching id ends up default; with ids 1, 2, 3 and
                    // role 2 the flags become false, true, false.
                    list.get(i).isDefault = list.get(i).id.equals(role.id);
                }
                // callback is used without a null check, so callers must pass one.
                if (callback.isAlive()) {
                    callback.onResult(sender, resultStr, json, success);
                }
            }
        });
    }

    /** 从服务器重新读取账号的全部游戏角色，完成后回调 listener（可为 null） */
    public void refresh(final ActionListener listener) {
        // Captured at send time so the cached roles are tagged with the account that asked for
        // them.
        final String user = userId;
        MallRequest request = new MallRequest(MallRequest.apiUrl + "/user/get_roles", MallRequest.MODE_LOGIN_REQUIRED);
        request.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return true;
            }

            @Override
            public void onResult(Object sender, String resultStr, JSONObject json, boolean success) {
                if (success) {
                    // Only a successful response replaces the cache; a failure keeps the old
                    // roles.
                    roles.clear();
                    rolesUserId = user;
                    JSONArray items = JsonUtil.getJSONArray(json, "items");
                    for (int i = 0; items != null && i < items.length(); i++) {
                        AccountData.AccountDetail role = AccountData.AccountDetail.parse(items.optJSONObject(i));
                        // Roles are grouped by their game field, keeping the server's order within
                        // each game.
                        List<AccountData.AccountDetail> list = roles.get(role.game);
                        if (list == null) {
                            list = new ArrayList<AccountData.AccountDetail>();
                            roles.put(role.game, list);
                        }
                        list.add(role);
                    }
                }
                if (listener != null && listener.isAlive()) {
                    listener.onAction(sender, resultStr, success);
                }
            }
        });
    }
}
