/*
 * Lists the buyer's orders for one tab, chosen by the inherited status field, and lets the user
 * act on each row. createView inflates the layout, initViews wires pull-to-refresh, row clicks and
 * the adapter, and then loadOrders posts to the order-list endpoint. The response callback refills
 * the shared orders list and calls updateListVisibility, which notifies the adapter and swaps
 * between the list and the prompt layout. OrderAdapter.getView picks a bind helper by status and
 * saleType, then sets prices and row buttons that lead to payment, receipt confirmation
 * (showConfirmReceiveDialog, then confirmReceive), detail pages or evaluation. Every handler
 * indexes the same orders list by position, so positions are valid only against its current
 * contents.
 */
package com.telralor.game.ui.order.buyer;

import android.content.Intent;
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

import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.model.AccountManager;
import com.telralor.game.manager.data.game.GameTypes;
import com.telralor.game.model.OrderDetail;
import com.telralor.game.ui.component.TakeGoodsConfirmPopup;
import com.telralor.game.ui.money.PayForHomeOrderFragment;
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

public class ObligationCentreFragment extends OrderPageBase {

	/**
	 * Set in createView before initViews runs, because initViews finds every child view through
	 * it.
	 */
	private View rootView;
	/**
	 * Shown in place of the list whenever orders is empty; updateListVisibility switches the two.
	 */
	private LinearLayout warmPromptLayout;
	private RefreshLayout refreshLayout;
	private ListView listView;
	/**
	 * Created in initViews. loadOrders checks it for null because it may run before the adapter
	 * exists.
	 */
	private OrderAdapter adapter;
	/**
	 * Kept from createView so the adapter and the add-on bind helpers can inflate rows and
	 * extra-info lines later.
	 */
	private LayoutInflater inflater;
	/**
	 * The one list the adapter, the item and button click handlers and the network callback all
	 * read. It is cleared and refilled in place and never reassigned in this class.
	 */
	private List<OrderDetail> orders = new ArrayList<OrderDetail>();

	/**
	 * Values the inherited status field is compared against. loadOrders maps 0, 3 and 4 to the tab
	 * values "pay", "confirm" and "complete". Any other status sends no tab, keeps no parsed order
	 * and binds no row content.
	 */
	public static final int STATUS_PAY = 0; // 待付款
	public static final int STATUS_CONFIRM = 3; // 待收货

	public static final int STATUS_COMPLETE = 4; // 待评价
	
	/**
	 * True from the start of loadOrders until its callback runs, on success or failure.
	 * refreshData reads it to skip overlapping requests.
	 */
	private boolean loading = false;

