/*
 * Fetches the buyer's completed orders from the mall API, parses each returned item into an
 * OrderDetail and shows them in a list, with a prompt layout in place of the list when there are
 * none. loadOrders sends the request and its callback refills the shared orders list, then
 * refreshEmptyState notifies the inner OrderAdapter and swaps list and prompt visibility. The
 * adapter builds each row by saleType, delegating the fee, quantity and delivery rows to
 * bindSaleInfo, bindQtyInfo or bindMultiItems and then adjusting visibility itself. Loads start on
 * view creation, on becoming visible and on pull-to-refresh, and tapping a row or a row link opens
 * a detail fragment through FragmentNavigator.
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
import com.telralor.game.manager.data.game.GameTypes;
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

public class FinishedCenterFragment extends OrderPageBase {
    private RefreshLayout refreshLayout;
    private View rootView;
    private ListView listView;

    /**
     * Shown instead of the list by refreshEmptyState whenever orders is empty after a reply.
     */
    private LinearLayout warmPromptLayout;

    /**
     * Owned by this fragment and read directly by the adapter. It is cleared and refilled only in
     * the request callback.
     */
    private List<OrderDetail> orders = new ArrayList<OrderDetail>();
    /**
     * True from the moment loadOrders sends a request until its callback runs; only refreshData
     * consults it, so creation and visibility changes can still start a second request.
     */
    private boolean loading = false;
    private FinishedCenterFragment.OrderAdapter adapter;
    /**
     * Kept from createView because the adapter and bindMultiItems inflate row layouts with it
     * after createView has returned.
     */
    private LayoutInflater inflater;

    /**
     * Stores the inflater before initViews so the adapter has it, and builds the views before
     * loadOrders, because the reply touches adapter, listView and warmPromptLayout.
     */
    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container,
                              @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        this.rootView = inflater.inflate(R.layout.fragment_finished_center, container, false);
        initViews();
        // The first load starts here; rows appear only after the asynchronous reply reaches
        // refreshEmptyState.
        loadOrders();
        return this.rootView;
    }

    /**
     * Clears the list when the reply arrives, just before refilling it and notifying the adapter.
     * On failure or an unreadable reply the page stays empty and shows the prompt.
     */
    private void loadOrders() {
        loading = true;

        String url = String.format("%s/order/list_buyer_orders2", MallRequest.apiUrl);
        MallRequest request = new MallRequest(url, 1);
        // Asks the list endpoint for the completed tab only; this is the one parameter added to
        // the request.
        request.addParam("tab", "complete");
        request.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return isViewAlive();
            }

            @Override
            public void onResult(Object tag, String url, JSONObject jsonObject, boolean isSuccessed) {
                // The flag is dropped and the list emptied for every reply, successful or not, so
                // a failed request ends with an empty list and the prompt shown.
                loading = false;
                orders.clear();
                if (isSuccessed) {
                    try {
                        // A reply without an items array throws JSONException here, which is
                        // caught below and leaves orders empty.
                        JSONArray ao = (JSONArray) jsonObject.get("items");
                        if (ao != null) {
                            // An empty array adds nothing, so the page falls through to the empty
                            // prompt.
                            if (ao.length() > 0) {
                                int nCount = ao.length();
                                for (int i = 0; i < nCount; i++) {
                                    JSONObject oj = ao.getJSONObject(i);
                                    OrderDetail detail = new OrderDetail();
                                    // Each element is parsed into a fresh OrderDetail; list order
                                    // matches the server's array order, which the click handler
                                    // and adapter rely on through position.
                                    detail.parse(oj);
                                    orders.add(detail);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // If an element fails partway through the array, the orders parsed before
                        // it stay in the list and are still shown.
                        e.printStackTrace();
                    }
                }
                // Runs on every path, including failure, so the adapter and the list/prompt
                // visibility always match the current contents of orders.
                refreshEmptyState();
            }
        });
    }

    /**
     * Wires pull-to-refresh, the empty prompt, the list with its adapter, and row clicks;
     * createView calls it before the first load.
     */
    private void initViews() {
        refreshLayout = (RefreshLayout) rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The 2000 passed next is a time in milliseconds.
                refreshData();
                refreshLayout.finishRefresh(2000);
            }
        });

        warmPromptLayout = (LinearLayout) this.rootView.findViewById(R.id.ll_warm_prompt);
        listView = (ListView) this.rootView.findViewById(R.id.listview_finished);
        // The adapter reads the orders field directly, so refilling that list and calling
        // notifyDataSetChanged is enough to update the rows.
        adapter = new FinishedCenterFragment.OrderAdapter();
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are looked up by position in orders, so the list must not have header views
                // that would shift positions; saleType 7 opens the play-training detail, every
                // other type opens DetailOrderBackFragment in mode 2.
                if (orders.get(position).saleType == 7) {
                    PlayTrainingDetailFragment pFragment = new PlayTrainingDetailFragment();
                    pFragment.setOrderStatus(600);
                    pFragment.setOrderNo(orders.get(position).orderNo);
                    FragmentNavigator.gotoFragment(host, pFragment, 0, false);
                } else {
                    DetailOrderBackFragment backFrg = new DetailOrderBackFragment();
                    backFrg.setMode(2);
                    backFrg.setOrderNo(orders.get(position).orderNo);
                    FragmentNavigator.gotoFragment(host, backFrg, 0, false);
                }
            }
        });
    }

    /**
     * 根据 大区 服务器，构建角色大区属性
     *
     * @param order
     */
    String buildRegionText(final OrderDetail order) {
        // Joins buyer.gameOs, buyer.region and buyer.server in that order with dashes, skipping
        // empty parts: gameOs "iOS", region "A", server "B" gives "iOS-A-B"; an empty gameOs gives
        // "A-B".
        String areaText = "";
        String regionName = order.buyer.server;
        String serverName = order.buyer.region;
        areaText = joinWithDash(areaText, order.buyer.gameOs);
        areaText = joinWithDash(areaText, serverName);
        areaText = joinWithDash(areaText, regionName);
        return areaText;
    }

    /**
     * Appends right to left with a dash only when both are non-empty; null or empty right returns
     * left unchanged. left must be non-null: "" with "x" gives "x", then "x" with "y" gives "x-y".
     */
    String joinWithDash(String left, String right) {
        if (right == null || right.length() == 0) {
            return left;
        }
        if (left.length() > 0) {
            left += "-";
        }
        left += right;
        return left;
    }

    /**
     * Common row setup for most sale types: hides the fee, award, rush and extra-need rows and
     * shows the delivery method; callers may override any of these afterwards.
     */
    private void bindSaleInfo(ViewHolder holder, OrderDetail info) {
        holder.ddFeeLayout.setVisibility(View.GONE); //代练费用
        holder.awardToSellerLayout.setVisibility(View.GONE); //下单奖励
        holder.extraPriceLayout.setVisibility(View.GONE); //加急费用
        // One copy hides the quantity row; otherwise it shows, for example qty 3 as "x 3份".
        if (info.qty == 1) {
            holder.qtyLayout.setVisibility(View.GONE); //购买份数
        } else {
            holder.qtyLayout.setVisibility(View.VISIBLE);
            holder.qtyTitleText.setText("购买份数");
            holder.qtyText.setText("x " + info.qty + "份");
        }
        holder.extraFeeLayout.setVisibility(View.GONE); //额外需求
        holder.addServerLayout.setVisibility(View.VISIBLE); //发货方式
        // The delivery row is made visible here, but most callers hide addServerLayout again right
        // after this returns.
        holder.addSubnameText.setText("发货方式：" + info.deliverType);
        holder.subpriceText.setVisibility(View.GONE);
    }

    /**
     * 数量购买
     *
     * @param holder
     * @param info
     */
    private void bindQtyInfo(ViewHolder holder, OrderDetail info) {
        // Quantity-purchase setup used by saleType 0: like bindSaleInfo, but the quantity row is
        // always hidden.
        holder.ddFeeLayout.setVisibility(View.GONE); //代练费用
        holder.awardToSellerLayout.setVisibility(View.GONE); //下单奖励
        holder.extraPriceLayout.setVisibility(View.GONE); //加急费用
        holder.qtyLayout.setVisibility(View.GONE); //购买份数
        // These texts are filled (quantity followed by unitName, such as 5 and "个" giving "5个")
        // even though the row stays hidden.
        holder.qtyTitleText.setText("购买数量");
        holder.qtyText.setText(info.qty + info.unitName);
        holder.extraFeeLayout.setVisibility(View.GONE); //额外需求
        holder.addServerLayout.setVisibility(View.VISIBLE); //发货方式
        holder.addSubnameText.setText("发货方式：" + info.deliverType);
        holder.subpriceText.setVisibility(View.GONE);
    }

    /**
     * 有多个主加点商品，
     */
    private void bindMultiItems(ViewHolder holder, OrderDetail info) {

        // Each extra item becomes one key/value row, its title paired with its cost formatted
        // through PriceUtil.
        ArrayList<OrderDetail.ExtraDdInfo> algYouhuiTitles = info.extraDdInfos;

        List<String> extraTitl = new ArrayList<String>();
        List<String> extraSubCost = new ArrayList<String>();
        for (int i = 0; i < algYouhuiTitles.size(); i++) {
            extraTitl.add(algYouhuiTitles.get(i).extraTitle);
            extraSubCost.add("¥ " + PriceUtil.formatPrice(algYouhuiTitles.get(i).addExtraCost, false));
        }
        // Rows are recycled, so old extra-item views are removed before adding this order's,
        // otherwise they would pile up on reuse.
        holder.topInfoLayout.removeAllViews();
        for (int i = 0; i < extraTitl.size(); i++) {
            // A null parent means the inflated row gets no layout params from topInfoLayout until
            // addView attaches it.
            View view = inflater.inflate(R.layout.add_top_info, null);
            TextView topInfoTitle = (TextView) view
                    .findViewById(R.id.key);
            TextView topInfoPrice = (TextView) view
                    .findViewById(R.id.value);

            topInfoTitle.setText(extraTitl.get(i));
            topInfoPrice.setText(extraSubCost.get(i));

            holder.topInfoLayout.addView(view);
        }

        // Every optional fee row is shown only for a non-zero amount and explicitly hidden
        // otherwise, so a recycled row never keeps a previous order's fees.
        if (info.addChajia == 0) {
            holder.extraPriceLayout.setVisibility(View.GONE); //加急费用
        } else {
            holder.extraPriceLayout.setVisibility(View.VISIBLE);
            // Amounts are shown with two decimals: 5 becomes "5.00", displayed as "¥ 5.00".
            String money = new Formatter().format("%.2f", info.addChajia).toString();

            holder.addSubpriceText.setText("¥ " + money);
        }

        if (info.qty == 1) {
            holder.qtyLayout.setVisibility(View.GONE); //购买份数
        } else {
            holder.qtyLayout.setVisibility(View.VISIBLE);
            holder.qtyTitleText.setText("购买份数");
            holder.qtyText.setText("x " + info.qty + "份");
        }
        // The delivery row and subtotal are hidden for this layout; the subtotal text is still set
        // below but stays invisible.
        holder.addServerLayout.setVisibility(View.GONE); //发货方式
        holder.subpriceText.setVisibility(View.GONE); //商品总价

        // Subtotal is the order amount minus its price, for example 120 and 100 give "20.00".
        String gameTotalPrice = new Formatter().format("%.2f", info.amount - info.price).toString();
        holder.subpriceText.setText("¥ " + gameTotalPrice);

        // Worker-level fee row: shows the fee and the required worker level only when the fee is
        // non-zero.
        if (info.buyWorkerLevelAmount == 0) {
            holder.ddFeeLayout.setVisibility(View.GONE);
        } else {
            holder.ddFeeLayout.setVisibility(View.VISIBLE);
            String format = new Formatter().format("%.2f", info.buyWorkerLevelAmount).toString();
            holder.ddPriceText.setText("¥ " + format);
            holder.ddLevelText.setText(info.requireWorkerLevel);

        }

        // The extra-need row is driven by addExtraFee alone; when shown, it also displays
        // buyExtraDeposit.
        if (info.addExtraFee == 0) {
            holder.extraFeeLayout.setVisibility(View.GONE); //额外需求
        } else {
            holder.extraFeeLayout.setVisibility(View.VISIBLE);
            String deposit = new Formatter().format("%.2f", info.buyExtraDeposit).toString();
            holder.extraDepositText.setText("¥ " + deposit + ")");
            String extra = new Formatter().format("%.2f", info.addExtraFee).toString();
            holder.extraFeeText.setText("¥ " + extra);
        }

        // The award row appears only when state is 3 and isTakeOrder is set; its link opens the
        // award detail for this order. The caller afterwards hides awardText for these sale types,
        // while the visibility set here on the layout stands.
        if (info.state == 3) {
            if (info.isTakeOrder) {
                holder.awardToSellerLayout.setVisibility(View.VISIBLE);
                holder.awardText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AwardDetailCentreFragment frg = new AwardDetailCentreFragment();
                        frg.setOrderNo(info.orderNo);
                        FragmentNavigator.gotoFragment(host, frg, 0, false);
                    }
                });

            } else {
                holder.awardToSellerLayout.setVisibility(View.GONE);
            }

        } else {
            holder.awardToSellerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reloads each time the page becomes visible, without the loading check that refreshData
     * applies.
     */
    @Override
    public void onVisibilityChanged(int visibility) {
        if (visibility == View.VISIBLE) {
            loadOrders();
        }
    }

    @Override
    public void refreshData() {
        // Skipped while a load is pending.
        if (!loading) {
            loadOrders();
        }
    }

    /**
     * Called from the request callback after orders changes; notifies the adapter first so the
     * rows match the list before it is shown.
     */
    private void refreshEmptyState() {
        adapter.notifyDataSetChanged();
        if (orders.size() == 0) {
            this.listView.setVisibility(View.GONE);
            this.warmPromptLayout.setVisibility(View.VISIBLE);
        } else {
            this.listView.setVisibility(View.VISIBLE);
            this.warmPromptLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Caches a row's views, built once per inflated row and stored as its tag so recycled rows
     * skip the findViewById lookups.
     */
    class ViewHolder {
        LinearLayout gloryView;  //荣耀view
        LinearLayout topInfoLayout;  //add top info
        LinearLayout awardToSellerLayout;  //下单奖励：
        LinearLayout extraFeeLayout;  //额外需求
        LinearLayout extraPriceLayout;  //加急费用
        LinearLayout qtyLayout;  //购买份数
        LinearLayout addServerLayout;  //发货方式
        LinearLayout ddFeeLayout;  //代练费
        LinearLayout youhuiLayout;  //优惠
        LinearLayout receiverRoleLayout;  //接单方所在账号

        ImageView iconImage;
        ImageView productImage; //商品图片
        TextView codeNameText;
        TextView productNameText;
        TextView productSubnameText;
        TextView addSubnameText;
        TextView priceText; //价格
        TextView subpriceText;
        TextView youhuiPriceText; //优惠价格
        TextView ddLevelText; //代练等级
        TextView ddPriceText; //代练费
        TextView receiverRoleText; //接单方
        TextView totalPriceText; //支付总额
        TextView extraDepositText; //额外需求费用
        TextView extraFeeText; //额外需求费用
        TextView qtyText; //购买份数
        TextView qtyTitleText; //购买份数中，用于显示数量，时间
        TextView addSubpriceText; //加急费用
        TextView awardText; //awardto seller
        TextView playRegionsText; //接单方
        TextView lookAccountText; //查看账号
        TextView lookWuliuText; //查看物流
    }

    /**
     * Backs the list with the fragment's orders field directly; row layout and visibility depend
     * on each order's saleType.
     */
    class OrderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Count comes straight from orders, so changes to that list appear only after
            // notifyDataSetChanged.
            return orders == null ? 0 : orders.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            final OrderDetail info;
            ViewHolder holder;
            // A new row is inflated and its holder filled only when the list has no view to
            // recycle; recycled rows reuse the holder from the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_finished, null);
                holder = new ViewHolder();
                holder.gloryView = (LinearLayout) convertView.findViewById(R.id.ll_gloryView);
                holder.topInfoLayout = (LinearLayout) convertView.findViewById(R.id.ll_showTopInfo);
                holder.awardToSellerLayout = (LinearLayout) convertView.findViewById(R.id.ll_awardToSeller);
                holder.extraFeeLayout = (LinearLayout) convertView.findViewById(R.id.ll_showExFee);
                holder.extraPriceLayout = (LinearLayout) convertView.findViewById(R.id.ll_showEXPrice);
                holder.qtyLayout = (LinearLayout) convertView.findViewById(R.id.ll_qtyShow);
                holder.addServerLayout = (LinearLayout) convertView.findViewById(R.id.ll_addServer);
                holder.ddFeeLayout = (LinearLayout) convertView.findViewById(R.id.ll_DDFee);
                holder.youhuiLayout = (LinearLayout) convertView.findViewById(R.id.ll_youHui);
                holder.iconImage = (ImageView) convertView.findViewById(R.id.iv_finished_icon);
                holder.productImage = (ImageView) convertView.findViewById(R.id.iv_finished_product_picture);
                holder.codeNameText = (TextView) convertView.findViewById(R.id.tv_finished_codename);
                holder.productNameText = (TextView) convertView.findViewById(R.id.tv_finished_product_name);
                holder.productSubnameText = (TextView) convertView.findViewById(R.id.tv_finished_product_subname);
                holder.addSubnameText = (TextView) convertView.findViewById(R.id.tv_finished_product_addsubname);
                holder.priceText = (TextView) convertView.findViewById(R.id.tv_finished_product_price);
                holder.subpriceText = (TextView) convertView.findViewById(R.id.tv_finished_product_subprice);
                holder.youhuiPriceText = (TextView) convertView.findViewById(R.id.tv_finished_product_youhuiprice);
                holder.ddLevelText = (TextView) convertView.findViewById(R.id.tv_finished_product_ddLevel);
                holder.ddPriceText = (TextView) convertView.findViewById(R.id.tv_finished_product_ddprice);
                holder.receiverRoleText = (TextView) convertView.findViewById(R.id.tv_finished_receiver_role);
                holder.totalPriceText = (TextView) convertView.findViewById(R.id.tv_finished_product_totalprice);
                holder.extraDepositText = (TextView) convertView.findViewById(R.id.tv_finish_product_extraDeposit);
                holder.extraFeeText = (TextView) convertView.findViewById(R.id.tv_finish_product_extraFee);
                holder.qtyText = (TextView) convertView.findViewById(R.id.tv_receving_product_qty);
                holder.qtyTitleText = (TextView) convertView.findViewById(R.id.qty_title); //购物份数
                holder.addSubpriceText = (TextView) convertView.findViewById(R.id.tv_receving_product_addSubprice);
                holder.awardText = (TextView) convertView.findViewById(R.id.tv_award);
                holder.playRegionsText = (TextView) convertView.findViewById(R.id.tv_playRegions);
                holder.lookAccountText = (TextView) convertView.findViewById(R.id.tv_lookAccount);
                holder.lookWuliuText = (TextView) convertView.findViewById(R.id.tv_lookWuliu);
                holder.receiverRoleLayout = (LinearLayout) convertView.findViewById(R.id.ll_receiver_role);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Every view that some branch toggles has to be set again here, because a recycled row
            // still carries the previous order's visibility, text and listeners.
            if (orders.size() > 0 && orders != null) {
                info = orders.get(position);

                //荣耀的view
                if (info.gameName.equals("glory")) {
                    // The "glory" game hides the unit price; every other game shows it, and the
                    // glory view is hidden in both cases.
                    holder.gloryView.setVisibility(View.GONE);
                    holder.priceText.setVisibility(View.GONE);
                } else {
                    holder.gloryView.setVisibility(View.GONE);
                    holder.priceText.setVisibility(View.VISIBLE);
                }

                holder.codeNameText.setText(info.seller);
                // Starts with the buyer's role; saleTypes 30, 31 and 7 replace this text below.
                holder.receiverRoleText.setText(info.buyer.role);

                String totalMoney = new Formatter().format("%.2f", info.amount).toString();
                // Discount row is shown only for a non-zero total discount, as a negative amount,
                // for example "- ¥ 5.00".
                if (info.totalDiscount == 0) {
                    holder.youhuiLayout.setVisibility(View.GONE);
                } else {
                    holder.youhuiLayout.setVisibility(View.VISIBLE);

                    String youhuiMoneyTotal = new Formatter().format("%.2f", info.totalDiscount).toString();
                    holder.youhuiPriceText.setText("- ¥ " + youhuiMoneyTotal);
                }

                // The total always shows amount with two decimals, whatever the sale type.
                holder.totalPriceText.setText("¥ " + totalMoney);

                // The image is loaded only for a non-empty URL; an empty URL leaves whatever image
                // the recycled row had.
                if (info.urlImage.length() > 0) {
                    ImageLoaderUtils.displayImageOrResource(info.urlImage, holder.productImage);
                }

                if (info.saleType == 1 || info.saleType == 8) {
                    // Sale types 1 and 8 use the multi-item layout with its list of extra items,
                    // and the region line built from gameOs, region and server.
                    holder.receiverRoleLayout.setVisibility(View.VISIBLE);
                    holder.lookWuliuText.setVisibility(View.GONE);
                    bindMultiItems(holder, info);
                    holder.addServerLayout.setVisibility(View.GONE);
                    holder.productNameText.setVisibility(View.VISIBLE);
                    holder.productNameText.setText(buildRegionText(info)); //将服务器和区拼接 构建角色大区
                    holder.topInfoLayout.setVisibility(View.VISIBLE);
                    holder.productSubnameText.setText(info.title);
                    String price = new Formatter().format("%.2f", info.price).toString();
                    holder.priceText.setText("¥ " + price);
                    holder.lookAccountText.setVisibility(View.GONE);
                    holder.awardText.setVisibility(View.GONE);
                } else if (info.saleType == 0) {
                    // Quantity purchase: uses bindQtyInfo, so the delivery method stays visible
                    // and the extra-item list is hidden.
                    holder.receiverRoleLayout.setVisibility(View.VISIBLE);
                    holder.lookWuliuText.setVisibility(View.GONE);
                    bindQtyInfo(holder, info);
                    holder.productNameText.setVisibility(View.VISIBLE);
                    holder.productNameText.setText(buildRegionText(info));
                    holder.topInfoLayout.setVisibility(View.GONE);      //hide topview
                    String price = new Formatter().format("%.2f", info.price).toString();
                    holder.priceText.setText("¥ " + price);
                    holder.productSubnameText.setText(info.title);
                    holder.lookAccountText.setVisibility(View.GONE);
                    holder.awardText.setVisibility(View.GONE);
                } else if (info.saleType == 2) {
                    // Same as saleType 0 except that bindSaleInfo keeps the delivery row and shows
                    // the copy count when qty is not 1.
                    holder.receiverRoleLayout.setVisibility(View.VISIBLE);
                    holder.lookWuliuText.setVisibility(View.GONE);
                    bindSaleInfo(holder, info);
                    holder.productNameText.setVisibility(View.VISIBLE);
                    holder.productNameText.setText(buildRegionText(info));
                    holder.topInfoLayout.setVisibility(View.GONE);
                    String price = new Formatter().format("%.2f", info.price).toString();
                    holder.priceText.setText("¥ " + price);
                    holder.productSubnameText.setText(info.title);
                    holder.lookAccountText.setVisibility(View.GONE);
                    holder.awardText.setVisibility(View.GONE);
                } else if (info.saleType == 4) {
                    // Platform top-up: no receiver row, a fixed product line, and a unit price
                    // from amount divided by qty, not formatted to two decimals.
                    holder.receiverRoleLayout.setVisibility(View.GONE);
                    holder.lookWuliuText.setVisibility(View.GONE);
                    bindSaleInfo(holder, info);
                    holder.addServerLayout.setVisibility(View.GONE);
                    holder.productNameText.setVisibility(View.VISIBLE);
                    holder.productNameText.setText("平台直充");
                    holder.topInfoLayout.setVisibility(View.GONE);
                    holder.priceText.setText("¥ " + info.amount / info.qty);
                    holder.productSubnameText.setText(info.title);
                    holder.lookAccountText.setVisibility(View.GONE);
                    holder.awardText.setVisibility(View.GONE);
                } else if (info.saleType == 3) {
                    // Account sale: hides the award text but shows its layout, and adds a link
                    // that opens the account info for this order.
                    holder.receiverRoleLayout.setVisibility(View.VISIBLE);
                    holder.lookWuliuText.setVisibility(View.GONE);
                    holder.awardText.setVisibility(View.GONE);
                    bindSaleInfo(holder, info);
                    holder.addServerLayout.setVisibility(View.GONE);
                    holder.productNameText.setVisibility(View.VISIBLE);
                    holder.productNameText.setText(buildRegionText(info));
                    holder.topInfoLayout.setVisibility(View.GONE);
                    String price = new Formatter().format("%.2f", info.price).toString();
                    holder.priceText.setText("¥ " + price);
                    holder.productSubnameText.setText(info.title);
                    holder.lookAccountText.setVisibility(View.VISIBLE);
                    holder.awardToSellerLayout.setVisibility(View.VISIBLE);

                    // The listener reads orders at click time by position, so it follows the
                    // list's contents when tapped.
                    holder.lookAccountText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LookAccountInfoFragment frg = new LookAccountInfoFragment();
                            frg.setOrderNo(orders.get(position).orderNo);
                            FragmentNavigator.gotoFragment(host, frg, 0, false);
                        }
                    });
                } else if (info.saleType == 5) {
                    // Same setup as saleType 3 without the award layout and account link.
                    holder.receiverRoleLayout.setVisibility(View.VISIBLE);
                    holder.lookWuliuText.setVisibility(View.GONE);
                    bindSaleInfo(holder, info);
                    holder.addServerLayout.setVisibility(View.GONE);
                    holder.productNameText.setVisibility(View.VISIBLE);
                    holder.productNameText.setText(buildRegionText(info));
                    holder.topInfoLayout.setVisibility(View.GONE);
                    String price = new Formatter().format("%.2f", info.price).toString();
                    holder.priceText.setText("¥ " + price);
                    holder.productSubnameText.setText(info.title);
                    holder.lookAccountText.setVisibility(View.GONE);
                    holder.awardText.setVisibility(View.GONE);
                } else if (info.saleType == 31) {
                    // Sale types 31 and 30 show the buyer's name and a logistics link, and no
                    // region line.
                    holder.receiverRoleLayout.setVisibility(View.VISIBLE);
                    holder.receiverRoleText.setText(info.buyer.name);
                    holder.lookWuliuText.setVisibility(View.VISIBLE);
                    bindSaleInfo(holder, info);
                    holder.addServerLayout.setVisibility(View.GONE);
                    holder.productNameText.setVisibility(View.GONE);
                    holder.topInfoLayout.setVisibility(View.GONE);
                    String price = new Formatter().format("%.2f", info.price).toString();
                    holder.priceText.setText("¥ " + price);
                    holder.productSubnameText.setText(info.title);
                    holder.lookAccountText.setVisibility(View.GONE);
                    holder.awardText.setVisibility(View.GONE);
                } else if (info.saleType == 30) {
                    holder.receiverRoleLayout.setVisibility(View.VISIBLE);
                    holder.receiverRoleText.setText(info.buyer.name);
                    holder.lookWuliuText.setVisibility(View.VISIBLE);
                    bindSaleInfo(holder, info);
                    holder.addServerLayout.setVisibility(View.GONE);
                    holder.productNameText.setVisibility(View.GONE);
                    holder.topInfoLayout.setVisibility(View.GONE);
                    String price = new Formatter().format("%.2f", info.price).toString();
                    holder.priceText.setText("¥ " + price);
                    holder.productSubnameText.setText(info.title);
                    holder.lookAccountText.setVisibility(View.GONE);
                    holder.awardText.setVisibility(View.GONE);
                } else if (info.saleType == 6) {
                    // No receiver row and no region line; only title and price.
                    holder.receiverRoleLayout.setVisibility(View.GONE);
                    holder.lookWuliuText.setVisibility(View.GONE);
                    bindSaleInfo(holder, info);
                    holder.addServerLayout.setVisibility(View.GONE);
                    holder.productNameText.setVisibility(View.GONE);
                    holder.topInfoLayout.setVisibility(View.GONE);
                    String price = new Formatter().format("%.2f", info.price).toString();
                    holder.priceText.setText("¥ " + price);
                    holder.productSubnameText.setText(info.title);
                    holder.lookAccountText.setVisibility(View.GONE);
                    holder.awardText.setVisibility(View.GONE);
                } else if (info.saleType == 7) {
                    // Play-training order: duration in hours replaces the copy count and the
                    // receiver row shows the play region.
                    holder.receiverRoleLayout.setVisibility(View.VISIBLE);
                    holder.receiverRoleText.setText(info.buyer.name);
                    holder.lookWuliuText.setVisibility(View.GONE);
                    bindSaleInfo(holder, info);
                    // Overrides the quantity labels set by bindSaleInfo; qty 2 shows "x 2小时",
                    // while qty 1 leaves the row hidden by bindSaleInfo.
                    holder.qtyTitleText.setText("时长");
                    holder.qtyText.setText("x " + info.qty + "小时");
                    holder.addServerLayout.setVisibility(View.GONE);
                    holder.productNameText.setVisibility(View.GONE);
                    holder.topInfoLayout.setVisibility(View.GONE);
                    String price = new Formatter().format("%.2f", info.price).toString();
                    holder.priceText.setText("¥ " + price);
                    holder.productSubnameText.setText(info.title);
                    holder.lookAccountText.setVisibility(View.GONE);
                    holder.awardText.setVisibility(View.GONE);
                    // Category games show gameOs and region, others region and server, for example
                    // "A|B"; either replaces the buyer name set just above.
                    boolean isRegionGame = GameTypes.isCategoryGame(info.gameName);
                    holder.playRegionsText.setText("陪玩大区:");
                    if (isRegionGame) {
                        holder.receiverRoleText.setText(info.buyer.gameOs + "|" + info.buyer.region);
                    } else {
                        holder.receiverRoleText.setText(info.buyer.region + "|" + info.buyer.server);
                    }
                }

                // The logistics listener is attached to every row but the link is visible only for
                // saleTypes 30 and 31; it captures this row's order.
                holder.lookWuliuText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LookWuliuInfoFragment frg = new LookWuliuInfoFragment();
                        frg.setOrderNo(info.orderNo);
                        FragmentNavigator.gotoFragment(host, frg, 0, false);
                    }
                });
            }
            return convertView;
        }
    }

}
