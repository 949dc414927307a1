/*
 * Shows a grid of games fetched from the server and opens the order page for whichever game the
 * user taps. createView wires the grid and adapter in initViews, sets the title bar, then starts
 * loadGames. The asynchronous result fills gameList, switches between the grid and an empty
 * placeholder, and tells the adapter to redraw. gameList is shared state: the loader writes it,
 * GameAdapter reads it to build rows, and the click listener indexes it by position. Tapping a row
 * hands that GameItem to a new FirstFlushSubmitOrderFragment before navigating to it.
 */
package com.telralor.game.ui.firstflush;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.util.ImageLoaderUtils;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirstFlushFragment extends FragmentRoot {

    /**
     * Kept from createView so GameAdapter can inflate row views later.
     */
    private LayoutInflater inflater;

    /**
     * Filled only by the loadGames callback; each grid position is an index into this list.
     */
    private ArrayList<GameItem> gameList = new ArrayList<GameItem>();
    private GridView gridView;
    private GameAdapter adapter;
    private LinearLayout emptyView;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = null;
        this.inflater = inflater;
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_first_flush, null);
        }
        // Must run before loadGames, because the request callback uses adapter, gridView and
        // emptyView.
        initViews(rootView);

        setupTitleBar();
        loadGames();
        return rootView;
    }

    private void setupTitleBar() {
        TitleBar titleBar = new TitleBar(this.getActivity());
        titleBar.setTitle("首充号-选择游戏");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    private void initViews(View rootVie) {
        gridView = (GridView) rootVie.findViewById(R.id.gridV_firstflush_show);
        adapter = new GameAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter draws rows in list order, so the clicked position is the index of
                // the chosen game.
                GameItem gameItem = gameList.get(position);

                FirstFlushSubmitOrderFragment fragment = new FirstFlushSubmitOrderFragment();
                // Set before navigating, because the order page reads gameItem while building its
                // own views.
                fragment.setGameItem(gameItem);
                FragmentNavigator.gotoFragment(FirstFlushFragment.this, fragment, 0, false);
            }
        });

        emptyView = (LinearLayout) rootVie.findViewById(R.id.linear_nogoods);
    }

    private void loadGames() {
        // Cleared before the request so a reload replaces the earlier results instead of appending
        // to them.
        gameList.clear();
        final String url = String.format("%s/Shouchonghao/get_shouchonghao_games", MallRequest.apiUrl);

        MallRequest request = new MallRequest(url, 0);
        request.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                // Ties the callback to this fragment's view lifecycle through isViewAlive.
                return FirstFlushFragment.this.isViewAlive();
            }

            @Override
            public void onResult(Object reqObj, String errMsg, JSONObject result, boolean isOk) {
                if (isOk) {
                    try {
                        // get throws JSONException when result has no items key; that is caught
                        // below, the list stays empty and the placeholder is shown.
                        JSONArray arrays = (JSONArray)result.get("items");
                        if (arrays != null && arrays.length() > 0) {
                            int count = arrays.length();
                            for (int i = 0; i < count; i++) {
                                JSONObject obj = arrays.getJSONObject(i);

                                GameItem game = new GameItem();
                                game.gameId = JsonUtil.getInt(obj, "id");
                                game.gameName = JsonUtil.getString(obj, "name");
                                game.gameLogo = JsonUtil.getString(obj, "logo");

                                gameList.add(game);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Reached on failure as well as success, so a failed or empty load shows the
                // placeholder and hides the grid.
                if (gameList.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                    gridView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    gridView.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onVisibilityChanged(int changeType) {
        setupTitleBar();
    }

    /**
     * Caches a row's icon and name views in the row's tag, so recycled rows skip findViewById.
     */
    public class GameViewHolder {
        public ImageView iconView;
        public TextView nameText;
    }

    class GameAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return gameList.size();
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
            View settingView = convertView;
            // convertView is null only for a fresh row; otherwise the holder stored earlier by
            // setTag is reused.
            if (settingView == null) {
                settingView = inflater.inflate(R.layout.item_download_gift, null);
                holder = new GameViewHolder();
                holder.nameText = (TextView) settingView.findViewById(R.id.tv_download_gamename);
                holder.iconView = (ImageView) settingView.findViewById(R.id.img_download_game);
                settingView.setTag(holder);
            } else {
                holder = (GameViewHolder) settingView.getTag();
            }

            GameItem game = gameList.get(position);
            holder.nameText.setText(game.gameName);
            // The row view may be recycled, so the logo is loaded again on every bind.
            ImageLoaderUtils.displayImage2(game.gameLogo, holder.iconView, false);

            return settingView;
        }
    }

    public class GameItem {
        public String gameName;
        public String gameLogo;
        public int gameId;
    }
}
