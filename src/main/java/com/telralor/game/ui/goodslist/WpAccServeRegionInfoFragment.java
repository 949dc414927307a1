/*
 * Lets the user pick a region and then a server for a game, and passes the choice back as seller
 * filters. When the view is created it loads regions from get_game_region into the region list.
 * Tapping a region shows the server panel, clears servers and loads get_game_server for that
 * region. Tapping a server writes seller_server, seller_region and seller_game_os into the shared
 * namePairs, hands them to listFragment.setSellerFilter and presses back, so namePairs and
 * listFragment must be set before that tap. For category games the two lists show the OS and
 * region fields instead of region and server.
 */
package com.telralor.game.ui.goodslist;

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

import com.telralor.game.api.MallRequest;
import com.telralor.game.manager.data.game.FragmentCallbackData;
import com.telralor.game.manager.data.game.GameTypes;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分服分区的信息
 */
public class WpAccServeRegionInfoFragment extends FragmentRoot {

    /**
     * Game and category sent with every request; the game also decides the category-game labels
     * and the game_category flag.
     */
    private FragmentCallbackData gameParams;
    /**
     * Kept from createView so both adapters can inflate their rows.
     */
    private LayoutInflater inflater;
    private RegionListAdapter regionAdapter;
    /**
     * Supplied by the caller and written to on a server tap, so the caller's own object carries
     * the chosen values.
     */
    private NamePairsList namePairs;
    /**
     * Receives the chosen server, region and OS through setSellerFilter.
     */
    private GoodslistBaseFragment listFragment;

    /**
     * Panel that holds the server list; showServerList makes it visible when a region is tapped.
     */
    private LinearLayout serverLayout;
    private ListView serverListView;

    private ServerListAdapter serverAdapter;

    /**
     * Title bar whose title changes from the region prompt to the server prompt when a region is
     * tapped.
     */
    private TitleBar dialog;

