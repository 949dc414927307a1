/*
 * Lets the user pick an operating system and then an account type from two lists, stores both
 * choices in the shared NamePairsList and hands them to the goods-list fragment. createView
 * inflates the layout, wires the OS list and sets up the title bar. A tap on an OS row stores it
 * in selectedOs and namePairs, reveals the second list and changes the title. A tap on an
 * account-type row writes both keys, calls setPriceRange on the goods-list fragment and goes back.
 * setNamePairs and setGoodslistFragment must be called before any tap, because both click handlers
 * dereference those fields.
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

import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.zhaodd.R;

public class IsMobileGameServeRegionInfoFragment extends FragmentRoot {

    /**
     * Labels for the OS list; a row position indexes this array directly in the click handler.
     */
    private String[] osNames = {"苹果系统", "安卓系统"};
    /**
     * Labels for the second list, indexed by row position in the same way.
     */
    private String[] accountTypes = {"QQ帐号", "微信帐号"};

    /**
     * Saved in createView so the inner adapters can inflate their rows.
     */
    private LayoutInflater inflater;
    /**
     * Kept as a field so the OS click can retitle the bar after the first choice.
     */
    private TitleBar dialog;
    private OsAdapter osAdapter;
    private StringAdapter regionAdapter;
    /**
     * Written by the OS list's click and read by the account list's click, which can only fire
     * after the OS tap has made that list visible.
     */
    private String selectedOs;
    private LinearLayout showServerLayout;
    private ListView serverInfoList;
    private GoodslistBaseFragment goodslistFragment;
    private NamePairsList namePairs;


    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = null;
        this.inflater = inflater;

        if (view == null) {
            view = inflater.inflate(R.layout.fragment_wp_acc_serve_region_info, null);
        }
        initViews(view);

        showRegionDialog();

        return view;
    }

    private void showRegionDialog() {
        dialog = new TitleBar(getActivity());
        dialog.setTitle("请选择大区");
        dialog.showBackButton();
        dialog.setRightVisible(false);
    }

    public void setNamePairs(NamePairsList namePairs) {
        this.namePairs = namePairs;
    }

    public void setGoodslistFragment(GoodslistBaseFragment goodslistFragment) {
        this.goodslistFragment = goodslistFragment;
    }

    /**
     * Only the OS list gets an adapter here; the account-type list is filled later by
     * showServerList.
     */
    private void initViews(View view) {

        showServerLayout = (LinearLayout) view.findViewById(R.id.linear_show_server_ll);
        serverInfoList = (ListView) view.findViewById(R.id.listview_server_info);

        ListView regionList = (ListView) view.findViewById(R.id.listview_server_region);
        osAdapter = new OsAdapter(osNames);
        regionList.setAdapter(osAdapter);

        regionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedOs = osNames[position];
                // Records the OS right away, so namePairs holds it even if no account type is
                // picked afterwards.
                namePairs.set("seller_game_os", selectedOs);
                showServerList(true);
                dialog.setTitle("请选择服务器");
            }
        });
    }

    /**
     * With true, each call builds a new adapter and sets a new listener. setOnItemClickListener
     * replaces the previous listener, so repeated OS taps do not stack handlers.
     */
    private void showServerList(boolean visible) {
        showServerLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            regionAdapter = new StringAdapter(accountTypes);
            serverInfoList.setAdapter(regionAdapter);
            serverInfoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String accountType = accountTypes[position];
                    // The account type goes under the seller_region key. seller_game_os is written
                    // again from selectedOs, so the last OS tapped wins. For example, tapping 安卓系统
                    // and then QQ帐号 stores those two values and calls setPriceRange("安卓系统",
                    // "QQ帐号").
                    namePairs.set("seller_region", accountType);
                    namePairs.set("seller_game_os", selectedOs);

                    goodslistFragment.setPriceRange(selectedOs,  accountType);
                    getActivity().onBackPressed();
                }
            });
        }
    }

    /**
     * Row adapter over a fixed string array. getItem returns null and ids are 0, so callers must
     * index the source array by position. A recycled convertView is reused, and only a null one
     * triggers inflation.
     */
    class StringAdapter extends BaseAdapter {

        private final String[] items;

        public StringAdapter(String[] regions) {
            this.items = regions;
        }

        @Override
        public int getCount() {
            return items.length;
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

            TextView tvGroupRegion = (TextView) convertView.findViewById(R.id.tv_group_region);
            tvGroupRegion.setText(items[position]);
            return convertView;
        }
    }

    /**
     * Same row logic as StringAdapter; this one backs the OS list.
     */
    class OsAdapter extends BaseAdapter {

        private final String[] items;

        public OsAdapter(String[] regions) {
            this.items = regions;
        }

        @Override
        public int getCount() {
            return items.length;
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

            TextView tvGroupRegion = (TextView) convertView.findViewById(R.id.tv_group_region);
            tvGroupRegion.setText(items[position]);
            return convertView;
        }
    }


    /**
     * Plain holder of four public strings.
     */
    public class ServerInfo {
        public String region;
        public String name;
        public String code;
        public String value;
    }

    /**
     * Rebuilds the title bar on every visibility change, which resets the title to the region
     * prompt whichever list is showing.
     */
    @Override
    public void onVisibilityChanged(int visibility) {
        showRegionDialog();
    }
}
