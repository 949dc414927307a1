/*
 * Shows the download gift screen: a grid of six cells, where tapping any cell opens
 * DownloadGiftDetailFragment. createView stores the inflater for GiftAdapter, sets the title, and
 * then binds the grid. The cells carry no data; getView only inflates a new cell or recycles an
 * old one together with its holder.
 */
package com.telralor.game.ui.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.zhaodd.R;

/**
 * “下载有好礼”界面
 */

public class DownloadGiftFragment extends FragmentRoot{

    /**
     * Set in createView before bindGrid runs, so GiftAdapter can inflate cells.
     */
    private LayoutInflater inflater;


    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = null;
        this.inflater = inflater;
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_download_gift, null);
        }
        setupTitle();
        bindGrid(rootView);
        return rootView;
    }



    private void bindGrid(View rootView){
        ImageView imgShowPic = (ImageView) rootView.findViewById(R.id.img_banner_show);
        GridView gridView = (GridView) rootView.findViewById(R.id.gridV_down_game_show);
        gridView.setAdapter(new GiftAdapter());
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position is not passed on, so every cell opens the same detail
                // screen.
                DownloadGiftDetailFragment downloadGiftDetailFragment = new DownloadGiftDetailFragment();
                FragmentNavigator.gotoFragment(DownloadGiftFragment.this, downloadGiftDetailFragment, 0, false);
            }
        });
    }

    public class GiftViewHolder{
        public TextView nameText;
        public ImageView iconImage;
    }

    class GiftAdapter extends BaseAdapter
    {

        @Override
        public int getCount() {
            // The count is fixed, so the grid always shows six cells.
            return 6;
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
            GiftViewHolder viewHolder;
            // New cells cache their name and icon views in a holder stored as the tag; recycled
            // cells read the holder back, and nothing is written to those views here.
            if(convertView == null){
                convertView = inflater.inflate(R.layout.item_download_gift, null);
                viewHolder = new GiftViewHolder();
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_download_gamename);
                viewHolder.iconImage = (ImageView) convertView.findViewById(R.id.img_download_game);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (GiftViewHolder) convertView.getTag();
            }
            return convertView;
        }
    }

    private void setupTitle() {
        TitleBar navTitleBar = new TitleBar(getActivity());
        navTitleBar.setTitle("下载有好礼");
        navTitleBar.showBackButton();
        navTitleBar.setRightVisible(false);
    }


    @Override
    public void onVisibilityChanged(int visibility) {

    }
}
