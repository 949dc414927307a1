/*
 * Shows a list of orders fetched from the server with the "jiedan" tab parameter, with
 * pull-to-refresh and an empty prompt that replaces the list when no orders come back. createView
 * inflates the layout, wires the views and starts the first load. loadOrders fills the shared
 * orders list from the response and hands off to updateEmptyState, which notifies OrderListAdapter
 * and switches between the list and the prompt. The adapter binds each row by saleType: it calls
 * one of three bind helpers and then overrides some of the views they set, and tapping a row opens
 * a detail fragment chosen by that same saleType. The loading flag is set for the length of a
 * request and stops refreshData and onVisibilityChanged from starting a second one.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.model.AccountManager;
import com.telralor.game.manager.data.game.GameTypes;
import com.telralor.game.api.MallRequest;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.model.OrderDetail;
import com.telralor.game.ui.buy.FillInformationFragment;
import com.telralor.game.ui.order.OrderPageBase;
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

public class WaitJieDanCenterFragment extends OrderPageBase {

    /**
     * Inflated in createView; every findViewById in initViews runs against it, so initViews must
     * come after the inflate.
     */
    private View rootView;
    private LinearLayout emptyPromptLayout;
    private ListView listView;
    /**
     * Created in initViews. loadOrders calls notifyDataSetChanged on it right away, so loadOrders
     * must not run before initViews; createView keeps that order.
     */
    private OrderListAdapter adapter;

    private RefreshLayout refreshLayout;

    /**
     * Shared store read by getCount, getView and the row click listener, each by adapter position.
     * Positions follow the order in which entries were appended from the server response.
     */
    private List<OrderDetail> orders = new ArrayList<OrderDetail>();
    /**
     * Kept from createView so the adapter and bindDispatchedRow can inflate rows and info lines;
     * it must be set before any row is bound.
     */
    private LayoutInflater inflater;
    /**
     * True from the moment a request is sent until its onResult runs, whether the request
     * succeeded or failed.
     */
    private boolean loading = false;

    /**
     * Rebuilds the list from the server. The list is cleared before the request goes out and the
     * adapter is told, so rows vanish at once and come back only when the callback runs. The
     * loading flag stays set until the callback runs.
     */
    private void loadOrders() {
        orders.clear();
        adapter.notifyDataSetChanged();

        loading = true;
        String url = String.format("%s/order/list_buyer_orders2",
                MallRequest.apiUrl);
        MallRequest req = new MallRequest(url, 1);
        req.addParam("tab", "jiedan");
        req.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return isViewAlive();
            }

            @Override
            public void onResult(Object tag, String reqText, JSONObject jsonObject,
                                 boolean success) {
                // Cleared first, on success and on failure alike, so a failed request does not
                // block later reloads.
                loading = false;
                // On failure nothing is added. The list was emptied before the request went out,
                // so the empty prompt appears.
                if (success) { // 读取成功
                    try {
                        // JSONObject.get throws JSONException when "items" is absent; the catch
                        // below then leaves the list empty. If a later entry fails to parse, the
                        // entries parsed before it stay in the list.
                        JSONArray itemArray = (JSONArray) jsonObject.get("items");
                        // A null or zero-length array adds nothing, and that ends in the empty
                        // prompt.
                        if (null != itemArray && itemArray.length() > 0) {
                            for (int i = 0; i < itemArray.length(); ++i) {
                                JSONObject orderJSon = itemArray.getJSONObject(i);

                                OrderDetail queryOrder = new OrderDetail();
                                // Each entry gets a fresh OrderDetail, appended in server order,
                                // and that order becomes the adapter position order.
                                queryOrder.parse(orderJSon);
                                orders.add(queryOrder);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Runs on every path, including failure and parse errors, so the visibility of the
                // list and the prompt always matches the size of orders.
                updateEmptyState();
            }
        });
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container,
                                       @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;

        // The ids looked up in initViews and getView all come from this layout and from
        // list_item_finished.
        this.rootView = inflater.inflate(R.layout.fragment_finished_center, container, false);
        this.initViews();
        // Must follow initViews, because loadOrders notifies the adapter that initViews creates.
        this.loadOrders();
        return this.rootView;
    }

    private void initViews() {
        this.refreshLayout = (RefreshLayout) rootView.findViewById(R.id.refreshLayout);
        this.refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refresh) {
                WaitJieDanCenterFragment.this.refreshData();
                // finishRefresh(2000) closes the header after a fixed 2000 ms delay, not when the
                // request completes. It also closes it when refreshData skipped the load because
                // one was already running.
                WaitJieDanCenterFragment.this.refreshLayout.finishRefresh(2000);
            }
        });

        this.emptyPromptLayout = (LinearLayout) rootView.findViewById(R.id.ll_warm_prompt);
        this.listView = (ListView) rootView.findViewById(R.id.listview_finished);
        this.adapter = new OrderListAdapter();
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes orders directly. Type 7 opens PlayTrainingDetailFragment with
                // status 100, and every other type opens DetailOrderBackFragment in mode 1; both
                // open through host.
                if (orders.get(position).saleType == 7) {
                    PlayTrainingDetailFragment orderBack = new PlayTrainingDetailFragment();
                    orderBack.setOrderStatus(100);
                    orderBack.setOrderNo(orders.get(position).orderNo);
                    FragmentNavigator.gotoFragment(host, orderBack, 0, false);
                } else {
                    DetailOrderBackFragment orderBack = new DetailOrderBackFragment();
                    orderBack.setMode(1);
                    orderBack.setOrderNo(orders.get(position).orderNo);
                    FragmentNavigator.gotoFragment(host, orderBack, 0, false);
                }
            }
        });
    }

    /**
     * Joins region, server and role with "-" and skips null or empty parts. For example, region
     * "East", server "" and role "Mage" give "East-Mage", and all three empty give "".
     */
    String buildOrderTitle(OrderDetail detail) {
        String title = "";

        title = joinTitle(title, detail.buyer.region);
        title = joinTitle(title, detail.buyer.server);
        title = joinTitle(title, detail.buyer.role);

        return title;
    }

    /**
     * title must be non-null. A dash is added only when both the text so far and the new part are
     * non-empty, so the result never starts or ends with a dash.
     */
    String joinTitle(String title, String partTitle) {
        if (null != partTitle && partTitle.length() != 0) {
            if (title.length() > 0) {
                title += "-";
            }
            title += partTitle;
        }
        return title;
    }

    /**
     * Shared by saleType 2, 3, 4, 5, 6, 7, 30 and 31. It hides the level-fee, extra-price,
     * extra-fee and sub-price views and puts the seller in the code-name view.
     */
    private void bindPaidRow(ItemViewHolder rowView, OrderDetail orderDetail) {
        rowView.ddFeeLayout.setVisibility(View.GONE);
        rowView.exPriceLayout.setVisibility(View.GONE);

        // An exact float compare: only a quantity of exactly 1 hides the row. Any other value,
        // including 0 or 0.5, shows it with the number as Java prints it.
        if (orderDetail.qty == 1.0f) {
            rowView.qtyLayout.setVisibility(View.GONE);
        } else {
            rowView.qtyLayout.setVisibility(View.VISIBLE);
            rowView.qtyTitleText.setText("购买份数");
            rowView.qtyText.setText("x " + orderDetail.qty + "份");
        }
        rowView.exFeeLayout.setVisibility(View.GONE);
        // Shows the delivery-type row. Every caller except saleType 2 hides this row again after
        // the call returns.
        rowView.addServerLayout.setVisibility(View.VISIBLE);
        rowView.addSubnameText.setText("发货方式：" + orderDetail.deliverType);
        rowView.subpriceText.setVisibility(View.GONE);

        rowView.codeNameText.setText(orderDetail.seller);
    }

    /**
     * Used only by saleType 0. The quantity row is hidden whatever the quantity, although its
     * title and text are still filled.
     */
    private void bindUnpaidRow(ItemViewHolder rowView, OrderDetail orderDetail) {
        rowView.codeNameText.setText(orderDetail.seller);

        rowView.ddFeeLayout.setVisibility(View.GONE);
        rowView.exPriceLayout.setVisibility(View.GONE);

        rowView.qtyLayout.setVisibility(View.GONE);
        rowView.qtyTitleText.setText("购买数量");
        // Plain concatenation of the number and the unit name, with no separator and no rounding.
        rowView.qtyText.setText(orderDetail.qty + orderDetail.unitName);
        rowView.exFeeLayout.setVisibility(View.GONE);
        rowView.addServerLayout.setVisibility(View.VISIBLE);
        rowView.addSubnameText.setText("发货方式：" + orderDetail.deliverType);
        rowView.subpriceText.setVisibility(View.GONE);
    }

    /**
     * Used by saleType 1 and 8. It fills topInfoLayout with one key/value line per extra dispatch
     * entry and sets the fee rows from the order's amounts.
     */
    private void bindDispatchedRow(ItemViewHolder rowView, OrderDetail orderDetail) {
        ArrayList<OrderDetail.ExtraDdInfo> extraDdInfo = orderDetail.extraDdInfos;
        List<String> strTitles = new ArrayList<String>();
        List<String> strContents = new ArrayList<String>();
        // The two lists grow together, so index i pairs an entry's title with its cost, written as
        // "¥ " plus PriceUtil.formatPrice(cost, false).
        for (int i = 0; i < extraDdInfo.size(); i++) {
            String extraTile = extraDdInfo.get(i).extraTitle;
            strTitles.add(extraTile);
            String addExtraCost = "¥ " + PriceUtil.formatPrice(extraDdInfo.get(i).addExtraCost, false);
            strContents.add(addExtraCost);
        }

        // Row holders are reused, so without this a recycled row would still show the lines of the
        // order it last displayed, with the new ones added after them.
        rowView.topInfoLayout.removeAllViews();
        for (int i = 0; i < strTitles.size(); i++) {
            View view = inflater.inflate(R.layout.add_top_info, null);
            TextView key = (TextView) view.findViewById(R.id.key);
            TextView value = (TextView) view.findViewById(R.id.value);
            key.setText(strTitles.get(i));
            value.setText(strContents.get(i));
            rowView.topInfoLayout.addView(view);
        }

        // Shown only when addChajia is non-zero. For example, 12.5 is written as "¥ 12.50" through
        // %.2f.
        if (orderDetail.addChajia == 0.00f) {
            rowView.exPriceLayout.setVisibility(View.GONE);
        } else {
            rowView.exPriceLayout.setVisibility(View.VISIBLE);
            String t = new Formatter().format("%.2f", (float) orderDetail.addChajia)
                    .toString();
            rowView.addSubpriceText.setText("¥ " + t);
        }

        // Same exact-equality quantity rule as in bindPaidRow.
        if (orderDetail.qty == 1.0f) {
            rowView.qtyLayout.setVisibility(View.GONE);
        } else {
            rowView.qtyLayout.setVisibility(View.VISIBLE);
            rowView.qtyTitleText.setText("购买份数");
            rowView.qtyText.setText("x " + orderDetail.qty + "份");
        }
        rowView.addServerLayout.setVisibility(View.GONE);

        rowView.subpriceText.setVisibility(View.GONE);
        // The value is amount minus price, for example 120 and 100 give "¥ 20.00". It goes into
        // subpriceText, which the line before has just hidden.
        String c = new Formatter().format("%.2f", ((float) orderDetail.amount - orderDetail.price))
                .toString();
        rowView.subpriceText.setText("¥ " + c);

        // The level-fee row appears when buyWorkerLevelAmount is non-zero, and shows that amount
        // to two decimals next to requireWorkerLevel.
        if (orderDetail.buyWorkerLevelAmount == 0) {
            rowView.ddFeeLayout.setVisibility(View.GONE);
        } else {
            rowView.ddFeeLayout.setVisibility(View.VISIBLE);
            String t = new Formatter().format("%.2f", (float) orderDetail.buyWorkerLevelAmount)
                    .toString();
            rowView.ddPriceText.setText("¥ " + t);
            rowView.ddLevelText.setText(orderDetail.requireWorkerLevel);
        }

        // Only addExtraFee decides this section. When it shows, the deposit is printed as well,
        // even if the deposit is zero, and the deposit text ends with a closing parenthesis.
        if (orderDetail.addExtraFee == 0.0f) {
            rowView.exFeeLayout.setVisibility(View.GONE);
        } else {
            rowView.exFeeLayout.setVisibility(View.VISIBLE);

            String d = new Formatter().format("%.2f", orderDetail.buyExtraDeposit)
                    .toString();
            rowView.extraDepositText.setText("¥ " + d + ")");

            String t = new Formatter().format("%.2f", orderDetail.addExtraFee).toString();
            rowView.extraFeeText.setText("¥ " + t);
        }

        // Overwrites the code-name view with a fixed status label instead of the seller.
        rowView.codeNameText.setText("派单中");
    }

    /**
     * Only being shown again (0) reloads. Like refreshData, this path skips the reload while a
     * request is running.
     */
    @Override
    public void onVisibilityChanged(int position) {
        if (position == 0 && false == this.loading) {
            this.loadOrders();
        }
    }

    @Override
    public void refreshData() {
        // When a request is running, nothing happens here; pull-to-refresh still closes its header
        // after its own delay.
        if (false == this.loading) {
            this.orders.clear();
            this.loadOrders();
        }
    }

    private void updateEmptyState() {
        // Notifies the adapter first so the list redraws from the current orders before the
        // visibility switch. An empty list hides the ListView and shows the prompt.
        this.adapter.notifyDataSetChanged();
        if (this.orders.size() == 0) {
            this.listView.setVisibility(View.GONE);
            this.emptyPromptLayout.setVisibility(View.VISIBLE);
        } else {
            this.listView.setVisibility(View.VISIBLE);
            this.emptyPromptLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Rows map straight onto orders by position. getItem and getItemId return null and 0, so code
     * that needs the order reads orders itself, as the click listener does.
     */
    class OrderListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return null == orders ? 0 : orders.size();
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
            ItemViewHolder viewHolder;
            // A row view is inflated and its views are looked up only when there is no recycled
            // view; otherwise the holder stored in the view's tag is reused.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_finished,
                        null);
                viewHolder = new ItemViewHolder();
                viewHolder.keFuInfoLayout = (LinearLayout) convertView.findViewById(R.id.ll_keFuInfo);
                viewHolder.gloryLayout = (LinearLayout) convertView.findViewById(R.id.ll_gloryView);
                viewHolder.topInfoLayout = (LinearLayout) convertView.findViewById(R.id.ll_showTopInfo);
                viewHolder.awardToSellerLayout = (LinearLayout) convertView.findViewById(R.id.ll_awardToSeller);
                viewHolder.exFeeLayout = (LinearLayout) convertView.findViewById(R.id.ll_showExFee);
                viewHolder.exPriceLayout = (LinearLayout) convertView.findViewById(R.id.ll_showEXPrice);
                viewHolder.qtyLayout = (LinearLayout) convertView.findViewById(R.id.ll_qtyShow);
                viewHolder.addServerLayout = (LinearLayout) convertView.findViewById(R.id.ll_addServer);
                viewHolder.ddFeeLayout = (LinearLayout) convertView.findViewById(R.id.ll_DDFee);
                viewHolder.youHuiLayout = (LinearLayout) convertView.findViewById(R.id.ll_youHui);
                viewHolder.finishedIcon = (ImageView) convertView.findViewById(R.id.iv_finished_icon);
                viewHolder.productPicture = (ImageView) convertView.findViewById(R.id.iv_finished_product_picture);
                viewHolder.payingText = (TextView) convertView.findViewById(R.id.tv_payforing);
                viewHolder.codeNameText = (TextView) convertView.findViewById(R.id.tv_finished_codename);
                viewHolder.productNameText = (TextView) convertView.findViewById(R.id.tv_finished_product_name);
                viewHolder.productSubnameText = (TextView) convertView.findViewById(R.id.tv_finished_product_subname);
                viewHolder.addSubnameText = (TextView) convertView.findViewById(R.id.tv_finished_product_addsubname);
                viewHolder.productPriceText = (TextView) convertView.findViewById(R.id.tv_finished_product_price);
                viewHolder.subpriceText = (TextView) convertView.findViewById(R.id.tv_finished_product_subprice);
                viewHolder.youHuiPriceText = (TextView) convertView.findViewById(R.id.tv_finished_product_youhuiprice);
                viewHolder.ddLevelText = (TextView) convertView.findViewById(R.id.tv_finished_product_ddLevel);
                viewHolder.ddPriceText = (TextView) convertView.findViewById(R.id.tv_finished_product_ddprice);
                viewHolder.receiverRoleText = (TextView) convertView
                        .findViewById(R.id.tv_finished_receiver_role);
                viewHolder.totalPriceText = (TextView) convertView
                        .findViewById(R.id.tv_finished_product_totalprice);
                viewHolder.extraDepositText = (TextView) convertView
                        .findViewById(R.id.tv_finish_product_extraDeposit);
                viewHolder.extraFeeText = (TextView) convertView
                        .findViewById(R.id.tv_finish_product_extraFee);
                viewHolder.qtyText = (TextView) convertView.findViewById(R.id.tv_receving_product_qty);
                viewHolder.qtyTitleText = (TextView) convertView.findViewById(R.id.qty_title);
                viewHolder.addSubpriceText = (TextView) convertView.findViewById(R.id.tv_receving_product_addSubprice);
                viewHolder.awardText = (TextView) convertView.findViewById(R.id.tv_award);
                viewHolder.lookLogisticsText = (TextView) convertView.findViewById(R.id.tv_lookWuliu);
                viewHolder.receiverRoleLayout = (LinearLayout) convertView.findViewById(R.id.ll_receiver_role);

                viewHolder.fillInfoLayout = (LinearLayout) convertView.findViewById(R.id.ll_fillInfor);
                viewHolder.fillInformationText = (TextView) convertView.findViewById(R.id.tv_fillInformation);
                viewHolder.kefuContentText = (TextView) convertView.findViewById(R.id.tv_kefuContent);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ItemViewHolder) convertView.getTag();
            }

            // With no orders the row comes back unfilled. getCount returns 0 in that case, so the
            // list does not normally ask for a row.
            if (orders.size() <= 0) {
                return convertView;
            }
            if (null == orders) {
                return convertView;
            }

            final OrderDetail order = orders.get(position);

            // Emptied on every bind because the holder may carry the lines of an earlier order.
            viewHolder.keFuInfoLayout.removeAllViews();

            // With no imInfo, no lines are added. Otherwise each key yields one line; its key view
            // is hidden, so only the value text shows, and a missing value is written as "".
            if (order.imInfo != null) {
                int orderCount = order.imInfo.size();

                List<String> strTitles = new ArrayList<String>();
                List<String> strContents = new ArrayList<String>();
                for (int i = 0; i < orderCount; i++) {
                    String keyI = order.imInfo.keyAt(i);
                    String orderContent = order.imInfo.getString(keyI, "");
                    strTitles.add(keyI);
                    strContents.add(orderContent);
                }

                for (int i = 0; i < strTitles.size(); i++) {
                    View view = inflater.inflate(R.layout.addinfo_kefu, null);
                    TextView key = (TextView) view.findViewById(R.id.key);
                    TextView value = (TextView) view.findViewById(R.id.value);
                    key.setText(strTitles.get(i));
                    key.setVisibility(View.GONE);
                    value.setText(strContents.get(i));
                    viewHolder.keFuInfoLayout.addView(view);
                }
            }
            // Both branches hide the same two views, so every row starts with gloryLayout and
            // productPriceText hidden whatever its gameName. The type branches below still set the
            // price text.
            if (order.gameName.equals("glory")) {
                viewHolder.gloryLayout.setVisibility(View.GONE);
                viewHolder.productPriceText.setVisibility(View.GONE);
            } else {
                viewHolder.gloryLayout.setVisibility(View.GONE);
                viewHolder.productPriceText.setVisibility(View.GONE);
            }
            // The award section and the logistics link show only for saleType 30 and 31.
            if (order.saleType != 31 && order.saleType != 30) {
                viewHolder.awardToSellerLayout.setVisibility(View.GONE);
                viewHolder.lookLogisticsText.setVisibility(View.GONE);
            } else {
                viewHolder.awardToSellerLayout.setVisibility(View.VISIBLE);
                viewHolder.lookLogisticsText.setVisibility(View.VISIBLE);
            }
            // The fill-information prompt shows only for saleType 1 orders whose buyer info is
            // incomplete.
            if (order.saleType == 1 && order.isBuyerInfoComplete == false) {
                viewHolder.fillInfoLayout.setVisibility(View.VISIBLE);
            } else {
                viewHolder.fillInfoLayout.setVisibility(View.GONE);
            }
            // Listeners are set again on every bind so they capture this row's order rather than
            // the one a recycled view last showed. This one navigates from the fragment itself,
            // while the logistics link goes through host.
            viewHolder.fillInformationText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FillInformationFragment fillInformation = new FillInformationFragment();
                    fillInformation.setOrderInfo(order);
                    fillInformation.setMode(2);
                    FragmentNavigator
                            .gotoFragment(WaitJieDanCenterFragment.this, fillInformation, 0, false);
                }
            });
            viewHolder.lookLogisticsText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LookWuliuInfoFragment lookWuliuInfo = new LookWuliuInfoFragment();
                    lookWuliuInfo.setOrderNo(order.orderNo);
                    FragmentNavigator.gotoFragment(host, lookWuliuInfo, 0, false);
                }
            });

            // The award text is hidden for every row, and the status label is the same fixed text
            // for every row.
            viewHolder.awardText.setVisibility(View.GONE);
            viewHolder.awardText.setBackgroundResource(R.drawable.charge_order_icon);
            viewHolder.payingText.setText("等待接单");
            // Types 30, 31 and 7 later replace this role with the buyer name.
            viewHolder.receiverRoleText.setText(order.buyer.role);

            // Total to two decimals, for example an amount of 88 gives "合计 ¥ 88.00".
            String t = new Formatter().format("%.2f", ((float) order.amount))
                    .toString();
            viewHolder.totalPriceText.setText("合计 ¥ " + t);

            {
                // The game's image is requested first. A non-empty urlImage is then requested for
                // the same view; an empty urlImage sets the placeholder resource instead.
                GameTypes gameType = AccountManager.getGameDataManager().getGame(order.gameName);
                if (null != gameType && gameType.imageUrl.length() > 0) {
                    ImageLoaderUtils.displayImageOrResource(gameType.imageUrl,
                            viewHolder.productPicture);
                }

                if (order.urlImage.length() > 0) {
                    ImageLoaderUtils.displayImageOrResource(order.urlImage,
                            viewHolder.productPicture);
                } else {
                    viewHolder.productPicture
                            .setImageResource(R.drawable.pictures_no);
                }
            }

            // An exact zero hides the discount row. Otherwise, for example, 5 is shown as "- ¥
            // 5.00".
            if (order.totalDiscount == 0.0f) {
                viewHolder.youHuiLayout.setVisibility(View.GONE);
            } else {
                viewHolder.youHuiLayout.setVisibility(View.VISIBLE);
                String d = new Formatter().format("%.2f", order.totalDiscount)
                        .toString();
                viewHolder.youHuiPriceText.setText("- ¥ " + d);
            }

            // Each branch sets some visibilities, calls a bind helper and then overrides part of
            // what the helper set, such as addServerLayout, so the order of these calls matters. A
            // saleType with no branch leaves these views in the state the recycled row last had.
            if (order.saleType == 1) {
                viewHolder.kefuContentText.setVisibility(View.VISIBLE);
                viewHolder.productNameText.setVisibility(View.VISIBLE);
                viewHolder.receiverRoleLayout.setVisibility(View.VISIBLE);
                // For type 1, the extra dispatch lines built by bindDispatchedRow are made visible
                // a few lines below.
                bindDispatchedRow(viewHolder, order);
                viewHolder.addServerLayout.setVisibility(View.GONE);
                viewHolder.productNameText.setText(WaitJieDanCenterFragment.this.buildOrderTitle(order));
                viewHolder.topInfoLayout.setVisibility(View.VISIBLE);
                viewHolder.productSubnameText.setText(order.title);
                String d = new Formatter().format("%.2f", order.price).toString();
                viewHolder.productPriceText.setText("¥ " + d);
            } else if (order.saleType == 0) {
                viewHolder.kefuContentText.setVisibility(View.GONE);
                viewHolder.receiverRoleLayout.setVisibility(View.VISIBLE);
                // For type 0, the quantity row stays hidden (bindUnpaidRow hides it), and the
                // product name is the region-server-role title.
                bindUnpaidRow(viewHolder, order);
                viewHolder.productNameText.setVisibility(View.VISIBLE);
                viewHolder.productNameText.setText(WaitJieDanCenterFragment.this.buildOrderTitle(order));
                viewHolder.topInfoLayout.setVisibility(View.GONE);
                String p = new Formatter().format("%.2f", order.price).toString();
                viewHolder.productPriceText.setText("¥ " + p);
                viewHolder.productSubnameText.setText(order.title);
            } else if (order.saleType == 2) {
                viewHolder.kefuContentText.setVisibility(View.GONE);
                viewHolder.receiverRoleLayout.setVisibility(View.VISIBLE);
                bindPaidRow(viewHolder, order);
                viewHolder.productNameText.setVisibility(View.VISIBLE);
                viewHolder.productNameText.setText(WaitJieDanCenterFragment.this.buildOrderTitle(order));
                viewHolder.topInfoLayout.setVisibility(View.GONE);
                String d = new Formatter().format("%.2f", order.price).toString();
                viewHolder.productPriceText.setText("¥ " + d);
                viewHolder.productSubnameText.setText(order.title);
            } else if (order.saleType == 4) {
                viewHolder.kefuContentText.setVisibility(View.GONE);
                // For type 4, the receiver role is hidden and the product name is a fixed label
                // instead of the region-server-role title.
                viewHolder.receiverRoleLayout.setVisibility(View.GONE);
                bindPaidRow(viewHolder, order);
                viewHolder.addServerLayout.setVisibility(View.GONE);
                viewHolder.topInfoLayout.setVisibility(View.GONE);
                viewHolder.productSubnameText.setText(order.title);
                viewHolder.productNameText.setVisibility(View.VISIBLE);
                viewHolder.productNameText.setText("直充平台");
                // Unit price is amount divided by qty, printed as Java prints the number rather
                // than to two decimals. For example, amount 30 and qty 3 give the quotient 10.
                viewHolder.productPriceText.setText("¥ " + order.amount / order.qty);
            } else if (order.saleType == 3) {
                viewHolder.kefuContentText.setVisibility(View.GONE);
                viewHolder.receiverRoleLayout.setVisibility(View.VISIBLE);
                bindPaidRow(viewHolder, order);
                viewHolder.addServerLayout.setVisibility(View.GONE);
                viewHolder.productNameText.setVisibility(View.VISIBLE);
                viewHolder.productNameText.setText(WaitJieDanCenterFragment.this.buildOrderTitle(order));

                viewHolder.topInfoLayout.setVisibility(View.GONE);
                String d = new Formatter().format("%.2f", order.price).toString();
                viewHolder.productPriceText.setText("¥ " + d);
                viewHolder.productSubnameText.setText(order.title);
            } else if (order.saleType == 5) {
                viewHolder.kefuContentText.setVisibility(View.GONE);
                viewHolder.receiverRoleLayout.setVisibility(View.VISIBLE);
                bindPaidRow(viewHolder, order);
                viewHolder.addServerLayout.setVisibility(View.GONE);
                viewHolder.productNameText.setVisibility(View.VISIBLE);
                viewHolder.productNameText.setText(WaitJieDanCenterFragment.this.buildOrderTitle(order));
                viewHolder.topInfoLayout.setVisibility(View.GONE);
                String d = new Formatter().format("%.2f", order.price).toString();
                viewHolder.productPriceText.setText("¥ " + d);
                viewHolder.productSubnameText.setText(order.title);
            } else if (order.saleType == 31) {
                viewHolder.kefuContentText.setVisibility(View.GONE);
                viewHolder.receiverRoleLayout.setVisibility(View.VISIBLE);
                if (order.urlImage.length() > 0) {
                    ImageLoaderUtils.displayImageOrResource(order.urlImage, viewHolder.productPicture);
                }
                // For types 31, 30 and 7, the buyer name replaces the role written earlier in
                // getView.
                viewHolder.receiverRoleText.setText(order.buyer.name);
                bindPaidRow(viewHolder, order);
                viewHolder.addServerLayout.setVisibility(View.GONE);
                viewHolder.productNameText.setVisibility(View.GONE);
                viewHolder.topInfoLayout.setVisibility(View.GONE);
                String d = new Formatter().format("%.2f", order.price).toString();
                viewHolder.productPriceText.setText("¥ " + d);
                viewHolder.productSubnameText.setText(order.title);
            } else if (order.saleType == 30) {
                viewHolder.kefuContentText.setVisibility(View.GONE);
                viewHolder.receiverRoleLayout.setVisibility(View.VISIBLE);
                if (order.urlImage.length() > 0) {
                    ImageLoaderUtils.displayImageOrResource(order.urlImage, viewHolder.productPicture);
                }
                viewHolder.receiverRoleText.setText(order.buyer.name);
                bindPaidRow(viewHolder, order);
                viewHolder.addServerLayout.setVisibility(View.GONE);
                viewHolder.productNameText.setVisibility(View.GONE);
                viewHolder.topInfoLayout.setVisibility(View.GONE);
                String d = new Formatter().format("%.2f", order.price).toString();
                viewHolder.productPriceText.setText("¥ " + d);
                viewHolder.productSubnameText.setText(order.title);
            } else if (order.saleType == 6) {
                viewHolder.kefuContentText.setVisibility(View.GONE);
                // For type 6, both the receiver role and the product name are hidden, so the title
                // in productSubnameText is the only product text.
                viewHolder.receiverRoleLayout.setVisibility(View.GONE);
                if (order.urlImage.length() > 0) {
                    ImageLoaderUtils.displayImageOrResource(order.urlImage, viewHolder.productPicture);
                }
                bindPaidRow(viewHolder, order);
                viewHolder.addServerLayout.setVisibility(View.GONE);
                viewHolder.productNameText.setVisibility(View.GONE);
                viewHolder.topInfoLayout.setVisibility(View.GONE);
                String d = new Formatter().format("%.2f", order.price).toString();
                viewHolder.productPriceText.setText("¥ " + d);
                viewHolder.productSubnameText.setText(order.title);
            } else if (order.saleType == 7) {
                viewHolder.kefuContentText.setVisibility(View.GONE);
                viewHolder.receiverRoleLayout.setVisibility(View.VISIBLE);
                if (order.urlImage.length() > 0) {
                    ImageLoaderUtils.displayImageOrResource(order.urlImage, viewHolder.productPicture);
                }
                viewHolder.receiverRoleText.setText(order.buyer.name);
                bindPaidRow(viewHolder, order);
                // For type 7, the quantity row is relabelled as a duration in hours after
                // bindPaidRow. If qty is exactly 1, bindPaidRow has already hidden the row, so
                // this text stays out of sight.
                viewHolder.qtyTitleText.setText("时长");
                viewHolder.qtyText.setText("x " + order.qty + "小时");
                viewHolder.addServerLayout.setVisibility(View.GONE);
                viewHolder.productNameText.setVisibility(View.GONE);
                viewHolder.topInfoLayout.setVisibility(View.GONE);
                String d = new Formatter().format("%.2f", order.price).toString();
                viewHolder.productPriceText.setText("¥ " + d);
                viewHolder.productSubnameText.setText(order.title);
            } else if (order.saleType == 8) {
                viewHolder.kefuContentText.setVisibility(View.GONE);
                viewHolder.productNameText.setVisibility(View.VISIBLE);
                viewHolder.receiverRoleLayout.setVisibility(View.VISIBLE);
                bindDispatchedRow(viewHolder, order);
                viewHolder.addServerLayout.setVisibility(View.GONE);
                viewHolder.productNameText.setText(WaitJieDanCenterFragment.this.buildOrderTitle(order));
                viewHolder.topInfoLayout.setVisibility(View.VISIBLE);
                viewHolder.productSubnameText.setText(order.title);
                String d = new Formatter().format("%.2f", order.price).toString();
                viewHolder.productPriceText.setText("¥ " + d);
            }
            return convertView;
        }

    }

    /**
     * Holds one row's views, looked up once at inflate time and kept in the row's tag so a
     * recycled row is filled again without new lookups.
     */
    class ItemViewHolder {
        ImageView finishedIcon;
        ImageView productPicture;
        TextView payingText;
        TextView codeNameText;
        TextView productNameText;
        TextView productSubnameText;
        TextView productPriceText;
        TextView subpriceText;
        LinearLayout youHuiLayout;
        TextView youHuiPriceText;
        TextView ddLevelText;
        TextView ddPriceText;
        TextView receiverRoleText;

        TextView totalPriceText;
        LinearLayout topInfoLayout;
        LinearLayout keFuInfoLayout;
        LinearLayout awardToSellerLayout;
        TextView addSubpriceText;
        TextView addSubnameText;
        LinearLayout exPriceLayout;
        LinearLayout exFeeLayout;
        TextView extraDepositText;
        TextView extraFeeText;
        LinearLayout qtyLayout;
        TextView qtyText;
        TextView qtyTitleText;
        LinearLayout addServerLayout;
        LinearLayout gloryLayout;
        LinearLayout ddFeeLayout;
        TextView awardText;
        TextView lookLogisticsText;
        LinearLayout receiverRoleLayout;
        LinearLayout fillInfoLayout;
        TextView fillInformationText;
        TextView kefuContentText;
    }
}
