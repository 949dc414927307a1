/*
 * Lists entries from the order/get_fanli_list endpoint and lets the user claim one. createView
 * inflates the layout, sets the title bar, builds the list, and calls loadProfitList, whose
 * callback refills profitItems and refreshes ProfitAdapter. Each row's button comes from is_take
 * and from logLifecycle, which turns the end date into a remaining-time text or "已过期". A tap calls
 * takeProfit, which only shows the server's message and does not reload the list.
 */
package com.telralor.game.ui.action;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.component.WrapContentLinearLayoutManager;
import com.telralor.game.zhaodd.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetInsistActionFragment extends FragmentRoot {

    private View rootView;
    private ProfitAdapter adapter;
    /**
     * Written by the load callback and read by position in ProfitAdapter.
     */
    private ArrayList<ProfitItem> profitItems = new ArrayList<>();

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_get_insist_action, container, false);
        // This runs again whenever visibility changes,
        // so the title is reapplied when the tab returns.
        setupTitleBar();
        initRecyclerView();
        loadProfitList();
        return rootView;
    }

    private void setupTitleBar() {
        TitleBar mTitleBar = new TitleBar(getActivity());
        mTitleBar.setTitle("领取返利");
        mTitleBar.showBackButton();
        mTitleBar.setRightVisible(false);
        mTitleBar.showRightText("", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    private void initRecyclerView() {
        RecyclerView recyclerView = rootView.findViewById(R.id.mRVProfit);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                // Unlike the coin and lottery lists, this list keeps vertical scrolling on.
                return true;
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recyclerView.setFocusable(false);
        adapter = new ProfitAdapter();
        recyclerView.setAdapter(adapter);
    }

    private void loadProfitList() {
        // Cleared before the request is sent, so a failed or empty response leaves no rows once
        // the adapter is notified.
        profitItems.clear();
        String url = String.format("%s/order/get_fanli_list", MallRequest.apiUrl);
        MallRequest request = new MallRequest(url, 1);
        request.execute(new MallRequest.ResultCallback() {
            @Override
            public void onResult(Object tag, String url, JSONObject result, boolean success) {
                if (success) {
                    try {
                        // A missing items key throws JSONException, which is caught below; entries
                        // parsed before a failing one stay in the list.
                        JSONArray items = (JSONArray) result.get("items");
                        if (items != null && items.length() > 0) {
                            for (int i = 0; i < items.length(); i++) {
                                JSONObject itemObj = items.getJSONObject(i);
                                ProfitItem item = new ProfitItem();
                                item.orderNo = JsonUtil.getString(itemObj, "orderno");
                                item.sn = JsonUtil.getString(itemObj, "sn");
                                item.endTime = JsonUtil.getString(itemObj, "end_time");
                                item.startTime = JsonUtil.getString(itemObj, "start_time");
                                item.fanliId = JsonUtil.getString(itemObj, "fanli_id");
                                item.amount = JsonUtil.getString(itemObj, "fanli_amount");
                                // A value of 1 marks the entry as taken, and bindItem checks this
                                // before anything else.
                                item.isTaken = JsonUtil.getInt(itemObj, "is_take");
                                profitItems.add(item);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (adapter != null) {
                    // Runs whether or not the request succeeded.
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public boolean isAlive() {
                return isViewAlive();
            }
        });
    }

    private void takeProfit(String fanliId) {
        String url = String.format("%s/order/take_fanli", MallRequest.apiUrl);
        MallRequest request = new MallRequest(url, 1);
        // fanli_id is the only parameter sent, and the server decides whether the claim is
        // accepted.
        request.addParam("fanli_id", fanliId);
        request.execute(new MallRequest.ResultCallback() {
            @Override
            public void onResult(Object tag, String url, JSONObject result, boolean success) {
                if (success) {
                    // On success the server's message is shown if present, otherwise the fallback.
                    // The row's look is not changed and the list is not reloaded, so the row keeps
                    // its old state until the next load.
                    String errMsg = MallRequest.getMessage(result, url, "领取成功");
                    ToastUtil.show(getActivity(), errMsg);
                } else {
                    String errMsg = MallRequest.getMessage(result, url, "未知错误");
                    ToastUtil.show(getActivity(), errMsg);
                }
            }

            @Override
            public boolean isAlive() {
                return isViewAlive();
            }
        });
    }

    class ProfitAdapter extends RecyclerView.Adapter {

        @Override
        public ProfitViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ProfitViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return profitItems == null ? 0 : profitItems.size();
        }

        public ProfitViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_get_profit_action, parent, false);
            return new ProfitViewHolder(root);
        }

        public void bindItem(ProfitViewHolder holder, int index) {
            ProfitItem info = profitItems.get(index);
            holder.orderName.setText(info.orderNo);
            // Example: an sn of "2" and an amount of "10.00" give "第2次返利金额 10.00".
            holder.price.setText("第" + info.sn + "次返利金额 " + info.amount);
            holder.date.setText("领取时间 " + info.startTime);
            // Returns null when end_time cannot be parsed, and that case falls through to the
            // claimable branch.
            String logState = logLifecycle(info.endTime);
            // Order matters: taken is checked before expired, so a taken entry shows as taken even
            // after its end date.
            if (info.isTaken == 1) {
                holder.gain.setText("已领取");
                holder.gain.setBackgroundResource(R.drawable.circle_shape8);
            } else if (logState != null && logState.equals("已过期")) {
                holder.gain.setText("已过期");
                holder.gain.setBackgroundResource(R.drawable.circle_shape8);
            } else {
                holder.gain.setText("领取");
                holder.gain.setBackgroundResource(R.drawable.circle_shape9);
            }
            final String fanliId = info.fanliId;
            // Attached in every state, so taken or expired rows still call takeProfit when tapped,
            // and the server's answer then appears only as a toast.
            holder.gain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    takeProfit(fanliId);
                }
            });

        }
    }

    class ProfitViewHolder extends RecyclerView.ViewHolder {

        private final TextView orderName;
        private final TextView price;
        private final TextView date;
        private final TextView gain;

        public ProfitViewHolder(View root) {
            super(root);
            orderName = root.findViewById(R.id.tv_orderName);
            price = root.findViewById(R.id.tv_price);
            date = root.findViewById(R.id.tv_date);
            gain = root.findViewById(R.id.tv_gain);
        }
    }


    /**
     * One entry as parsed. startTime fills the date text, and endTime is used only by
     * logLifecycle.
     */
    class ProfitItem {
        private String orderNo = "";
        private String sn = "";
        private String startTime = "";
        private String endTime = "";
        private String amount = "";
        private String fanliId = "";
        private int isTaken;
    }

    /**
     * Both dates are cut to day precision. Today is formatted and parsed back, and parse(String)
     * reads only the leading yyyy-MM-dd of outTime, ignoring any time that follows. Returns null
     * on ParseException.
     */
    public String logLifecycle(String outTime) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String nowDate = dateFormat.format(new Date(System.currentTimeMillis()));
        String remTime = null;
        try {
            // Both values are midnight in the default time zone, so miss is a whole number of days
            // unless a daylight-saving shift makes the gap an hour off.
            long miss = dateFormat.parse(outTime).getTime() - dateFormat.parse(nowDate).getTime();
            long day = miss / (24 * 60 * 60 * 1000);
            long hour = (miss % (24 * 60 * 60 * 1000) / (60 * 60 * 1000));
            long minute = (miss % (24 * 60 * 60 * 1000) % (60 * 60 * 1000) / (60 * 1000));
            long second = (miss % (24 * 60 * 60 * 1000) % (60 * 60 * 1000) % (60 * 1000) / 1000);
            // Example: an end date three days ahead gives miss = 259200000 and day = 3, so the
            // result is "3天到期". An end date of today gives a miss of 0, with day, hour and second
            // all 0, so the result is "已过期". Any past date gives a negative miss and also ends in
            // "已过期".
            if (day >= 1) {
                remTime = day + "天到期";
            } else if (hour >= 1) {
                remTime = day + "天" + hour + "时" + minute + "分";
            } else if (second >= 1) {
                remTime = day + "天" + hour + "时" + minute + "分" + second + "秒";
            } else {
                remTime = "已过期";
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return remTime;
    }

    @Override
    public void onVisibilityChanged(int visible) {
        // Re-creates the title bar, titled for this page, on every visibility change.
        setupTitleBar();
    }
}
