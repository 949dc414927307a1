/*
 * Abstract screen that lists the games held by the account's GameDataManager and hands the tapped
 * game to a subclass through onGameChosen. When a game's data is not yet loaded, it asks the
 * manager to load it, passing itself as DataLoader.LoadListener. It then waits for onLoaded before
 * calling onGameChosen. The back icon finishes the activity with RESULT_CANCELED.
 */
package com.telralor.game.ui.game;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.model.AccountManager;
import com.telralor.game.model.GameDataManager;
import com.telralor.game.manager.data.game.DataLoader;
import com.telralor.game.manager.data.game.Game;
import com.telralor.game.manager.data.game.GameTypes;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.util.ImageLoaderUtils;
import com.telralor.game.zhaodd.R;

public abstract class SelectGameBaseFragment extends FragmentRoot implements DataLoader.LoadListener {
    View rootView;
    /**
     * Filled once from the data manager in initListView; stays null when the manager reports no
     * games.
     */
    private GameTypes[] games;
    ListView listView;

    @Override
    public View createView(LayoutInflater inflater,@Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.select_game_for_product, container, false);
        setupDialog();
        initListView();
        // Must follow initListView, because listView is assigned there.
        setupItemClick();
        return rootView;
    }

    /**
     * fragment显示隐藏状态改变监听
     */
    @Override
    public void onVisibilityChanged(int visibility) {
        // The title bar is rebuilt each time visibility changes, so the title and back icon are
        // restored when this fragment is shown again.
        setupDialog();
    }

    private void setupDialog() {
        TitleBar tb = new TitleBar(getActivity());
        tb.setTitle("选择游戏");
        tb.showLeftIcon(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the result as cancelled before finishing, so the calling activity sees
                // that no game was chosen.
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
            }
        });
        tb.setRightVisible(false);
    }

    private void initListView() {
        listView = (ListView) rootView.findViewById(R.id.product_game_lv);

        int count = AccountManager.getGameDataManager().getCount();
        // With zero games no array or adapter is created, so the list stays empty.
        if (count != 0) {
            games = new GameTypes[count];
            // fillGames writes into an array sized by getCount, so both calls must describe the
            // same set of games.
            AccountManager.getGameDataManager().fillGames(games);
            setupAdapter();
        }
    }

    /**
     * 创建适配器
     */
    private void setupAdapter() {
        GameListAdapter adapter = new GameListAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * 点击item监听
     */
    private void setupItemClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View convertView, int pos, long id) {
                // pos indexes games directly, because the adapter shows the array in order.
                selectGame(games[pos].getCode());
            }
        });
    }

    /**
     * 选中游戏：数据未就绪时先请求，否则直接回调
     *
     * @param gameKey 游戏标识
     */
    private void selectGame(String gameKey) {
        GameDataManager game = AccountManager.getGameDataManager();
        // State 1 means the data is ready and is passed on at once; any other state triggers a
        // request and the result arrives in onLoaded.
        if (game.getLoadState(gameKey) != 1) {
            showLoading(true, false);
            // When the key is unknown the loading indicator shown above is hidden by this
            // branch, since no request is sent and onLoaded is not called.
            if (game.getGame(gameKey) == null) {
                showLoading(false, false);
                ToastUtil.show(getActivity(), "数据出错了");
            } else {
                // This fragment is passed as the listener, so the result comes back through
                // onLoaded and isAlive.
                AccountManager.getGameDataManager().loadGame(gameKey, this);
            }
        } else {
            onGameChosen(gameKey, AccountManager.getGameDataManager().findGame(gameKey));
        }
    }

    @Override
    public boolean isAlive() {
        // Reports whether the view still exists, so the loader can tell if this listener is still
        // alive.
        return isViewAlive();
    }

    @Override
    public void onLoaded(String gameKey, boolean success) {
        // The indicator from selectGame is hidden on both outcomes before the result is handled.
        showLoading(false, false);

        if (success == false) {
            ToastUtil.show(getActivity(), "数据出错了");
        } else {
            onGameChosen(gameKey, AccountManager.getGameDataManager().findGame(gameKey));
        }
    }

    /**
     * 选中的游戏数据就绪后回调
     */
    public abstract void onGameChosen(String gameKey, Game game) ;

    /**
     * 创建Adapter
     */
    private class GameListAdapter extends BaseAdapter {
        public GameListAdapter() {
        }

        @Override
        public int getCount() {
            // Tolerates the null array left when no games were present.
            return games != null ? games.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private View createItemView(int position) {
            // Inflated without a parent; getView reuses the view when one is passed in.
            return LayoutInflater.from(getActivity()).inflate(R.layout.select_game_one_item, null);
        }

        /**
         * 绑定数据
         */
        public void bindItem(View image, int pos) {
            ImageView gameImage = (ImageView) image.findViewById(R.id.game_image);

            //加载icon
            ImageLoaderUtils.displayImageOrResource(games[pos].imageUrl, gameImage);
            // Set visible on every bind, since row views are recycled.
            gameImage.setVisibility(View.VISIBLE);

            TextView title = (TextView) image.findViewById(R.id.lv_item_title);
            title.setText(games[pos].name);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;

            if (view == null) {
                view = createItemView(position);
            }
            // Every row, new or recycled, is rebound with the data at its position.
            bindItem(view, position);
            return view;
        }
    }
}
