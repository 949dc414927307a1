/*
 * Lists the games the user can be certified for, loaded from the server, and lets a certified game
 * open SupportRegionSeverFragment. createView binds the list and its adapter, then loadAuthGames
 * fills gameList from the items array. refreshList then either shows the prompt layout for an
 * empty list or redraws the adapter. The adapter, the click listener and the result callback all
 * share gameList, and list positions index straight into it.
 */
package com.telralor.game.ui.playwithpartners;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.api.MallRequest;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Desc 陪玩认证支持的游戏列表
 */

public class SupportAuthGamesFragment extends FragmentRoot {

    private ListView authGameList;

    private View rootView;
    private SupportAuthGamesFragment.AuthGameAdapter adapter;
    private LinearLayout warmPromptLayout;
    private LayoutInflater inflater;
    private ArrayList<AuthGameInfo> gameList = new ArrayList<>();   // 可认证的游戏

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        // Inflated against the container without attaching to it; the inflater is kept for
        // building the adapter's rows.
        rootView = inflater.inflate(R.layout.fragment_support_auth_games, container, false);

        showModifyRegionDialog();
        bindViews();
        // Must follow bindViews, because the result callback uses the adapter and the layouts
        // bound there.
        loadAuthGames();

        return rootView;
    }

    private void bindViews() {

        warmPromptLayout = (LinearLayout) rootView.findViewById(R.id.ll_warm_prompt);
        authGameList = (ListView) rootView.findViewById(R.id.listviewAuthGames);

        adapter = new SupportAuthGamesFragment.AuthGameAdapter();
        authGameList.setAdapter(adapter);
        authGameList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // States 0 to 2 only show a status toast; state 3 passes this game to
                // SupportRegionSeverFragment and navigates to it, and any other value does
                // nothing.
                AuthGameInfo game = gameList.get(position);
                if (game.authState == 0) {
                    ToastUtil.show(getActivity(), "请先去认证该游戏");
                } else if (game.authState == 1) {
                    ToastUtil.show(getActivity(), "该游戏正在审核中");
                } else if (game.authState == 2) {
                    ToastUtil.show(getActivity(), "该游戏认证失败");
                } else if (game.authState == 3) {
                    SupportRegionSeverFragment areaInfo = new SupportRegionSeverFragment();
                    areaInfo.setAuthInfo(game);

                    FragmentNavigator.gotoFragment(SupportAuthGamesFragment.this, areaInfo, 0, false);
                }
            }
        });
    }

    /**
     * 请求可认证的游戏信息
     */
    private void loadAuthGames() {
        String url = String.format("%s/Pwpl/get_auth_game_info", MallRequest.apiUrl);
        MallRequest request = new MallRequest(url, 1);
        request.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return isViewAlive();
            }

            @Override
            public void onResult(Object requester, String error_msg, JSONObject response_data, boolean is_succ) {

                // Each row becomes an AuthGameInfo appended to gameList. A missing items key or a
                // bad row throws JSONException, which stops parsing but keeps the rows already
                // added.
                if (is_succ) {
                    try {
                        JSONArray gameArr = (JSONArray) response_data.get("items");
                        if (gameArr != null && gameArr.length() > 0) {
                            for (int i = 0; i < gameArr.length(); i++) {
                                JSONObject object = gameArr.getJSONObject(i);
                                String name = JsonUtil.getString(object, "name");  // 游戏名称
                                String game = JsonUtil.getString(object, "game");  // 游戏Code
                                int gameCategory = JsonUtil.getInt(object, "game_category"); // 游戏类别
                                // 0:未认证 1:审核中 2:认证失败 3:已通过
                                int authState = JsonUtil.getInt(object, "auth_state");
                                AuthGameInfo gameInfo = new AuthGameInfo(name, game, gameCategory, authState);
                                gameList.add(gameInfo);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Runs on both success and failure, so a failed request ends in the empty-list
                // prompt when nothing was loaded.
                refreshList();
            }
        });
    }

    private void refreshList() {
        this.showLoading(false, false);
        // Visibilities are changed only in the empty case; a non-empty result just notifies the
        // adapter.
        if (gameList.size() == 0) {
            warmPromptLayout.setVisibility(View.VISIBLE);
            authGameList.setVisibility(View.GONE);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds a TitleBar with this page's title and a back button and hides its right part; it runs
     * on view creation and on every visibility change.
     */
    private void showModifyRegionDialog() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("修改游戏大区");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        this.showModifyRegionDialog();
    }


    // 可认证的游戏信息
    class AuthGameInfo {
        String name;    // 游戏名称
        String gameCode;  // 游戏Code
        int category;   // 游戏类别
        int authState;  // 认证游戏状态 0:未认证 1:审核中 2:认证失败 3:已通过

        public AuthGameInfo(String name, String code, int category, int authState) {
            this.name = name;
            this.gameCode = code;
            this.category = category;
            this.authState = authState;
        }
    }

    /**
     * getItem and getItemId carry no data, so the click listener reads gameList by position
     * instead.
     */
    class AuthGameAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return gameList == null ? 0 : gameList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_support_auth_game_info, null);
            }
            // 复用的条目也需按当前位置设置名称
            TextView nameView = (TextView) convertView.findViewById(R.id.tv_gameName);
            AuthGameInfo gameInfo = gameList.get(position);
            nameView.setText(gameInfo.name);
            return convertView;
        }
    }
}
