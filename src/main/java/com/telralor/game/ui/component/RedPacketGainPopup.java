/*
 * Shows a drop-down popup listing the rewards the caller passes in, one list row per reward,
 * styled by the reward's type. showPopup inflates the content, binds the list through an inner
 * adapter that reads the rewards list directly, then builds the popup sized to the anchor's width
 * and keeps it in a field. Tapping any row's send text dismisses that stored popup.
 */
package com.telralor.game.ui.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.ui.buy.BuyManager;
import com.telralor.game.ui.money.PaymentCompletionFragment;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;

public class RedPacketGainPopup {

	protected Context context;
	private BuyManager popup;
	private TextView anchorView;
	private ArrayList<PaymentCompletionFragment.GiftItem> rewards;
	/**
	 * The list reference is kept as given, so the adapter sees later changes to it; a null list
	 * makes getCount throw.
	 */
	public RedPacketGainPopup(Context context, TextView anchorView, ArrayList<PaymentCompletionFragment.GiftItem> rewards) {
		this.context = context;
		this.anchorView = anchorView;
		this.rewards = rewards;
	}
	
	public void showPopup() {
		int width;
		
		View popView = LayoutInflater.from(context).inflate(R.layout.pop_gain_red_packet_sucess, null);
		
		bindViews(popView);
		
		// Read when the popup is shown; an anchor that has not been laid out yet reports a width
		// of 0.
		width = anchorView.getWidth();

		
		// The popup spans the anchor's width and the full parent height, with offsets 0 and 10
		// passed to showAsDropDown; the result is what the send buttons dismiss.
		popup = new BuyManager.BuyPopupBuilder(context).setContentView(popView).setFocusable(true).setSize(width, ViewGroup.LayoutParams.MATCH_PARENT).setBackgroundAlpha(0.5f).create().showAsDropDown(anchorView, 0, 10);
	}
	
	private void bindViews(View popView){
		ListView lv = (ListView)popView.findViewById(R.id.lv_voucherDiscount);
		RedPacketAdapter RedPacketAdapter = new RedPacketAdapter();
		lv.setAdapter(RedPacketAdapter);
		RedPacketAdapter.notifyDataSetChanged();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
	}
	
	  class RedPacketAdapter extends BaseAdapter {
	        @Override
	        public int getCount() {
	            return rewards.size();
	        }

	        @Override
	        public Object getItem(int i) {
	            return null;
	        }

	        @Override
	        public long getItemId(int postion) {
	            return 0;
	        }

	        @Override
	        public View getView(int position, View convertView, ViewGroup viewGroup) {
	            // Holder pattern: a new row is inflated and its four child views cached in its
	            // tag, while a recycled row just reads its holder back.
	            GainItemHolder holder = null;

	            if(convertView == null) {
	                convertView = LayoutInflater.from(context).inflate(
	                        R.layout.list_item_gift_bag_sucess_add, null);
	                holder = new GainItemHolder();
	                holder.couponLayout = (LinearLayout) convertView.findViewById(R.id.ll_gainCoupon);
	                holder.icon = (ImageView) convertView.findViewById(R.id.iv_awardPic);
	                holder.titleView = (TextView) convertView.findViewById(R.id.tv_redPacketTitle);
	                holder.sendButton = (TextView) convertView.findViewById(R.id.tv_ensureSendRedPacket);
	                convertView.setTag(holder);
	            } else {
	                holder = (GainItemHolder) convertView.getTag();
	            }
	            // A reward whose type is null makes the equals calls below throw.
	            final String type = rewards.get(position).type;
	            convertView.setVisibility(View.VISIBLE);
	            
	            // Share rows show the icon and hide the coupon block; coupon rows do the reverse
	            // and also set the title text.
	            if(type.equals("share")) {
	                holder.icon.setVisibility(View.VISIBLE);
	                holder.couponLayout.setVisibility(View.GONE);
	            } else if (type.equals("coupon")) {
	                holder.icon.setVisibility(View.GONE);
	                holder.couponLayout.setVisibility(View.VISIBLE);
	                holder.titleView.setText("并获得了");
	            } else if (type.equals("gold")) {
	    	            	// Rows whose type is gold or unknown are hidden but still counted, so
	    	            	// they keep their list slot. A recycled row is made visible again
	    	            	// before binding, so a row hidden once shows when it is reused for a
	    	            	// share or coupon item.
	    	            	convertView.setVisibility(View.GONE);
	            } else if (type.equals("share") && type.equals("coupon")) {
	                holder.icon.setVisibility(View.VISIBLE);
	                holder.couponLayout.setVisibility(View.VISIBLE);
	            }else {
	            	convertView.setVisibility(View.GONE);
	            }

	            // Set again on every bind, so a recycled row's button always dismisses the whole
	            // popup, whatever item it now shows.
	            holder.sendButton.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                	popup.dismiss();
	                }
	            });
	            return convertView;
	        }
	    }
	  
	  /**
	   * Cached child views of one row, stored as that row's tag.
	   */
	  class GainItemHolder {
		  TextView titleView;
		  TextView sendButton;
		  ImageView icon;
		  LinearLayout couponLayout;
	    }
}
