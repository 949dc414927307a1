/*
 * Shows the buyer's orders that are in the receiving stage as a pull-to-refresh list, with each
 * row built from one OrderDetail. loadOrders clears the shared orders list and requests the buyer
 * order list with tab "deliver" and is_take_order "1". On success it parses every returned item
 * into an OrderDetail, and updateEmptyState then switches between the list and the empty prompt.
 * ReceivingAdapter reads orders directly, and getView picks a bind method by saleType to set
 * visibility, text and click targets on a recycled ViewHolder row; shared steps afterwards set the
 * total, the discount and the pause or timeout label. Taps open detail, message, logistics,
 * contact or trade-location pages and popups, and the loading flag keeps refreshes from
 * overlapping.
 */
package com.telralor.game.ui.order.buyer;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.model.AccountManager;
import com.telralor.game.manager.data.game.DataLoader;
import com.telralor.game.manager.data.game.GameTypes;
import com.telralor.game.model.OrderDetail;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.buy.FillInformationFragment;
import com.telralor.game.ui.component.TradingContactPopup;
import com.telralor.game.ui.component.pullrefreshctrl.TradingLocationPopWnd;
import com.telralor.game.ui.component.pullrefreshctrl.pulltorefresh.ContactSellerPopWnd;
import com.telralor.game.ui.order.OrderMsgFgt;
import com.telralor.game.ui.order.OrderPageBase;
import com.telralor.game.util.BidItem;
import com.telralor.game.util.ImageLoaderUtils;
import com.telralor.game.util.PriceUtil;
import com.telralor.game.zhaodd.R;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 买家--收货中心
 */

public class ReceivingCentreFragment extends OrderPageBase {

    /**
     * Inflated in createView. It is used only to look up the child views in initViews and as the
     * view returned to the base page.
     */
    private View rootView;
    /**
     * Package-private so the refresh callback can reach it through ReceivingCentreFragment.this,
     * because that callback's own parameter has the same name and hides this field.
     */
    RefreshLayout refreshLayout;
    private ListView listView;
    private ReceivingAdapter adapter;
    private LinearLayout warmPromptLayout;
    /**
     * Kept from createView. getView and bindMessageState reuse it to inflate rows and sub-rows, so
     * no row can be built before createView has run.
     */
    private LayoutInflater inflater;
    /**
     * Backing data for the adapter, the item click handler and the load callback. It is cleared at
     * the start of each load and filled only by a successful result. Each change has to be
     * followed by notifyDataSetChanged before the ListView lays out again, because getCount reads
     * this list live and ListView rejects a count that changed without a notification.
     */
    private List<OrderDetail> orders = new ArrayList<OrderDetail>();
    /**
     * Set before a request goes out and cleared when its result arrives; refreshData checks it so
     * a pull-to-refresh during a load does not start a second request. loadOrders itself never
     * checks it, so createView can still start a load while another is pending.
     */
    private boolean loading = false;//是否正在加载订单，用于防止多次加载订单，造成重复请求

