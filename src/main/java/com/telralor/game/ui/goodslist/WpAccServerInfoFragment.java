/*
 * Shows the servers of one region chosen beforehand and lists each returned server name. When the
 * view is created it requests get_game_server with the region's OS and name plus the game and
 * category. setSelectedRegion and setCategory must both be called before the view is created,
 * since loadServers reads both and a null one throws NullPointerException. Parsed servers are
 * appended to a list shared with the adapter, which is refreshed after each successful response.
 */
package com.telralor.game.ui.goodslist;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.manager.data.game.FragmentCallbackData;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据大区&区服选项加载服务器信息
 */
public class WpAccServerInfoFragment extends FragmentRoot {

    private LayoutInflater inflater;
    /**
     * Game and category for the request, set through setCategory.
     */
    private FragmentCallbackData gameParams;

    private ServerInfoAdapter serverAdapter;

    /**
     * The region chosen elsewhere; only its OS and region name are sent.
     */
    private WpAccServeRegionInfoFragment.SellerRegionInfo selectedRegion;
    /**
     * Shared with ServerInfoAdapter, which reads this list directly for its count and its rows.
     */
    private ArrayList<ServerInfo> servers = new ArrayList<ServerInfo>();

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = null;
        this.inflater = inflater;
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_wp_acc_server_info, null);
        }

        initViews(view);

        showServerDialog();

        loadServers();

        return view;
    }

    // 初始化标题栏
    private void showServerDialog() {
        // Each call builds a new TitleBar with the server prompt and does not keep it in a field.
        TitleBar dialog = new TitleBar(getActivity());
        dialog.setTitle("请选择服务器");
        dialog.showBackButton();
        dialog.setRightVisible(false);
    }

    private void initViews(View view) {
        ListView serverListView = (ListView) view.findViewById(R.id.listview_server_info);
        this.serverAdapter = new ServerInfoAdapter();
        serverListView.setAdapter(serverAdapter);
        serverListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ServerInfo si = servers.get(position);
            }
        });
    }

    public void setSelectedRegion(WpAccServeRegionInfoFragment.SellerRegionInfo info) {
        this.selectedRegion = info;
    }

    private void loadServers() {
        String url = String.format("%s/home/get_game_server", MallRequest.apiUrl);
        MallRequest request = new MallRequest(url, 0);
        // game_category is always sent empty here, whatever the game type.
        request.addParam("game_category", "");
        request.addParam("seller_game_os", selectedRegion.sellerGameOs);
        request.addParam("game", this.gameParams.game);
        request.addParam("category", this.gameParams.category);
        request.addParam("seller_region", selectedRegion.sellerRegion);

        request.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return WpAccServerInfoFragment.this.isViewAlive();
            }

            @Override
            public void onResult(Object tag, String url, JSONObject jsRoot, boolean success) {
                // Rows are added only when success is true.
                if (success) {
                    try {
                        // A missing items key throws JSONException, which is only logged; the
                        // adapter is still notified below.
                        JSONArray array = (JSONArray) jsRoot.get("items");
                        if (array != null && array.length() > 0) {
                            ServerInfo serverInfo;
                            int iResultNum = array.length();
                            for (int i = 0; i < iResultNum; i++) {
                                JSONObject item = array.getJSONObject(i);
                                serverInfo = new ServerInfo();
                                serverInfo.sellerGameOs = JsonUtil.getString(item, "seller_game_os");
                                serverInfo.sellerRegion = JsonUtil.getString(item, "seller_region");
                                serverInfo.sellerServer = JsonUtil.getString(item, "seller_server");
                                serverInfo.sellerZhenying = JsonUtil.getString(item, "seller_zhenying");
                                // Each load appends, so the list holds every server returned so
                                // far.
                                servers.add(serverInfo);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    serverAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    public void setCategory(FragmentCallbackData cb) {
        this.gameParams = cb;
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        // Builds the server title bar again on each visibility change.
        showServerDialog();
    }

    /**
     * Reads the outer servers list directly instead of holding its own, and shows only the server
     * name on each row.
     */
    class ServerInfoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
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
            ServerInfo info = servers.get(position);
            tv.setText(info.sellerServer);
            return convertView;
        }
    }

    /**
     * One entry from the server response; each field is read with JsonUtil.getString from the key
     * of the same name.
     */
    public class ServerInfo {
        public String sellerGameOs;
        public String sellerRegion;
        public String sellerServer;
        public String sellerZhenying;
    }

}
