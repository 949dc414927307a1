/*
 * Shows two lists, penalty entries and point-change records, each with a header view and a footer
 * view that expands it. Both adapters return fixed row counts that depend on two int flags.
 * Tapping a footer shows a toast, sets its flag, hides that footer and notifies its adapter, so
 * the list grows from 3 rows to 12 (penalty) or 10 (record). Every row fills only its order text,
 * with a fixed string. loadData has an empty body. The title bar is rebuilt whenever the fragment
 * becomes visible.
 */
package com.telralor.game.ui.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.component.ListViewVScrollView;
import com.telralor.game.zhaodd.R;

/**
 * 惩罚和积分记录
 */

public class PenaltyPointsFragment extends FragmentRoot {

    private View rootView;
    private PointAdapter penaltyAdapter;
    private RecordAdapter recordAdapter;
    /**
     * Saved in createView and used by initViews and both adapters' getView, so it must be assigned
     * before either runs.
     */
    private LayoutInflater inflater;
    /**
     * 0 means collapsed; PointAdapter treats only the value 1 as expanded.
     */
    private int penaltyExpanded = 0;
    /**
     * 0 means collapsed; RecordAdapter treats only the value 2 as expanded.
     */
    private int recordExpanded = 0;


    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        // Unlike a cached root view, this inflates a fresh tree with new adapters on every
        // createView call.
        rootView = inflater.inflate(R.layout.fragment_penalty_points, null);
        setupTitleBar();
        initViews();
        loadData();
        return rootView;
    }

    private void loadData() {

    }


    private void initViews() {
        ListViewVScrollView lv_penalty = (ListViewVScrollView)rootView.findViewById(R.id.listView_penaltyPoint);
        ListViewVScrollView lv_record = (ListViewVScrollView)rootView.findViewById(R.id.listView_recordPoint);

        // footer1 and head_penalty go to the penalty list; footer2 and head_recrod go to the
        // record list.
        View footer1 = inflater.inflate(R.layout.foot_moreloading, null);
        View footer2 = inflater.inflate(R.layout.foot1_moreloading, null);
        View head_penalty = inflater.inflate(R.layout.head_penalty, null);
        View head_recrod = inflater.inflate(R.layout.head_record, null);

        // Headers and footers are attached before setAdapter is called on either list.
        lv_penalty.addFooterView(footer1);
        lv_penalty.addHeaderView(head_penalty);
        lv_record.addHeaderView(head_recrod);
        lv_record.addFooterView(footer2);

        penaltyAdapter = new PointAdapter();
        recordAdapter = new RecordAdapter();
        lv_penalty.setAdapter(penaltyAdapter);
        lv_record.setAdapter(recordAdapter);

        // Wires both footers.
        bindFooterClicks(footer1, footer2);
    }


    /**
     * The footer views are final parameters so each click listener can hide the footer it belongs
     * to. Hiding it means the expansion happens only once.
     */
    private void bindFooterClicks(final View foot1, final View foot2) {
        foot1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ToastUtil.show(getContext(), "违规记录！");
                // The value must be 1 to match PointAdapter.getCount.
                penaltyExpanded = 1;
                foot1.setVisibility(View.GONE);
                penaltyAdapter.notifyDataSetChanged();
            }
        });
        foot2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ToastUtil.show(getContext(), "积分变动！");
                // The value must be 2 to match RecordAdapter.getCount; the same number as the
                // penalty flag would leave this list at 3 rows.
                recordExpanded = 2;
                foot2.setVisibility(View.GONE);
                recordAdapter.notifyDataSetChanged();
            }
        });
    }


    private void setupTitleBar(){
        TitleBar tb = new TitleBar(getActivity());
        tb.setTitle("惩罚和积分记录");

        tb.showBackButton();
        tb.setRightVisible(false);
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        // The title bar is rebuilt only when the new state is VISIBLE.
        if (visibility == View.VISIBLE) {
            setupTitleBar();
        }
    }

    class PointAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // For example, 3 rows before the footer is tapped and 12 after; header and footer
            // views are not part of this count.
            return penaltyExpanded == 1 ? 12 : 3;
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
            PointHolder holder ;
            if(convertView == null){
                convertView = inflater.inflate(R.layout.item_sub_params, null);
                holder = new PointHolder();
                holder.orderText = (TextView) convertView.findViewById(R.id.tv_point_order);
                holder.timeText = (TextView)convertView.findViewById(R.id.tv_point_time);
                holder.completeOrderText = (TextView) convertView.findViewById(R.id.tv_point_complete_order);
                convertView.setTag(holder);
            }else {
                holder = (PointHolder) convertView.getTag();
            }
            // Only the order text is set; the time and completion text views keep whatever the
            // layout gives them.
            holder.orderText.setText("DD20150235789456");
            return convertView;
        }
    }

    class RecordAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // 3 rows while collapsed and 10 after the footer tap.
            return recordExpanded == 2 ? 10 : 3;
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
            RecordHolder holder ;
            if(convertView == null){
                convertView = inflater.inflate(R.layout.item_sub_record, null);
                holder = new RecordHolder();
                holder.orderText = (TextView) convertView.findViewById(R.id.tv_record_ordernum);
                holder.timeText = (TextView)convertView.findViewById(R.id.tv_record_time);
                holder.causeText = (TextView) convertView.findViewById(R.id.tv_record_cause);
                convertView.setTag(holder);
            }else {
                holder = (RecordHolder) convertView.getTag();
            }
            holder.orderText.setText("BB20170225789456");
            return convertView;
        }
    }

    /**
     * View holders kept on each row's tag so the text views are looked up only once per inflated
     * row.
     */
    public class PointHolder{
        TextView orderText;
        TextView timeText;
        TextView completeOrderText;
    }

    public class RecordHolder{
        TextView orderText;
        TextView timeText;
        TextView causeText;
    }
}
