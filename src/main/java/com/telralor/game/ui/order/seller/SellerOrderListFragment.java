/*
 * Lists the seller's orders for one tab of the order page and lets the seller open an order, start
 * a refund or withdraw one from a row. The first createView call inflates the view and calls
 * loadOrders. loadOrders clears the shared orders list, asks list_seller_orders for the tab's
 * state, refills orders in the callback and then calls updateEmptyState to show either the list or
 * the prompt. OrderListAdapter and the item click handler both read orders and the inherited
 * status, so a row's position and the current tab decide what is drawn and which detail screen
 * opens. A row's back button chains loadRefundGroup into applyRefund through the fields
 * refundGroup, refundType and requireIndemnity, so applyRefund sends whatever the group response
 * stored last.
 */
package com.telralor.game.ui.order.seller;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.model.AccountManager;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.api.MallRequest;
import com.telralor.game.manager.data.game.FragmentCallbackData;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.goods.model.GoodsInfo;
import com.telralor.game.model.OrderDetail;
import com.telralor.game.ui.order.OrderPageBase;
import com.telralor.game.util.ImageLoaderUtils;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Seller-side order list for one tab of the order page. The active tab (status, from
 * OrderPageBase) decides the server state filter, how rows are drawn and which detail screen a tap
 * opens.
 */
public class SellerOrderListFragment extends OrderPageBase {

    /**
     * Tab indexes matched against status. TAB_TO_DELIVER and TAB_DELIVERING both ask the
     * server for state 1 and are told apart on the client by isTakeOrder.
     */
    public final static int TAB_TO_DELIVER = 0;
    public final static int TAB_DELIVERING = 1;
    public final static int TAB_WAIT_CONFIRM = 2;
    /**
     * TAB_REFUND is the only tab that asks for state 99, and the only tab whose rows open
     * SellerRefundDetailFragment instead of SellerWaitProcessDetailFragment.
     */
    public final static int TAB_REFUND = 3;
    public final static int TAB_DONE = 4;

    private View rootView;

    private ListView listView;
    /**
     * Created in initViews, so it is null until the first createView; loadOrders and
     * updateEmptyState check for that, while onVisibilityChanged does not.
     */
    private OrderListAdapter adapter;

    /**
     * Taken from createView and used by the adapter's getView to inflate rows, so rows can only be
     * built after createView has run.
     */
    private LayoutInflater inflater;

    /**
     * Created in the constructor, cleared by loadOrders and filled in its response callback; a
     * list position in getView or the click handler indexes this list directly.
     */
    private List<OrderDetail> orders;
    /**
     * Reused for each parsed item during a list response, so after the loop it refers to the last
     * item parsed.
     */
    private OrderDetail currentOrder;

    /**
     * Set to 1 only after a list response parses without error. refreshData does nothing until
     * then, so an early tab switch cannot start a second load.
     */
    private int dataLoaded = 0;
    /**
     * requireIndemnity, refundGroup and refundType are written by the loadRefundGroup callback and
     * read by applyRefund; they stay null until a group response has been parsed.
     */
    private String requireIndemnity;
    /**
     * Holds the sale_type of the last item in the most recent list response, not of any chosen
     * order.
     */
    private String saleType;
    private String refundGroup;

    private String refundType;
    /**
     * Shown in place of the list by updateEmptyState whenever orders is empty.
     */
    private LinearLayout warmPromptLayout;

    public SellerOrderListFragment() {
        // The list exists from construction, so getCount and loadOrders work before any response
        // arrives.
        orders = new ArrayList<OrderDetail>();
    }

    /**
     * The view is built and loaded once and then reused. Later calls return the same rootView
     * without refetching, and a refresh has to come through refreshData.
     */
    @Override
    protected View createView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored on every call, even when rootView is reused, so getView always inflates with the
        // latest inflater.
        this.inflater = inflater;