    /**
     * Regions are only appended to; servers are cleared each time the server list is shown for a
     * region.
     */
    private ArrayList<SellerRegionInfo> regions = new ArrayList<SellerRegionInfo>();
    private ArrayList<SellerRegionInfo> servers = new ArrayList<SellerRegionInfo>();

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = null;
        this.inflater = inflater;
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_wp_acc_serve_region_info, null);
        }
        initViews(view);
        // The title bar has to exist before any region tap, because the region click listener sets
        // its title.
        showRegionDialog();
        // Reads gameParams.game, so setCategory must be called before the view is created or
        // this throws.
        loadRegions();
        return view;
    }

    // 初始化标题栏
    private void showRegionDialog() {
        this.dialog = new TitleBar(getActivity());
        this.dialog.setTitle("请选择大区");
        this.dialog.showBackButton();
        this.dialog.setRightVisible(false);
    }

    public void setCategory(FragmentCallbackData cb) {
        this.gameParams = cb;
    }

    public void setNamePairs(NamePairsList namePairs) {
        this.namePairs = namePairs;
    }

    public void setListFragment(GoodslistBaseFragment fragment) {
        this.listFragment = fragment;
    }

    private void loadRegions() {
        String url = String.format("%s/home/get_game_region", MallRequest.apiUrl);
        MallRequest request = new MallRequest(url, 0);
        // Category games add game_category=1, and other games send no game_category at all here,
        // while loadServers sends it as an empty string.
        if (GameTypes.isCategoryGame(gameParams.game)) {
            request.addParam("game_category", "1");
        }
        request.addParam("game", this.gameParams.game);
        request.addParam("category", this.gameParams.category);
        request.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return WpAccServeRegionInfoFragment.this.isViewAlive();
            }

            @Override
            public void onResult(Object tag, String url, JSONObject jsRoot, boolean success) {
                // Items are parsed only when success is true; on false the list stays as it was.
                if (success) {
                    try {
                        // A missing items key makes get throw JSONException, which is only logged,
                        // and the adapter below is still notified.
                        JSONArray array = (JSONArray) jsRoot.get("items");
                        if (array != null && array.length() > 0) {
                            SellerRegionInfo sellerRegion;
                            int iResultNum = array.length();
                            for (int i = 0; i < iResultNum; i++) {
                                JSONObject item = array.getJSONObject(i);
                                sellerRegion = new SellerRegionInfo();
                                // A region row reads only OS and region, so sellerServer and
                                // sellerZhenying stay null on region entries.
                                sellerRegion.sellerGameOs = JsonUtil.getString(item, "seller_game_os");
                                sellerRegion.sellerRegion = JsonUtil.getString(item, "seller_region");
                                regions.add(sellerRegion);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The adapter is notified even when parsing stops part way, so rows added
                    // before the exception still show.
                    regionAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void initViews(View view) {
        this.serverLayout = (LinearLayout) view.findViewById(R.id.linear_show_server_ll);
        this.serverListView = (ListView) view.findViewById(R.id.listview_server_info);

        ListView regionListView = (ListView) view.findViewById(R.id.listview_server_region);
        this.regionAdapter = new RegionListAdapter(regions);
        regionListView.setAdapter(regionAdapter);
        regionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes regions directly, since the region adapter lists that same list
                // in the same order.
                SellerRegionInfo sellerRegion = regions.get(position);
                // Order matters: showServerList clears servers and installs a fresh adapter before
                // loadServers starts the request whose callback adds to that list.
                showServerList(true);
                loadServers(sellerRegion);
                dialog.setTitle("请选择服务器");
            }
        });
    }

    private void showServerList(boolean isShow) {
        this.serverLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
        if (isShow) {
            // Clearing servers and rebuilding the adapter on every show drops the previous
            // region's servers, and the click listener is set again each time.
            this.servers.clear();
            this.serverAdapter = new ServerListAdapter(servers);
            this.serverListView.setAdapter(serverAdapter);
            this.serverListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The three values go both into namePairs and to the list fragment before the
                    // back press leaves this screen; sellerZhenying is not passed on.
                    SellerRegionInfo serverInfo = servers.get(position);
                    namePairs.set("seller_server", serverInfo.sellerServer);
                    namePairs.set("seller_region", serverInfo.sellerRegion);
                    namePairs.set("seller_game_os", serverInfo.sellerGameOs);
                    listFragment.setSellerFilter(serverInfo.sellerServer, serverInfo.sellerRegion, serverInfo.sellerGameOs);
                    getActivity().onBackPressed();
                }
            });
        }
    }

    /**
     * Builds the full parameter set for one server entry from gameParams and the given info,
     * including sellerZhenying.
     */
    protected NamePairsList buildParams(SellerRegionInfo info) {
        NamePairsList list = new NamePairsList();
        list.add("game", gameParams.game);
        list.add("category", gameParams.category);
        list.add("seller_server", info.sellerServer);
        list.add("seller_region", info.sellerRegion);
        list.add("seller_zhenying", info.sellerZhenying);
        list.add("seller_game_os", info.sellerGameOs);
        return list;
    }

    private void loadServers(SellerRegionInfo info) {
        String url = String.format("%s/home/get_game_server", MallRequest.apiUrl);
        MallRequest request = new MallRequest(url, 0);
        // Unlike loadRegions, non-category games send game_category here as an empty string.
        if (GameTypes.isCategoryGame(gameParams.game)) {
            request.addParam("game_category", "1");
        }
        else {
            request.addParam("game_category", "");
        }
        request.addParam("seller_game_os", info.sellerGameOs);
        request.addParam("game", this.gameParams.game);
        request.addParam("category", this.gameParams.category);
        // The tapped region's OS and region name narrow the server list to that region.
        request.addParam("seller_region", info.sellerRegion);
        request.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return WpAccServeRegionInfoFragment.this.isViewAlive();
            }

            @Override
            public void onResult(Object tag, String url, JSONObject jsRoot, boolean success) {
                // Same rule as the region load: parse only when success is true.
                if (success) {
                    try {
                        JSONArray array = (JSONArray) jsRoot.get("items");
                        if (array != null && array.length() > 0) {
                            SellerRegionInfo sellerRegion;
                            int iResultNum = array.length();
                            for (int i = 0; i < iResultNum; i++) {
                                JSONObject item = array.getJSONObject(i);
                                sellerRegion = new SellerRegionInfo();
                                sellerRegion.sellerGameOs = JsonUtil.getString(item, "seller_game_os");
                                sellerRegion.sellerRegion = JsonUtil.getString(item, "seller_region");
                                // Server entries also read seller_server and seller_zhenying,
                                // which the server tap and buildParams use.
                                sellerRegion.sellerServer = JsonUtil.getString(item, "seller_server");
                                sellerRegion.sellerZhenying = JsonUtil.getString(item, "seller_zhenying");
                                servers.add(sellerRegion);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // serverAdapter is the one showServerList installed just before this request
                    // started.
                    serverAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        // Creates a new title bar with the region prompt on each visibility change and replaces
        // the one whose title a region tap set.
        showRegionDialog();
    }

    /**
     * Lists the regions; its rows use the same layout and text view as the server list.
     */
    class RegionListAdapter extends BaseAdapter {
        private final ArrayList<SellerRegionInfo> items;

        public RegionListAdapter(ArrayList<SellerRegionInfo> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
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
                convertView = inflater.inflate(R.layout.groupitem_wpacc_regionserverinfo, null);
            }

            TextView tv = (TextView) convertView.findViewById(R.id.tv_group_region);
            // Category games label a region by its OS, and other games label it by its region
            // name.
            if (GameTypes.isCategoryGame(gameParams.game)) {
                tv.setText(items.get(position).sellerGameOs);
            }
            else {
                tv.setText(items.get(position).sellerRegion);
            }
            return convertView;
        }
    }

    class ServerListAdapter extends BaseAdapter {

        private final ArrayList<SellerRegionInfo> items;

        public ServerListAdapter(ArrayList<SellerRegionInfo> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            // Counts servers, the same list this adapter was built with, so clearing that list
            // empties the view.
            return servers.size();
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
                convertView = inflater.inflate(R.layout.groupitem_wpacc_regionserverinfo, null);
            }

            TextView tv = (TextView) convertView.findViewById(R.id.tv_group_region);

            // Category games label a server row by its region and other games by its server name,
            // one level below what the region list shows.
            if (GameTypes.isCategoryGame(gameParams.game)) {
                tv.setText(items.get(position).sellerRegion);
            }
            else {
                tv.setText(items.get(position).sellerServer);
            }

            return convertView;
        }
    }

    /**
     * One row from either endpoint: region rows fill only OS and region, while server rows fill
     * all four fields.
     */
    public class SellerRegionInfo {
        public String sellerGameOs;
        public String sellerRegion;
        public String sellerServer;
        public String sellerZhenying;
    }

}
