/*
 * Lists the sale options for one game and opens the matching release screen when one is tapped.
 * loadAuctionList looks the game up by gameType, walks every group and item of its sale tree and
 * keeps the allowed items in auctionList. The adapter renders that list with each item's title and
 * image. The list is filled only on the first createView because rootView is cached, so the items
 * are not loaded twice. A tap maps its position straight into auctionList and opens the gold or
 * goods release fragment, passing the game type along.
 */
package com.telralor.game.ui.sellpublish;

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

import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.model.AccountManager;
import com.telralor.game.model.GameDataManager;
import com.telralor.game.manager.data.game.FragmentCallbackData;
import com.telralor.game.manager.data.game.SaleGroup;
import com.telralor.game.util.CommonUtils;
import com.telralor.game.util.ImageLoaderUtils;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;
import java.util.List;

public class SelectGameAuctionFragment extends FragmentRoot {

    private View rootView;
    private LayoutInflater inflater;

    private List<FragmentCallbackData> auctionList = new ArrayList<>();
    private ListView listView;
    private GameTypeAdapter adapter;
    private FragmentCallbackData selectedAuction;
    private String gameType;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_bs_choose_game_type, container, false);
            loadAuctionList();
            setupTitleBar();
            initListView();
        }
        return rootView;
    }

    private void loadAuctionList() {
        GameDataManager manager = AccountManager.getGameDataManager();
        // gameType must be set through setGameType before the view is created; it is the key
        // passed to findGame.
        FragmentCallbackData data = manager.findGame(gameType).getSaleTree();
        int count = data.getGroupCount();
        for (int i = 0; i < count; i++) {
            SaleGroup group = data.getGroup(i);
            CommonUtils.printf("[abc]group name " + group.name);
            int itemCount = group.getItemCount();
            for (int j = 0; j < itemCount; j++) {
                // selectedAuction is left holding the last item walked, including ones that are
                // filtered out.
                selectedAuction = group.getItem(j);
                CommonUtils.printf("[abc]auction name " + selectedAuction.title);
                // Gold auction items are kept whatever their disabled flag or saleType; other
                // items are kept only when enabled and saleType is not 3. For example, a disabled
                // gold item is kept, an enabled item with saleType 3 is dropped, and an enabled
                // item with saleType 2 is kept.
                if (selectedAuction.isGoldAuction()) {
                    auctionList.add(selectedAuction);
                } else if (!selectedAuction.isDisabled() && selectedAuction.saleType != 3) {
                    auctionList.add(selectedAuction);
                }
            }
        }
    }

    private void initListView() {
        listView = (ListView) rootView.findViewById(R.id.listviewGameType);
        adapter = new GameTypeAdapter();
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes auctionList directly, which lines up because this ListView
                // has no header views; adding one would shift every position by one.
                FragmentCallbackData clicked = auctionList.get(i);
                if (clicked.isGoldAuction()) {
                    BussinessReleaseGoldFragment releaseGoldFragment = new BussinessReleaseGoldFragment();
                    releaseGoldFragment.setGameName(gameType);
                    FragmentNavigator.gotoFragment(SelectGameAuctionFragment.this,
                            releaseGoldFragment, 0, false);
                }
                // The gold check and the saleType check are independent ifs, and an item that
                // matches neither leaves this screen as it is.
                if (clicked.saleType == 2) {
                    BussinessReleaseGoodsFragment releaseGoodFragment = new BussinessReleaseGoodsFragment();
                    releaseGoodFragment.setGameName(gameType);
                    FragmentNavigator.gotoFragment(SelectGameAuctionFragment.this,
                            releaseGoodFragment, 0, false);
                }
            }
        });
    }

    class GameTypeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return auctionList == null ? 0 : auctionList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            GameTypeHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.list_item_gametype, null);
                holder = new GameTypeHolder();
                holder.name = (TextView) view.findViewById(R.id.tv_gameTypeTitle);
                holder.icon = (ImageView) view.findViewById(R.id.iv_head);
                view.setTag(holder);
            } else {
                holder = (GameTypeHolder) view.getTag();
            }
            FragmentCallbackData data = auctionList.get(i);
            holder.name.setText(data.title);
            ImageLoaderUtils.displayImage2(data.imageUrl, holder.icon, true);
            return view;
        }
    }

    class GameTypeHolder {
        TextView name;
        ImageView icon;
    }

    @Override
    public void onVisibilityChanged(int step) {
        setupTitleBar();
    }

    private void setupTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        // Uses the last item kept by loadAuctionList; no title is set while the list is empty.
        if (!auctionList.isEmpty()) {
            titleBar.setTitle(auctionList.get(auctionList.size() - 1).title);
        }
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    /**
     * Stores the game type used by loadAuctionList.
     */
    public void setGameType(String gameType) {
        this.gameType = gameType;
    }
}
