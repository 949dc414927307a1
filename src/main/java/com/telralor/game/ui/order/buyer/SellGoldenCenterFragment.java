/*
 * Shows the orders returned by the list_seller_orders2 endpoint in a pull-to-refresh ListView,
 * with a prompt layout in place of the list when there are none. createView inflates the layout,
 * wires the views in initViews and starts loadOrders. The request callback fills the shared orders
 * list, and updateListState redraws the adapter and picks either the list or the prompt.
 * OrderAdapter renders each order from that same list, choosing fields by saleType, and a row tap
 * opens DetailOrderBackFragment for that order number. Pull to refresh goes through refreshData,
 * which starts a new load only while none is running.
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
 *    收购中心
 */
public class SellGoldenCenterFragment extends OrderPageBase{

    /**
     * Root of the inflated layout; initViews looks up every child view through it, so it must be
     * set before initViews runs.
     */
    private View rootView;

    /**
     * Kept from createView so the adapter can inflate row layouts later, when getView builds a new
     * row.
     */
    private LayoutInflater inflater;

    private ListView listView;

    /**
     * Reads orders directly, so any change to orders must be followed by notifyDataSetChanged
     * before it shows on screen.
     */
    private OrderAdapter orderAdapter;

    //标记数据列表是否正在加载
    private boolean isLoading = false;


    /**
     * Single list shared by the adapter, the row click handler and the request callback; each load
     * clears it and fills it in place, and it is never replaced.
     */
    private List<OrderDetail> orders = new ArrayList<OrderDetail>();

    @Override
    protected View createView(LayoutInflater inflater,
                              @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        this.inflater = inflater;
        // With attachToRoot false the inflater does not add the view to container; the returned
        // view is handed back to the caller instead.
        rootView = inflater.inflate(R.layout.fragment_sell_golden, container, false);

        initViews();

        // initViews must come first, because loadOrders calls notifyDataSetChanged on the adapter
        // that initViews creates.
        loadOrders();

        return rootView;
    }