    /**
     * Order matters here: initViews creates the adapter, and loadOrders calls
     * adapter.notifyDataSetChanged straight away, so loading before initViews would dereference a
     * null adapter.
     */
    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.fragment_receiving_centre, container, false);
        initViews();
        loadOrders();
        return rootView;
    }

    /**
     * Builds a title bar titled "我的订单" whose back icon forwards to the activity's back handling.
     * onVisibilityChanged calls it each time the page becomes visible again, so a new TitleBar is
     * created on every return.
     */
    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("我的订单");
        titleBar.showLeftIcon(R.drawable.common_title_back_normal, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Starts one fetch of the receiving-stage orders. The loading flag stays true from here until
     * onResult runs, whatever the outcome of the request.
     */
    private void loadOrders() {
        loading = true;
        // Cleared before the request is sent, not when the result arrives. The adapter is
        // notified right away so the list does not keep showing the old rows.
        orders.clear();
        adapter.notifyDataSetChanged();

        // The endpoint path is built on the shared base URL held in MallRequest.apiUrl.
        String apiPath = String.format("%s/order/list_buyer_orders2", MallRequest.apiUrl);
        MallRequest request = new MallRequest(apiPath, 1);
        // These two parameters select the deliver tab of the buyer order list, limited by the
        // is_take_order flag "1".
        request.addParam("tab", "deliver");
        request.addParam("is_take_order", "1");
        // The callback below is the only place where orders is filled and where loading is set
        // back to false.
        request.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return isViewAlive();
            }

            @Override
            public void onResult(Object param, String message, JSONObject json, boolean success) {
                // Cleared before any parsing, so a failed or malformed response still lets later
                // refreshes and visibility changes start a new load.
                loading = false;
                // Rows are only filled from the result when success is true. In every other
                // case the list stays as cleared above, and updateEmptyState then shows the empty
                // prompt.
                if (success) {

                    try {
                        // If "items" is missing or is not an array, the get or the cast fails
                        // before the loop and the list stays empty. If item 3 of 5 is not a JSON
                        // object, getJSONObject throws and is caught here, so items 1 and 2 stay
                        // in the list and the rest are dropped.
                        JSONArray array = (JSONArray) json.get("items");
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                OrderDetail orderDetail = new OrderDetail();
                                orderDetail.parse(object);
                                orders.add(orderDetail);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Runs on both success and failure, so the adapter is always notified of the final
                // list and the empty prompt matches it.
                updateEmptyState();
            }
        });
    }

    private void initViews() {
        // Wires pull-to-refresh to refreshData, which does nothing while a load is still pending.
        refreshLayout = (RefreshLayout) rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refreshData();
                // Closes the pull header after a fixed delay of 2000 ms. This does not wait for
                // the request, so the header can close before or after the new rows arrive.
                ReceivingCentreFragment.this.refreshLayout.finishRefresh(2000);
            }
        });
        warmPromptLayout = (LinearLayout) rootView.findViewById(R.id.ll_warm_prompt);
        listView = (ListView) rootView.findViewById(R.id.listview_receiving);
        // The adapter has no copy of the data. It reads the orders field each time the ListView
        // asks for a count or a row.
        adapter = new ReceivingAdapter();
        listView.setAdapter(adapter);
        // Each tap builds a new detail fragment and passes only the order number. The detail page
        // loads the rest of the order itself.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Click positions index straight into orders. This holds only while the ListView
                // has no header views, because list position i must equal the data index. Type 7
                // opens the training detail page with status 200; every other type opens the
                // generic receiving detail page.
                if (orders.get(i).saleType == 7) {
                    // The status 200 is passed unchanged to the training detail page. Nothing in
                    // this class gives it any other meaning.
                    PlayTrainingDetailFragment f = new PlayTrainingDetailFragment();
                    f.setOrderStatus(200);
                    f.setOrderNo(orders.get(i).orderNo);
                    // Detail pages are opened from host. The message page, by contrast, is opened
                    // from this fragment.
                    FragmentNavigator.gotoFragment(host, f, 0, false);
                } else {
                    ReceivingDetailCentreFragment f = new ReceivingDetailCentreFragment();
                    f.setOrderNo(orders.get(i).orderNo);
                    FragmentNavigator.gotoFragment(host, f, 0, false);
                }
            }
        });
    }

    /**
     * Entry point for pull-to-refresh and for callers of the base page. The clear here is repeated
     * inside loadOrders, which then also notifies the adapter, so the empty list is shown at once.
     */
    @Override
    public void refreshData() {
        if (!loading) {
            orders.clear();
            loadOrders();
        }
    }

    /**
     * Joins the buyer's game OS, region and server with "-", skipping each part that is null or
     * empty. For example, OS "A", region "B" and server "C" give "A-B-C", while an empty region
     * gives "A-C".
     */
    String getBuyerAddress(OrderDetail item) {
        String addr = item.buyer.server;
        String region = item.buyer.region;

        String t = "";
        t = appendPart(t, item.buyer.gameOs);
        t = appendPart(t, region);
        t = appendPart(t, addr);
        return t;
    }

    /**
     * Appends s to t with a "-" only when t already has text, so no dash appears at either end.
     * For example, ("", "A") gives "A", ("A", "B") gives "A-B", and ("A", null) gives "A"
     * unchanged.
     */
    String appendPart(String t, String s) {
        if (s == null || s.length() == 0) {
            return t;
        }

        if (t.length() > 0) {
            t += "-";
        }
        return t + s;
    }

    /**
     * Row binding for sale types 1 and 8. It sets the message row, the extra-reward lines, the
     * points, the extra price, the quantity, the extra fee, the worker-level fee and the taken or
     * waiting status. The addr and region parameters are passed through but not read here.
     */
    private void bindMessageState(final ViewHolder holder, final OrderDetail order, String addr, String region) {
        // The message row is hidden at the start and nothing in this method shows it again. Its
        // text and tap target are still set below, and both branches send a tap to
        // openOrderMessages.
        holder.llShowMessage.setVisibility(View.GONE);
        if (order.msgBuyerNewCnt >= 1) {
            // At least one new buyer message adds the latest message text after the fixed prompt.
            // Otherwise the row only invites the buyer to leave a message.
            holder.tvMessage.setText("有新消息，请速查看哦！！！" + order.msgLast);
            holder.llShowMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openOrderMessages(order);
                }
            });
        } else {
            holder.tvMessage.setText("可以给打手留言哦 ！！！");

            holder.llShowMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openOrderMessages(order);
                }
            });
        }
        // Builds parallel title and price lists from extraDdInfos, one entry per extra item. For
        // example, a cost of 8 is shown as "¥ " followed by PriceUtil's formatting of 8.
        ArrayList<OrderDetail.ExtraDdInfo> list = order.extraDdInfos;
        List<String> listTitle = new ArrayList<>();
        List<String> listValue = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            listTitle.add(list.get(i).extraTitle);
            listValue.add("¥ " + PriceUtil.formatPrice(list.get(i).addExtraCost, false));
        }
        // Rows are recycled, so the sub-rows from the order previously shown in this view must be
        // removed first. Without this, every rebind would add the extra lines again.
        holder.llShowAward.removeAllViews();
        for (int i = 0; i < listTitle.size(); i++) {
            // Each extra item gets its own inflated key and value row, added in list order. No
            // parent is passed, so the LinearLayout applies its own default layout params when the
            // row is added.
            View view = inflater.inflate(R.layout.add_top_info, null);
            TextView textViewKey = (TextView) view.findViewById(R.id.key);
            TextView textViewValue = (TextView) view.findViewById(R.id.value);
            textViewKey.setText(listTitle.get(i));
            textViewValue.setText(listValue.get(i));
            holder.llShowAward.addView(view);
        }

        holder.tvPointsName.setText(order.roleRangeName);
        // The discount is joined as a raw value, not formatted to two decimals like the other
        // amounts in this method.
        holder.tvPoints.setText("¥ " + order.roleRangeDiscount);

        holder.ivReceivingIcon.setImageResource(R.drawable.tab_user_selector);
        // An addChajia of exactly 0 hides the whole extra-price block. Any other value is shown
        // with two decimals, for example 12.5 shows as "¥ 12.50".
        if (order.addChajia == 0) {
            holder.llShowExPrice.setVisibility(View.GONE);
            holder.tvAddPrice.setVisibility(View.GONE);
            holder.tvAddSubPrice.setVisibility(View.GONE);
        } else {
            holder.llShowExPrice.setVisibility(View.VISIBLE);
            holder.tvAddPrice.setVisibility(View.VISIBLE);
            holder.tvAddSubPrice.setVisibility(View.VISIBLE);
            String priceStr = new Formatter().format("%.2f", order.addChajia).toString();

            holder.tvAddSubPrice.setText("¥ " + priceStr);
        }

        // A quantity of exactly 1 hides the quantity row. Any other value shows it, for example
        // qty 3 shows "x 3份".
        if (order.qty == 1) {
            holder.llQtyShow.setVisibility(View.GONE);
        } else {
            holder.llQtyShow.setVisibility(View.VISIBLE);
            holder.tvQtyTitle.setText("购买份数");
            holder.tvQty.setText("x " + order.qty + "份");
        }

        // The status text is set but hidden here. The not-taken branch further down shows it again
        // with its own text.
        holder.tvPayforing.setText("等待代练完成");
        holder.tvPayforing.setVisibility(View.GONE);
        holder.tvContact.setVisibility(View.GONE);
        // The contact button gets its icon and a tap handler that opens the trading contact popup,
        // but it is hidden here and stays hidden in both status branches below.
        holder.tvContact.setBackgroundResource(R.drawable.confirm_contact_dd_icon);
        holder.tvContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showContactPopup(host, order);
            }
        });

        holder.tvSchedule.setVisibility(View.GONE);

        holder.tvSubName.setText("增值服务");
        // Made visible first and then decided by addExtraFee below. A fee of 0 hides it.
        holder.llShowExFee.setVisibility(View.VISIBLE);
        holder.llShowAddService.setVisibility(View.GONE);

        if (order.addExtraFee == 0) {
            holder.llShowExFee.setVisibility(View.GONE);
        } else {
            holder.llShowExFee.setVisibility(View.VISIBLE);
            String moneyStr = new Formatter().format("%.2f", order.addExtraFee).toString();
            String wMoneyStr = new Formatter().format("%.2f", order.buyExtraDeposit).toString();
            holder.tvExtraFee.setText("¥ " + moneyStr);
            // The deposit text ends with ")" and starts with no opening bracket here. Any opening
            // bracket must come from the layout text around this view.
            holder.tvExtraDeposit.setText("¥ " + wMoneyStr + ")");

            holder.tvSubPrice.setVisibility(View.GONE);

        }

        // The product name line is used for the buyer's OS-region-server text, built by
        // getBuyerAddress.
        holder.tvProductName.setText(getBuyerAddress(order));
        holder.tvFinishTime.setVisibility(View.VISIBLE);
        // Shows the end date exactly as it comes from the order, for example "将在 X后完成", with no
        // parsing or formatting.
        holder.tvFinishTime.setText("将在 " + order.ddEndDate + "后完成");

        // A worker-level amount of 0 hides the whole fee-level block. Otherwise the required level
        // and the amount with two decimals are shown, for example 20 shows as "¥ 20.00".
        if (order.buyWorkerLevelAmount == 0) {
            holder.llShowFeeLevel.setVisibility(View.GONE);
        } else {
            holder.llShowFeeLevel.setVisibility(View.VISIBLE);
            holder.tvDdMoney.setVisibility(View.VISIBLE);
            holder.tvDdSubPrice.setVisibility(View.VISIBLE);
            holder.tvDdLevel.setVisibility(View.VISIBLE);
            holder.tvDdLevel.setText(order.requireWorkerLevel);
            final String wMoneyStr = new Formatter().format("%.2f", order.buyWorkerLevelAmount).toString();
            holder.tvDdSubPrice.setText("¥ " + wMoneyStr);
        }
        // An order no one has taken shows the waiting placeholder in place of a trader name. In
        // both branches the timeout label follows ddRemainTime "1". getView sets it again
        // afterwards from ddExceptionNew.
        if (!order.isTakeOrder) {
            holder.llLocationOrContact.setVisibility(View.GONE);
            holder.tvCodeName.setText("暂无打手接单");
            holder.tvContact.setVisibility(View.GONE);
            holder.tvPayforing.setVisibility(View.VISIBLE);
            holder.tvPayforing.setText("等待接单");
            // equals is called on ddRemainTime, so a null flag would throw here. The parsed order
            // is expected to always carry a string.
            if (order.ddRemainTime.equals("1")) {
                holder.tvPayforingError.setText("代练超时");
                holder.tvPayforingError.setVisibility(View.VISIBLE);
            } else {
                holder.tvPayforingError.setVisibility(View.GONE);
            }
        } else {
            holder.llLocationOrContact.setVisibility(View.GONE);

            if (order.ddRemainTime.equals("1")) {
                holder.tvPayforingError.setText("代练超时");
                holder.tvPayforingError.setVisibility(View.VISIBLE);
            } else {
                holder.tvPayforingError.setVisibility(View.GONE);
            }
            // For a taken order, the name line shows the seller field from the order.
            holder.tvCodeName.setText(order.seller);

            holder.tvContact.setVisibility(View.GONE);

        }
    }

    /**
     * Opens the message page as the buyer. It is shown from this fragment, while the other pages
     * are shown from host.
     */
    private void openOrderMessages(OrderDetail order) {
        OrderMsgFgt f = new OrderMsgFgt();
        f.setRoleAndOrder(OrderMsgFgt.ROLE_BUYER, order);
        FragmentNavigator.gotoFragment(ReceivingCentreFragment.this, f, 0, false);
    }

    /**
     * Anchors the contact popup on this fragment's root view. Both listener callbacks are empty,
     * so confirming or cancelling does only what the popup does by itself.
     */
    private void showContactPopup(FragmentRoot root, OrderDetail order) {
        TradingContactPopup popup = new TradingContactPopup(getContext(), order, root, new TradingContactPopup.TradingContactListener() {
            @Override
            public void onConfirm() {
            }

            @Override
            public void onCancel2() {
            }
        });
        popup.show(getView());
    }

    /**
     * Opens the seller-contact popup for an order, anchored on the fragment's root view. Its close
     * and delete callbacks do nothing here.
     */
    private void showContactSellerPopup(FragmentRoot root, OrderDetail order) {
        ContactSellerPopWnd popupWnd = new ContactSellerPopWnd(getContext(), order, root, new ContactSellerPopWnd.OnContactActionListener() {
            @Override
            public void onClose() {

            }

            @Override
            public void onDelete() {
            }
        });
        popupWnd.show(getView());
    }

    /**
     * Shows the trade location text and trade time in a popup. Both callbacks are empty, so
     * closing the popup has no effect on this page.
     */
    private void showLocationDialog(String location, String time) {
        TradingLocationPopWnd popupWnd = new TradingLocationPopWnd(getContext(), location, time, new TradingLocationPopWnd.OnLocationActionListener() {
            @Override
            public void onClose() {

            }

            @Override
            public void onDelete() {

            }
        });
        popupWnd.show(getView());
    }

    /**
     * Notifies the adapter first, so the list matches orders before its visibility changes. An
     * empty list hides the ListView and shows the warm prompt; one or more orders do the reverse.
     */
    private void updateEmptyState() {
        adapter.notifyDataSetChanged();
        if (orders.size() == 0) {
            listView.setVisibility(View.GONE);
            warmPromptLayout.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            warmPromptLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onVisibilityChanged(int position) {
        // 0 means the page is shown again. It reloads the orders unless a load is already in
        // progress, and builds the title bar each time.
        if (position == 0) {
            if (!loading) {
                loadOrders();
            }
            initTitleBar();
        }
    }

    /**
     * Adapter over the outer orders list. Row views are recycled, so every view a bind step
     * touches keeps its old state unless some step for the current order sets it again.
     */
    class ReceivingAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The count is read live from orders. This is why every change to the list is followed
            // by notifyDataSetChanged.
            return orders == null ? 0 : orders.size();
        }

        @Override
        public Object getItem(int i) {
            // Item and id lookups are not backed by data. The click handler indexes orders
            // directly instead of going through these methods.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            final ViewHolder holder;

            // A new row is inflated only when there is no view to recycle. The holder caches every
            // child lookup in the view's tag, so a recycled view skips all findViewById calls.
            if (view == null) {
                view = inflater.inflate(R.layout.list_item_receving, null);
                holder = new ViewHolder();
                holder.llKefuInfo = (LinearLayout) view.findViewById(R.id.ll_keFuInfo);
                holder.llGloryView = (LinearLayout) view.findViewById(R.id.ll_gloryView);
                holder.llShowMessage = (LinearLayout) view.findViewById(R.id.ll_showMessage);
                holder.llAddInformation = (LinearLayout) view.findViewById(R.id.ll_add_information);
                holder.llShowAward = (LinearLayout) view.findViewById(R.id.ll_showAward);
                holder.llShowAddService = (LinearLayout) view.findViewById(R.id.ll_showAddSevere);
                holder.llLocationOrContact = (LinearLayout) view.findViewById(R.id.ll_showLocationOrContact);
                holder.llShowDiscount = (LinearLayout) view.findViewById(R.id.ll_showYouhui);
                holder.llQtyShow = (LinearLayout) view.findViewById(R.id.ll_qtyShow);
                holder.llShowExFee = (LinearLayout) view.findViewById(R.id.ll_showExFee);
                holder.llShowFeeLevel = (LinearLayout) view.findViewById(R.id.ll_showFeeLelvel);
                holder.llShowExPrice = (LinearLayout) view.findViewById(R.id.ll_showEXPrice);
                holder.ivReceivingIcon = (ImageView) view.findViewById(R.id.iv_receving_icon);
                holder.ivOrderUnusual = (ImageView) view.findViewById(R.id.iv_orderUnusaal);
                holder.tvCodeName = (TextView) view.findViewById(R.id.tv_receving_codename);
                holder.ivOrderTitle = (ImageView) view.findViewById(R.id.img_order_title);
                holder.tvProductName = (TextView) view.findViewById(R.id.tv_receving_product_name);
                holder.tvSubTitle = (TextView) view.findViewById(R.id.tv_receving_product_subTitle);
                holder.tvSubName = (TextView) view.findViewById(R.id.tv_receving_product_subname);
                holder.tvPrice = (TextView) view.findViewById(R.id.tv_receving_product_price);
                holder.tvSubPrice = (TextView) view.findViewById(R.id.tv_receving_product_subprice);
                holder.tvTotalPrice = (TextView) view.findViewById(R.id.tv_receving_product_totalprice);
                holder.tvFinishTime = (TextView) view.findViewById(R.id.tv_finish_time);
                holder.tvReceiverRole = (TextView) view.findViewById(R.id.tv_receving_receiver_role);
                holder.tvPayforingError = (TextView) view.findViewById(R.id.tv_payforing_error);
                holder.tvPayforing = (TextView) view.findViewById(R.id.tv_payforing);
                holder.tvDiscount = (TextView) view.findViewById(R.id.tv_receving_product_subpriceyouhui);
                holder.tvDdMoney = (TextView) view.findViewById(R.id.tv_receving_product_DDMoney);
                holder.tvDdSubPrice = (TextView) view.findViewById(R.id.tv_receving_product_DDsubprice);
                holder.tvDdLevel = (TextView) view.findViewById(R.id.tv_receving_product_ddLevel);
                holder.tvAddPrice = (TextView) view.findViewById(R.id.tv_receving_product_addPrice);
                holder.tvAddSubPrice = (TextView) view.findViewById(R.id.tv_receving_product_addSubprice);
                holder.tvExtraFee = (TextView) view.findViewById(R.id.tv_receving_product_extraFee);
                holder.tvExtraDeposit = (TextView) view.findViewById(R.id.tv_receving_product_extraDeposit);
                holder.tvQty = (TextView) view.findViewById(R.id.tv_receving_product_qty);
                holder.tvExtraAward = (TextView) view.findViewById(R.id.tv_receving_product_extraaward);
                holder.tvLiving = (TextView) view.findViewById(R.id.tv_receving_product_living);
                holder.tvAwardTitle = (TextView) view.findViewById(R.id.tv_awardTitle);
                holder.tvLivingTitle = (TextView) view.findViewById(R.id.tv_livingTitle);
                holder.tvFailPayTitle = (TextView) view.findViewById(R.id.tv_failPayTitle);
                holder.tvFailPayAccount = (TextView) view.findViewById(R.id.tv_failPayAccount);
                holder.tvQtyTitle = (TextView) view.findViewById(R.id.qty_title);
                holder.tvContact = (TextView) view.findViewById(R.id.tv_contact);
                holder.tvSchedule = (TextView) view.findViewById(R.id.tv_schedule);
                holder.tvLookSchedule = (TextView) view.findViewById(R.id.tv_lookSchdule);
                holder.tvPointsName = (TextView) view.findViewById(R.id.tv_receving_product_pointsname);
                holder.tvPoints = (TextView) view.findViewById(R.id.tv_receving_product_points);
                holder.tvMessage = (TextView) view.findViewById(R.id.tv_message);
                holder.tvLookWuliu = (TextView) view.findViewById(R.id.tv_lookWuliu);
                holder.llReceiverRole = (LinearLayout) view.findViewById(R.id.ll_receiver_role);
                holder.tvFillInformation = (TextView) view.findViewById(R.id.tv_fillInformation);
                holder.tvKefuContent = (TextView) view.findViewById(R.id.tv_kefuContent);
                holder.tvExceptionContent = (TextView) view.findViewById(R.id.tv_exceptionContent);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // The row is bound only while orders is non-empty. With an empty list the ListView
            // asks for no rows anyway, because getCount returns 0.
            if (orders.size() > 0 && orders != null) {
                final OrderDetail order = orders.get(i);
                // The kefu lines come from the previous order shown in this view, so they are
                // removed before the new ones are added.
                holder.llKefuInfo.removeAllViews();
                if (order.imInfo != null) {
                    int infoSize = order.imInfo.size();
                    List<String> listKey = new ArrayList<>();
                    List<String> listValue = new ArrayList<>();
                    for (int j = 0; j < infoSize; j++) {
                        // Copies imInfo into parallel key and value lists by index. A missing
                        // value becomes an empty string.
                        String key = order.imInfo.keyAt(j);
                        String value = order.imInfo.getString(key, "");
                        listKey.add(key);
                        listValue.add(value);
                    }
                    for (int k = 0; k < listKey.size(); k++) {
                        View layout = inflater.inflate(R.layout.addinfo_kefu, null);
                        TextView textViewKey = (TextView) layout.findViewById(R.id.key);
                        TextView textViewValue = (TextView) layout.findViewById(R.id.value);
                        textViewKey.setText(listKey.get(k));
                        // Only the value text of each kefu line is visible. The key is set but
                        // hidden.
                        textViewKey.setVisibility(View.GONE);
                        textViewValue.setText(listValue.get(k));
                        holder.llKefuInfo.addView(layout); //将自定义组件添加到线性布局中
                    }
                }
                // A game name of exactly "glory" hides the glory block and the unit price. Every
                // other name shows both.
                if (order.gameName.equals("glory")) {
                    holder.llGloryView.setVisibility(View.GONE);
                    holder.tvPrice.setVisibility(View.GONE);
                } else {
                    holder.llGloryView.setVisibility(View.VISIBLE);
                    holder.tvPrice.setVisibility(View.VISIBLE);
                }

                // Server and region are passed to every bind method as addr and region.
                String addr = order.buyer.server;
                String region = order.buyer.region;
                // The receiver line starts with the buyer's role. Types 30, 31 and 7 overwrite it
                // with the buyer's name further down.
                holder.tvReceiverRole.setText(order.buyer.role);
                //订单图标
                if (order.urlImage.length() > 0) {
                    ImageLoaderUtils.displayImageOrResource(order.urlImage, holder.ivOrderTitle);
                }
                // Every branch below hides or shows the shared kefu, exception, fill-info, product
                // and receiver views, calls one bind method, and then sets the title and unit
                // price. A saleType that matches no branch gets none of this and keeps the
                // recycled state of those views, so only the shared steps after the chain run for
                // it.
                if (order.saleType == 1)  //代练订单
                {
                    holder.llKefuInfo.setVisibility(View.VISIBLE);
                    holder.tvKefuContent.setVisibility(View.VISIBLE);
                    holder.tvExceptionContent.setVisibility(View.VISIBLE);

                    if (!TextUtils.isEmpty(order.orderException)) {
                        holder.tvExceptionContent.setText(order.orderException);
                    }

                    // Both branches hide the fill-info link, so isBuyerInfoComplete has no effect on what
                    // is shown.
                    if (order.isBuyerInfoComplete) {
                        holder.tvFillInformation.setVisibility(View.GONE);
                    } else {
                        holder.tvFillInformation.setVisibility(View.GONE);
                    }
                    holder.tvProductName.setVisibility(View.VISIBLE);
                    holder.llReceiverRole.setVisibility(View.VISIBLE);
                    holder.tvLookWuliu.setVisibility(View.GONE);
                    // Type 1 uses the message binding, which also fills the extra-reward lines
                    // shown just below.
                    bindMessageState(holder, order, addr, region);
                    holder.llShowAddService.setVisibility(View.GONE);
                    holder.llShowAward.setVisibility(View.VISIBLE);
                    holder.tvSubTitle.setText(order.title);
                    // The unit price is shown with two decimals, for example price 12.5 shows as
                    // "¥ 12.50". Most branches repeat this step.
                    String unitIprice = new Formatter().format("%.2f", order.price).toString();
                    holder.tvPrice.setText("¥ " + unitIprice);
                } else if (order.saleType == 0)
                {
                    holder.llKefuInfo.setVisibility(View.GONE);
                    holder.tvKefuContent.setVisibility(View.GONE);
                    holder.tvExceptionContent.setVisibility(View.GONE);
                    holder.tvFillInformation.setVisibility(View.GONE);
                    holder.tvProductName.setVisibility(View.VISIBLE);
                    holder.llReceiverRole.setVisibility(View.VISIBLE);
                    holder.tvLookWuliu.setVisibility(View.GONE);
                    // Type 0 uses bindDelivery, the only binding whose location button depends on
                    // deliverType.
                    bindDelivery(holder, order, addr, region);
                    holder.llShowAward.setVisibility(View.GONE);
                    String unitIprice = new Formatter().format("%.2f", order.price).toString();
                    holder.tvPrice.setText("¥ " + unitIprice);
                    holder.tvSubTitle.setText(order.title);
                } else if (order.saleType == 2)
                {
                    holder.llKefuInfo.setVisibility(View.GONE);
                    holder.tvKefuContent.setVisibility(View.GONE);
                    holder.tvExceptionContent.setVisibility(View.GONE);
                    holder.tvFillInformation.setVisibility(View.GONE);
                    holder.tvProductName.setVisibility(View.VISIBLE);
                    holder.llReceiverRole.setVisibility(View.VISIBLE);
                    holder.tvLookWuliu.setVisibility(View.GONE);
                    // Types 2, 3, 4 and 5 all use bindConfirmOrder, which shows the location
                    // button.
                    bindConfirmOrder(holder, order, addr, region);
                    holder.llShowAward.setVisibility(View.GONE);
                    String unitIprice = new Formatter().format("%.2f", order.price).toString();
                    holder.tvPrice.setText("¥ " + unitIprice);
                    holder.tvSubTitle.setText(order.title);

                } else if (order.saleType == 4)
                {
                    holder.llKefuInfo.setVisibility(View.GONE);
                    holder.tvKefuContent.setVisibility(View.GONE);
                    holder.tvExceptionContent.setVisibility(View.GONE);
                    holder.tvFillInformation.setVisibility(View.GONE);
                    holder.tvProductName.setVisibility(View.VISIBLE);
                    holder.llReceiverRole.setVisibility(View.GONE);
                    holder.tvLookWuliu.setVisibility(View.GONE);
                    bindConfirmOrder(holder, order, addr, region);
                    holder.llShowAddService.setVisibility(View.GONE);
                    holder.llShowAward.setVisibility(View.GONE);
                    holder.tvSubTitle.setText(order.title);
                    // This must come after bindConfirmOrder, because that method writes the buyer
                    // address into the same view.
                    holder.tvProductName.setText("平台直充");
                    // The unit price is worked out from the total instead of using price and
                    // is not formatted. For example, amount 30 with qty 3 shows "¥ 10" or "¥
                    // 10.0", depending on the field type. A qty of 0 gives a division by zero.
                    holder.tvPrice.setText("¥ " + order.amount / order.qty);
                } else if (order.saleType == 3)
                {
                    holder.llKefuInfo.setVisibility(View.GONE);
                    holder.tvKefuContent.setVisibility(View.GONE);
                    holder.tvExceptionContent.setVisibility(View.GONE);
                    holder.tvFillInformation.setVisibility(View.GONE);
                    holder.tvProductName.setVisibility(View.VISIBLE);
                    holder.llReceiverRole.setVisibility(View.VISIBLE);
                    holder.tvLookWuliu.setVisibility(View.GONE);
                    bindConfirmOrder(holder, order, addr, region);
                    holder.llShowAddService.setVisibility(View.GONE);
                    holder.llShowAward.setVisibility(View.GONE);
                    String unitIprice = new Formatter().format("%.2f", order.price).toString();
                    holder.tvPrice.setText("¥ " + unitIprice);
                    holder.tvSubTitle.setText(order.title);

                } else if (order.saleType == 5)
                {
                    holder.llKefuInfo.setVisibility(View.GONE);
                    holder.tvKefuContent.setVisibility(View.GONE);
                    holder.tvExceptionContent.setVisibility(View.GONE);
                    holder.tvFillInformation.setVisibility(View.GONE);
                    holder.tvProductName.setVisibility(View.VISIBLE);
                    holder.llReceiverRole.setVisibility(View.VISIBLE);
                    holder.tvLookWuliu.setVisibility(View.GONE);
                    bindConfirmOrder(holder, order, addr, region);
                    holder.llShowAddService.setVisibility(View.GONE);
                    holder.llShowAward.setVisibility(View.GONE);
                    final String unitIprice = new Formatter().format("%.2f", order.price).toString();
                    holder.tvPrice.setText("¥ " + unitIprice);
                    holder.tvSubTitle.setText(order.title);
                } else if (order.saleType == 31)
                {
                    holder.llKefuInfo.setVisibility(View.GONE);
                    holder.tvKefuContent.setVisibility(View.GONE);
                    holder.tvExceptionContent.setVisibility(View.GONE);
                    holder.tvFillInformation.setVisibility(View.GONE);
                    holder.llReceiverRole.setVisibility(View.VISIBLE);
                    // For types 31, 30 and 7, the receiver line shows the buyer's name in place of
                    // the role set above.
                    holder.tvReceiverRole.setText(order.buyer.name);
                    // The logistics link is shown only for types 31 and 30. Its tap handler is
                    // attached further down for every order.
                    holder.tvLookWuliu.setVisibility(View.VISIBLE);
                    bindBuyerOrder(holder, order, addr, region);
                    holder.llShowAddService.setVisibility(View.GONE);
                    holder.llShowAward.setVisibility(View.GONE);
                    holder.tvProductName.setVisibility(View.GONE);
                    String unitIprice = new Formatter().format("%.2f", order.price).toString();
                    holder.tvPrice.setText("¥ " + unitIprice);
                    holder.tvSubTitle.setText(order.title);
                } else if (order.saleType == 30)
                {
                    holder.llKefuInfo.setVisibility(View.GONE);
                    holder.tvKefuContent.setVisibility(View.GONE);
                    holder.tvExceptionContent.setVisibility(View.GONE);
                    holder.tvFillInformation.setVisibility(View.GONE);
                    holder.llReceiverRole.setVisibility(View.VISIBLE);
                    holder.tvReceiverRole.setText(order.buyer.name);
                    holder.tvLookWuliu.setVisibility(View.VISIBLE);
                    bindBuyerOrder(holder, order, addr, region);
                    holder.llShowAddService.setVisibility(View.GONE);
                    holder.llShowAward.setVisibility(View.GONE);
                    holder.tvProductName.setVisibility(View.GONE);
                    String unitIprice = new Formatter().format("%.2f", order.price).toString();
                    holder.tvPrice.setText("¥ " + unitIprice);
                    holder.tvSubTitle.setText(order.title);
                } else if (order.saleType == 6)
                {
                    holder.llKefuInfo.setVisibility(View.GONE);
                    holder.tvKefuContent.setVisibility(View.GONE);
                    holder.tvExceptionContent.setVisibility(View.GONE);
                    holder.tvFillInformation.setVisibility(View.GONE);
                    holder.llReceiverRole.setVisibility(View.GONE);
                    holder.tvLookWuliu.setVisibility(View.GONE);
                    // Type 6 uses bindSellerTrade, which hides the location button.
                    bindSellerTrade(holder, order, addr, region);
                    holder.llShowAddService.setVisibility(View.GONE);
                    holder.llShowAward.setVisibility(View.GONE);
                    holder.tvProductName.setVisibility(View.GONE);
                    String unitIprice = new Formatter().format("%.2f", order.price).toString();
                    holder.tvPrice.setText("¥ " + unitIprice);
                    holder.tvSubTitle.setText(order.title);
                } else if (order.saleType == 7) //陪练
                {
                    holder.llKefuInfo.setVisibility(View.GONE);
                    holder.tvKefuContent.setVisibility(View.GONE);
                    holder.tvExceptionContent.setVisibility(View.GONE);
                    holder.tvFillInformation.setVisibility(View.GONE);
                    holder.llReceiverRole.setVisibility(View.VISIBLE);
                    holder.tvReceiverRole.setText(order.buyer.name);
                    holder.tvLookWuliu.setVisibility(View.GONE);
                    bindBuyerOrder(holder, order, addr, region);
                    // bindBuyerOrder has already set the quantity title to "购买份数", so type 7
                    // replaces both texts after the call. For example, qty 2 shows "x 2小时". The
                    // row itself is still hidden when qty is 1.
                    holder.tvQtyTitle.setText("时长");
                    holder.tvQty.setText("x " + order.qty + "小时");
                    holder.llShowAddService.setVisibility(View.GONE);
                    holder.llShowAward.setVisibility(View.GONE);
                    holder.tvProductName.setVisibility(View.GONE);
                    String unitIprice = new Formatter().format("%.2f", order.price).toString();
                    holder.tvPrice.setText("¥ " + unitIprice);
                    holder.tvSubTitle.setText(order.title);
                } else if (order.saleType == 8)
                {
                    holder.llKefuInfo.setVisibility(View.GONE);
                    holder.tvKefuContent.setVisibility(View.GONE);
                    holder.tvExceptionContent.setVisibility(View.GONE);
                    holder.tvFillInformation.setVisibility(View.GONE);
                    holder.tvProductName.setVisibility(View.VISIBLE);
                    holder.llReceiverRole.setVisibility(View.VISIBLE);
                    holder.tvLookWuliu.setVisibility(View.GONE);
                    // Type 8 binds like type 1, but without the kefu and exception views.
                    bindMessageState(holder, order, addr, region);
                    holder.llShowAddService.setVisibility(View.GONE);
                    holder.llShowAward.setVisibility(View.VISIBLE);
                    holder.tvSubTitle.setText(order.title);
                    String unitIprice = new Formatter().format("%.2f", order.price).toString();
                    holder.tvPrice.setText("¥ " + unitIprice);
                }

                // The total is always the order amount with two decimals, for example 99 shows "合计
                // ¥ 99.00", whatever the sale type.
                String allPrice = new Formatter().format("%.2f", order.amount).toString();
                holder.tvTotalPrice.setText("合计 ¥ " + allPrice);


                // A total discount of exactly 0 hides the discount row. Otherwise it is shown as a
                // minus amount, for example 3 shows "- ¥ 3.00".
                if (order.totalDiscount == 0) {
                    holder.llShowDiscount.setVisibility(View.GONE);
                } else {
                    holder.llShowDiscount.setVisibility(View.VISIBLE);
                    final String priceStr = new Formatter().format("%.2f", order.totalDiscount).toString();

                    holder.tvDiscount.setText("- ¥ " + priceStr);
                }

                // Runs after the bind methods and overrides the status label they set. If paused,
                // it shows the orange pause text and the warning icon. Otherwise it shows the blue
                // timeout text only when ddRemainTime is "1".
                if (order.ddExceptionNew == 0) {
                    // The colour is reset on every bind, because a recycled row may still carry
                    // the pause colour from another order.
                    holder.tvPayforingError.setTextColor(Color.parseColor("#489cea"));
                    holder.ivOrderUnusual.setVisibility(View.GONE);
                    holder.tvPayforingError.setVisibility(View.GONE);
                    if (order.ddRemainTime.equals("1")) {
                        holder.tvPayforingError.setText("代练超时");

                        holder.tvPayforingError.setVisibility(View.VISIBLE);
                    } else {
                        holder.tvPayforingError.setVisibility(View.GONE);
                    }
                } else {

                    holder.tvPayforingError.setText("代练暂停");
                    holder.ivOrderUnusual.setVisibility(View.VISIBLE);
                    holder.tvPayforingError.setTextColor(Color.parseColor("#FF8B36"));
                    holder.tvPayforingError.setVisibility(View.VISIBLE);
                }
                // Attached on every bind, even when the link is hidden, so each tap opens
                // logistics for the order now in this row and not a recycled one.
                holder.tvLookWuliu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LookWuliuInfoFragment f = new LookWuliuInfoFragment();
                        f.setOrderNo(order.orderNo);
                        FragmentNavigator.gotoFragment(ReceivingCentreFragment.this.host, f, 0, false);
                    }
                });

                // The fill-info link is hidden by every branch above, so this handler fires only
                // if the link is shown by some other path. It opens the fill-in page with mode 2
                // and the whole order.
                holder.tvFillInformation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FillInformationFragment f = new FillInformationFragment();
                        f.setOrderInfo(order);
                        f.setMode(2);
                        FragmentNavigator.gotoFragment(ReceivingCentreFragment.this.host, f, 0, false);
                    }
                });

            }

            return view;
        }


        /**
         * Binding for type 6. It shows the seller-contact button and the delivery method, and
         * hides the fee, price and finish-time blocks. The location button is hidden here but
         * still gets its icon and handler.
         */
        private void bindSellerTrade(final ReceivingCentreFragment.ViewHolder holder, final OrderDetail order, String addr, String region) {
            holder.llShowMessage.setVisibility(View.GONE);
            holder.ivReceivingIcon.setImageResource(R.drawable.wp_shop_icon);
            holder.tvPayforingError.setVisibility(View.GONE);
            // Same quantity rule as bindMessageState: a quantity of 1 hides the row, and any other
            // value shows "x <qty>份".
            if (order.qty == 1) {
                holder.llQtyShow.setVisibility(View.GONE);
            } else {
                holder.llQtyShow.setVisibility(View.VISIBLE);
                holder.tvQtyTitle.setText("购买份数");
                holder.tvQty.setText("x " + order.qty + "份");
            }

            holder.tvAddPrice.setVisibility(View.GONE);
            holder.tvAddSubPrice.setVisibility(View.GONE);
            holder.tvCodeName.setText(order.seller);
            holder.tvProductName.setText(getBuyerAddress(order));
            holder.tvDdMoney.setVisibility(View.GONE);
            holder.tvDdSubPrice.setVisibility(View.GONE);
            holder.tvDdLevel.setVisibility(View.GONE);
            holder.llShowFeeLevel.setVisibility(View.GONE);
            holder.llShowExPrice.setVisibility(View.GONE);
            holder.llShowExFee.setVisibility(View.GONE);
            holder.tvPayforing.setText("等待商家交易");
            holder.tvContact.setVisibility(View.VISIBLE);
            holder.tvContact.setBackgroundResource(R.drawable.confim_contact_seller_icon);
            holder.tvContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showContactSellerPopup(host, order);
                }
            });
            // Hidden for this type. The icon and listener below only take effect if another step
            // makes the button visible.
            holder.tvSchedule.setVisibility(View.GONE);
            holder.tvSchedule.setBackgroundResource(R.drawable.confim_look_location_icon);
            holder.tvSchedule.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkAndShowLocation(order);
                }
            });
            holder.tvFinishTime.setVisibility(View.GONE);
            // The add-service block is reused here to show the delivery method text, with its
            // price hidden.
            holder.llShowAddService.setVisibility(View.VISIBLE);
            holder.tvSubName.setText("发货方式：" + order.deliverType);
            holder.tvSubPrice.setVisibility(View.GONE);
        }

        /**
         * Binding for types 7, 30 and 31. The body is the same as bindSellerTrade, so a change to
         * one of these row layouts may need to be made in both.
         */
        private void bindBuyerOrder(final ReceivingCentreFragment.ViewHolder holder, final OrderDetail order, String addr, String region) {
            holder.llShowMessage.setVisibility(View.GONE);
            holder.ivReceivingIcon.setImageResource(R.drawable.wp_shop_icon);
            holder.tvPayforingError.setVisibility(View.GONE);
            if (order.qty == 1) {
                holder.llQtyShow.setVisibility(View.GONE);
            } else {
                holder.llQtyShow.setVisibility(View.VISIBLE);
                holder.tvQtyTitle.setText("购买份数");
                holder.tvQty.setText("x " + order.qty + "份");
            }

            holder.tvAddPrice.setVisibility(View.GONE);
            holder.tvAddSubPrice.setVisibility(View.GONE);
            holder.tvCodeName.setText(order.seller);
            holder.tvProductName.setText(getBuyerAddress(order));
            holder.tvDdMoney.setVisibility(View.GONE);
            holder.tvDdSubPrice.setVisibility(View.GONE);
            holder.tvDdLevel.setVisibility(View.GONE);
            holder.llShowFeeLevel.setVisibility(View.GONE);
            holder.llShowExPrice.setVisibility(View.GONE);
            holder.llShowExFee.setVisibility(View.GONE);
            holder.tvPayforing.setText("等待商家交易");
            holder.tvContact.setVisibility(View.VISIBLE);
            holder.tvContact.setBackgroundResource(R.drawable.confim_contact_seller_icon);
            holder.tvContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showContactSellerPopup(host, order);
                }
            });
            holder.tvSchedule.setVisibility(View.GONE);
            holder.tvSchedule.setBackgroundResource(R.drawable.confim_look_location_icon);
            holder.tvSchedule.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkAndShowLocation(order);
                }
            });
            holder.tvFinishTime.setVisibility(View.GONE);
            holder.llShowAddService.setVisibility(View.VISIBLE);
            holder.tvSubName.setText("发货方式：" + order.deliverType);
            holder.tvSubPrice.setVisibility(View.GONE);
        }

        /**
         * Binding for types 2, 3, 4 and 5. It differs from bindBuyerOrder only in showing the
         * location button, which resolves the trade location through checkAndShowLocation.
         */
        private void bindConfirmOrder(final ReceivingCentreFragment.ViewHolder holder, final OrderDetail order, String addr, String region) {
            holder.llShowMessage.setVisibility(View.GONE);
            holder.ivReceivingIcon.setImageResource(R.drawable.wp_shop_icon);
            holder.tvPayforingError.setVisibility(View.GONE);
            if (order.qty == 1) {
                holder.llQtyShow.setVisibility(View.GONE);
            } else {
                holder.llQtyShow.setVisibility(View.VISIBLE);
                holder.tvQtyTitle.setText("购买份数");
                holder.tvQty.setText("x " + order.qty + "份");
            }

            holder.tvAddPrice.setVisibility(View.GONE);
            holder.tvAddSubPrice.setVisibility(View.GONE);
            holder.tvCodeName.setText(order.seller);
            holder.tvProductName.setText(getBuyerAddress(order));
            holder.tvDdMoney.setVisibility(View.GONE);
            holder.tvDdSubPrice.setVisibility(View.GONE);
            holder.tvDdLevel.setVisibility(View.GONE);
            holder.llShowFeeLevel.setVisibility(View.GONE);
            holder.llShowExPrice.setVisibility(View.GONE);
            holder.llShowExFee.setVisibility(View.GONE);
            holder.tvPayforing.setText("等待商家交易");
            holder.tvContact.setVisibility(View.VISIBLE);
            holder.tvContact.setBackgroundResource(R.drawable.confim_contact_seller_icon);
            holder.tvContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showContactSellerPopup(host, order);
                }
            });
            holder.tvSchedule.setVisibility(View.VISIBLE);
            holder.tvSchedule.setBackgroundResource(R.drawable.confim_look_location_icon);
            holder.tvSchedule.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkAndShowLocation(order);
                }
            });
            holder.tvFinishTime.setVisibility(View.GONE);
            holder.llShowAddService.setVisibility(View.VISIBLE);
            holder.tvSubName.setText("发货方式：" + order.deliverType);
            holder.tvSubPrice.setVisibility(View.GONE);
        }

        /**
         * Type 0 binding. The location button is hidden for mail delivery ("邮寄") and for an empty
         * method; any other method shows it. deliverType must not be null, because equals is
         * called on it.
         */
        private void bindDelivery(ViewHolder holder, final OrderDetail order, String addr, String region) {
            // Unlike the other bindings, the quantity row is always hidden here, whatever qty is.
            holder.llShowMessage.setVisibility(View.GONE);
            holder.ivReceivingIcon.setImageResource(R.drawable.wp_shop_icon);
            holder.tvAddPrice.setVisibility(View.GONE);
            holder.tvAddSubPrice.setVisibility(View.GONE);
            holder.llQtyShow.setVisibility(View.GONE);
            holder.tvQtyTitle.setText("购买数量");
            // The quantity is joined directly with the unit name, for example qty 5 with unit "个"
            // gives "5个".
            holder.tvQty.setText(order.qty + order.unitName);
            holder.tvCodeName.setText(order.seller);
            holder.tvDdMoney.setVisibility(View.GONE);
            holder.tvDdSubPrice.setVisibility(View.GONE);
            holder.tvDdLevel.setVisibility(View.GONE);
            holder.llShowFeeLevel.setVisibility(View.GONE);
            holder.llShowExPrice.setVisibility(View.GONE);
            holder.llShowExFee.setVisibility(View.GONE);
            holder.tvProductName.setText(getBuyerAddress(order));
            // This binding shows the status text itself; the other bindings leave its visibility
            // as it already was.
            holder.tvPayforing.setVisibility(View.VISIBLE);
            holder.tvPayforing.setText("等待商家交易");
            holder.tvContact.setBackgroundResource(R.drawable.confim_contact_seller_icon);
            holder.tvContact.setVisibility(View.VISIBLE);
            holder.tvContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showContactSellerPopup(host, order);
                }
            });

            if (order.deliverType.equals("邮寄") || order.deliverType.equals("")) {
                holder.tvSchedule.setVisibility(View.GONE);
            } else {
                holder.tvSchedule.setVisibility(View.VISIBLE);
                holder.tvSchedule.setBackgroundResource(R.drawable.confim_look_location_icon);
                holder.tvSchedule.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        checkAndShowLocation(order);
                    }
                });
            }
            holder.tvPayforingError.setVisibility(View.GONE);
            holder.tvFinishTime.setVisibility(View.GONE);
            holder.llShowAddService.setVisibility(View.VISIBLE);
            holder.tvSubName.setText("发货方式：" + order.deliverType);
            holder.tvSubPrice.setVisibility(View.GONE);
        }

        /**
         * Makes sure the game data for this order is loaded, then shows its trade location. When
         * the data is already cached it goes straight to showLocation.
         */
        private void checkAndShowLocation(final OrderDetail order) {
            // load the game data first when it is not cached yet
            if (AccountManager.getGameDataManager().getCallbackData(order.gameName, order.category) == null) {
                AccountManager.getGameDataManager().loadGame(order.gameName, new DataLoader.LoadListener() {

                    @Override
                    public boolean isAlive() {
                        // Ties the loader callback to this page's view, so it can tell whether the
                        // fragment is gone before delivering.
                        return isViewAlive();
                    }

                    @Override
                    public void onLoaded(String gameName, boolean success) {
                        // A failed load only shows a toast. No location popup is opened and
                        // nothing is retried.
                        if (success) {
                            showLocation(order);
                        } else {
                            ToastUtil.show(getActivity(), "加载数据失败!");
                        }
                    }
                });
            } else {
                showLocation(order);
            }
        }

        /**
         * Resolves the buyer's trade location from the game's trade-location list and shows it
         * together with the order's trade time. A missing game, list or item leaves the content
         * empty, which leads to the toast at the end.
         */
        private void showLocation(OrderDetail order) {
            String content = "";
            String trandingTime = order.tradeTime;

            GameTypes types = AccountManager.getGameDataManager().getGame(order.gameName);
            if (types != null) {
                GameTypes.GameTypeList gtl = types.getTradeLocations();
                if (gtl != null) {
                    // The lookup is keyed by the buyer's trade location id from the order, not by
                    // the order's own fields.
                    BidItem item = gtl.findItem(order.buyer.tradeLocationId);
                    if (item != null) {
                        String city = item.getString("city", "");
                        String region = item.getString("region", "");
                        String add = item.getString("address", "");
                        // City, region and address are joined with no separator, and a missing
                        // part is read as an empty string. For example "X", "" and "Z" give "XZ".
                        content = city + region + add;
                    }
                }
            }

            // A toast is shown only when all three parts are empty. Otherwise the popup shows the
            // joined text with the trade time as given.
            if (content.length() > 0) {
                showLocationDialog(content, trandingTime);
            } else {
                ToastUtil.show(getContext(), "暂无交易地点");
            }
        }
    }

    /**
     * Caches one row's child views so recycled rows are bound without lookups. getView fills it
     * once per new view and stores it in the view's tag.
     */
    class ViewHolder {
        LinearLayout llKefuInfo, llLocationOrContact, llGloryView, llShowMessage, llAddInformation, llShowAward, llShowAddService, llShowDiscount, llQtyShow, llShowExFee, llShowFeeLevel, llShowExPrice;
        TextView tvCodeName, tvProductName, tvSubTitle, tvSubName, tvPrice, tvSubPrice, tvTotalPrice, tvFinishTime, tvPayforingError, tvPayforing, tvLookSchedule, tvPointsName, tvPoints, tvMessage, tvSchedule, tvReceiverRole, tvContact, tvDiscount, tvDdMoney, tvDdSubPrice, tvDdLevel, tvAddPrice, tvAddSubPrice, tvExtraFee, tvExtraDeposit, tvQty, tvExtraAward, tvLiving, tvAwardTitle, tvLivingTitle, tvFailPayTitle, tvFailPayAccount, tvQtyTitle, tvLookWuliu, tvExceptionContent;
        LinearLayout llReceiverRole;
        TextView tvFillInformation, tvKefuContent;
        ImageView ivReceivingIcon, ivOrderUnusual, ivOrderTitle;
    }
}
