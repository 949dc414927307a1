/*
 * Lists training orders and opens a detail screen when a row is tapped. The list adapter always
 * reports 20 rows, and each row shows the same fixed code name. Rows are reused through a
 * ViewHolder stored as the view's tag, so child views are looked up only when a row is first
 * inflated. The adapter inflates rows with the inflater saved in createView, so the list can only
 * bind after that call.
 */
package com.telralor.game.ui.order.buyer;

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
import com.telralor.game.zhaodd.R;

/**
 * 陪练订单列表
 */

public class PlayTrainingOrderFragment extends FragmentRoot {

    private View rootView;
    /**
     * Saved in createView for OrderAdapter.getView, which has no inflater of its own.
     */
    private LayoutInflater inflater;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container,
                              @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.fragment_play_training_order, container, false);

        setupTitleBar();
        setupList();
        return rootView;
    }

    private void setupList() {
        ListView listView = (ListView) rootView.findViewById(R.id.listviewPlayTraining);
        listView.setAdapter(new OrderAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is not used; the detail fragment is opened without calling
                // setOrderNo or setOrderStatus.
                PlayTrainingDetailFragment fragment = new PlayTrainingDetailFragment();
                FragmentNavigator.gotoFragment(PlayTrainingOrderFragment.this, fragment, 0, false);
            }
        });
    }

    private void setupTitleBar() {
        TitleBar titleBar = new TitleBar(this.getActivity());
        titleBar.setTitle("我的订单");
        titleBar.showLeftIcon(R.drawable.common_title_back_normal, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left icon works as a back button by passing the tap to the activity's back
                // handling.
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void onVisibilityChanged(int visibility) {
    }

    class OrderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count is fixed, so the list does not depend on any data set.
            return 20;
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
            ViewHolder viewHolder;
            if (convertView == null) {
                // The row is inflated without a parent, so it is not attached here; the ListView
                // attaches it after getView returns.
                convertView = inflater.inflate(R.layout.list_item_playtraining, null);

                viewHolder = new ViewHolder();
                viewHolder.iconView = (ImageView) convertView.findViewById(R.id.iv_playing_icon);
                viewHolder.headView = (ImageView) convertView.findViewById(R.id.iv_head);
                viewHolder.codeNameText = (TextView) convertView.findViewById(R.id.tv_playing_codename);
                viewHolder.titleText = (TextView) convertView.findViewById(R.id.tv_playing_title);
                viewHolder.subTitleText = (TextView) convertView.findViewById(R.id.tv_playing_subTitle);
                viewHolder.priceText = (TextView) convertView.findViewById(R.id.tv_playing_price);
                viewHolder.totalPriceText = (TextView) convertView.findViewById(R.id.tv_playing_totalprice);
                viewHolder.roleText = (TextView) convertView.findViewById(R.id.tv_playing_role);
                // The holder rides on the view's tag, so a recycled convertView gets its child
                // views back without calling findViewById again.
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Only the code name is written for each row; the other held views keep their layout
            // content.
            viewHolder.codeNameText.setText("我是三年级");
            return convertView;
        }
    }

    class ViewHolder {
        ImageView iconView;
        ImageView headView;
        TextView codeNameText;
        TextView titleText;
        TextView subTitleText;
        TextView priceText;
        TextView totalPriceText;
        TextView roleText;
    }
}
