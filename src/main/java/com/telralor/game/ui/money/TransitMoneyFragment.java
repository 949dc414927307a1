/*
 * Shows a list of transit orders fetched from the money/get_transit_orders endpoint. createView
 * inflates the layout, binds the list and its adapter, then posts the request. When the reply
 * succeeds, each element of its items array becomes a TransitOrder appended to the shared orders
 * list, and the adapter is told to redraw. On failure the empty image and a toast are shown
 * instead. The title bar is rebuilt on creation and on every visibility change.
 */
package com.telralor.game.ui.money;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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

public class TransitMoneyFragment extends FragmentRoot {
    private ListView listView;
    private TransitOrderAdapter orderAdapter;
    /**
     * Backing list shared by the request callback, which appends to it, and the adapter, which
     * reads its size and its items by position.
     */
    private List<TransitOrder> orders = new ArrayList<>();
    private ImageView emptyImage;

    /**
     * Kept from createView so the adapter can inflate row layouts later, in getView.
     */
    private LayoutInflater inflater;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View contentView = inflater.inflate(R.layout.fragment_transit_money, null);

        setupTitleBar();
        // Must run before loadTransitOrders, because the reply callback touches orderAdapter,
        // listView and emptyImage, which stay null until bindViews sets them.
        this.bindViews(contentView);
        loadTransitOrders();
        return contentView;
    }

    /**
     * Plain row record: all four values are the strings read from one element of the items array,
     * stored as received.
     */
    public class TransitOrder {
        String orderNo;
        String title;
        String deliverTime;
        String transitAmount;

        public TransitOrder(String orderNo, String title, String deliverTime, String transitAmount) {
            this.orderNo = orderNo;
            this.title = title;
            this.deliverTime = deliverTime;
            this.transitAmount = transitAmount;
        }
    }

    private void loadTransitOrders() {
        String postUrl = String.format("%s/money/get_transit_orders", MallRequest.apiUrl);
        MallRequest request = new MallRequest(postUrl, 1);
        request.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                // Answers from the fragment's own view state, so the request side can tell whether
                // the screen that issued it still exists.
                return TransitMoneyFragment.this.isViewAlive();
            }

            @Override
            public void onResult(Object tag, String url, JSONObject result, boolean isSuccess) {
                if (isSuccess) {

                    try {
                        // A missing items key makes get throw JSONException, which is caught
                        // below; rows parsed before a failing element stay in orders.
                        JSONArray array = (JSONArray) result.get("items");
                        if (array != null && array.length() > 0) {

                            for (int index = 0; index < array.length(); ++index) {
                                JSONObject object = array.getJSONObject(index);
                                String orderNo = JsonUtil.getString(object, "orderno");
                                String title = JsonUtil.getString(object, "title");
                                String deliverTime = JsonUtil.getString(object, "order_delivertime");
                                String transitAmount = JsonUtil.getString(object, "transit");
                                TransitOrder order = new TransitOrder(orderNo, title, deliverTime, transitAmount);
                                orders.add(order);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs after the try block, so the adapter is refreshed with whatever was
                    // appended, even if parsing stopped part way.
                    orderAdapter.notifyDataSetChanged();
                    listView.setVisibility(View.VISIBLE);
                    emptyImage.setVisibility(View.INVISIBLE);
                } else {
                    emptyImage.setVisibility(View.VISIBLE);
                    ToastUtil.show(getContext(), "暂无数据！！！！！");
                }
        }
        });
    }

    private void setupTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("未到账资金");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }
    private void bindViews(View contentView) {
        emptyImage = (ImageView) contentView.findViewById(R.id.img_warnning);
        listView = (ListView) contentView.findViewById(R.id.transit_listview);

        orderAdapter = new TransitOrderAdapter();
        listView.setAdapter(orderAdapter);
        // At this point orders is still empty, so getCount returns zero and the list draws no rows
        // until the reply arrives.
        orderAdapter.notifyDataSetChanged();

    }

    class TransitOrderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return orders.size();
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
            ViewHolder holder;
            // A null convertView means the ListView has no recycled row to offer, so one is
            // inflated and its child views are cached in a ViewHolder stored as the tag; reused
            // rows then skip the findViewById lookups.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_transit_money, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_game_icon);
                holder.gameName = (TextView) convertView.findViewById(R.id.tv_game_name);
                holder.equipmentName = (TextView) convertView.findViewById(R.id.tv_equipment_name);
                holder.orderNumber = (TextView) convertView.findViewById(R.id.tv_order_number);
                holder.transitAmount = (TextView) convertView.findViewById(R.id.tv_transit_amount);
                holder.orderDate = (TextView) convertView.findViewById(R.id.tv_order_data);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.gameName.setText(orders.get(position).title);
            holder.orderNumber.setText(orders.get(position).orderNo);
            // The amount is shown as received, with only the yuan sign in front; for example, a
            // transit value of "12.50" displays as ¥12.50.
            holder.transitAmount.setText("¥" + orders.get(position).transitAmount);
            holder.orderDate.setText(orders.get(position).deliverTime);
            return convertView;
        }
    }
    class ViewHolder {
        ImageView icon;
        TextView gameName;
        TextView equipmentName;
        TextView orderNumber;
        TextView transitAmount;
        TextView orderDate;
    }

    @Override
    public void onVisibilityChanged(int visibility) {

        // The title bar is rebuilt every time visibility changes, not just once in createView.
        setupTitleBar();
    }
}
