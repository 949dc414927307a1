/*
 * Shows a fixed two-entry list. Tapping an entry writes it into the shared search parameters under
 * the seller_zhenying key, passes it to the parent list fragment, then goes back. setPairsList and
 * setParentFragment must both be called before any tap, since the click handler uses both.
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

import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.zhaodd.R;

/**
 * Lets the user pick a faction and stores it in the search parameters.
 */
public class HasZhenyingInfoFragment extends FragmentRoot {

    /**
     * Kept from createView so the adapter can inflate its rows.
     */
    private LayoutInflater inflater;
    private TitleBar dialog;
    private NamePairsList pairsList;
    private GoodslistBaseFragment parentFragment;
    /**
     * The adapter rows and the click handler both index this array, so a row position maps
     * directly to an entry.
     */
    private String[] regions = {"\u8054\u76df", "\u90e8\u843d"};

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        this.inflater = inflater;
        View view = null;
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_wp_acc_zhenying_info, null);
        }
        initList(view);
        // The title bar is built here and rebuilt on every visibility change.
        showDialog();
        return view;
    }

    private void showDialog() {
        dialog = new TitleBar(getActivity());
        dialog.setTitle("\u8bf7\u9009\u62e9\u9635\u8425");
        dialog.showBackButton();
        dialog.setRightVisible(false);
    }

    public void setPairsList(NamePairsList pairsList) {
        this.pairsList = pairsList;
    }

    public void setParentFragment(GoodslistBaseFragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    private void initList(View view) {
        ListView lv = (ListView) view.findViewById(R.id.listview_zhenying);
        lv.setAdapter(new RegionAdapter(regions));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Reads the name from regions by position rather than through the adapter, whose
                // getItem returns null.
                String zhenying = regions[position];
                pairsList.set("seller_zhenying", zhenying);
                parentFragment.setSelectedZhenying(zhenying);
                // Leaves this screen once the choice is stored.
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        showDialog();
    }

    /**
     * Adapter over the given names; only getCount and getView carry data.
     */
    class RegionAdapter extends BaseAdapter {
        private final String[] regionNames;

        public RegionAdapter(String[] regionNames) {
            this.regionNames = regionNames;
        }

        @Override
        public int getCount() {
            return regionNames.length;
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
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.groupitem_wpacc_regionserverinfo, null);
            }
            TextView tv = (TextView) view.findViewById(R.id.tv_group_region);
            tv.setText(regionNames[position]);
            return view;
        }
    }
}