        if (this.rootView == null) {
            this.rootView = this.inflater.inflate(R.layout.fragment_bussiness_waiting_list, null);

            this.initViews();

            // The only load done here; a cached rootView skips it.
            this.loadOrders();
        }
        return this.rootView;
    }

    private void initViews() {

        warmPromptLayout = (LinearLayout) this.rootView.findViewById(R.id.ll_warm_prompt);
        this.listView = (ListView) this.rootView.findViewById(R.id.listview_waitinglist);
        this.adapter = new OrderListAdapter();
        this.listView.setAdapter(this.adapter);

        // Each tab passes the tapped order's orderNo to a detail screen. For example, on
        // TAB_DELIVERING a tap on row 2 opens SellerWaitProcessDetailFragment with
        // orders.get(2).orderNo and MODE_SEND.
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // status is read when the tap happens, not when the list was loaded.
                switch (status) {
                    case TAB_TO_DELIVER: {
                        SellerWaitProcessDetailFragment fragment = new SellerWaitProcessDetailFragment();
                        fragment.setOrder(orders.get(position).orderNo, SellerWaitProcessDetailFragment.MODE_START);
                        FragmentNavigator.gotoFragment(host, fragment, 0, false);
                    }
                    break;
                    case TAB_DELIVERING: {
                        SellerWaitProcessDetailFragment fragment = new SellerWaitProcessDetailFragment();
                        fragment.setOrder(orders.get(position).orderNo, SellerWaitProcessDetailFragment.MODE_SEND);
                        FragmentNavigator.gotoFragment(host, fragment, 0, false);
                    }
                    break;
                    case TAB_WAIT_CONFIRM: {
                        SellerWaitProcessDetailFragment fragment = new SellerWaitProcessDetailFragment();
                        fragment.setOrder(orders.get(position).orderNo, SellerWaitProcessDetailFragment.MODE_VIEW);
                        FragmentNavigator.gotoFragment(host, fragment, 0, false);
                    }
                    break;
                    case TAB_REFUND: {
                        SellerRefundDetailFragment fragment = new SellerRefundDetailFragment();
                        fragment.setOrderNo(orders.get(position).orderNo);
                        FragmentNavigator.gotoFragment(host, fragment, 0, false);
                    }
                    break;
                    case TAB_DONE: {
                        SellerWaitProcessDetailFragment fragment = new SellerWaitProcessDetailFragment();
                        fragment.setOrder(orders.get(position).orderNo, SellerWaitProcessDetailFragment.MODE_FINISHED);
                        FragmentNavigator.gotoFragment(host, fragment, 0, false);
                    }
                    break;
                }
            }
        });
    }

    /**
     * Caches a row's child views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    static class ItemViewHolder {
        ImageView productPicture;
        TextView productName;
        TextView codeName;
        TextView productSubname;
        TextView productPrice;
        TextView totalPrice;
        TextView backButton;
        TextView postType;
        TextView expayText;
        TextView payingText;
        TextView extimeText;
        TextView dealWithButton;
        ImageView warningIcon;
        LinearLayout operationLayout;
        TextView receiverRole;
    }

    class OrderListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return orders == null ? 0 : orders.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are looked up in orders by position in getView and in the click handler, so
            // neither relies on getItem or getItemId.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;

            // A new row is inflated only when the ListView has no recycled view to offer;
            // otherwise the cached holder is read back from the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_waitinglist, null);

                holder = new ItemViewHolder();

                holder.receiverRole = (TextView) convertView.findViewById(R.id.tv_waitinglist_receiver_role);
                holder.productName = (TextView) convertView.findViewById(R.id.tv_waitinglist_product_name);
                holder.codeName = (TextView) convertView.findViewById(R.id.tv_waitinglist_codename);
                holder.productSubname = (TextView) convertView.findViewById(R.id.tv_waitinglist_product_subname);
                holder.productPrice = (TextView) convertView.findViewById(R.id.tv_waitinglist_product_price);
                holder.totalPrice = (TextView) convertView.findViewById(R.id.tv_waitinglist_product_totalprice);
                holder.backButton = (TextView) convertView.findViewById(R.id.tv_waitinglistBack);
                holder.postType = (TextView) convertView.findViewById(R.id.tv_waitinglist_postType);
                holder.expayText = (TextView) convertView.findViewById(R.id.tv_waitinglist_expay);
                holder.payingText = (TextView) convertView.findViewById(R.id.tv_payforing);
                holder.extimeText = (TextView) convertView.findViewById(R.id.tv_extime);
                holder.dealWithButton = (TextView) convertView.findViewById(R.id.tv_waitinglist_dealWith);
                holder.productPicture = (ImageView) convertView.findViewById(R.id.iv_waitinglist_product_picture);
                holder.warningIcon = (ImageView) convertView.findViewById(R.id.iv_warning);
                holder.operationLayout = (LinearLayout) convertView.findViewById(R.id.ll_showOperation);

                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }

            // Captured by the click listeners below; each bind sets a new listener, so a recycled
            // row acts on its current order, not on the one it showed before.
            OrderDetail order = orders.get(position);

            // Every row in one list shares the same status, so visibility and colour set for one
            // tab match the other rows that reuse the view.
            switch (status) {
                case TAB_TO_DELIVER: {
                    bindOrder(holder, order);

                    // Starts loadRefundGroup, which on a successful response goes on to
                    // applyRefund for this order.
                    holder.backButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadRefundGroup(order);
                            ToastUtil.show(getContext(),"退单完成");
                        }
                    });
                }
                break;
                case TAB_DELIVERING: {
                    bindOrder(holder, order);
                    // TAB_DELIVERING shows the same back button as TAB_TO_DELIVER, recoloured, and
                    // changes the status text and action label.
                    holder.backButton.setTextColor(Color.parseColor("#F7B200"));

                    holder.payingText.setText("等待商家发货");
                    holder.dealWithButton.setText("去发货");

                    holder.backButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadRefundGroup(order);
                            ToastUtil.show(getContext(),"退单完成");
                        }
                    });

                }
                break;
                case TAB_WAIT_CONFIRM: {
                    bindOrder(holder, order);

                    holder.payingText.setText("等待买家确认收货");
                    // On this tab the row offers no action: both buttons are hidden and the extra
                    // time text is shown.
                    holder.dealWithButton.setVisibility(View.GONE);
                    holder.backButton.setVisibility(View.GONE);
                    holder.extimeText.setVisibility(View.VISIBLE);
                }
                break;
                case TAB_REFUND: {
                    bindOrder(holder, order);

                    holder.payingText.setText("您申请退单");
                    holder.warningIcon.setVisibility(View.VISIBLE);
                    holder.payingText.setTextColor(Color.parseColor("#F7B200"));
                    holder.dealWithButton.setVisibility(View.GONE);
                    holder.backButton.setText("撤销退单");
                    holder.backButton.setTextColor(0xFF489CEA);
                    // On the refund tab the back button calls recoverRefund for this row's order
                    // instead of starting a refund.
                    holder.backButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ToastUtil.show(getContext(),"已撤销退单");
                            recoverRefund(order);
                        }
                    });
                }
                break;
                case TAB_DONE: {
                    bindOrder(holder, order);
                    holder.payingText.setText("订单已完成");
                    // Hides the whole operation area, so neither button shows for finished orders.
                    holder.operationLayout.setVisibility(View.GONE);
                }
                break;
            }

            return convertView;
        }

        /**
         * Fills the fields every tab shares. With saleType 1, expayText shows amount minus price,
         * for example amount 120 and price 100 give "¥ 20". With saleType 0 or 2, the receiver
         * role is set and expayText is hidden. The product name joins the buyer's region and
         * server with a kind suffix chosen by saleType.
         */
        private void bindOrder(ItemViewHolder holder, OrderDetail order) {
            holder.codeName.setText(order.seller);
            String minCount = order.buyer.region;
            String tag = order.buyer.server;
            if (order.saleType == 1) {
                holder.postType.setText("含" + order.getAdditionalDdCount() + "项增值服务");
                holder.productName.setText(minCount + " - " + tag + " - 代练");
                holder.expayText.setVisibility(View.VISIBLE);
                holder.expayText.setText("¥ " + (order.amount - order.price));
            } else if (order.saleType == 2 || order.saleType == 0) {
                if (order.saleType == 0) {
                    holder.productName.setText(minCount + " - " + tag + " - 游戏币");
                    holder.receiverRole.setText(order.buyer.role);
                    holder.expayText.setVisibility(View.GONE);
                } else {
                    holder.productName.setText(minCount + " - " + tag + " - 物品");
                    holder.receiverRole.setText(order.buyer.role);
                    holder.expayText.setVisibility(View.GONE);
                }
            }

            holder.productSubname.setText(order.title);
            holder.productPrice.setText("¥ " + order.price);
            holder.totalPrice.setText("合计 ¥ " + order.amount);
            // The kind label is computed from saleType, tradeType and gameName.
            String kindLabel = GoodsInfo.getKindLabel(order.saleType, order.tradeType, order.gameName);
            holder.postType.setText(kindLabel);

            // The picture is loaded only when callback data exists for this game and category and
            // its imageUrl is non-empty; the image shown comes from the game's own imageUrl.
            FragmentCallbackData sellerInfo = AccountManager.getGameDataManager().getCallbackData(order.gameName, order.category);
            if (sellerInfo != null && sellerInfo.imageUrl.length() > 0) {
                ImageLoaderUtils.displayImageOrResource(AccountManager.getGameDataManager().getGame(order.gameName).imageUrl, holder.productPicture);
            }
        }
    }

    private void loadOrders() {
        // Clearing and redrawing before the request removes the previous rows while the new ones
        // load.
        this.orders.clear();
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }

        String url = String.format("%s/order/list_seller_orders", MallRequest.apiUrl);
        MallRequest request = new MallRequest(url, 1);
        // The state is mapped from the tab: tabs 0 and 1 send "1", tab 2 sends "2", tab 3 sends
        // "99" and tab 4 sends "3".
        switch (status) {
            case TAB_TO_DELIVER: {
                request.addParam("state", "1");
            }
            break;
            case TAB_DELIVERING: {
                request.addParam("state", "1");
            }
            break;
            case TAB_WAIT_CONFIRM: {
                request.addParam("state", "2");
            }
            break;
            case TAB_REFUND: {
                request.addParam("state", "99");
            }
            break;
            case TAB_DONE: {
                request.addParam("state", "3");
            }
            break;
        }
        // Sent with every tab's request.
        request.addParam("exclude_worker", "1");


        //submit the request
        request.execute(new MallRequest.ResultCallback() {

            // Reports the fragment view's liveness to MallRequest through isViewAlive.
            @Override
            public boolean isAlive() {
                return isViewAlive();
            }

            @Override
            public void onResult(Object tag, String url, JSONObject result, boolean ret) {
                if (ret) {
                    try {
                        // JSONObject.get throws JSONException when "items" is absent; the catch
                        // below then skips updateEmptyState and leaves dataLoaded at 0.
                        JSONArray items = (JSONArray) result.get("items");
                        if (items != null && items.length() > 0) {
                            for (int i = 0; i < items.length(); ++i) {
                                JSONObject json = items.getJSONObject(i);
                                saleType = JsonUtil.getString(json, "sale_type");
                                currentOrder = new OrderDetail();
                                currentOrder.parse(json);
                                // State 1 is split on isTakeOrder. For example, three items with
                                // isTakeOrder false, true, false give TAB_TO_DELIVER two rows and
                                // TAB_DELIVERING one row.
                                if (status == TAB_TO_DELIVER) {
                                    if (!currentOrder.isTakeOrder)
                                        orders.add(currentOrder);
                                } else if (status == TAB_DELIVERING) {
                                    if (currentOrder.isTakeOrder)
                                        orders.add(currentOrder);
                                } else {
                                    orders.add(currentOrder);
                                }
                            }
                        }
                        // An empty items array, or one with no item passing the tab filter, leaves
                        // orders empty and shows the prompt.
                        updateEmptyState();
                        // This is skipped when parsing throws. In that case later refreshData
                        // calls do nothing.
                        dataLoaded = 1;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // On failure the server message, or the fallback text, is shown; orders stays
                    // empty from the earlier clear and dataLoaded is unchanged.
                    String errmsg = MallRequest.getMessage(result, url, "未知错误");
                    ToastUtil.show(getContext(), errmsg);
                }
            }
        });
    }

    /**
     * Redraws the rows, then shows the list when orders has entries and the prompt when it is
     * empty; it uses views set in initViews.
     */
    private void updateEmptyState() {
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }

        if (orders == null || orders.size() == 0) {
            listView.setVisibility(View.GONE);
            warmPromptLayout.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            warmPromptLayout.setVisibility(View.GONE);
        }
    }
    //撤销退单
    private void recoverRefund(final OrderDetail order) {
        // Sends only the order number; only a failure is reported, and the list is not reloaded
        // afterwards.
        String url = String.format("%s/refund/recover_refund_order", MallRequest.apiUrl);
        MallRequest request = new MallRequest(url, 1);
        request.addParam("orderno", order.orderNo);

        request.execute(new MallRequest.ResultCallback() {

            @Override
            public boolean isAlive() {
                return isViewAlive();
            }

            @Override
            public void onResult(Object tag, String url, JSONObject result, boolean ret) {
                if (!ret) {
                    String errmsg = MallRequest.getMessage(result, url, "未知错误");
                    ToastUtil.show(getContext(), errmsg);
                }
            }
        });
    }

    //申请退款
    private void applyRefund(final OrderDetail order) {
        // The type, group and require_indemnity values come from the fields the last
        // loadRefundGroup response wrote; the phone and QQ come from the order itself.
        String url = String.format("%s/refund/seller_apply_refund", MallRequest.apiUrl);
        MallRequest request = new MallRequest(url, 1);
        request.addParam("type", refundType);
        request.addParam("group", refundGroup);
        request.addParam("orderno", order.orderNo);
        request.addParam("reason", "");
        request.addParam("require_indemnity", requireIndemnity);
        request.addParam("seller_phone",order.sellerPhone);
        request.addParam("seller_qq",order.sellerQq);
        request.addParam("seller_weixin","");


        request.execute(new MallRequest.ResultCallback() {

            @Override
            public boolean isAlive() {
                return isViewAlive();
            }

            @Override
            public void onResult(Object tag, String url, JSONObject result, boolean ret) {
                if (!ret) {
                    String errmsg = MallRequest.getMessage(result, url, "未知错误");
                    ToastUtil.show(getContext(), errmsg);
                }
            }
        });
    }

    //获取退单分组，然后申请退款
    private void loadRefundGroup(final OrderDetail order) {
        String url = String.format("%s/refund/get_refund_group", MallRequest.apiUrl);
        MallRequest request = new MallRequest(url, 1);
        // The order's numeric saleType is sent as a string, with is_buyer "0" for the seller side.
        request.addParam("sale_type", String.valueOf(order.saleType));
        request.addParam("is_buyer", "0");

        request.execute(new MallRequest.ResultCallback() {

            @Override
            public boolean isAlive() {
                return isViewAlive();
            }

            @Override
            public void onResult(Object tag, String url, JSONObject result, boolean ret) {
                if (ret) {
                    try {
                        JSONArray items = (JSONArray) result.get("items");
                        if (items != null && items.length() > 0) {
                            // Each item overwrites the three fields, so with two groups in the
                            // response the second group's values reach applyRefund.
                            for (int i = 0; i < items.length(); ++i) {
                                JSONObject json = items.getJSONObject(i);
                                String id = JsonUtil.getString(json, "group_id");
                                refundGroup = JsonUtil.getString(json, "group");
                                refundType = JsonUtil.getString(json, "type");
                                requireIndemnity = JsonUtil.getString(json, "require_indemnity");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs after any successful response, using whatever the fields hold at that
                    // point; when items is empty these can be values from an earlier call, or
                    // null.
                    applyRefund(order);
                } else {
                    String errmsg = MallRequest.getMessage(result, url, "未知错误");
                    ToastUtil.show(getContext(), errmsg);
                }
            }
        });
    }


    @Override
    public void onVisibilityChanged(int type) {
        // Redraws the existing rows without refetching; adapter must already exist, so createView
        // must have run first.
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void refreshData() {
        // Reloads only after one list response has parsed; loadOrders clears orders again and
        // redraws before sending the request.
        if (dataLoaded == 1) {
            this.orders.clear();
            this.loadOrders();
        }
    }


}
