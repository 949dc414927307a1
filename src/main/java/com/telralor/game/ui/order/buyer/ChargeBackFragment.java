/*
 * Shows the buyer's refund orders as a list, with pull-to-refresh and an empty-state prompt.
 * createView inflates the layout and calls initViews, which builds the list, adapter and refresh
 * listener, and then starts loadOrders. loadOrders asks the server for the refund tab and parses
 * each returned item into an OrderDetail in the shared orders list; refreshEmptyState then shows
 * either the list or the prompt. OrderAdapter draws each row from that same list and picks a bind
 * helper by saleType, and the click listeners open detail screens through FragmentNavigator. The
 * loading flag keeps onVisibilityChanged and refreshData from starting a second request while one
 * is pending.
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

import com.telralor.game.api.MallRequest;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.model.OrderDetail;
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

/**
 * Provides the OrderPageBase overrides createView, onVisibilityChanged and refreshData, and keeps
 * all row data in the orders field.
 */
public class ChargeBackFragment extends OrderPageBase
{
    private View rootView;
    /**
     * Kept from createView so the adapter and bindValueAddedItem can inflate row and extra-info
     * views later.
     */
    private LayoutInflater inflater;
    /**
     * Shared by the network callback, the adapter and every click listener, so adapter position i
     * is index i in this list.
     */
    private List<OrderDetail> orders = new ArrayList<>();
    private OrderAdapter adapter;
    private ListView listView;
    private LinearLayout warmPromptLayout;
    private RefreshLayout refreshLayout;
    /**
     * Set true when a fetch starts and false when its callback runs; onVisibilityChanged and
     * refreshData read it.
     */
    private boolean loading = false;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState)
    {
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.fragment_charge_back, container, false);
        // initViews must run first, because loadOrders calls adapter.notifyDataSetChanged and the
        // adapter is only created in initViews.
        initViews();

        // The first fetch at view creation does not check the loading flag.
        loadOrders();
        return rootView;
    }

    @Override
    public void onVisibilityChanged(int position)
    {
        // Only being shown again (0) triggers a fetch, and not while a request is in flight.
        if (position == 0 && !loading)
        {
            loadOrders();
        }
    }

    /**
     * Starts an asynchronous fetch of the refund-tab orders; the list is filled and redrawn only
     * when the callback runs.
     */
    private void loadOrders()
    {
        loading = true;
        // The list is cleared and the adapter notified before the request is sent, so the list
        // view stays in step with the adapter; the callback's refreshEmptyState call shows the
        // new rows or the empty prompt.
        orders.clear();
        adapter.notifyDataSetChanged();

        // The endpoint path is appended to the base URL held in MallRequest.apiUrl.
        final String kApiUrl = String.format("%s/order/list_buyer_orders2", MallRequest.apiUrl);
        MallRequest request = new MallRequest(kApiUrl, 1);
        // Sends tab=refund, so the shared buyer-order endpoint returns this tab's orders.
        request.addParam("tab", "refund");
        request.execute(new MallRequest.ResultCallback()
        {
            @Override
            public boolean isAlive()
            {
                // Lets the request ask whether this fragment's view still exists, using the base
                // class's isViewAlive.
                return isViewAlive();
            }

            @Override
            public void onResult(Object tag, String message, JSONObject jsonResult, boolean resultStatus)
            {
                // The flag is reset before the status check, so a failed request or a JSON error
                // still unblocks refreshData(); without this a single failure would stop
                // pull-to-refresh from ever loading again.
                loading = false;
                if (resultStatus)
                {
                    try
                    {
                        // If "items" is missing, get throws a JSONException that is caught below,
                        // and the list stays empty. Items parsed before a later error stay in the
                        // list.
                        JSONArray sellInfos = (JSONArray) jsonResult.get("items");
                        if (sellInfos != null && sellInfos.length() > 0)
                        {
                            for (int i = 0; i < sellInfos.length(); ++i)
                            {
                                JSONObject obj = sellInfos.getJSONObject(i);
                                // opt returns null for a missing key and JSONObject.NULL for an
                                // explicit JSON null, so both are excluded before the cast.
                                Object orderState = obj.opt("refund_data");
                                if (orderState != null && orderState != JSONObject.NULL)
                                {
                                    JSONObject refundData = (JSONObject) orderState;
                                }

                                // Items are appended in response order, so the row order matches
                                // the server's array.
                                OrderDetail orderDetail = new OrderDetail();
                                orderDetail.parse(obj);
                                orders.add(orderDetail);
                            }
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }

                // Runs after success and after failure alike, so a failed request (orders was
                // cleared at the start) shows the empty prompt instead of stale rows.
                refreshEmptyState();
            }
        });
    }

    /**
     * Redraws the list, then switches between list and prompt. Example: zero orders hide the list
     * and show warmPromptLayout; three orders do the reverse.
     */
    private void refreshEmptyState()
    {
        adapter.notifyDataSetChanged();
        if (orders.size() == 0)
        {
            listView.setVisibility(View.GONE);
            warmPromptLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            listView.setVisibility(View.VISIBLE);
            warmPromptLayout.setVisibility(View.GONE);
        }
    }

    private void initViews()
    {
        // Prompt layout that is shown in place of the list when there are no orders.
        warmPromptLayout = (LinearLayout) rootView.findViewById(R.id.ll_warm_prompt);

        listView = (ListView) rootView.findViewById(R.id.listview_chargeback);
        adapter = new OrderAdapter();
        listView.setAdapter(adapter);
        // The clicked order is read straight from orders by position, because the adapter's
        // getItem returns null. saleType 7 opens PlayTrainingDetailFragment with status 500; every
        // other type opens DetailOrderBackFragment in mode 3.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
            {
                if (orders.get(position).saleType == 7)
                {
                    PlayTrainingDetailFragment fragment = new PlayTrainingDetailFragment();
                    fragment.setOrderStatus(500);
                    fragment.setOrderNo(orders.get(position).orderNo);
                    FragmentNavigator.gotoFragment(host, fragment, 0, false);
                }
                else
                {
                    DetailOrderBackFragment fragment = new DetailOrderBackFragment();
                    fragment.setOrderNo(orders.get(position).orderNo);
                    fragment.setMode(3);
                    FragmentNavigator.gotoFragment(host, fragment, 0, false);
                }

            }
        });

        // The refresh listener is the pull-to-refresh entry point into refreshData.
        refreshLayout = (RefreshLayout) rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener()
        {
            @Override
            public void onRefresh(RefreshLayout refreshLayout)
            {
                // refreshData() returns at once while a request is in flight, so a pull during loading
                // only plays the indicator.
                refreshData();
                // SmartRefreshLayout's finishRefresh(delay) closes the indicator after 2000 ms,
                // whether or not the fetch has finished by then.
                ChargeBackFragment.this.refreshLayout.finishRefresh(2000);
            }
        });

    }

    /**
     * Does nothing while a fetch is pending; otherwise it empties the list and starts a new fetch
     * through loadOrders.
     */
    @Override
    public void refreshData()
    {
        if (loading)
            return;
        orders.clear();
        loadOrders();
    }

    // Joins the buyer's name parts with "-", skipping empty ones
    String buildOrderTitle(OrderDetail orderDetail)
    {
        // Segments are added in the order region, server, role. Example: region "A", server "" and
        // role "C" give "A-C"; if all three are null or empty, the result is "".
        String str = "";
        String name3 = orderDetail.buyer.role;
        String name2 = orderDetail.buyer.server;
        String name1 = orderDetail.buyer.region;

        str = appendSegment(str, name1);
        str = appendSegment(str, name2);
        str = appendSegment(str, name3);
        return str;
    }

    /**
     * Returns str unchanged when strItem is null or empty, and puts "-" before strItem only when
     * str already has text. Example: ("", "A") gives "A"; ("A", "B") gives "A-B".
     */
    String appendSegment(String str, String strItem)
    {
        if (strItem != null && strItem.length() != 0)
        {
            if (str.length() > 0)
            {
                str = str + "-";
            }
            return str + strItem;
        }
        return str;
    }

    /**
     * Sets the baseline row state used by most sale types. Each caller then overrides some of
     * these views after it returns, so the order of calls matters.
     */
    private void bindDefaultItem(ViewHolder holder, OrderDetail item, String name3, String name2)
    {
        holder.icon.setImageResource(R.drawable.wp_shop_icon);
        holder.showExPrice.setVisibility(View.GONE);

        // Exact float comparison: the quantity row is hidden only when qty is exactly 1. With qty
        // 2.0f the text becomes "x 2.0" followed by the unit suffix, because float concatenation
        // prints one decimal.
        if (item.qty == 1.0f)
        {
            holder.qtyShow.setVisibility(View.GONE);
        }
        else
        {
            holder.qtyShow.setVisibility(View.VISIBLE);
            holder.qtyTitle.setText("购买份数");
            holder.receivingQty.setText("x " + item.qty + "份");

        }

        holder.ddFee.setVisibility(View.GONE);
        holder.showExFee.setVisibility(View.GONE);

        // The title comes from buildOrderTitle, which joins the buyer's region, server and role.
        holder.productName.setText(buildOrderTitle(item));

        holder.ddMoney.setVisibility(View.GONE);
        holder.ddLevel.setVisibility(View.GONE);
        holder.ddSubprice.setVisibility(View.GONE);

        holder.addServer.setVisibility(View.VISIBLE);
        holder.productSubname.setText("发货方式：" + item.deliverType);
        holder.codeName.setText(item.seller);
        holder.productSubprice.setVisibility(View.GONE);
    }

    /**
     * Row setup for saleType 0. The quantity text is filled in, but the quantity row is hidden, so
     * that text shows only if a caller makes qtyShow visible.
     */
    private void bindPendingItem(ViewHolder holder, OrderDetail item, String name3, String name2)
    {
        holder.icon.setImageResource(R.drawable.wp_shop_icon);
        holder.showExPrice.setVisibility(View.GONE);
        holder.qtyShow.setVisibility(View.GONE);
        holder.qtyTitle.setText("购买数量");
        // Float-plus-String concatenation: qty 3.0f with unitName "kg" gives "3.0kg".
        holder.receivingQty.setText(item.qty + item.unitName);

        holder.showExFee.setVisibility(View.GONE);

        holder.productName.setText(buildOrderTitle(item));
        holder.codeName.setText(item.seller);

        holder.ddFee.setVisibility(View.GONE);
        holder.ddMoney.setVisibility(View.GONE);
        holder.ddLevel.setVisibility(View.GONE);
        holder.ddSubprice.setVisibility(View.GONE);

        holder.addServer.setVisibility(View.VISIBLE);
        holder.productSubname.setText("发货方式：" + item.deliverType);
        holder.productSubprice.setVisibility(View.GONE);
    }

    /**
     * Row setup for saleTypes 1 and 8. It builds one key/value view per extra service and shows
     * the surcharge, extra-fee and worker-level blocks only when their amounts are nonzero.
     */
    private void bindValueAddedItem(ViewHolder holder, OrderDetail orderDetail, String name3, String name2)
    {
        ArrayList<OrderDetail.ExtraDdInfo> extraDdInfos = orderDetail.extraDdInfos;

        // Two parallel lists kept index-aligned: the title at index i belongs with the cost at
        // index i.
        List<String> extraTitles = new ArrayList<>();
        List<String> extraCosts = new ArrayList<>();
        for (int i = 0; i < extraDdInfos.size(); i++)
        {
            extraTitles.add(extraDdInfos.get(i).extraTitle);
            // Each cost is shown with a "¥ " prefix after PriceUtil.formatPrice.
            String kind = "¥ " + PriceUtil.formatPrice(extraDdInfos.get(i).addExtraCost, false);
            extraCosts.add(kind);
        }

        // Rows are recycled, so the extra views from the order this row showed before must be
        // removed; otherwise they pile up on each bind.
        holder.showTopInfo.removeAllViews();
        for (int i = 0; i < extraTitles.size(); i++)
        {
            // Inflating with a null parent means the inflated root's layout_ attributes are not
            // applied when the view is added to showTopInfo.
            View view = inflater.inflate(R.layout.add_top_info, null);
            TextView tvKey = (TextView) view.findViewById(R.id.key);
            TextView tvValue = (TextView) view.findViewById(R.id.value);
            tvKey.setText(extraTitles.get(i));
            tvValue.setText(extraCosts.get(i));
            holder.showTopInfo.addView(view);
        }

        holder.icon.setImageResource(R.drawable.tab_user_selector);
        // Exact comparison with 0.0f decides visibility. Example: addChajia 12.5f shows "¥ 12.50".
        if (orderDetail.addChajia != 0.0f)
        {
            holder.showExPrice.setVisibility(View.VISIBLE);
            // new Formatter() formats with the default locale, so the decimal separator follows
            // the device settings.
            String addPrice = new Formatter().format("%.2f", orderDetail.addChajia).toString();
            holder.receivingAddSubprice.setText("¥ " + addPrice);
        }
        else
        {
            holder.showExPrice.setVisibility(View.GONE);
        }

        if (orderDetail.qty == 1.0f)
        {
            holder.qtyShow.setVisibility(View.GONE);
        }
        else
        {
            holder.qtyShow.setVisibility(View.VISIBLE);
            holder.qtyTitle.setText("购买份数");
            holder.receivingQty.setText("x " + orderDetail.qty + "份");
        }

        // The fee and deposit appear together and only when addExtraFee is nonzero. The deposit
        // text ends with ")".
        if (orderDetail.addExtraFee == 0.0f)
        {
            holder.showExFee.setVisibility(View.GONE);
        }
        else
        {
            holder.showExFee.setVisibility(View.VISIBLE);
            String addFee = new Formatter().format("%.2f", orderDetail.addExtraFee).toString();
            holder.extraFee.setText("¥ " + addFee);
            String deposit = new Formatter().format("%.2f", orderDetail.buyExtraDeposit).toString();
            holder.extraDeposit.setText("¥ " + deposit + ")");
        }
        holder.productName.setText(buildOrderTitle(orderDetail));

        // The worker-level block shows only for a nonzero amount. ddSubprice uses plain float
        // concatenation, not %.2f, so 5.0f prints as "¥ 5.0".
        if (orderDetail.buyWorkerLevelAmount == 0.0f)
        {
            holder.ddFee.setVisibility(View.GONE);
        }
        else
        {
            holder.ddFee.setVisibility(View.VISIBLE);
            holder.ddMoney.setVisibility(View.VISIBLE);
            holder.ddLevel.setVisibility(View.VISIBLE);
            holder.ddSubprice.setVisibility(View.VISIBLE);
            holder.ddLevel.setText(orderDetail.requireWorkerLevel);
            holder.ddSubprice.setText("¥ " + orderDetail.buyWorkerLevelAmount);
        }
        holder.addServer.setVisibility(View.GONE);
        holder.productSubname.setText("增值服务");
        holder.productSubprice.setVisibility(View.GONE);
        // The subprice is amount minus price with two decimals (amount 30, price 25 gives "¥
        // 5.00"). The view was just hidden, so the text shows only if a caller makes it visible.
        String Price = new Formatter().format("%.2f", orderDetail.amount - orderDetail.price).toString();
        holder.productSubprice.setText("¥ " + Price);

        // While isTakeOrder is false, a fixed waiting label replaces the seller name.
        if (!orderDetail.isTakeOrder)
        {
            holder.codeName.setText("等待接单");
        }
        else
        {
            holder.codeName.setText(orderDetail.seller);
        }
    }

    /**
     * Reads the outer orders list directly. getItem returns null and getItemId returns 0, so
     * callers use orders.get(position) instead.
     */
    class OrderAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            return orders == null ? 0 : orders.size();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            // ViewHolder pattern: views are looked up once per inflated row and kept in the tag.
            // Because recycled rows keep the state of their last order, each branch below has to
            // reset every view it changes.
            if (convertView == null)
            {
                // Inflated with a null parent, so the row root's layout_ attributes are not
                // applied.
                convertView = inflater.inflate(R.layout.list_item_chargeback, null);
                holder = new ViewHolder();

                holder.icon = (ImageView) convertView.findViewById(R.id.iv_chargeback_icon);
                holder.gloryView = (LinearLayout) convertView.findViewById(R.id.ll_gloryView);
                holder.showTopInfo = (LinearLayout) convertView.findViewById(R.id.ll_showTopInfo);

                holder.youHui = (LinearLayout) convertView.findViewById(R.id.ll_youHui);
                holder.qtyShow = (LinearLayout) convertView.findViewById(R.id.ll_qtyShow);

                holder.addServer = (LinearLayout) convertView.findViewById(R.id.ll_addSerever);
                holder.ddFee = (LinearLayout) convertView.findViewById(R.id.ll_ddFee);
                holder.showExFee = (LinearLayout) convertView.findViewById(R.id.ll_showExFee);
                holder.showExPrice = (LinearLayout) convertView.findViewById(R.id.ll_showEXPrice);

                holder.codeName = (TextView) convertView.findViewById(R.id.tv_chargeback_codename);
                holder.receivingAddSubprice = (TextView) convertView.findViewById(R.id.tv_receving_product_addSubprice);
                holder.payForing = (TextView) convertView.findViewById(R.id.tv_back_payforing);
                holder.productPicture = (ImageView) convertView.findViewById(R.id.iv_chargeback_product_picture);
                holder.productName = (TextView) convertView.findViewById(R.id.tv_chargeback_product_name);
                holder.productName9 = (TextView) convertView.findViewById(R.id.tv_chargeback_product_name9);
                holder.productSubname = (TextView) convertView.findViewById(R.id.tv_chargeback_product_subname);
                holder.productPrice = (TextView) convertView.findViewById(R.id.tv_chargeback_product_price);
                holder.productSubprice = (TextView) convertView.findViewById(R.id.tv_chargeback_product_subprice);
                holder.productTotalPrice = (TextView) convertView.findViewById(R.id.tv_chargeback_product_totalprice);
                holder.receiverRole = (TextView) convertView.findViewById(R.id.tv_chargeback_receiver_role);
                holder.productSubpriceYouhui = (TextView) convertView
                        .findViewById(R.id.tv_chargeback_product_subpriceyouhui);
                holder.ddMoney = (TextView) convertView.findViewById(R.id.tv_chargeback_product_DDMoney);
                holder.ddLevel = (TextView) convertView.findViewById(R.id.tv_chargeback_product_DDLevel);
                holder.ddSubprice = (TextView) convertView.findViewById(R.id.tv_chargeback_product_DDsubprice);
                holder.extraDeposit = (TextView) convertView.findViewById(R.id.tv_back_product_extraDeposit);
                holder.extraFee = (TextView) convertView.findViewById(R.id.tv_back_product_extraFee);
                holder.qtyTitle = (TextView) convertView.findViewById(R.id.qty_title);
                holder.receivingQty = (TextView) convertView.findViewById(R.id.tv_receving_product_qty);
                holder.payforCommit = (TextView) convertView.findViewById(R.id.tv_payfor_commit);
                holder.accountInfo = (TextView) convertView.findViewById(R.id.tv_accountInfo);
                holder.receiverRoleLayout = (LinearLayout) convertView.findViewById(R.id.ll_receiver_role);

                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            // With an empty list the row is returned unbound.
            if (orders.size() > 0 && orders != null)
            {
                final OrderDetail orderDetail = orders.get(position);
                // Rows whose gameName equals "glory" hide gloryView and the unit price. Other rows
                // show them again, which undoes the state left by a recycled row.
                if (orderDetail.gameName.equals("glory"))
                {
                    holder.gloryView.setVisibility(View.GONE);
                    holder.productPrice.setVisibility(View.GONE);
                }
                else
                {
                    holder.gloryView.setVisibility(View.VISIBLE);
                    holder.productPrice.setVisibility(View.VISIBLE);
                }

                final String name3 = orderDetail.buyer.role;
                final String name2 = orderDetail.buyer.server;

                holder.productName9.setText(orderDetail.title);
                holder.receiverRole.setText(orderDetail.buyer.role);
                // Exact zero check. Example: totalDiscount 3.0f shows "- ¥ 3.00".
                if (orderDetail.totalDiscount == 0.0f)
                {
                    holder.youHui.setVisibility(View.GONE);
                }
                else
                {
                    holder.youHui.setVisibility(View.VISIBLE);
                    String discount = new Formatter().format("%.2f", orderDetail.totalDiscount).toString();
                    holder.productSubpriceYouhui.setText("- ¥ " + discount);
                }

                // Only a non-empty urlImage is passed to ImageLoaderUtils.
                if (orderDetail.urlImage.length() > 0)
                {
                    ImageLoaderUtils.displayImageOrResource(orderDetail.urlImage, holder.productPicture);
                }

                // Both views are reset to visible on each bind because some saleType branches
                // below hide them.
                holder.accountInfo.setVisibility(View.VISIBLE);
                holder.productName.setVisibility(View.VISIBLE);

                // Layout of the row depends on the order's sale type
                if (orderDetail.saleType == 1)
                {
                    // Each branch calls one bind helper first and then overrides the views that
                    // helper set, so moving a line above the helper call would let the helper
                    // overwrite it.
                    holder.receiverRoleLayout.setVisibility(View.VISIBLE);
                    bindValueAddedItem(holder, orderDetail, name3, name2);
                    holder.addServer.setVisibility(View.GONE);
                    // Visible here because bindValueAddedItem has just filled showTopInfo with the
                    // extra-service rows.
                    holder.showTopInfo.setVisibility(View.VISIBLE);
                    holder.productName.setText(buildOrderTitle(orderDetail));
                    String price = new Formatter().format("%.2f", orderDetail.price).toString();
                    holder.productPrice.setText("¥ " + price);
                }
                else if (orderDetail.saleType == 0)
                {
                    holder.receiverRoleLayout.setVisibility(View.VISIBLE);
                    // Pending-style layout; bindPendingItem leaves addServer visible and this
                    // branch does not hide it.
                    bindPendingItem(holder, orderDetail, name3, name2);
                    holder.showTopInfo.setVisibility(View.GONE);
                    holder.productName.setText(buildOrderTitle(orderDetail));
                    String price = new Formatter().format("%.2f", orderDetail.price).toString();
                    holder.productPrice.setText("¥ " + price);
                }
                else if (orderDetail.saleType == 2)
                {
                    holder.receiverRoleLayout.setVisibility(View.VISIBLE);
                    // saleType 2 keeps the addServer row that bindDefaultItem made visible, unlike
                    // the other bindDefaultItem branches.
                    bindDefaultItem(holder, orderDetail, name3, name2);
                    holder.showTopInfo.setVisibility(View.GONE);
                    holder.productName.setText(buildOrderTitle(orderDetail));
                    String price = new Formatter().format("%.2f", orderDetail.price).toString();
                    holder.productPrice.setText("¥ " + price);
                }
                else if (orderDetail.saleType == 4)
                {
                    holder.receiverRoleLayout.setVisibility(View.GONE);
                    bindDefaultItem(holder, orderDetail, name3, name2);
                    holder.addServer.setVisibility(View.GONE);
                    holder.showTopInfo.setVisibility(View.GONE);
                    // A fixed label replaces the buyer-based title for saleType 4, and the
                    // receiver-role row is hidden.
                    holder.productName.setText("平台直充");
                    // Unit price is float division without formatting: amount 10 and qty 4 give "¥
                    // 2.5"; qty 0 gives "¥ Infinity", or "¥ NaN" when amount is also 0.
                    holder.productPrice.setText("¥ " + orderDetail.amount / orderDetail.qty);
                }
                else if (orderDetail.saleType == 3)
                {
                    holder.receiverRoleLayout.setVisibility(View.VISIBLE);
                    bindDefaultItem(holder, orderDetail, name3, name2);
                    holder.addServer.setVisibility(View.GONE);
                    holder.showTopInfo.setVisibility(View.GONE);
                    String price = new Formatter().format("%.2f", orderDetail.price).toString();
                    holder.productPrice.setText("¥ " + price);
                    // accountInfo is hidden only for type 3; it is shown again before the branches
                    // for every other type.
                    holder.accountInfo.setVisibility(View.GONE);
                }
                else if (orderDetail.saleType == 5)
                {
                    holder.receiverRoleLayout.setVisibility(View.VISIBLE);
                    bindDefaultItem(holder, orderDetail, name3, name2);
                    holder.addServer.setVisibility(View.GONE);
                    holder.showTopInfo.setVisibility(View.GONE);
                    String price = new Formatter().format("%.2f", orderDetail.price).toString();
                    holder.productPrice.setText("¥ " + price);
                }
                else if (orderDetail.saleType == 31)
                {
                    holder.receiverRoleLayout.setVisibility(View.VISIBLE);
                    // Sets receiverRole again, to the same value it was given before the branches.
                    holder.receiverRole.setText(orderDetail.buyer.role);
                    bindDefaultItem(holder, orderDetail, name3, name2);
                    holder.addServer.setVisibility(View.GONE);
                    holder.showTopInfo.setVisibility(View.GONE);
                    String price = new Formatter().format("%.2f", orderDetail.price).toString();
                    holder.productPrice.setText("¥ " + price);
                    // productName is hidden here; it is made visible again before the branches for
                    // every other type.
                    holder.productName.setVisibility(View.GONE);
                }
                else if (orderDetail.saleType == 30)
                {
                    holder.receiverRoleLayout.setVisibility(View.VISIBLE);
                    holder.receiverRole.setText(orderDetail.buyer.role);
                    bindDefaultItem(holder, orderDetail, name3, name2);
                    holder.showTopInfo.setVisibility(View.GONE);
                    holder.addServer.setVisibility(View.GONE);
                    String price = new Formatter().format("%.2f", orderDetail.price).toString();
                    holder.productPrice.setText("¥ " + price);
                    holder.productName.setVisibility(View.GONE);
                }
                else if (orderDetail.saleType == 6)
                {
                    holder.receiverRoleLayout.setVisibility(View.GONE);
                    bindDefaultItem(holder, orderDetail, name3, name2);
                    holder.addServer.setVisibility(View.GONE);
                    holder.showTopInfo.setVisibility(View.GONE);
                    String price = new Formatter().format("%.2f", orderDetail.price).toString();
                    holder.productPrice.setText("¥ " + price);
                    holder.productName.setVisibility(View.GONE);
                }
                else if (orderDetail.saleType == 7)
                {
                    holder.receiverRoleLayout.setVisibility(View.VISIBLE);
                    holder.receiverRole.setText(orderDetail.buyer.role);
                    bindDefaultItem(holder, orderDetail, name3, name2);
                    // Replaces the quantity label and text that bindDefaultItem set, with hours as
                    // the unit. qtyShow keeps bindDefaultItem's visibility, so it stays hidden
                    // when qty is exactly 1.
                    holder.qtyTitle.setText("时长");
                    holder.receivingQty.setText("x " + orderDetail.qty + "小时");
                    holder.addServer.setVisibility(View.GONE);
                    holder.showTopInfo.setVisibility(View.GONE);
                    String price = new Formatter().format("%.2f", orderDetail.price).toString();
                    holder.productPrice.setText("¥ " + price);
                    holder.productName.setVisibility(View.GONE);
                }
                else if (orderDetail.saleType == 8)
                {
                    // Same layout as saleType 1: value-added extras plus the buyer-based title.
                    holder.receiverRoleLayout.setVisibility(View.VISIBLE);
                    bindValueAddedItem(holder, orderDetail, name3, name2);
                    holder.addServer.setVisibility(View.GONE);
                    holder.showTopInfo.setVisibility(View.VISIBLE);
                    holder.productName.setText(buildOrderTitle(orderDetail));
                    String price = new Formatter().format("%.2f", orderDetail.price).toString();
                    holder.productPrice.setText("¥ " + price);
                }

                // The total shown in every row is amount formatted to two decimals, whatever the
                // saleType.
                String TotalPrice = new Formatter().format("%.2f", orderDetail.amount).toString();
                holder.productTotalPrice.setText("合计 ¥ " + TotalPrice);

                // A new listener is set on each bind so it captures this row's position; the order
                // is looked up again from orders when the user clicks.
                holder.payforCommit.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        DetailBackFragment fragment = new DetailBackFragment();
                        fragment.setRefundInfo(orders.get(position).orderNo, orders.get(position).amount);
                        FragmentNavigator.gotoFragment(host, fragment, 0, false);
                    }
                });

                // For refundState 0, the label depends on applyRole 1 or 2. For any other
                // applyRole, the text is not set here and stays as it was in the recycled row.
                if (orderDetail.refundState == 0)
                {
                    if (orderDetail.applyRole == 1)
                    {
                        holder.payForing.setText("买家发起退单");
                    }
                    else if (orderDetail.applyRole == 2)
                    {
                        holder.payForing.setText("卖家发起退单");
                    }
                }
                else
                {
                    // Any nonzero refundState gets the same fixed label.
                    holder.payForing.setText("客服协调中");
                }

                // Re-bound on each bind for the same reason as the commit button; it opens the
                // account-info screen for this row's order number.
                holder.accountInfo.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        LookAccountInfoFragment fragment = new LookAccountInfoFragment();
                        fragment.setOrderNo(orders.get(position).orderNo);
                        FragmentNavigator.gotoFragment(host, fragment, 0, false);
                    }
                });
            }
            return convertView;
        }
    }

    /**
     * Holds the view references looked up once per inflated row; getView stores it in the row's
     * tag and reads it back for recycled rows.
     */
    class ViewHolder
    {
        LinearLayout qtyShow;
        LinearLayout addServer;
        LinearLayout receiverRoleLayout;
        LinearLayout showTopInfo;
        ImageView icon;
        LinearLayout gloryView;
        TextView codeName;
        TextView receivingAddSubprice;
        LinearLayout youHui;
        LinearLayout ddFee;
        LinearLayout showExFee;
        LinearLayout showExPrice;
        TextView payForing;
        ImageView productPicture;
        TextView productName;
        TextView productName9;
        TextView productSubname;
        TextView productPrice;
        TextView receiverRole;
        TextView productSubprice;
        TextView productTotalPrice;
        TextView productSubpriceYouhui;
        TextView ddMoney;
        TextView ddLevel;
        TextView ddSubprice;
        TextView extraDeposit;
        TextView extraFee;
        TextView qtyTitle;
        TextView receivingQty;
        TextView payforCommit;
        TextView accountInfo;
    }
}
