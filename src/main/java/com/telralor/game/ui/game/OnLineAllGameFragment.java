/*
 * Loads the list of online games from the server, shows them in a grid, and opens a game's URL
 * when it is tapped. createView sets up the title bar and grid before it starts loadGames. The
 * request callback fills the shared games list and refreshes the grid adapter. GameAdapter and the
 * click listener both read that same list by position. Both the load request and the click-count
 * request report the fragment's view state through isAlive.
 */
package com.telralor.game.ui.game;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.component.GridViewForScrollView;
import com.telralor.game.util.CommonUtils;
import com.telralor.game.util.ImageLoaderUtils;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * description ：在线游戏_全部游戏
 */
public class OnLineAllGameFragment extends FragmentRoot {
    /**
     * Inflated once in createView; setupGrid looks up the grid inside it.
     */
    private View rootView; // 根布局View
    /**
     * Shared by the load callback, the adapter and the click listener; position N in the grid is
     * always games.get(N).
     */
    private ArrayList<GameItem> games = new ArrayList<GameItem>();
    private GameAdapter gameAdapter;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // setupGrid must run before loadGames, because the result callback calls
        // notifyDataSetChanged on gameAdapter, which setupGrid creates.
        rootView = inflater.inflate(R.layout.fragment_on_line_all_game, container, false);
        setupTitleBar();
        setupGrid();
        loadGames();
        return rootView;
    }

    /**
     * 请求数据
     */
    private void loadGames() {
        showLoading(true, false);
        // Emptied before each request, so a reload does not append a second copy of earlier
        // entries.
        games.clear();

        String url = String.format("%s/Product_games/list_4399_games", MallRequest.apiUrl);
        MallRequest req = new MallRequest(url, 0);
        req.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return isViewAlive();
            }

            @Override
            public void onResult(Object type, String msg, JSONObject result, boolean success) {
                if (success) {
                    try {
                        // JSONObject.get throws JSONException when "items" is missing; that is
                        // caught below, and any entries already added are kept.
                        JSONArray items = (JSONArray) result.get("items");
                        if (items != null && items.length() > 0) {
                            for (int i = 0; i < items.length(); i++) {
                                // Each element becomes one GameItem, in server order, which is
                                // also the grid order.
                                JSONObject onegam = items.getJSONObject(i);
                                String name = JsonUtil.getString(onegam, "name");
                                String logo = JsonUtil.getString(onegam, "logo");
                                String url = JsonUtil.getString(onegam, "url");
                                String game_type = JsonUtil.getString(onegam, "game_type");
                                String play_count = JsonUtil.getString(onegam, "play_count");
                                int id = JsonUtil.getInt(onegam, "id");

                                GameItem gameItem = new GameItem(name, logo, url, game_type, play_count, id);
                                games.add(gameItem);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    showLoading(false, false);
                }
                // Runs on success and failure alike, so the grid always matches games; after a
                // failed request the list is empty because it was cleared before sending.
                gameAdapter.notifyDataSetChanged();
                showLoading(false, false);
            }
        });
    }

    /**
     * 显示GridView
     */
    private void setupGrid() {
        GridViewForScrollView grid = (GridViewForScrollView) rootView.findViewById(R.id.gridViewGameOnLine);
        gameAdapter = new GameAdapter();
        grid.setAdapter(gameAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against a tap arriving while the list is empty, for example just after
                // loadGames cleared it.
                if (games != null && games.size() > 0) {
                    // The click is counted first and the game is opened right away; opening does
                    // not wait for the count request.
                    recordGameClick(games.get(position).id);
                    CommonUtils.openUrl(getActivity(), OnLineAllGameFragment.this, games.get(position).url);
                }
            }
        });
    }

    /**
     * 统计游戏点击量,id为游戏的id
     */
    private void recordGameClick(int id) {
        String url = String.format("%s/Product_games/click_game", MallRequest.apiUrl);
        MallRequest req = new MallRequest(url, 0);
        // The numeric id is sent as a string parameter, e.g. id 42 becomes "42".
        req.addParam("id", "" + id);
        req.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return isViewAlive();
            }

            @Override
            public void onResult(Object type, String msg, JSONObject result, boolean success) {

            }
        });
    }


    /**
     * 绑定标题栏
     */
    private void setupTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.showBackButton();
        titleBar.setTitle("全部游戏");
        titleBar.setRightVisible(false);
    }

    /**
     * Nothing to refresh here; the title bar is set only once, in createView.
     */
    @Override
    public void onVisibilityChanged(int visibility) {
    }

    class GameViewHolder {
        ImageView icon;
        TextView titleText;
        TextView playCountText;
    }

    /**
     * One parsed game entry; url is opened on tap, and id is sent to the click counter.
     */
    class GameItem {
        String name; // 名称
        String logoUrl; // 图标地址
        String url; // 游戏地址
        String gameType; // 游戏类别
        String playCount; // 游玩次数
        int id; // 游戏id 游戏点击量统计需要

        public GameItem(String name, String logoUrl, String url, String gameType, String playCount, int id) {

            this.name = name;
            this.logoUrl = logoUrl;
            this.url = url;
            this.gameType = gameType;
            this.playCount = playCount;
            this.id = id;
        }
    }

    /**
     * 显示 Adapter
     */
    class GameAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return games.size();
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
            GameViewHolder holder;
            // A new row view is inflated only when there is none to recycle; its child views are
            // cached in a GameViewHolder stored as the view's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_gameonline, null);
                holder = new GameViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_gameIcon);
                holder.titleText = (TextView) convertView.findViewById(R.id.tv_gameTitle);
                holder.playCountText = (TextView) convertView.findViewById(R.id.tv_gamePlayCount);

                convertView.setTag(holder);
            } else {
                // A recycled row reuses the cached holder, so findViewById runs once per inflated
                // row.
                holder = (GameViewHolder) convertView.getTag();
            }

            GameItem gameItem = games.get(position);

            holder.titleText.setText(gameItem.name);
            // playCount is shown as text with a suffix, e.g. "120" becomes "120人玩过".
            holder.playCountText.setText(gameItem.playCount + "人玩过");
            ImageLoaderUtils.displayImage2(gameItem.logoUrl, holder.icon, false);

            return convertView;
        }
    }
}
