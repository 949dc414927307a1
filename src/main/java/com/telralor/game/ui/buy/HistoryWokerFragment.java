/*
 * Shows the buyer's past workers in a list and returns the chosen one to the calling activity.
 * createView inflates the layout, sets the title bar, attaches the adapter and then requests the
 * worker list. The request callback fills workerList, switches between the list and an empty
 * image, and refreshes the adapter. Tapping a row puts the worker's uuid and name in the result
 * Intent, sets RESULT_OK and finishes the activity.
 */
package com.telralor.game.ui.buy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.component.WrapContentLinearLayoutManager;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryWokerFragment extends FragmentRoot {

    /**
     * Keys under which the chosen worker's seller uuid and name are put into the result Intent.
     */
    public static String EXTRA_UUID = "HistoryWokerFragment_Key";
    public static String EXTRA_NAME = "HistoryWokerFragment_Key_Name";

    // rootview
    private View rootView;

    private RecyclerView recyclerView;
    private HistoryWokerAdapter adapter;
    private ImageView emptyView;

    /**
     * Shared by the request callback, which fills it, and the adapter, which reads it by position;
     * it is created with the fragment.
     */
    private List<HistoryWokerItem> workerList = new ArrayList<HistoryWokerItem>();


    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_history_woker, container, false);
        this.initTitleBar();
        initRecyclerView();
        loadHistoryWorkers();
        return rootView;
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("历史打手");
        titleBar.showLeftIcon(R.drawable.common_title_back_normal, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        titleBar.setRightVisible(false);
    }

    /**
     * Runs before loadHistoryWorkers, whose callback uses emptyView, recyclerView and adapter.
     */
    private void initRecyclerView() {
        this.emptyView = (ImageView) this.rootView.findViewById(R.id.iv_empty);
        this.recyclerView = (RecyclerView) this.rootView.findViewById(R.id.mRVHistoryWorker);

        WrapContentLinearLayoutManager mLayoutManager = new WrapContentLinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        this.recyclerView.setLayoutManager(mLayoutManager);
        this.recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        this.recyclerView.setFocusable(false);

        adapter = new HistoryWokerAdapter();
        this.recyclerView.setAdapter(adapter);
    }

    private void loadHistoryWorkers() {
        // Cleared before requesting, so a reload does not add the earlier results twice.
        this.workerList.clear();
        String url = String.format("%s/order/get_history_worker_uuid", MallRequest.apiUrl);
        MallRequest request = new MallRequest(url, 1);
        request.execute(new MallRequest.ResultCallback() {

            @Override
            public boolean isAlive() {
                return HistoryWokerFragment.this.isViewAlive();
            }

            @Override
            public void onResult(Object tag, String msg, JSONObject data, boolean success) {
                if (success) {
                    try {
                        // A missing items key makes get throw JSONException, which is caught
                        // below; items parsed before an error stays in the list.
                        JSONArray items_json = (JSONArray) data.get("items");
                        if (items_json != null && items_json.length() > 0) {
                            int num = items_json.length();
                            for (int i = 0; i < num; i++) {
                                JSONObject dic = items_json.getJSONObject(i);
                                HistoryWokerItem item = new HistoryWokerItem();
                                item.sellerUuid = JsonUtil.getString(dic, "seller_uuid");
                                item.worker = JsonUtil.getString(dic, "worker");
                                item.title = JsonUtil.getString(dic, "title");
                                HistoryWokerFragment.this.workerList.add(item);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Also runs after a failed request, so failure shows the empty image instead of a
                // blank list.
                if (workerList != null && workerList.size() > 0){
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
                else {
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onVisibilityChanged(int visibility) {

    }


    /**
     * Row model; each field starts as an empty string and is overwritten from the response.
     */
    class HistoryWokerItem {
        private String sellerUuid="";
        private String worker = "";
        private String title = "";
    }

    /**
     * Untyped adapter over workerList. onBindViewHolder casts every holder to WorkerViewHolder,
     * which holds because newViewHolder only creates that type.
     */
    class HistoryWokerAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return newViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((WorkerViewHolder) holder, position);
        }

        public WorkerViewHolder newViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(
                    parent.getContext()).inflate(R.layout.list_item_history_worker_select, parent, false);
            WorkerViewHolder holder = new WorkerViewHolder(view);
            return holder;
        }

        /**
         * The row click hands this item back: the uuid and name go into the result Intent, and the
         * activity finishes, delivering them to whichever activity started it for a result.
         */
        public void bindItem(WorkerViewHolder holder, int position) {
            final HistoryWokerItem item = workerList.get(position);
            holder.siteName.setText(item.worker);
            holder.titleView.setText(item.title);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_UUID, item.sellerUuid);
                    intent.putExtra(EXTRA_NAME, item.worker);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            // workerList is initialised at construction; this check returns an empty count if it
            // is ever null.
            if (workerList == null) {
                return 0;
            }
            return workerList.size();
        }
    }

    /**
     * Holds the row's two text views, looked up once per holder; siteName shows the worker name
     * and titleView the title.
     */
    class WorkerViewHolder extends RecyclerView.ViewHolder {
        private final TextView siteName;
        private final TextView titleView;

        public WorkerViewHolder(View itemView) {
            super(itemView);
            siteName = (TextView) itemView.findViewById(R.id.tv_webname);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }
}
