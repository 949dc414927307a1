/*
 * Shows an order's product, price and discount summary together with its express tracking history
 * for the buyer. createView binds all views and then starts two independent requests keyed by
 * orderNo. The order detail callback fills the summary rows and hides the quantity, discount and
 * coupon rows when they do not apply. The express callback fills deliveries and the flat
 * trackEvents list read by TrackAdapter, then shows either the track list or the prompt layout.
 * setOrderNo must be called before the view is created; the title bar is rebuilt on every
 * visibility change, and the copy button puts the displayed order number on the clipboard.
 */
package com.telralor.game.ui.order.buyer;

import android.content.ClipboardManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.model.OrderDetail;
import com.telralor.game.ui.user.CustomerServicerFragment;
import com.telralor.game.util.ImageLoaderUtils;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;
import java.util.Formatter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LookWuliuInfoFragment extends FragmentRoot implements View.OnClickListener {

	private OrderDetail orderDetail;
	private String orderNo;

	private ScrollView contentScroll;
	private TextView sellerName;

	private ImageView productPicture;
	private TextView productName;
	private TextView productPrice;
	private LinearLayout qtyLayout;
	private TextView qtyTitle;
	private TextView qtyValue;
	private LinearLayout discountLayout;
	private TextView discountPrice;
	private LinearLayout couponLayout;
	private TextView couponPrice;
	private TextView totalPrice;

	private TextView orderNumber;
	private TextView orderTime;
	private TextView wuliuNumber;
	private TextView wuliuName;

	private LinearLayout warmPromptLayout;
	private ListView trackListView;
	private LayoutInflater inflater;
	private LookWuliuInfoFragment.TrackAdapter trackAdapter;
	
	/**
	 * Holds parsed deliveries; only its size and first entry are read when the screen is updated.
	 */
	private ArrayList<DeliveryInfo> deliveries = new ArrayList<DeliveryInfo>();
    /**
     * Flat list of every event from every delivery, in response order; this is what the track list
     * displays.
     */
    private ArrayList<TrackEvent> trackEvents = new ArrayList<TrackEvent>();

	@Override
	protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = null;
		this.inflater = inflater;
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_look_wuliu_info, null);
		}

		// Views must be bound before either request starts, because both callbacks write into
		// these fields.
		initViews(view);
		initTitleBar();

		// The two requests run independently and their callbacks may arrive in either order; each
		// updates a separate set of views.
		loadOrderDetail();
		loadExpressInfo();
		return view;
	}

	private void initViews(View view) {
		contentScroll = (ScrollView)view.findViewById(R.id.sl_showLayout);
		
		ImageView imageView = (ImageView) view.findViewById(R.id.iv_evaluated_icon);
		imageView.setImageResource(R.drawable.wp_shop_icon);
		sellerName = (TextView) view.findViewById(R.id.tv_backdetail_codename);
		TextView conceal = (TextView) view.findViewById(R.id.tv_payforing);
		
		productPicture = (ImageView) view.findViewById(R.id.iv_evaluated_product_picture);
		productName = (TextView) view.findViewById(R.id.tv_backdetail_product_name25);
		productPrice = (TextView) view.findViewById(R.id.tv_backdetail_product_price);
		qtyLayout = (LinearLayout) view.findViewById(R.id.ll_qtyShow);
		qtyTitle = (TextView) view.findViewById(R.id.qty_title);
		qtyValue = (TextView) view.findViewById(R.id.tv_receving_product_qty);
		discountLayout = (LinearLayout) view.findViewById(R.id.show_Youhui);
		discountPrice = (TextView) view.findViewById(R.id.tv_receving_product_subpriceyouhui);
		couponLayout = (LinearLayout) view.findViewById(R.id.show_YouhuiCoupon);
		couponPrice = (TextView) view.findViewById(R.id.tv_couponPrice);
		totalPrice = (TextView) view.findViewById(R.id.tv_back_product_totalprice);
		
		orderNumber = (TextView) view.findViewById(R.id.tv_back_detail_orders);
		orderTime = (TextView) view.findViewById(R.id.tv_backdetail_time);
		Button copyButton = (Button) view.findViewById(R.id.bt_copy);
		// Clicks reach this fragment's onClick, which dispatches on the view id.
		copyButton.setOnClickListener(this);
		wuliuNumber =  (TextView) view.findViewById(R.id.tv_wuliuhao);
		wuliuName =  (TextView) view.findViewById(R.id.tv_wuliu_name);
		
		trackListView = (ListView) view.findViewById(R.id.listv_lookWuliuInfo);
        trackAdapter = new TrackAdapter();
         
        // Attached while trackEvents is still empty; the express callback fills it and notifies.
        trackListView.setAdapter(trackAdapter);
        
        warmPromptLayout = (LinearLayout) view.findViewById(R.id.ll_warm_prompt);
	}

	class TrackAdapter extends BaseAdapter {
        
        @Override
        public int getCount() {
        	return trackEvents.size();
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
            View v;
            TrackViewHolder holder = null;
            // A row is inflated only when no recycled view is available; its holder is stored as
            // the tag so later calls can skip the findViewById lookups.
            if (convertView == null) {
                v = inflater.inflate(R.layout.item_look_wuliu_info, null);
                
                holder = new TrackViewHolder();
                convertView = v;
                
                holder.statusText = (TextView) convertView.findViewById(R.id.tv_status);
                holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
                
                convertView.setTag(holder);
            } else {
                holder = (TrackViewHolder) convertView.getTag();
            }
            
            TrackEvent event = trackEvents.get(position);
            holder.timeText.setText(event.time);
            holder.statusText.setText(event.status);
            
            
            return convertView;
        }
        
    }

	public class TrackViewHolder{
	    public TextView statusText;
	    public TextView timeText;
	}
	
	private void loadOrderDetail() {
		// The indicator is switched off in both branches of the callback.
		showLoading(true, false);
		String url = String.format("%s/order/detail", MallRequest.apiUrl);

		MallRequest request = new MallRequest(url, 1);
		request.addParam("orderno", orderNo);

		request.execute(new MallRequest.ResultCallback() {

			@Override
			public boolean isAlive() {
				return isViewAlive();
			}

			@Override
			public void onResult(Object tag, String errMsg, JSONObject jResp, boolean success) {
				if (success) {
					orderDetail = new OrderDetail();
					orderDetail.parse(jResp);
					
					// The seller name is read straight from the response rather than from
					// OrderDetail.
					String seller = JsonUtil.getString(jResp, "seller");
					sellerName.setText(seller);

					ImageLoaderUtils.displayImage2(orderDetail.urlImage, productPicture, false);
					productName.setText(orderDetail.title);
					// For example, a price of 12.5 formats to "12.50" and is shown as "¥ 12.50".
					String singlePrice = new Formatter().format("%.2f", orderDetail.price).toString();
					productPrice.setText("¥ " + singlePrice);
					String payForIng = new Formatter().format("%.2f", orderDetail.amount).toString();
					totalPrice.setText("合计 ¥ " + payForIng);
					orderNumber.setText(orderNo);
					orderTime.setText("将在" + orderDetail.ddEndDate + "后完成");
					
					// The quantity row is hidden only when qty is exactly 1; for example, qty 3
					// shows "x 3份".
					if (orderDetail.qty == 1) {
						qtyLayout.setVisibility(View.GONE);
					} else {
						qtyLayout.setVisibility(View.VISIBLE);
						qtyTitle.setText("购买份数");
						qtyValue.setText("x " + orderDetail.qty + "份");
					}
					
					// An exact zero hides the row; for example, a discount of 2.5 shows "-¥ 2.50".
					// The coupon row below follows the same rule.
					if (orderDetail.buyDiscount == 0) {
						discountLayout.setVisibility(View.GONE);
					} else {
						discountLayout.setVisibility(View.VISIBLE);
						String str = new Formatter().format("%.2f", orderDetail.buyDiscount).toString();
						discountPrice.setText("-¥ " + str);
					}
					
					if (orderDetail.couponDiscount == 0) {
						couponLayout.setVisibility(View.GONE);
					} else {
						couponLayout.setVisibility(View.VISIBLE);
						String str = new Formatter().format("%.2f", orderDetail.couponDiscount).toString();
						couponPrice.setText("-¥ " + str);
					}
					
					showLoading(false, false);
					contentScroll.setVisibility(View.VISIBLE);
				} else {
					showLoading(false, false);
					// The content is shown even on failure, so the views keep their layout
					// defaults; the toast text comes from MallRequest.getMessage, with a fallback
					// string.
					contentScroll.setVisibility(View.VISIBLE);
					String str = MallRequest.getMessage(jResp, errMsg, "未知错误");
					ToastUtil.show(getContext(), str);
				}
			}
		});
	}
	
	/**
	 * Clears deliveries and sends the order number; the success response is not read, and only a
	 * failure produces a toast.
	 */
	private void loadWuliuState() {
		deliveries.clear();
		String url = String.format("%s/state/get_wuliu_info", MallRequest.apiUrl);

		MallRequest request = new MallRequest(url, 1);
		request.addParam("orderno", orderNo);

		request.execute(new MallRequest.ResultCallback() {

			@Override
			public boolean isAlive() {
				return isViewAlive();
			}

			@Override
			public void onResult(Object tag, String errMsg, JSONObject jResp, boolean success) {
				if (!success) {
					String str = MallRequest.getMessage(jResp, errMsg, "未知错误");
					ToastUtil.show(getContext(), str);
				}
			}
		});
	}	
    
	
	private void loadExpressInfo(){
		// Both lists are emptied before the request, so results from an earlier call do not pile
		// up.
		deliveries.clear();
        trackEvents.clear();
		String url = String.format("%s/zhoubian/query_express_info", MallRequest.apiUrl);
		MallRequest request = new MallRequest(url, 1);
		request.addParam("orderno", orderNo);
		request.execute(new MallRequest.ResultCallback() {
			
			@Override
			public boolean isAlive() {
				return isViewAlive();
			}
			
			@Override
			public void onResult(Object tag, String errMsg, JSONObject jResp, boolean success) {
				if(success){
					try {
						// JSONObject.get throws JSONException when "result" is absent, which is
						// caught below, leaving both lists empty.
						JSONObject result = (JSONObject) jResp.get("result");
						
						// An empty result object adds no delivery, so the prompt layout is shown.
						if(result != null && result.length() > 0){
							DeliveryInfo info = new DeliveryInfo();
							info.number = JsonUtil.getString(result, "number");
							info.type = JsonUtil.getString(result, "type");
							info.deliveryStatus = JsonUtil.getInt(result, "deliverystatus");
							info.signStatus = JsonUtil.getInt(result, "issign");
							
							JSONArray array = JsonUtil.getJSONArray(result, "list");
							// A delivery is recorded only if its "list" array has at least one
							// event; otherwise the screen treats it as no tracking data.
							if(array != null && array.length() > 0){
								info.events = new ArrayList<TrackEvent>();
								
								int size = array.length();
								for(int i = 0; i < size; i++){
									JSONObject obj = array.getJSONObject(i);
									TrackEvent event = new LookWuliuInfoFragment.TrackEvent();
									event.time = JsonUtil.getString(obj, "time");
									event.status = JsonUtil.getString(obj, "status");
									
									info.events.add(event);
			                        // Each event goes both into its delivery and into the flat
			                        // list the adapter displays.
			                        trackEvents.add(event);
								}
								deliveries.add(info);
							}
						}
					} catch (JSONException e) {
						 e.printStackTrace();
					}
				}else{
					String str = MallRequest.getMessage(jResp, errMsg, "未知错误");
					ToastUtil.show(getContext(), str);
				}
				
				 // Runs after both success and failure, so the list and prompt visibility always
				 // match the current contents of deliveries.
				 trackAdapter.notifyDataSetChanged();
		         if (deliveries.size() > 0) {
		        	 warmPromptLayout.setVisibility(View.GONE);
		        	 trackListView.setVisibility(View.VISIBLE);
		        	 // Only the first delivery's number and carrier type are displayed.
		        	 wuliuNumber.setText(deliveries.get(0).number);
		        	 wuliuName.setText(deliveries.get(0).type);
		         } else {
		        	 warmPromptLayout.setVisibility(View.VISIBLE);
		        	 trackListView.setVisibility(View.GONE);
		         }
			}
		});
	}
	
	/**
	 * Its private fields are set directly by the enclosing fragment's express callback; the two
	 * status values come from the integer fields "deliverystatus" and "issign".
	 */
	public class DeliveryInfo{
    	private String number;
        private String type;
        private ArrayList<TrackEvent> events;
        private int deliveryStatus;
        private int signStatus;
    }
    
    /**
     * 物流轨迹事件
     */
    public static class TrackEvent{
        /**
         * Empty strings until the express callback assigns the parsed values.
         */
        public String time = "";
        public String status = "";
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_copy:
			// 将数据复制到剪切板
	        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(getContext().CLIPBOARD_SERVICE);
	        // Copies whatever orderNumber currently shows: the order number after a successful
	        // detail load, otherwise the layout's default text.
	        clipboard.setText(orderNumber.getText());
			ToastUtil.show(getContext(), "已复制到剪切板");
			break;

		default:
			break;
		}
	}

	@Override
	public void onVisibilityChanged(int visibility) {
		// The title bar is rebuilt every time visibility changes, in addition to the call from
		// createView.
		initTitleBar();
	}

	/**
	 * Sets the title and back button, and adds a right-hand text that opens the customer service
	 * screen.
	 */
	private void initTitleBar() {
		TitleBar titleBar = new TitleBar(getActivity());
		titleBar.setTitle("物流状态");
		titleBar.showBackButton();
		titleBar.setRightVisible(true);
		titleBar.showRightText("客服", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String className = CustomerServicerFragment.class.getName();
        		CommonFragmentActivity.startWithFragment(getActivity(), className);
			}
		});
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}
}