    /**
     * Prompt shown in place of the list when orders is empty; only updateListState toggles it.
     */
    private LinearLayout warmPromptLayout;
    private RefreshLayout refreshLayout;
    private void initViews() {

        refreshLayout = (RefreshLayout) rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                refreshData();
                // The refresh indicator closes after a fixed 2000 ms delay, whether or not the
                // request has returned by then; the rows themselves change only in onResult.
                refreshLayout.finishRefresh(2000);
            }
        });

        warmPromptLayout = (LinearLayout) rootView.findViewById(R.id.ll_warm_prompt);

        listView = (ListView) rootView.findViewById(R.id.listview_sellGolden);
        orderAdapter = new OrderAdapter();
        listView.setAdapter(orderAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DetailOrderBackFragment fragment = new DetailOrderBackFragment();
                // The tapped position indexes orders directly rather than going through getItem,
                // which returns null.
                fragment.setOrderNo(orders.get(position).orderNo);
                FragmentNavigator.gotoFragment(SellGoldenCenterFragment.this.host, fragment, 0, false);
            }
        });

    }

    /**
     * Each call sends one request, and onResult fills orders; results never merge with earlier
     * rows because the list is emptied first.
     */
    private void loadOrders() {
        // This is set before the request is sent, so a pull to refresh during the request is
        // ignored by refreshData.
        isLoading = true;
        // The list is cleared before the request and the adapter is told at once, so no rows are
        // shown until the result arrives.
        orders.clear();
        orderAdapter.notifyDataSetChanged();

        String getUrl = String.format("%s/order/list_seller_orders2", MallRequest.apiUrl);
        MallRequest request = new MallRequest(getUrl, 1);
        request.addParam("tab", "shougou");
        request.execute(new MallRequest.ResultCallback() {

            @Override
            public boolean isAlive() {

                // Reports whether this fragment's view still exists, using the check from the base
                // class.
                return SellGoldenCenterFragment.this.isViewAlive();
            }

            @Override
            public void onResult(Object object, String info, JSONObject jsonObject, boolean success) {

                // The flag is cleared before parsing so that a failed or empty response still lets
                // refreshData start a new load.
                isLoading = false;
                // Rows are parsed only when success is true. Otherwise the list stays as cleared
                // by loadOrders and updateListState shows the empty prompt.
                if (success) {
                    try {

                        // A missing "items" key throws JSONException here, which is caught below
                        // and leaves the list empty.
                        JSONArray itemArray = (JSONArray) jsonObject.get("items");
                        if (itemArray != null ) {
                            if (itemArray.length()>0){
                                // Each element becomes one OrderDetail, appended in response
                                // order; if reading an element throws JSONException, rows added
                                // before it stay and the rest are skipped.
                                for (int i = 0; i < itemArray.length(); ++i) {
                                    JSONObject itemJsonInfo = itemArray.getJSONObject(i);
                                    OrderDetail orderDetail = new OrderDetail();
                                    orderDetail.parse(itemJsonInfo);
                                    orders.add(orderDetail);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Runs after both success and failure, so every response ends with the list or the
                // prompt being updated.
                updateListState();
            }
        });
    }

    /**
     * Notifies the adapter first, then shows the list when orders has at least one row and the
     * prompt when it has none; for example, a response with three items shows three rows and hides
     * the prompt.
     */
    private void updateListState() {
        orderAdapter.notifyDataSetChanged();
        if (orders.size()==0){
            listView.setVisibility(View.GONE);
            warmPromptLayout.setVisibility(View.VISIBLE);
        }else{
            listView.setVisibility(View.VISIBLE);
            warmPromptLayout.setVisibility(View.GONE);
        }

    }

    class OrderAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // An empty orders list gives zero rows, which is the same case in which
            // updateListState hides the list.
            return orders == null ? 0: orders.size();
        }
        @Override
        public Object getItem(int position) {
            // getItem and getItemId return fixed values; nothing in this class reads them.
            return null;
        }
        @Override
        public long getItemId(int position) {
            return 0;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Recycled rows reuse their ViewHolder through the view tag.
            if (convertView == null){
                // With a null parent, the inflater does not apply layout params from the row's
                // root element.
                convertView = inflater.inflate(R.layout.list_item_sellgolden,null);

                viewHolder = new ViewHolder();
                //收购商品图片
                viewHolder.ivProductPicture = (ImageView) convertView.findViewById(R.id.iv_sellgolden_product_picture);
                //卖家标识
                viewHolder.tvCodename = (TextView) convertView.findViewById(R.id.tv_sellgolden_codename);
                //支付状态
                viewHolder.tvPayStatus = (TextView) convertView.findViewById(R.id.tv_payforing);
                //订单号
                viewHolder.tvOrderNo = (TextView) convertView.findViewById(R.id.tv_sellgolden_receiver_orderno);
                //商品名称
                viewHolder.tvProductName = (TextView) convertView.findViewById(R.id.tv_sellgolden_product_name);
                //商品副标题
                viewHolder.tvProductSubname = (TextView) convertView.findViewById(R.id.tv_sellgolden_product_subname);
                //单价
                viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tv_sellgolden_product_price);
                //收货角色
                viewHolder.tvReceiverRole = (TextView) convertView.findViewById(R.id.tv_sellgolden_receiver_role);

                convertView.setTag(viewHolder);
            }else{
                // The tag is set whenever a row is inflated, so every recycled row this adapter
                // gets back carries a ViewHolder.
                viewHolder = (ViewHolder) convertView.getTag();
            }


            // position comes from the list view and stays below getCount, so it indexes orders
            // directly.
            OrderDetail orderInfo = orders.get(position);

            // A recycled row starts as blank as a new one, so no field of the order it showed
            // before stays. Each saleType then fills its own set of fields.
            viewHolder.tvReceiverRole.setText("");
            viewHolder.tvCodename.setText("");
            viewHolder.tvOrderNo.setText("");
            viewHolder.tvPayStatus.setText("");
            viewHolder.ivProductPicture.setImageDrawable(null);
            viewHolder.tvProductName.setVisibility(View.VISIBLE);
            // saleType 1, 2, 3 and 5 show region and server, the title and the price; they leave
            // role, codename, order number, status and picture as reset above.
            if (orderInfo.saleType == 1){
                viewHolder.tvProductName.setText(orderInfo.buyer.region + " - " + orderInfo.buyer.server);
                viewHolder.tvProductSubname.setText(orderInfo.title);
                // %.2f rounds price to two decimals, so 12.5 gives "12.50" and the text "¥ 12.50";
                // the formatter uses the default locale, so the decimal separator follows the
                // device setting.
                String strPrice = new Formatter().format("%.2f", orderInfo.price).toString();
                viewHolder.tvPrice.setText("¥ " + strPrice);
            }else if (orderInfo.saleType == 0){
                viewHolder.tvProductName.setText(orderInfo.buyer.region + " - " + orderInfo.buyer.server);
                viewHolder.tvProductSubname.setText(orderInfo.title);
                String strPrice = new Formatter().format("%.2f", orderInfo.price).toString();
                viewHolder.tvPrice.setText("¥ " + strPrice);
                viewHolder.tvReceiverRole.setText(orderInfo.sellerRole);
                viewHolder.tvCodename.setText(orderInfo.buyer.role);
                viewHolder.tvOrderNo.setText(orderInfo.orderNo);

                // A state outside 0, 1, 2, 3 and 99 leaves the status blank.
                if (orderInfo.state == 0){
                    viewHolder.tvPayStatus.setText("等待发货");
                }else if(orderInfo.state == 2){
                    viewHolder.tvPayStatus.setText("确认收货");
                }else if (orderInfo.state == 3){
                    viewHolder.tvPayStatus.setText("已完成");
                }else if(orderInfo.state == 99){
                    viewHolder.tvPayStatus.setText("退单");
                }else if (orderInfo.state == 1){
                    viewHolder.tvPayStatus.setText("等待收货");
                }
                // The image is loaded only when the URL is non-empty. An empty URL leaves the
                // picture blank.
                if (orderInfo.urlImage.length() > 0){
                    ImageLoaderUtils.displayImageOrResource(orderInfo.urlImage, viewHolder.ivProductPicture);
                }
            }else if (orderInfo.saleType == 2){
                viewHolder.tvProductName.setText(orderInfo.buyer.region + " - " + orderInfo.buyer.server);
                viewHolder.tvProductSubname.setText(orderInfo.title);
                String strPrice = new Formatter().format("%.2f", orderInfo.price).toString();
                viewHolder.tvPrice.setText("¥ " + strPrice);
            }else if (orderInfo.saleType == 4){
                viewHolder.tvProductName.setText(orderInfo.buyer.region + " - " + orderInfo.buyer.server);
                viewHolder.tvProductSubname.setText("直充平台");
                // saleType 4 shows a fixed subtitle and the amount divided by qty, joined to the
                // text without the two-decimal formatting the other types use.
                viewHolder.tvPrice.setText("¥ " + orderInfo.amount / orderInfo.qty);
            }else if (orderInfo.saleType == 3){
                viewHolder.tvProductName.setText(orderInfo.buyer.region + " - " + orderInfo.buyer.server);
                viewHolder.tvProductSubname.setText(orderInfo.title);
                String strPrice = new Formatter().format("%.2f", orderInfo.price).toString();
                viewHolder.tvPrice.setText("¥ " + strPrice);
            }else if(orderInfo.saleType == 5){
                viewHolder.tvProductName.setText(orderInfo.buyer.region + " - " + orderInfo.buyer.server);
                viewHolder.tvProductSubname.setText(orderInfo.title);
                String strPrice = new Formatter().format("%.2f", orderInfo.price).toString();
                viewHolder.tvPrice.setText("¥ " + strPrice);
            }else if(orderInfo.saleType ==31){
                viewHolder.tvProductName.setVisibility(View.GONE);
                viewHolder.tvProductSubname.setText(orderInfo.title);
                String strPrice = new Formatter().format("%.2f", orderInfo.price).toString();
                viewHolder.tvPrice.setText("¥ " + strPrice);
            }else if(orderInfo.saleType ==30){
                viewHolder.tvProductName.setVisibility(View.GONE);
                viewHolder.tvProductSubname.setText(orderInfo.title);
                String strPrice = new Formatter().format("%.2f", orderInfo.price).toString();
                viewHolder.tvPrice.setText("¥ " + strPrice);
            }else if(orderInfo.saleType ==6){
                viewHolder.tvProductName.setVisibility(View.GONE);
                viewHolder.tvProductSubname.setText(orderInfo.title);
                String strPrice = new Formatter().format("%.2f", orderInfo.price).toString();
                viewHolder.tvPrice.setText("¥ " + strPrice);
            }else if(orderInfo.saleType ==7){
                viewHolder.tvProductName.setVisibility(View.GONE);
                viewHolder.tvProductSubname.setText(orderInfo.title);
                String strPrice = new Formatter().format("%.2f", orderInfo.price).toString();
                viewHolder.tvPrice.setText("¥ " + strPrice);
            }

            return convertView;
        }
    }

    /**
     * Holds the row's child views, so a recycled row skips the findViewById lookups.
     */
    class ViewHolder {
        ImageView ivProductPicture;
        TextView tvProductName;
        TextView tvProductSubname;
        TextView tvPrice;
        TextView tvReceiverRole;
        TextView tvCodename;
        TextView tvPayStatus;
        TextView tvOrderNo;
    }

    @Override
    public void onVisibilityChanged(int visibility) {

    }

    @Override
    public void refreshData() {

        // isLoading is cleared only in onResult, so refreshData can start a new load again only
        // after a response has arrived.
        if (!isLoading) {
            orders.clear();
            loadOrders();
        }
    }
}