	/**
	 * The inflater must be stored and initViews must run before loadOrders, because loadOrders can
	 * notify the adapter and its callback touches listView and warmPromptLayout. The inflate call
	 * passes a null parent, so the layout's root params are not resolved against the container.
	 */
	@Override 
	protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_obligation_centre_fragment, null);
		this.inflater = inflater;

		initViews();
		loadOrders();

		return rootView; 
	}

	/**
	 * Builds the request from the current status and sends it. The result comes back only through
	 * the callback, which replaces the contents of orders and refreshes the visible state.
	 */
	private void loadOrders() {
		loading = true;
		// The list is emptied at once, and the adapter is notified right away so the ListView
		// row count matches it until the response arrives.
		orders.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

		// The endpoint path is appended to MallRequest.apiUrl. The second constructor argument is
		// passed as given.
		String url = String.format("%s/order/list_buyer_orders2", MallRequest.apiUrl);
		MallRequest request = new MallRequest(url, 1);
		// Picks the tab value from status. For a status outside the three constants, the request
		// goes out with no tab parameter.
		switch (this.status) {
			case STATUS_PAY: {
				request.addParam("tab", "pay");
				break;
			}
			case STATUS_CONFIRM: {
				request.addParam("tab", "confirm");
				break;
			}
			case STATUS_COMPLETE: {
				request.addParam("tab", "complete");
				break;
			}
			default:
				break;
		}

		// isAlive reports isViewAlive() so MallRequest can ask whether this fragment's view still
		// exists when the response arrives.
		request.execute(new MallRequest.ResultCallback(){

			@Override
			public boolean isAlive() {
				return isViewAlive();
			}

			@Override
			public void onResult(Object msg, String apiName, JSONObject json, boolean success) {
				// Reset before the success check, so a failed request also unblocks refreshData.
				loading = false;
				if (success) {
					// Cleared again because another loadOrders may have started while this request
					// was pending. Each response replaces the list rather than appending, so the
					// last response to arrive decides what is shown.
					orders.clear();
					try {
						// json.get throws JSONException when "items" is absent. That case is
						// caught below, and the list stays empty.
						JSONArray array = (JSONArray) json.get("items"); // 订单列表
						if (array != null && array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject o = array.getJSONObject(i);
								OrderDetail order = new OrderDetail();
								order.parse(o);
								// All orders are kept for the pay and confirm tabs. The complete
								// tab keeps only orders with orderScore <= 0: a score of 0 is kept
								// and a score of 5 is dropped. For any other status nothing
								// matches, so nothing is added.
								switch(status) {
								case STATUS_PAY: // 待付款
									orders.add(order);
									break;
								case STATUS_CONFIRM: // 待收货
									orders.add(order);
									break;
								case STATUS_COMPLETE: // 待评价：只保留尚未评分的订单
									if (order.orderScore <= 0) {
										orders.add(order);
									}
									break;
								}
								
							}
						}
					} catch (JSONException e) {
						// On a parse error partway through, orders keeps the items added before
						// the failure. For example, if the third item throws, the first two are
						// shown.
						e.printStackTrace();
					}
				}
				// Runs on both success and failure. After a failure, orders is empty because
				// loadOrders cleared it, so the prompt layout appears.
				updateListVisibility();
			}
		});
	}

	/**
	 * Looks up views through rootView, so it must run after the inflate in createView. It also
	 * creates the adapter that loadOrders and updateListVisibility rely on.
	 */
	private void initViews() {
		refreshLayout = (RefreshLayout) rootView.findViewById(R.id.refreshLayout);
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshlayout) {
				// refreshData may return at once while a load is pending, but finishRefresh is
				// still called. The refresh header closes after the 2000 ms delay whether or not a
				// new request was sent.
				refreshData();
				refreshLayout.finishRefresh(2000);
			}
		});
		this.warmPromptLayout = (LinearLayout) rootView.findViewById(R.id.ll_warm_prompt);

		listView = (ListView) rootView.findViewById(R.id.listview_oblintion);
		adapter = new OrderAdapter();
		listView.setAdapter(adapter);

		// position is used directly as an index into orders, because getItem in OrderAdapter
		// returns null. Only the three status constants lead anywhere, and other statuses ignore
		// the click.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				switch (status) {  
					case STATUS_PAY: {
						// The pay tab opens the detail page in a new activity through an intent,
						// passing only the order number as an extra.
						Intent intent = CommonFragmentActivity.createIntent(getActivity(),
								ObligationDetailCenterFragment.class.getName());
						intent.putExtra(ObligationDetailCenterFragment.ORDER_NO_KEY, orders.get(position).orderNo);
						startActivity(intent); 
						break;
					}
					case STATUS_CONFIRM: {

						// For saleType 7, the confirm tab opens PlayTrainingDetailFragment with
						// orderStatus 300, and the complete tab does the same with 400. Other sale
						// types go to a detail fragment for that tab, shown inside the host
						// through FragmentNavigator.
						if (orders.get(position).saleType==7){
							PlayTrainingDetailFragment frag = new PlayTrainingDetailFragment();
							frag.setOrderStatus(300);
							frag.setOrderNo(orders.get(position).orderNo);
							FragmentNavigator.gotoFragment(host, frag, 0, false);
						}else{
							ConfirmOrderDetailCentreFragment frag = new ConfirmOrderDetailCentreFragment();
							frag.setOrderNo(orders.get(position).orderNo);
							FragmentNavigator.gotoFragment(host, frag, 0, false);
						}
						break;
					}
					case STATUS_COMPLETE: {
						if (orders.get(position).saleType==7){
							PlayTrainingDetailFragment frag = new PlayTrainingDetailFragment();
							frag.setOrderStatus(400);
							frag.setOrderNo(orders.get(position).orderNo);
							FragmentNavigator.gotoFragment(host, frag, 0, false);
						}else{
							DetailOrderEvlucationFragment frag = new DetailOrderEvlucationFragment();
							frag.setOrderNo(orders.get(position).orderNo);
							FragmentNavigator.gotoFragment(host, frag, 0, false);
						}
						break;
					}
				}

			}
		});

	}

	@Override
	public void refreshData() { 
		// Skips the call while a request is in flight so pull-to-refresh cannot stack requests.
		// onVisibilityChanged calls loadOrders directly and does not go through this guard.
		if (loading) {
			return;
		}

		// refreshData is the only guarded entry point. Once past the loading check it clears the
		// list and then goes through the same loadOrders path as the other callers.
		this.orders.clear();
		loadOrders();
	}

	/**
	 * Joins buyer.gameOs, buyer.region and buyer.server in that order with "-", skipping null or
	 * empty parts. For example, gameOs "iOS", an empty region and server "S1" give "iOS-S1". The
	 * local names area and city hold server and region respectively.
	 */
	String getRegionDesc(OrderDetail o) {
		String text = "";
		String area = o.buyer.server;
		String city = o.buyer.region;
		text = joinText(text, o.buyer.gameOs);
		text = joinText(text, city);
		text = joinText(text, area);
		return text;
	}

	/**
	 * Appends newText to first with a "-" separator only when first is not empty. A null or empty
	 * newText returns first unchanged. For example, ("", "A") gives "A", ("A", "B") gives "A-B"
	 * and ("A", null) gives "A". first must not be null, since its length is read.
	 */
	String joinText(String first, String newText) {
		if (newText == null || newText.length() == 0) {
			return first;
		}
		String text = first;
		if (text.length() > 0) {
			text += "-";
		}

		text += newText;
		return text;
	}

 
	/**
	 * List rows are recycled, so each bind helper sets the visibility of every optional block
	 * itself instead of relying on layout defaults. This one hides the price, fee and level blocks
	 * and shows the delivery line and seller. A qty of 1 hides the quantity row, and a qty of 3
	 * shows "x 3件". The complete tab calls it for saleType 31, 30, 6 and 7.
	 */
	private void bindBasicItem(ViewHolder holder, OrderDetail order) {
		holder.icon.setImageResource(R.drawable.wp_shop_icon);

		holder.extraPriceLayout.setVisibility(View.GONE);
		if(order.qty==1){
			holder.qtyLayout.setVisibility(View.GONE);
		}else{
			holder.qtyLayout.setVisibility(View.VISIBLE);
			holder.qtyTitle.setText("购买件数");
			holder.qtyText.setText("x "+order.qty+"件");
		}
		holder.addServerLayout.setVisibility(View.VISIBLE);
		holder.subName.setText("发货方式：" + order.deliverType);
		holder.subPrice.setVisibility(View.GONE);
		holder.codeName.setText(order.seller);
		holder.ddPrice.setVisibility(View.GONE);
		holder.extraFeeLayout.setVisibility(View.GONE);
		holder.ddMoney.setVisibility(View.GONE);
		holder.ddLevel.setVisibility(View.GONE);
		holder.ddFeeLayout.setVisibility(View.GONE);
	}

	/**
	 * Produces the same view state as bindBasicItem. The confirm tab calls it for saleType 31, 30,
	 * 6 and 7, and the caller then hides addServerLayout and productName.
	 */
	private void bindDefaultItem(ViewHolder holder, OrderDetail order) {
		holder.icon.setImageResource(R.drawable.wp_shop_icon);

		holder.extraPriceLayout.setVisibility(View.GONE);
		if(order.qty==1){
			holder.qtyLayout.setVisibility(View.GONE);
		}else{
			holder.qtyLayout.setVisibility(View.VISIBLE);
			holder.qtyTitle.setText("购买件数");
			holder.qtyText.setText("x "+order.qty+"件");
		}

		holder.addServerLayout.setVisibility(View.VISIBLE);
		holder.subName.setText("发货方式：" + order.deliverType);
		holder.subPrice.setVisibility(View.GONE);
		holder.codeName.setText(order.seller);
		holder.ddPrice.setVisibility(View.GONE);
		holder.extraFeeLayout.setVisibility(View.GONE);
		holder.ddMoney.setVisibility(View.GONE);
		holder.ddLevel.setVisibility(View.GONE);
		holder.ddFeeLayout.setVisibility(View.GONE);
	}

	/**
	 * Sets the views the same way bindBasicItem does, reading only holder and order. The pay tab
	 * calls it for saleType 31, 30, 6 and 7.
	 */
	private void bindItemWithRegion(ViewHolder holder, OrderDetail order, String area,
			String city) {
		holder.icon.setImageResource(R.drawable.wp_shop_icon);

		holder.extraPriceLayout.setVisibility(View.GONE);
		if(order.qty==1){
			holder.qtyLayout.setVisibility(View.GONE);
		}else{
			holder.qtyLayout.setVisibility(View.VISIBLE);
			holder.qtyTitle.setText("购买件数");
			holder.qtyText.setText("x "+order.qty+"件");
		}

		holder.addServerLayout.setVisibility(View.VISIBLE);
		holder.subName.setText("发货方式：" + order.deliverType);
		holder.subPrice.setVisibility(View.GONE);
		holder.codeName.setText(order.seller);
		holder.ddPrice.setVisibility(View.GONE);
		holder.extraFeeLayout.setVisibility(View.GONE);
		holder.ddMoney.setVisibility(View.GONE);
		holder.ddLevel.setVisibility(View.GONE);
		holder.ddFeeLayout.setVisibility(View.GONE);
	}

	/**
	 * Like bindBasicItem, but the quantity row uses the "份" unit, so a qty of 2 reads "x 2份". The
	 * complete tab calls it for saleType 2, 4 and 5.
	 */
	private void bindCountItem(ViewHolder holder, OrderDetail order) {
		holder.icon.setImageResource(R.drawable.wp_shop_icon);

		holder.extraPriceLayout.setVisibility(View.GONE);
		if(order.qty==1){
			holder.qtyLayout.setVisibility(View.GONE);
		}else{
			holder.qtyLayout.setVisibility(View.VISIBLE);
			holder.qtyTitle.setText("购买份数");
			holder.qtyText.setText("x "+order.qty+"份");
		}

		holder.addServerLayout.setVisibility(View.VISIBLE);
		holder.subName.setText("发货方式：" + order.deliverType);
		holder.subPrice.setVisibility(View.GONE);
		holder.codeName.setText(order.seller);
		holder.ddPrice.setVisibility(View.GONE);
		holder.extraFeeLayout.setVisibility(View.GONE);
		holder.ddMoney.setVisibility(View.GONE);
		holder.ddLevel.setVisibility(View.GONE);
		holder.ddFeeLayout.setVisibility(View.GONE);
	}

	/**
	 * The quantity row is always hidden here, even though its title and text are still filled as
	 * qty followed by unitName with no separator. For example, qty 5 with unitName "个" gives "5个".
	 * The complete tab calls it for saleType 0.
	 */
	private void bindQuantityItem(ViewHolder holder, OrderDetail order) {
		holder.icon.setImageResource(R.drawable.wp_shop_icon);
		holder.extraPriceLayout.setVisibility(View.GONE);
		holder.qtyLayout.setVisibility(View.GONE);
		holder.qtyTitle.setText("购买数量");
		holder.qtyText.setText(  order.qty+order.unitName);

		holder.addServerLayout.setVisibility(View.VISIBLE);

		holder.subName.setText("发货方式：" + order.deliverType);
		holder.subPrice.setVisibility(View.GONE);
		holder.extraFeeLayout.setVisibility(View.GONE);
		holder.codeName.setText(order.seller);
		holder.ddPrice.setVisibility(View.GONE);
		holder.ddMoney.setVisibility(View.GONE);
		holder.ddLevel.setVisibility(View.GONE);
		holder.ddFeeLayout.setVisibility(View.GONE);
	}

	/**
	 * Rebuilds the extra-service lines from order.extraDdInfos, which must not be null. The title
	 * and cost lists are filled in step, one entry per info, so the second loop can index both by
	 * ix. topInfoLayout is emptied first so that a recycled row does not keep lines from the order
	 * it showed before. Amounts use "%.2f" with the default locale, so an addChajia of 12.5 shows
	 * "¥ 12.50". The complete tab calls it for saleType 1 and 8.
	 */
	private void bindAddonItem(ViewHolder holder, OrderDetail order) {
		ArrayList<OrderDetail.ExtraDdInfo> info = order.extraDdInfos;
		List<String> extraTitle = new ArrayList<String>();
		List<String> extraCost = new ArrayList<String>();
		for (int ix = 0; ix < info.size(); ++ix) {
			extraTitle.add(info.get(ix).extraTitle);
			extraCost.add("\u00A5 " + PriceUtil.formatPrice(info.get(ix).addExtraCost, false));
		}
		holder.topInfoLayout.removeAllViews();
		for (int ix = 0; ix < extraTitle.size(); ++ix) {
			View childLayout = inflater.inflate(R.layout.add_top_info, null);
			TextView textView1 = (TextView) childLayout.findViewById(R.id.key);
			TextView price = (TextView) childLayout.findViewById(R.id.value);
			textView1.setText(extraTitle.get(ix));
			price.setText(extraCost.get(ix));
			holder.topInfoLayout.addView(childLayout);
		}
		holder.addServerLayout.setVisibility(View.GONE);
		holder.icon.setImageResource(R.drawable.tab_user_selector);
		if (order.addChajia != 0) {
			holder.extraPriceLayout.setVisibility(View.VISIBLE);
			Formatter f = new Formatter();
			String price1 = f.format("%.2f", order.addChajia).toString();
			holder.addSubPrice.setText("\u00A5 " + price1);
		} else {
			holder.extraPriceLayout.setVisibility(View.GONE);
		}
		if(order.qty==1){
			holder.qtyLayout.setVisibility(View.GONE);
		}else{
			holder.qtyLayout.setVisibility(View.VISIBLE);
			holder.qtyTitle.setText("购买份数");
			holder.qtyText.setText("x "+order.qty+"份");
		}
		// The difference is written to subPrice but left hidden. For example, amount 120 and price
		// 100 give "¥ 20.00".
		float addjiedan = order.amount - order.price;
		Formatter f = new Formatter();
		String price2 = f.format("%.2f", addjiedan).toString();
		holder.subPrice.setText("\u00A5 " + price2);
		holder.subPrice.setVisibility(View.GONE);
		holder.codeName.setText(order.seller);
		holder.ddPrice.setVisibility(View.VISIBLE);
		// The deposit and fee lines appear only when addExtraFee is non-zero. In that case
		// extraDeposit gets buyExtraDeposit as plain string concatenation, and extraFee gets the
		// "%.2f" form.
		if (order.addExtraFee == 0) {
			holder.extraFeeLayout.setVisibility(View.GONE);
		} else {
			holder.extraFeeLayout.setVisibility(View.VISIBLE);
			holder.extraDeposit.setText("\u00A5 " + order.buyExtraDeposit + ")"); 
			Formatter f0 = new Formatter();
			String price0 = f0.format("%.2f", order.addExtraFee).toString();
			holder.extraFee.setText("\u00A5 " + price0);
		}
		// The level-fee block appears only for a non-zero buyWorkerLevelAmount, showing the
		// amount, ddMoney and the required level text. ddPrice was already made visible above in
		// both cases.
		if(order.buyWorkerLevelAmount==0){
			holder.ddFeeLayout.setVisibility(View.GONE);
		}else{
			Formatter f1 = new Formatter();
			String price3 = f1.format("%.2f", order.buyWorkerLevelAmount).toString();
			holder.ddPrice.setText("\u00A5 " + price3);
			holder.ddMoney.setVisibility(View.VISIBLE);
			holder.ddLevel.setText(order.requireWorkerLevel);
			holder.ddLevel.setVisibility(View.VISIBLE);
			holder.ddFeeLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Same base state as bindCountItem, plus productName set to getRegionDesc(order). The confirm
	 * tab calls it for saleType 2, 4, 3 and 5, and the complete tab for saleType 3.
	 */
	private void bindRegionItem(ViewHolder holder, OrderDetail order) {
		holder.icon.setImageResource(R.drawable.wp_shop_icon);

		holder.extraPriceLayout.setVisibility(View.GONE);
		if (order.qty == 1) {
			holder.qtyLayout.setVisibility(View.GONE);
		} else {
			holder.qtyLayout.setVisibility(View.VISIBLE);
			holder.qtyTitle.setText("购买份数");
			holder.qtyText.setText("x "+order.qty+"份");
		}
		holder.addServerLayout.setVisibility(View.VISIBLE);
		holder.subName.setText("发货方式：" + order.deliverType);
		holder.subPrice.setVisibility(View.GONE);
		holder.extraFeeLayout.setVisibility(View.GONE);
		holder.productName.setText(getRegionDesc(order));
		holder.codeName.setText(order.seller);
		holder.ddPrice.setVisibility(View.GONE);
		holder.ddFeeLayout.setVisibility(View.GONE);
		holder.ddMoney.setVisibility(View.GONE);
		holder.ddLevel.setVisibility(View.GONE);
	}

	/**
	 * Hides the quantity row as bindQuantityItem does, and also sets productName from
	 * getRegionDesc. The confirm tab calls it for saleType 0.
	 */
	private void bindQuantityRegionItem(ViewHolder holder, OrderDetail order) {
		holder.icon.setImageResource(R.drawable.wp_shop_icon);

		holder.extraPriceLayout.setVisibility(View.GONE);
		holder.qtyLayout.setVisibility(View.GONE);
		holder.qtyTitle.setText("购买数量");
		holder.qtyText.setText(  order.qty+order.unitName);

		holder.addServerLayout.setVisibility(View.VISIBLE);
		holder.subName.setText("发货方式：" + order.deliverType);
		holder.subPrice.setVisibility(View.GONE);
		holder.extraFeeLayout.setVisibility(View.GONE);
		holder.productName.setText(getRegionDesc(order));
		holder.codeName.setText(order.seller);
		holder.ddPrice.setVisibility(View.GONE);
		holder.ddMoney.setVisibility(View.GONE);
		holder.ddLevel.setVisibility(View.GONE);
		holder.ddFeeLayout.setVisibility(View.GONE);
	}

	/**
	 * Follows the same steps as bindAddonItem and additionally sets productName from
	 * getRegionDesc. ddPrice is made visible only inside the non-zero buyWorkerLevelAmount branch.
	 * The confirm tab calls it for saleType 1 and 8.
	 */
	private void bindAddonRegionItem(ViewHolder holder, OrderDetail order) {
		ArrayList<OrderDetail.ExtraDdInfo> info = order.extraDdInfos;
		List<String> extraTitle = new ArrayList<String>();
		List<String> extraCost = new ArrayList<String>();
		for (int ix = 0; ix < info.size(); ++ix) {
			extraTitle.add(info.get(ix).extraTitle);
			extraCost.add("\u00A5 " + PriceUtil.formatPrice(info.get(ix).addExtraCost, false));
		}
		holder.topInfoLayout.removeAllViews();
		for (int ix = 0; ix < extraTitle.size(); ++ix) {
			View childLayout = inflater.inflate(R.layout.add_top_info, null);
			TextView textView1 = (TextView) childLayout.findViewById(R.id.key);
			TextView price = (TextView) childLayout.findViewById(R.id.value);
			textView1.setText(extraTitle.get(ix));
			price.setText(extraCost.get(ix));
			holder.topInfoLayout.addView(childLayout);
		}
		holder.addServerLayout.setVisibility(View.GONE);
		holder.icon.setImageResource(R.drawable.tab_user_selector);
		if (order.addChajia != 0) {
			holder.extraPriceLayout.setVisibility(View.VISIBLE);
			Formatter f = new Formatter();
			String price1 = f.format("%.2f", order.addChajia).toString();
			holder.addSubPrice.setText("\u00A5 " + price1);
		} else {
			holder.extraPriceLayout.setVisibility(View.GONE);
		}
		if(order.qty==1){
			holder.qtyLayout.setVisibility(View.GONE);
		}else{
			holder.qtyLayout.setVisibility(View.VISIBLE);
			holder.qtyTitle.setText("购买份数");
			holder.qtyText.setText("x "+order.qty+"份");
		}
		holder.subPrice.setVisibility(View.GONE);
		float addjiedan = order.amount - order.price;
		Formatter f = new Formatter();
		String price2 = f.format("%.2f", addjiedan).toString();
		holder.subPrice.setText("\u00A5 " + price2);
		if (order.addExtraFee == 0) {
			holder.extraFeeLayout.setVisibility(View.GONE);
		} else {
			holder.extraFeeLayout.setVisibility(View.VISIBLE);
			holder.extraDeposit.setText("\u00A5 " + order.buyExtraDeposit + ")");
			Formatter f0 = new Formatter();
			String price0 = f0.format("%.2f", order.addExtraFee).toString();
			holder.extraFee.setText("\u00A5 " + price0);
		}
		holder.productName.setText(getRegionDesc(order));
		holder.codeName.setText(order.seller);
		if(order.buyWorkerLevelAmount==0){
			holder.ddFeeLayout.setVisibility(View.GONE);
		}else{
			holder.ddPrice.setVisibility(View.VISIBLE);
			holder.ddMoney.setVisibility(View.VISIBLE);
			Formatter f1 = new Formatter();
			String price3 = f1.format("%.2f", order.buyWorkerLevelAmount).toString();
			holder.ddPrice.setText("\u00A5 " + price3);
			holder.ddFeeLayout.setVisibility(View.VISIBLE);
			holder.ddLevel.setText(order.requireWorkerLevel);
			holder.ddLevel.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Same view state as bindRegionItem, reading only holder and order. The pay tab calls it for
	 * saleType 2, 4, 3 and 5, and some of those branches then hide addServerLayout.
	 */
	private void bindRegionBasicItem(ViewHolder holder, OrderDetail order, String area,
			String city) {
		holder.icon.setImageResource(R.drawable.wp_shop_icon);
		holder.extraPriceLayout.setVisibility(View.GONE);
		if(order.qty==1){
			holder.qtyLayout.setVisibility(View.GONE);
		}else{
			holder.qtyLayout.setVisibility(View.VISIBLE);
			holder.qtyTitle.setText("购买份数");
			holder.qtyText.setText("x "+order.qty+"份");
		}
		holder.addServerLayout.setVisibility(View.VISIBLE);
		holder.subName.setText("发货方式：" + order.deliverType);
		holder.subPrice.setVisibility(View.GONE);
		holder.extraFeeLayout.setVisibility(View.GONE);
		holder.productName.setText(getRegionDesc(order));
		holder.codeName.setText(order.seller);
		holder.ddPrice.setVisibility(View.GONE);
		holder.ddMoney.setVisibility(View.GONE);
		holder.ddLevel.setVisibility(View.GONE);
		holder.ddFeeLayout.setVisibility(View.GONE);
	}

	/**
	 * Same view state as bindQuantityRegionItem. The pay tab calls it for saleType 0.
	 */
	private void bindRegionQuantityItem(ViewHolder holder, OrderDetail order, String area,
			String city) {
		holder.icon.setImageResource(R.drawable.wp_shop_icon);

		holder.extraPriceLayout.setVisibility(View.GONE);
		holder.qtyLayout.setVisibility(View.GONE);
		holder.qtyTitle.setText("购买数量");
		holder.qtyText.setText( order.qty+order.unitName);

		holder.addServerLayout.setVisibility(View.VISIBLE);
		holder.subName.setText("发货方式：" + order.deliverType);
		holder.extraFeeLayout.setVisibility(View.GONE);
		holder.subPrice.setVisibility(View.GONE);
		holder.productName.setText(getRegionDesc(order));
		holder.codeName.setText(order.seller);
		holder.ddPrice.setVisibility(View.GONE);
		holder.ddMoney.setVisibility(View.GONE);
		holder.ddLevel.setVisibility(View.GONE);
		holder.ddFeeLayout.setVisibility(View.GONE);
	}

	/**
	 * Add-on binding for the pay tab (saleType 1 and 8). It matches bindAddonRegionItem except
	 * that codeName ends as the literal "待付款" instead of the seller name. That assignment comes
	 * last, so it cannot be overwritten by the steps above it.
	 */
	private void bindAddonPendingItem(ViewHolder holder, OrderDetail order, String area,
			String city) {
		ArrayList<OrderDetail.ExtraDdInfo> info = order.extraDdInfos;
		List<String> extraTitle = new ArrayList<String>();
		List<String> extraCost = new ArrayList<String>();
		for (int ix = 0; ix < info.size(); ++ix) {
			extraTitle.add(info.get(ix).extraTitle);
			extraCost.add("\u00A5 " + PriceUtil.formatPrice(info.get(ix).addExtraCost, false));
		}
		holder.topInfoLayout.removeAllViews();
		for (int ix = 0; ix < extraTitle.size(); ++ix) {
			View childLayout = inflater.inflate(R.layout.add_top_info, null);
			TextView textView1 = (TextView) childLayout.findViewById(R.id.key);
			TextView price = (TextView) childLayout.findViewById(R.id.value);
			textView1.setText(extraTitle.get(ix));
			price.setText(extraCost.get(ix));
			holder.topInfoLayout.addView(childLayout);
		}
		holder.icon.setImageResource(R.drawable.tab_user_selector);
		holder.addServerLayout.setVisibility(View.GONE);
		if (order.addChajia != 0) {
			holder.extraPriceLayout.setVisibility(View.VISIBLE);
			Formatter f2 = new Formatter();
			String price2 = f2.format("%.2f", order.addChajia).toString();
			holder.addSubPrice.setText("\u00A5 " + price2);
		} else {
			holder.extraPriceLayout.setVisibility(View.GONE);
		}
		if(order.qty==1){
			holder.qtyLayout.setVisibility(View.GONE);
		}else{
			holder.qtyLayout.setVisibility(View.VISIBLE);
			holder.qtyTitle.setText("购买份数");
			holder.qtyText.setText("x " + order.qty + "份");
		}
		float addjiedan = order.amount - order.price;
		Formatter f = new Formatter();
		String price1 = f.format("%.2f", addjiedan).toString();
		holder.subPrice.setText("\u00A5 " + price1);
		holder.subPrice.setVisibility(View.GONE);

		if (order.addExtraFee == 0) {
			holder.extraFeeLayout.setVisibility(View.GONE);
		} else {
			holder.extraFeeLayout.setVisibility(View.VISIBLE);
			holder.extraDeposit.setText("\u00A5 "+ order.buyExtraDeposit + ")");
			Formatter f0 = new Formatter();
			String price0 = f0.format("%.2f", order.addExtraFee).toString();
			holder.extraFee.setText("\u00A5 " + price0);
		}
		
		holder.productName.setText(getRegionDesc(order));
		if(order.buyWorkerLevelAmount==0){
			holder.ddFeeLayout.setVisibility(View.GONE);
		}else{
			holder.ddMoney.setVisibility(View.VISIBLE);
			holder.ddPrice.setVisibility(View.VISIBLE);
			Formatter f1 = new Formatter();
			String price3 = f1.format("%.2f", order.buyWorkerLevelAmount).toString();
			holder.ddPrice.setText("\u00A5 " + price3);
			holder.ddFeeLayout.setVisibility(View.VISIBLE);
			holder.ddLevel.setText(order.requireWorkerLevel);
			holder.ddLevel.setVisibility(View.VISIBLE);
		}
		holder.codeName.setText("待付款");

	}

	/**
	 * Asks for confirmation before any request is sent. Only onConfirm calls confirmReceive, while
	 * cancelling does nothing and leaves the list as it is. orderNo is final so the anonymous
	 * listener can capture it.
	 */
	private void showConfirmReceiveDialog(final String orderNo) {
		TakeGoodsConfirmPopup popup = new TakeGoodsConfirmPopup(getContext(), "是否确认要收货?",
				new TakeGoodsConfirmPopup.TakeGoodsConfirmListener() {
					@Override
					public void onConfirm() {
						confirmReceive(orderNo);
					}

					@Override
					public void onCancel() {

					}
				});
		popup.show(getView());
	}

	/**
	 * On success this opens the order centre on its typeReview page. On failure it shows the
	 * server message, or "未知错误" when none is found.
	 */
	private void confirmReceive(String orderNo) {
		String url = String.format("%s/order/receive", MallRequest.apiUrl);
		MallRequest request = new MallRequest(url, 1);
		request.addParam("orderno", orderNo);
		request.execute(new MallRequest.ResultCallback() {

			@Override
			public boolean isAlive() {
				return isViewAlive();
			}

			@Override
			public void onResult(Object msg, String apiName, JSONObject json, boolean success) {
				// On success a new activity is started. This method does not reload the current
				// list.
				if (success) {
					Intent intent = CommonFragmentActivity.createIntent(getActivity(),
							MyOrderCentreFragment.class.getName());
					intent.putExtra(MyOrderCentreFragment.pageTypeKey, MyOrderCentreFragment.typeReview);
					startActivity(intent);
				} else {
					String msgStr = MallRequest.getMessage(json, apiName, "未知错误");
					ToastUtil.show(getContext(), msgStr);
				}
			}
		});
	}

	/**
	 * Besides the base behaviour, hides the whole root view while the menu is not visible and
	 * shows it again when it is. getView() is null before createView has run, hence the check.
	 */
	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		if (getView() != null) {
			getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Reloads without checking loading, so showing the page again always sends a fresh request.
	 */
	@Override
	public void onVisibilityChanged(int mode) {
		loadOrders();
	}

	/**
	 * The adapter is notified first so the ListView's row count matches orders before visibility
	 * changes. orders is never reassigned in this class, so only the size test decides which of
	 * the two views shows.
	 */
	private void updateListVisibility() {
		this.adapter.notifyDataSetChanged();
		if (this.orders == null || this.orders.size() == 0) {
			this.listView.setVisibility(View.GONE);
			this.warmPromptLayout.setVisibility(View.VISIBLE);
		} else {
			this.listView.setVisibility(View.VISIBLE);
			this.warmPromptLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Holds the views looked up once per inflated row. getView stores it as the row's tag and
	 * reads it back when a row is reused.
	 */
	class ViewHolder {
		LinearLayout gloryView;
		LinearLayout topInfoLayout;
		TextView commitButton;
		TextView payingText;
		TextView receiverRole;
		TextView regionText;
		ImageView productPicture;
		LinearLayout discountLayout;
		LinearLayout qtyLayout;
		TextView qtyTitle;
		TextView qtyText;
		LinearLayout receiverRoleLayout;
		TextView accountInfoText;
		ImageView accountInfoIcon;
		TextView wuliuText;
		TextView discountPrice;
		LinearLayout ddFeeLayout;
		LinearLayout addServerLayout;
		LinearLayout extraPriceLayout;
		TextView addSubPrice;
		TextView productName;
		TextView subTitle;
		ImageView icon;
		TextView codeName;
		TextView productPrice;
		LinearLayout extraFeeLayout;
		TextView subName;
		TextView subPrice;
		TextView extraFee;
		TextView extraDeposit;
		TextView ddPrice;
		TextView ddMoney;
		TextView ddLevel;
		TextView totalPrice;
	}

	/**
	 * Backed directly by the fragment's orders list. getItem returns null and getItemId returns 0,
	 * so the click handlers index orders by position instead.
	 */
	class OrderAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return ObligationCentreFragment.this.orders == null ? 0 :
					ObligationCentreFragment.this.orders.size();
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
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_obligation_copy, null);
				holder = new ViewHolder();
				holder.gloryView = (LinearLayout) convertView.findViewById(R.id.ll_gloryView);
				holder.topInfoLayout = (LinearLayout) convertView.findViewById(R.id.ll_showTopInfo);
				holder.discountLayout = (LinearLayout) convertView.findViewById(R.id.ll_showYouHui);
				holder.qtyLayout = (LinearLayout) convertView.findViewById(R.id.ll_qtyShow);
				holder.addServerLayout = (LinearLayout) convertView.findViewById(R.id.ll_addSerever);
				holder.ddFeeLayout = (LinearLayout) convertView.findViewById(R.id.ll_ddFee);
				holder.extraFeeLayout = (LinearLayout) convertView.findViewById(R.id.ll_showExFee);
				holder.extraPriceLayout = (LinearLayout) convertView.findViewById(R.id.ll_showEXPrice);

				holder.icon = (ImageView) convertView.findViewById(R.id.iv_obligation_icon);
				holder.codeName = (TextView) convertView.findViewById(R.id.tv_obligation_codename);
				holder.productPicture = (ImageView) convertView.findViewById(R.id.iv_obligation_product_picture);
				holder.productName = (TextView) convertView.findViewById(R.id.tv_obligation_product_name);
				holder.subTitle = (TextView) convertView.findViewById(R.id.tv_obligation_product_subTitle);
				holder.subName = (TextView) convertView.findViewById(R.id.tv_obligation_product_subname);
				holder.productPrice = (TextView) convertView.findViewById(R.id.tv_obligation_product_price);
				holder.subPrice = (TextView) convertView.findViewById(R.id.tv_obligation_product_subprice);
				holder.totalPrice = (TextView) convertView.findViewById(R.id.tv_obligation_product_totalprice);
				holder.receiverRole = (TextView) convertView.findViewById(R.id.tv_obligation_receiver_role);
				holder.discountPrice = (TextView) convertView.findViewById(R.id.tv_obligation_product_youhuiprice);
				holder.ddPrice = (TextView) convertView.findViewById(R.id.tv_obligation_product_ddprice);
				holder.ddLevel = (TextView) convertView.findViewById(R.id.tv_obligation_product_ddLevel);
				holder.ddMoney = (TextView) convertView.findViewById(R.id.tv_obligation_ddMoney);

				holder.payingText = (TextView) convertView.findViewById(R.id.tv_payforing);
				holder.commitButton = (TextView) convertView.findViewById(R.id.tv_payfor_commit);
				holder.extraDeposit = (TextView) convertView.findViewById(R.id.tv_obligation_product_extraDeposit);
				holder.extraFee = (TextView) convertView.findViewById(R.id.tv_obligation_product_extraFee);

				holder.qtyTitle = (TextView) convertView.findViewById(R.id.qty_title);
				holder.qtyText = (TextView) convertView.findViewById(R.id.tv_receving_product_qty);
				holder.addSubPrice = (TextView) convertView.findViewById(R.id.tv_receving_product_addSubprice);
				holder.accountInfoText = (TextView) convertView.findViewById(R.id.tv_lookAccountInfo);
				holder.accountInfoIcon = (ImageView) convertView.findViewById(R.id.img_lookshouchongInfo);
				holder.wuliuText = (TextView) convertView.findViewById(R.id.tv_lookWuliu);
				holder.regionText = (TextView) convertView.findViewById(R.id.tv_palyRegion);
				holder.receiverRoleLayout = (LinearLayout) convertView.findViewById(R.id.ll_receiver_role);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Each status has its own rendering block. A status outside the three constants
			// returns the row with only its reused or inflated state.
			switch (status) {
			case STATUS_PAY:
				if (ObligationCentreFragment.this.orders.size() > 0 && ObligationCentreFragment.this.orders != null) {
					OrderDetail o = ObligationCentreFragment.this.orders.get(position);
					String area = o.buyer.server;
					String city = o.buyer.region;
					holder.receiverRole.setText(o.buyer.role);
					// The discount line appears only for a non-zero totalDiscount, shown with a
					// leading minus. For example, 5 gives "- ¥ 5.00".
					if (o.totalDiscount == 0) {
						holder.discountLayout.setVisibility(View.GONE);
					} else {
						holder.discountLayout.setVisibility(View.VISIBLE);
						Formatter f21 = new Formatter();
						String price21 = f21.format("%.2f", o.totalDiscount).toString();
						holder.discountPrice.setText("- \u00A5 " + price21);
					}
					/**
					 * 加载游戏图片并显示
					 */
					GameTypes gt = AccountManager.getGameDataManager().getGame(o.gameName);
					// The picture comes from the game list entry for gameName. When no entry is
					// found or its imageUrl is empty, productPicture is not touched.
					if (gt != null && gt.imageUrl.length() > 0) {
						ImageLoaderUtils.displayImageOrResource(gt.imageUrl, holder.productPicture);
					}

					// In every branch the bind helper runs first and the lines after it override
					// some of its settings. For example, addServerLayout is set VISIBLE by the
					// helper and then GONE here. Moving the helper call after the overrides would
					// undo them. A saleType that matches no branch gets only the common total and
					// button below.
					if (o.saleType == 1) {
						holder.productName.setVisibility(View.VISIBLE);
						holder.receiverRoleLayout.setVisibility(View.VISIBLE);
						bindAddonPendingItem(holder, o, area, city);
						holder.addServerLayout.setVisibility(View.GONE);
						holder.topInfoLayout.setVisibility(View.VISIBLE);
						Formatter f = new Formatter();
						String price = f.format("%.2f", o.price).toString();
						holder.productPrice.setText("\u00A5 " + price);
						holder.subTitle.setText(o.title);
					} else if (o.saleType == 0) {
						holder.productName.setVisibility(View.VISIBLE);
						holder.receiverRoleLayout.setVisibility(View.VISIBLE);
						bindRegionQuantityItem(holder, o, area, city);
						holder.topInfoLayout.setVisibility(View.GONE);
						Formatter f = new Formatter();
						String price = f.format("%.2f", o.price).toString();
						holder.productPrice.setText("\u00A5 " + price);
						holder.subTitle.setText(o.title);
					} else if (o.saleType == 2) {
						holder.productName.setVisibility(View.VISIBLE);
						holder.receiverRoleLayout.setVisibility(View.VISIBLE);
						bindRegionBasicItem(holder, o, area, city);
						holder.topInfoLayout.setVisibility(View.GONE);
						Formatter f = new Formatter();
						String price = f.format("%.2f", o.price).toString();
						holder.productPrice.setText("\u00A5 " + price);
						holder.subTitle.setText(o.title);
					} else if (o.saleType == 4) {
						holder.productName.setVisibility(View.VISIBLE);
						holder.receiverRoleLayout.setVisibility(View.GONE);
						bindRegionBasicItem(holder, o, area, city);
						holder.addServerLayout.setVisibility(View.GONE);
						holder.topInfoLayout.setVisibility(View.GONE);
						holder.productName.setText("平台直充");
						holder.subTitle.setText(o.title);
						// The unit price is amount divided by qty, appended without "%.2f". It
						// appears in Java's default string form of the quotient rather than with
						// two fixed decimals.
						holder.productPrice.setText("\u00A5 " + o.amount / o.qty);
					} else if (o.saleType == 3) {
						holder.productName.setVisibility(View.VISIBLE);
						holder.receiverRoleLayout.setVisibility(View.VISIBLE);
						bindRegionBasicItem(holder, o, area, city);
						holder.addServerLayout.setVisibility(View.GONE);
						holder.topInfoLayout.setVisibility(View.GONE);
						Formatter f = new Formatter();
						String price = f.format("%.2f", o.price).toString();
						holder.productPrice.setText("\u00A5 " + price);
						holder.subTitle.setText(o.title);
					} else if (o.saleType == 5) {
						holder.productName.setVisibility(View.VISIBLE);
						holder.receiverRoleLayout.setVisibility(View.VISIBLE);
						bindRegionBasicItem(holder, o, area, city);
						holder.addServerLayout.setVisibility(View.GONE);
						holder.topInfoLayout.setVisibility(View.GONE);
						Formatter f = new Formatter();
						String price = f.format("%.2f", o.price).toString();
						holder.productPrice.setText("\u00A5 " + price);
						holder.subTitle.setText(o.title);
					} else if (o.saleType == 31) {
						// saleType 31 and 30 use the order's own urlImage and may replace the game
						// picture set above. urlImage must not be null because its length is read.
						if (o.urlImage.length() > 0) {
							ImageLoaderUtils.displayImageOrResource(o.urlImage, holder.productPicture);
						}
						holder.receiverRole.setText(o.buyer.role);
						holder.receiverRoleLayout.setVisibility(View.VISIBLE);
						bindItemWithRegion(holder, o, area, city);
						holder.addServerLayout.setVisibility(View.GONE);
						holder.productName.setVisibility(View.GONE);
						holder.topInfoLayout.setVisibility(View.GONE);
						Formatter f = new Formatter();
						String price = f.format("%.2f", o.price).toString();
						holder.productPrice.setText("\u00A5 " + price);
						holder.subTitle.setText(o.title);

					} else if (o.saleType == 30) {
						if (o.urlImage.length() > 0) {
							ImageLoaderUtils.displayImageOrResource(o.urlImage, holder.productPicture);
						}
						holder.receiverRole.setText(o.buyer.role);
						holder.receiverRoleLayout.setVisibility(View.VISIBLE);
						bindItemWithRegion(holder, o, area, city);
						holder.addServerLayout.setVisibility(View.GONE);
						holder.productName.setVisibility(View.GONE);
						holder.topInfoLayout.setVisibility(View.GONE);
						Formatter f = new Formatter();
						String price = f.format("%.2f", o.price).toString();
						holder.productPrice.setText("\u00A5 " + price);
						holder.subTitle.setText(o.title);

					} else if (o.saleType == 6) {
						holder.receiverRoleLayout.setVisibility(View.GONE);
						bindItemWithRegion(holder, o, area, city);
						holder.addServerLayout.setVisibility(View.GONE);
						holder.productName.setVisibility(View.GONE);
						holder.topInfoLayout.setVisibility(View.GONE);
						Formatter f = new Formatter();
						String price = f.format("%.2f", o.price).toString();
						holder.productPrice.setText("\u00A5 " + price);
						holder.subTitle.setText(o.title);
					} else if (o.saleType == 7) {
						holder.receiverRoleLayout.setVisibility(View.VISIBLE);
						bindItemWithRegion(holder, o, area, city);
						holder.qtyTitle.setText("时长");
						holder.qtyText.setText("x "+o.qty+"小时");
						holder.addServerLayout.setVisibility(View.GONE);
						holder.productName.setVisibility(View.GONE);
						holder.topInfoLayout.setVisibility(View.GONE);
						Formatter f = new Formatter();
						String price = f.format("%.2f", o.price).toString();
						holder.productPrice.setText("\u00A5 " + price);
						holder.subTitle.setText(o.title);

						holder.icon.setImageResource(R.drawable.tab_user_selector);

						boolean isStartAndEndCity = GameTypes.isCategoryGame(o.gameName);
						holder.regionText.setText("陪玩大区:");
						if (isStartAndEndCity) {
							holder.receiverRole.setText(o.buyer.gameOs + "|" + o.buyer.region);

						} else {
							holder.receiverRole.setText(o.buyer.region + "|" + o.buyer.server);
						}
					} else if (o.saleType == 8) {
						holder.productName.setVisibility(View.VISIBLE);
						holder.receiverRoleLayout.setVisibility(View.VISIBLE);
						bindAddonPendingItem(holder, o, area, city);
						holder.addServerLayout.setVisibility(View.GONE);
						holder.topInfoLayout.setVisibility(View.VISIBLE);
						Formatter f = new Formatter();
						String price = f.format("%.2f", o.price).toString();
						holder.productPrice.setText("\u00A5 " + price);
						holder.subTitle.setText(o.title);
					}
					// The total is formatted once and captured as final, so the pay button passes
					// this string, for example "88.00", to PayForHomeOrderFragment. The order
					// itself is read from orders again at click time using the captured position.
					Formatter f = new Formatter();
					final String price = f.format("%.2f", o.amount).toString();
					holder.totalPrice.setText("合计 \u00A5 " + price);
					holder.commitButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							OrderDetail o = ObligationCentreFragment.this.orders.get(position);
							PayForHomeOrderFragment.start(ObligationCentreFragment.this, o.orderNo, price,
									PayForHomeOrderFragment.FROM_TYPE_4);
						}
					});
					// gameName must not be null, since equals is called on it. For the literal
					// "glory", both gloryView and the unit price are hidden, and every other game
					// shows them.
					if (o.gameName.equals("glory")) {
						holder.gloryView.setVisibility(View.GONE);
						holder.productPrice.setVisibility(View.GONE);
					} else {
						holder.gloryView.setVisibility(View.VISIBLE);
						holder.productPrice.setVisibility(View.VISIBLE);
					}
				}

				break;

			case STATUS_CONFIRM:
				if (ObligationCentreFragment.this.orders.size() > 0 && ObligationCentreFragment.this.orders != null) {
					// The account-info icon and text start hidden for each confirm-tab row. Only
					// saleType 3 shows the text and saleType 6 shows the icon, because the
					// saleType 7 branch turns the icon on and then off again.
					holder.accountInfoIcon.setVisibility(View.GONE);
					holder.accountInfoText.setVisibility(View.GONE);
					final OrderDetail o = ObligationCentreFragment.this.orders.get(position);
					holder.receiverRole.setText(o.buyer.role );
					if (o.totalDiscount == 0) {
						holder.discountLayout.setVisibility(View.GONE);
					} else {
						holder.discountLayout.setVisibility(View.VISIBLE);
						Formatter f22 = new Formatter();
						String price22 = f22.format("%.2f", o.totalDiscount).toString();
						holder.discountPrice.setText("- \u00A5 " + price22);
					}

					if (o.urlImage.length() > 0) {
						ImageLoaderUtils.displayImageOrResource(o.urlImage, holder.productPicture);
					}
					if (o.saleType == 1) {
						holder.productName.setVisibility(View.VISIBLE);
						holder.receiverRoleLayout.setVisibility(View.VISIBLE);
						holder.wuliuText.setVisibility(View.GONE);
						bindAddonRegionItem(holder, o);
						holder.addServerLayout.setVisibility(View.GONE);
						holder.topInfoLayout.setVisibility(View.VISIBLE);
						Formatter f = new Formatter();
						String price = f.format("%.2f", o.price).toString();
						holder.productPrice.setText("\u00A5 " + price);
						holder.subTitle.setText(o.title);
					} else if (o.saleType == 0) {
						holder.productName.setVisibility(View.VISIBLE);
						holder.receiverRoleLayout.setVisibility(View.VISIBLE);
						holder.wuliuText.setVisibility(View.GONE);
						bindQuantityRegionItem(holder, o);
						holder.topInfoLayout.setVisibility(View.GONE);
						Formatter f = new Formatter();
						String price = f.format("%.2f", o.price).toString();
						holder.productPrice.setText("\u00A5 " + price);
						holder.subTitle.setText(o.title);
					} else if (o.saleType == 2) {
						holder.productName.setVisibility(View.VISIBLE);
						holder.receiverRoleLayout.setVisibility(View.VISIBLE);
						holder.wuliuText.setVisibility(View.GONE);
						bindRegionItem(holder, o);
						holder.topInfoLayout.setVisibility(View.GONE);
						Formatter f = new Formatter();
						String price = f.format("%.2f", o.price).toString();
						holder.productPrice.setText("\u00A5 " + price);
						holder.subTitle.setText(o.title);
					} else if (o.saleType == 4) {
						holder.productName.setVisibility(View.VISIBLE);
						holder.receiverRoleLayout.setVisibility(View.GONE);
						holder.wuliuText.setVisibility(View.GONE);
						bindRegionItem(holder, o);
						holder.addServerLayout.setVisibility(View.GONE);
						holder.topInfoLayout.setVisibility(View.GONE);
						holder.productName.setText("平台直充");
						holder.productPrice.setText("\u00A5 " + o.amount / o.qty);
						holder.subTitle.setText(o.title);
					} else if (o.saleType == 3) {
						holder.productName.setVisibility(View.VISIBLE);
						holder.receiverRoleLayout.setVisibility(View.VISIBLE);
						holder.wuliuText.setVisibility(View.GONE);
						bindRegionItem(holder, o);
						holder.addServerLayout.setVisibility(View.GONE);
						holder.accountInfoText.setVisibility(View.VISIBLE);
						holder.topInfoLayout.setVisibility(View.GONE);
						Formatter f = new Formatter();
						String price = f.format("%.2f", o.price).toString();
						holder.productPrice.setText("\u00A5 " + price);
						holder.subTitle.setText(o.title);
					} else if (o.saleType == 5) {
						holder.productName.setVisibility(View.VISIBLE);
						holder.receiverRoleLayout.setVisibility(View.VISIBLE);
						holder.wuliuText.setVisibility(View.GONE);
						bindRegionItem(holder, o);
						holder.addServerLayout.setVisibility(View.GONE);
						holder.topInfoLayout.setVisibility(View.GONE);
						Formatter f = new Formatter();
						String price = f.format("%.2f", o.price).toString();
						holder.productPrice.setText("\u00A5 " + price);
						holder.subTitle.setText(o.title);
					} else if (o.saleType == 31) {
						holder.receiverRoleLayout.setVisibility(View.VISIBLE);
						holder.receiverRole.setText(o.buyer.role);
						holder.wuliuText.setVisibility(View.VISIBLE);
						bindDefaultItem(holder, o);
						holder.addServerLayout.setVisibility(View.GONE);
						holder.productName.setVisibility(View.GONE);
						holder.topInfoLayout.setVisibility(View.GONE);
						Formatter f = new Formatter();
						String price = f.format("%.2f", o.price).toString();
						holder.productPrice.setText("\u00A5 " + price);
						holder.subTitle.setText(o.title);
					} else if (o.saleType == 30) {
						holder.receiverRoleLayout.setVisibility(View.VISIBLE);
						holder.receiverRole.setText(o.buyer.role);
						holder.wuliuText.setVisibility(View.VISIBLE);
						bindDefaultItem(holder, o);
						holder.addServerLayout.setVisibility(View.GONE);
						holder.productName.setVisibility(View.GONE);
						holder.topInfoLayout.setVisibility(View.GONE);
						Formatter f = new Formatter();
						String price = f.format("%.2f", o.price).toString();
						holder.productPrice.setText("\u00A5 " + price);
						holder.subTitle.setText(o.title);
					} else if (o.saleType == 6) {
						holder.receiverRoleLayout.setVisibility(View.GONE);
						holder.wuliuText.setVisibility(View.GONE);
						holder.accountInfoIcon.setVisibility(View.VISIBLE);
						holder.accountInfoText.setVisibility(View.GONE);
						bindDefaultItem(holder, o);
						holder.addServerLayout.setVisibility(View.GONE);
						holder.productName.setVisibility(View.GONE);
						holder.topInfoLayout.setVisibility(View.GONE);
						Formatter f = new Formatter();
						String price = f.format("%.2f", o.price).toString();
						holder.productPrice.setText("\u00A5 " + price);
						holder.subTitle.setText(o.title);
					} else if (o.saleType == 7) {
						holder.receiverRoleLayout.setVisibility(View.VISIBLE);
						holder.wuliuText.setVisibility(View.GONE);

						holder.accountInfoIcon.setVisibility(View.VISIBLE);
						bindDefaultItem(holder, o);
						holder.qtyTitle.setText("时长");
						holder.qtyText.setText("x "+o.qty+"小时");
						holder.addServerLayout.setVisibility(View.GONE);
						holder.productName.setVisibility(View.GONE);
						holder.topInfoLayout.setVisibility(View.GONE);
						Formatter f = new Formatter();
						String price = f.format("%.2f", o.price).toString();
						holder.productPrice.setText("\u00A5 " + price);
						holder.subTitle.setText(o.title);
						holder.icon.setImageResource(R.drawable.tab_user_selector);
						holder.accountInfoText.setVisibility(View.GONE);
						holder.accountInfoIcon.setVisibility(View.GONE);
						holder.payingText.setText("交易已完成");
						boolean isStartAndEndCity = GameTypes.isCategoryGame(o.gameName);
						holder.regionText.setText("陪玩大区:");
						if (isStartAndEndCity) {
							holder.receiverRole.setText(o.buyer.gameOs + "|" + o.buyer.region);

						} else {
							holder.receiverRole.setText(o.buyer.region + "|" + o.buyer.server);
						}
					} else if (o.saleType == 8) {
						holder.productName.setVisibility(View.VISIBLE);
						holder.receiverRoleLayout.setVisibility(View.VISIBLE);
						holder.wuliuText.setVisibility(View.GONE);
						bindAddonRegionItem(holder, o);
						holder.addServerLayout.setVisibility(View.GONE);
						holder.topInfoLayout.setVisibility(View.VISIBLE);
						Formatter f = new Formatter();
						String price = f.format("%.2f", o.price).toString();
						holder.productPrice.setText("\u00A5 " + price);
						holder.subTitle.setText(o.title);
					}

					Formatter f = new Formatter();
					String price = f.format("%.2f", o.amount).toString();
					holder.totalPrice.setText("合计 \u00A5 " + price);
					// payingText is set here only for saleType 1, 2 and 0, and the saleType 7
					// branch sets it above. Other sale types leave whatever text the row already
					// holds.
					if (o.saleType == 1) {
						holder.payingText.setText("代练已完成");
					} else if (o.saleType == 2 || o.saleType == 0) {
						if (o.saleType == 0) {
							holder.payingText.setText("交易已完成");
						} else {
							holder.payingText.setText("交易已完成");
						}
					}
					// The button opens the confirmation dialog, and only a confirm there sends the
					// receive request for the order found at this position when clicked.
					holder.commitButton.setBackgroundResource(R.drawable.confirm_receive);
					holder.commitButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							final OrderDetail o = ObligationCentreFragment.this.orders.get(position);
							showConfirmReceiveDialog(o.orderNo);
						}
					});
					// These listeners are attached on every confirm-tab row even when their views
					// are hidden, so they act only where the branch above made the view visible.
					// The account and popup handlers read orders at click time. The logistics
					// handler uses the final o captured when the row was bound.
					holder.accountInfoText.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							LookAccountInfoFragment frag = new LookAccountInfoFragment();
							frag.setOrderNo(orders.get(position).orderNo);
							FragmentNavigator.gotoFragment(host, frag, 0, false);
						}
					});
					holder.accountInfoIcon.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							String orderNo = orders.get(position).orderNo;
							ShouchongInfoPopWnd popup = new ShouchongInfoPopWnd(getContext());
							popup.setOrderNo(orderNo);
							popup.setFragment(host);
							popup.show(host.getView());

						}
					});
					holder.wuliuText.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							LookWuliuInfoFragment frag = new LookWuliuInfoFragment();
							frag.setOrderNo(o.orderNo);
							FragmentNavigator.gotoFragment(host, frag, 0, false);
						}
					});
					if (o.gameName.equals("glory")) {
						holder.gloryView.setVisibility(View.GONE);
						holder.productPrice.setVisibility(View.GONE);
					} else {
						holder.gloryView.setVisibility(View.VISIBLE);
						holder.productPrice.setVisibility(View.VISIBLE);
					}
				}

				break;
			case STATUS_COMPLETE:
				// Completed-tab rows. Only orders with orderScore <= 0 reach this list, because of
				// the filter in loadOrders. receiverRole is set before dispatch so the saleType 7
				// branch can replace it with the region text.
				if (ObligationCentreFragment.this.orders.size() > 0 && ObligationCentreFragment.this.orders != null) {
					final OrderDetail o = ObligationCentreFragment.this.orders.get(position);
					if (o.totalDiscount == 0) {
						holder.discountLayout.setVisibility(View.GONE);
					} else {
						holder.discountLayout.setVisibility(View.VISIBLE);
						Formatter f23 = new Formatter();
						String price23 = f23.format("%.2f", o.totalDiscount).toString();
						holder.discountPrice.setText("- \u00A5 " + price23);
					}
					if (o.urlImage.length() > 0) {
						ImageLoaderUtils.displayImageOrResource(o.urlImage, holder.productPicture);
					}
					holder.receiverRole.setText(o.buyer.role);
					if (o.saleType == 1) {
						holder.productName.setVisibility(View.VISIBLE);
						holder.receiverRoleLayout.setVisibility(View.VISIBLE);
						holder.wuliuText.setVisibility(View.GONE);
						bindAddonItem(holder, o);
						holder.addServerLayout.setVisibility(View.GONE);
						holder.topInfoLayout.setVisibility(View.VISIBLE);
						Formatter f = new Formatter();
						String price = f.format("%.2f", o.price).toString();
						holder.productPrice.setText("\u00A5 " + price);
						holder.productName.setText(getRegionDesc(o));
						holder.subTitle.setText(o.title);
					} else if (o.saleType == 0) {
						holder.productName.setVisibility(View.VISIBLE);
						holder.receiverRoleLayout.setVisibility(View.VISIBLE);
						holder.wuliuText.setVisibility(View.GONE);
						bindQuantityItem(holder, o);
						holder.topInfoLayout.setVisibility(View.GONE);
						Formatter f = new Formatter();
						String price = f.format("%.2f", o.price).toString();
						holder.productPrice.setText("\u00A5 " + price);
						holder.productName.setText(getRegionDesc(o));
						holder.subTitle.setText(o.title);
					} else if (o.saleType == 2) {
						holder.productName.setVisibility(View.VISIBLE);
						holder.receiverRoleLayout.setVisibility(View.VISIBLE);
						holder.wuliuText.setVisibility(View.GONE);
						bindCountItem(holder, o);
						holder.topInfoLayout.setVisibility(View.GONE);
						Formatter f = new Formatter();
						String price = f.format("%.2f", o.price).toString();
						holder.productPrice.setText("\u00A5 " + price);
						holder.productName.setText(getRegionDesc(o));
						holder.subTitle.setText(o.title);
					} else if (o.saleType == 4) {
						holder.productName.setVisibility(View.VISIBLE);
						holder.receiverRoleLayout.setVisibility(View.GONE);
						holder.wuliuText.setVisibility(View.GONE);
						bindCountItem(holder, o);
						holder.addServerLayout.setVisibility(View.GONE);
						holder.topInfoLayout.setVisibility(View.GONE);
						holder.productName.setText("平台直充");
						// Same unformatted unit price as in the other tabs: amount divided by qty,
						// in the quotient's default string form.
						holder.productPrice.setText("\u00A5 " + o.amount / o.qty);
						holder.subTitle.setText(o.title);
					} else if (o.saleType == 3) {
						holder.productName.setVisibility(View.VISIBLE);
						holder.receiverRoleLayout.setVisibility(View.VISIBLE);
						holder.wuliuText.setVisibility(View.GONE);
						bindRegionItem(holder, o);
						holder.addServerLayout.setVisibility(View.GONE);
						holder.topInfoLayout.setVisibility(View.GONE);
						Formatter f = new Formatter();
						String price = f.format("%.2f", o.price).toString();
						holder.productPrice.setText("\u00A5 " + price);
						holder.subTitle.setText(o.title);
					} else if (o.saleType == 5) {
						holder.productName.setVisibility(View.VISIBLE);
						holder.receiverRoleLayout.setVisibility(View.VISIBLE);
						holder.wuliuText.setVisibility(View.GONE);
						bindCountItem(holder, o);
						holder.addServerLayout.setVisibility(View.GONE);
						holder.topInfoLayout.setVisibility(View.GONE);
						Formatter f = new Formatter();
						String price = f.format("%.2f", o.price).toString();
						holder.productPrice.setText("\u00A5 " + price);
						holder.subTitle.setText(o.title);
					} else if (o.saleType == 31) {
						holder.receiverRoleLayout.setVisibility(View.VISIBLE);
						holder.receiverRole.setText(o.buyer.role);
						holder.wuliuText.setVisibility(View.VISIBLE);
						bindBasicItem(holder, o);
						holder.addServerLayout.setVisibility(View.GONE);
						holder.productName.setVisibility(View.GONE);
						holder.topInfoLayout.setVisibility(View.GONE);
						Formatter f = new Formatter();
						String price = f.format("%.2f", o.price).toString();
						holder.productPrice.setText("\u00A5 " + price);
						holder.subTitle.setText(o.title);
					} else if (o.saleType == 30) {
						holder.receiverRoleLayout.setVisibility(View.VISIBLE);
						holder.receiverRole.setText(o.buyer.role);
						holder.wuliuText.setVisibility(View.VISIBLE);
						bindBasicItem(holder, o);
						holder.addServerLayout.setVisibility(View.GONE);
						holder.productName.setVisibility(View.GONE);
						holder.topInfoLayout.setVisibility(View.GONE);
						Formatter f = new Formatter();
						String price = f.format("%.2f", o.price).toString();
						holder.productPrice.setText("\u00A5 " + price);
						holder.subTitle.setText(o.title);
					} else if (o.saleType == 6) {
						holder.receiverRoleLayout.setVisibility(View.GONE);
						holder.wuliuText.setVisibility(View.GONE);
						bindBasicItem(holder, o);
						holder.addServerLayout.setVisibility(View.GONE);
						holder.productName.setVisibility(View.GONE);
						holder.topInfoLayout.setVisibility(View.GONE);
						Formatter f = new Formatter();
						String price = f.format("%.2f", o.price).toString();
						holder.productPrice.setText("\u00A5 " + price);
						holder.subTitle.setText(o.title);
					} else if (o.saleType == 7) {
						holder.receiverRoleLayout.setVisibility(View.VISIBLE);
						holder.wuliuText.setVisibility(View.GONE);
						bindBasicItem(holder, o);
						holder.qtyTitle.setText("时长");
						holder.qtyText.setText("x "+o.qty+"小时");
						holder.addServerLayout.setVisibility(View.GONE);
						holder.productName.setVisibility(View.GONE);
						holder.topInfoLayout.setVisibility(View.GONE);
						Formatter f = new Formatter();
						String price = f.format("%.2f", o.price).toString();
						holder.productPrice.setText("\u00A5 " + price);
						holder.subTitle.setText(o.title);

						holder.icon.setImageResource(R.drawable.tab_user_selector);
						holder.accountInfoText.setVisibility(View.GONE);
						holder.accountInfoIcon.setVisibility(View.GONE);

						boolean isStartAndEndCity = GameTypes.isCategoryGame(o.gameName);
						holder.regionText.setText("陪玩大区:");
						if (isStartAndEndCity) {
							holder.receiverRole.setText(o.buyer.gameOs + "|" + o.buyer.region);

						} else {
							holder.receiverRole.setText(o.buyer.region + "|" + o.buyer.server);
						}
					} else if (o.saleType == 8) {
						holder.productName.setVisibility(View.VISIBLE);
						holder.receiverRoleLayout.setVisibility(View.VISIBLE);
						holder.wuliuText.setVisibility(View.GONE);
						bindAddonItem(holder, o);
						holder.addServerLayout.setVisibility(View.GONE);
						holder.topInfoLayout.setVisibility(View.VISIBLE);
						Formatter f = new Formatter();
						String price = f.format("%.2f", o.price).toString();
						holder.productPrice.setText("\u00A5 " + price);
						holder.productName.setText(getRegionDesc(o));
						holder.subTitle.setText(o.title);
					}

					Formatter f = new Formatter();
					String price = f.format("%.2f", o.amount).toString();
					holder.totalPrice.setText("合计 \u00A5 " + price);
					// 已结束订单
					holder.payingText.setText("交易已完成");
					// The button opens EvaluatedDetailCentreFragment for the order captured when
					// this row was bound, not the detail page that row clicks lead to.
					holder.commitButton.setBackgroundResource(R.drawable.evlucation_order);
					holder.commitButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							EvaluatedDetailCentreFragment frag = new EvaluatedDetailCentreFragment();
							frag.setOrderNo(o.orderNo);
							FragmentNavigator.gotoFragment(host, frag, 0, false);
						}
					});
					holder.wuliuText.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							LookWuliuInfoFragment frag = new LookWuliuInfoFragment();
							frag.setOrderNo(o.orderNo);
							FragmentNavigator.gotoFragment(host, frag, 0, false);
						}
					});
					// Same "glory" rule as the other tabs, applied last so it overrides the
					// productPrice visibility left by the saleType branches.
					if (o.gameName.equals("glory")) {
						holder.gloryView.setVisibility(View.GONE);
						holder.productPrice.setVisibility(View.GONE);
					} else {
						holder.gloryView.setVisibility(View.VISIBLE);
						holder.productPrice.setVisibility(View.VISIBLE);
					}
				}
				break;
			}

			// The same view is returned whether it was just inflated or reused, with all fields
			// set for the current position.
			return convertView;
		}
	}
}
