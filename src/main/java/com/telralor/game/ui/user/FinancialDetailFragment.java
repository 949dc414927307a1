/*
 * Builds a screen with a title bar and a vertical RecyclerView of three fixed sections (a chart, a
 * record list and a parameter list), then requests the refund list from the server. createView
 * stores the inflater first, because RefundListAdapter needs it later to inflate its rows.
 * RefundListAdapter maps positions 0–2 to view types and builds the matching holder for each. When
 * a section is bound, it attaches a new nested ListView adapter that shows ten rows with no data.
 * The refund request's response is only written to the log on success and never reaches the
 * adapters.
 */
package com.telralor.game.ui.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.zhaodd.R;

import org.json.JSONObject;

public class FinancialDetailFragment extends FragmentRoot {
    private RecyclerView recyclerView;
    /**
     * Kept from createView so that onCreateViewHolder can inflate rows against the RecyclerView
     * parent.
     */
    private LayoutInflater inflater;
    public static final int TYPE_CHART = 0;
    public static final int TYPE_DISCIPLINE = 1;
    public static final int TYPE_PARAM = 2;
    /**
     * Shared with RefundListAdapter: each getItemViewType call overwrites it, and it is returned
     * as is for any position the switch does not match.
     */
    public int viewType = TYPE_CHART;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must be set before initRecyclerView, because the adapter's onCreateViewHolder reads this
        // field.
        FinancialDetailFragment.this.inflater = inflater;
        View view = inflater.inflate(R.layout.fragment_financial_detail, null);

        initTitleBar();

        initRecyclerView(view);

        // The request is started only after the views exist; it runs on its own and does not block
        // the return of the view.
        requestRefundList();

        return view;
    }

    private void requestRefundList() {
        String url = String.format("%s/money/get_refund_list", MallRequest.apiUrl);
        // Holds the fixed endpoint path appended to MallRequest.apiUrl.
        MallRequest request = new MallRequest(url, 1);
        request.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                // Answers MallRequest's liveness check with the fragment's own view state.
                return isViewAlive();
            }

            @Override
            public void onResult(Object tag, String url, JSONObject jsonRoot, boolean bSuccess) {
                // The failure case is ignored, and success only logs the JSON at error level.
                if (bSuccess) {
                    Log.e("onGetResult=====", "jsonRoot" + jsonRoot);
                }
            }
        });
    }

    private void initRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.financial_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter's item count is fixed at three, so the list shows the same three sections
        // whatever the request returns.
        RefundListAdapter adapter = new RefundListAdapter();
        recyclerView.setAdapter(adapter);

    }

    private void initTitleBar() {
        // A new TitleBar is configured on the activity on every call, which lets
        // onVisibilityChanged call this again.
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("资金明细");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        // Only a change to VISIBLE reapplies the title; hiding leaves it alone.
        if (visibility == View.VISIBLE) {
            this.initTitleBar();
        }
    }

    class RefundListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Because getItemCount is 3, every position matches a case: position 0 gives TYPE_CHART
         * (0), 1 gives TYPE_DISCIPLINE (1) and 2 gives TYPE_PARAM (2), so the view type equals the
         * position.
         */
        @Override
        public int getItemViewType(int position) {
            switch (position) {
                case 0:
                    viewType = TYPE_CHART;
                    break;
                case 1:
                    viewType = TYPE_DISCIPLINE;
                    break;
                case 2:
                    viewType = TYPE_PARAM;
                    break;
            }
            return viewType;
        }

        @Override
        public int getItemCount() {
            return 3;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            if (viewType == TYPE_CHART) {
                View view = inflater.inflate(R.layout.list_item_recy_chart, parent, false);
                holder = new ChartViewHolder(view);
            } else if (viewType == TYPE_DISCIPLINE) {
                View view = inflater.inflate(R.layout.list_item_recy_discipline, parent, false);
                holder = new RecordViewHolder(view);
            } else if (viewType == TYPE_PARAM) {
                View view = inflater.inflate(R.layout.list_item_recy_param, parent, false);
                holder = new ParamsViewHolder(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // getItemViewType returns the same type that created this holder, so each cast below
            // matches the holder's class.
            if (getItemViewType(position) == TYPE_CHART) {
                // The chart section has nothing to bind.
                ChartViewHolder chartViewHolder = (ChartViewHolder) holder;
            } else if (getItemViewType(position) == TYPE_DISCIPLINE) {
                RecordViewHolder recordViewHolder = (RecordViewHolder) holder;
                // A new RecordAdapter is set on every bind, replacing any adapter left on a
                // recycled holder.
                RecordAdapter adapter = new RecordAdapter();
                recordViewHolder.recordListView.setAdapter(adapter);
            } else if (getItemViewType(position) == TYPE_PARAM) {
                ParamsViewHolder paramsViewHolder = (ParamsViewHolder) holder;
                ParamsAdapter adapter = new ParamsAdapter();
                paramsViewHolder.paramsListView.setAdapter(adapter);
            }
        }

        class ChartViewHolder extends RecyclerView.ViewHolder {
            public ChartViewHolder(View itemView) {
                super(itemView);
            }
        }

        class RecordViewHolder extends RecyclerView.ViewHolder {
            private ListView recordListView;
            private TextView titleText;

            public RecordViewHolder(View itemView) {
                super(itemView);
                // Caches the nested ListView so that each bind can attach an adapter without
                // looking it up again.
                recordListView = (ListView) itemView.findViewById(R.id.listview_record);
            }
        }

        class ParamsViewHolder extends RecyclerView.ViewHolder {
            private ListView paramsListView;

            public ParamsViewHolder(View itemView) {
                super(itemView);
                paramsListView = (ListView) itemView.findViewById(R.id.listview_params);
            }
        }
    }

    /**
     * Fills the nested record ListView with ten identical item_sub_record rows; getItem returns
     * null and every id is 0.
     */
    class RecordAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 10;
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
            // A row is inflated only when there is no recycled view, and the tag carries the
            // holder for reuse.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.item_sub_record,
                        null);
                RecordAdapter.RecordHolder recordHolder = new RecordAdapter.RecordHolder();
                convertView.setTag(recordHolder);
            } else {
                RecordAdapter.RecordHolder recordHolder = (RecordAdapter.RecordHolder) convertView.getTag();

            }
            return convertView;
        }

        class RecordHolder {
        }
    }

    /**
     * Works the same way as RecordAdapter, but for the parameter section, with ten item_sub_params
     * rows.
     */
    class ParamsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 10;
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
            // Inflates only on the first use of a row slot; recycled rows get their ParamsHolder
            // back from the tag.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.item_sub_params,
                        null);
                ParamsHolder paramsHolder = new ParamsHolder();
                convertView.setTag(paramsHolder);
            } else {
                ParamsHolder paramsHolder = (ParamsHolder) convertView.getTag();

            }
            return convertView;
        }

        class ParamsHolder {
        }
    }
}
