/*
 * Fetches the user's money records from the server and lists them with description, date and
 * amount. createView stores the inflater for row creation, builds the title bar and the list, then
 * calls loadRecords. Its reply appends one DepositRecord per item and switches between the list
 * and an empty view. DepositAdapter reads records by position and puts a minus sign before the
 * amount for records titled "打赏".
 */
package com.telralor.game.ui.money;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallDepositFragment extends FragmentRoot {

    private ListView listView;

    private LinearLayout emptyView;

    /**
     * Kept from createView because DepositAdapter.getView inflates its rows with it.
     */
    private LayoutInflater inflater;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        View rootView = inflater.inflate(R.layout.fragment_malldeposit, null);
        initTitleBar();
        initViews(rootView);
        // Called after initViews because the reply handler uses the adapter, the list and the
        // empty view.
        loadRecords();

        return rootView;
    }

    /**
     * Records are only ever appended here. Each successful loadRecords adds the reply's items
     * after any records already held.
     */
    private List<DepositRecord> records = new ArrayList<>();

    DepositAdapter adapter;

    /**
     * 收支记录item的信息
     */
    class DepositViewHolder {
        TextView describeView;
        TextView dateView;
        TextView moneyView;
    }

    /**
     * Holds one reply item, each field being the string JsonUtil read from the item. The adapter
     * shows title, opDate and amount.
     */
    public class DepositRecord {
        private String title;
        private String orderNo;
        private String event;
        private String amount;
        private String opDate;

        public DepositRecord(String title, String orderNo, String event, String amount, String opDate) {
            this.title = title;
            this.orderNo = orderNo;
            this.event = event;
            this.amount = amount;
            this.opDate = opDate;
        }
    }

    private void loadRecords() {
        String url = String.format("%s/money/get_user_money_detail", MallRequest.apiUrl);
        MallRequest request = new MallRequest(url, 1);

        request.execute(new MallRequest.ResultCallback() {

            @Override
            public boolean isAlive() {
                return isViewAlive();
            }

            @Override
            public void onResult(Object tag, String url, JSONObject jsonObj, boolean isSuccess) {
                if (isSuccess) {
                    try {
                        // getJSONArray throws JSONException when "items" is missing or not an
                        // array. The exception is caught, so the adapter and visibility below are
                        // still updated from the records already held.
                        JSONArray jsonArr = jsonObj.getJSONArray("items");
                        if (jsonArr != null && jsonArr.length() > 0) {
                            for (int i = 0; i < jsonArr.length(); i++) {
                                JSONObject jsonItem = jsonArr.getJSONObject(i);

                                String title = JsonUtil.getString(jsonItem, "title");
                                String orderNo = JsonUtil.getString(jsonItem, "orderno");
                                String event = JsonUtil.getString(jsonItem, "event");
                                String amount = JsonUtil.getString(jsonItem, "amount");
                                String opDate = JsonUtil.getString(jsonItem, "op_date");

                                DepositRecord record = new DepositRecord(title, orderNo, event, amount, opDate);
                                records.add(record);
                                adapter.notifyDataSetChanged();
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    adapter.notifyDataSetChanged();

                    // The list is shown when at least one record is held, otherwise the empty
                    // view. A reply with zero items and no earlier records shows the empty view.
                    if (records.size() > 0) {
                        listView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    } else {
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }

                } else {
                    // On failure a toast shows the server message, falling back to the fixed
                    // unknown-error text, and the views keep their current visibility.
                    String msg = MallRequest.getMessage(jsonObj, url, "未知错误");
                    ToastUtil.show(getContext(), msg);
                }

            }
        });
    }

    class DepositAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return records.size();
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
            DepositViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_malldeposit , null);
                holder = new DepositViewHolder();
                holder.describeView = (TextView) convertView.findViewById(R.id.tv_describe);
                holder.dateView = (TextView) convertView.findViewById(R.id.tv_mall_date);
                holder.moneyView = (TextView) convertView.findViewById(R.id.tv_mall_money);

                convertView.setTag(holder);
            } else {
                holder = (DepositViewHolder) convertView.getTag();
            }

            holder.describeView.setText(records.get(position).title);
            holder.dateView.setText(records.get(position).opDate);

            // Records titled "打赏" are shown as money going out. An amount of "10.00" shows "¥
            // -10.00", while any other title shows "¥ 10.00".
            if (records.get(position).title.equals("打赏")) {
                holder.moneyView.setText("¥ -" + records.get(position).amount);
            } else {
                holder.moneyView.setText("¥ " + records.get(position).amount);
            }

            return convertView;
        }
    }

    private void initViews(View rootView) {
        // No visibility is set here, so the list and empty view keep their layout defaults until
        // the first successful reply.
        emptyView = (LinearLayout) rootView.findViewById(R.id.linear_malldeposit_smile);
        listView = (ListView) rootView.findViewById(R.id.listview_mall_deposit);

        adapter = new DepositAdapter();
        listView.setAdapter(adapter);
    }

    private TitleBar dialog;

    private void initTitleBar() {

        dialog = new TitleBar(getActivity());
        // 页面标题
        dialog.setTitle("收支明细");
        dialog.showBackButton();
        dialog.setRightVisible(false);
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        // Only the title bar is rebuilt on visibility changes; the records are not reloaded.
        initTitleBar();
    }
}
