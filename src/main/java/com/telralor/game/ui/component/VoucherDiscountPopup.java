/*
 * Shows a drop-down popup of four fixed voucher rows below an anchor text view, each with a preset
 * amount, condition text and a background picked by amount and coupon type. showPopup inflates the
 * content, binds the list and a gift-bag text, then builds the popup at the anchor's width and
 * stores it in a field. Tapping any row or the gift-bag text dismisses that stored popup.
 */
package com.telralor.game.ui.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telralor.game.ui.buy.BuyManager;
import com.telralor.game.zhaodd.R;

public class VoucherDiscountPopup {

	protected Context context;

	private BuyManager popup;
	private TextView anchorView;
	public VoucherDiscountPopup(Context context, TextView anchorView) {
		this.context = context;
		this.anchorView = anchorView;
	}
	
	public void showPopup() {
		int width;
		
		View popView = LayoutInflater.from(context).inflate(R.layout.pop_voucher_discount_sucess, null);
		
		bindViews(popView);
		
		width = anchorView.getWidth();


		// Full parent height, the anchor's width at the time of showing, background alpha 0.5, and
		// offsets 0 and 10 passed to showAsDropDown.
		popup = new BuyManager.BuyPopupBuilder(context).setContentView(popView).setFocusable(true).setSize(width, ViewGroup.LayoutParams.MATCH_PARENT).setBackgroundAlpha(0.5f).create().showAsDropDown(anchorView, 0, 10);
	}
	
	private void bindViews(View popView){
		ListView lv = (ListView)popView.findViewById(R.id.lv_voucherDiscount);
		TextView tvGetGiftBag = (TextView)popView.findViewById(R.id.tv_getGiftBag);
		VoucherDiscountAdapter adapter = new VoucherDiscountAdapter();
		lv.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// Rows carry no action beyond closing the popup.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				popup.dismiss();
			}
		});
		
		tvGetGiftBag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
	}
	
	class VoucherDiscountAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// Fixed at four, matching the four positions getView fills.
			return 4;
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
			if(null == convertView){
				convertView = LayoutInflater.from(context).inflate(R.layout.list_item_gift_bag,null);
				
				RelativeLayout rl = (RelativeLayout) convertView.findViewById(R.id.rl_discountBg);
				TextView tvUseCondition = (TextView) convertView.findViewById(R.id.tv_use_condition);
				TextView tvDiscount = (TextView) convertView.findViewById(R.id.tv_discount);
				
				if(position == 0){
					// Type 0 with amount 22 picks the seventeight background; the discount text
					// for this row is left empty.
					rl.setBackgroundResource(getBackgroundRes(22, 0, true));
					tvDiscount.setText("");
					tvUseCondition.setText("代练首次下单使用");
				}else if(position == 1){
					// Type 1 amounts map by band: 10 falls in the band above 5 up to 10 and gets
					// green, 15 gets orange and 20 gets pink.
					rl.setBackgroundResource(getBackgroundRes(10, 1, true));
					tvDiscount.setText("10");
					tvUseCondition.setText("满150元可用");
				}else if(position == 2){
					rl.setBackgroundResource(getBackgroundRes(15, 1, true));
					tvDiscount.setText("15");
					tvUseCondition.setText("满200元可用");
				}else if(position == 3){
					rl.setBackgroundResource(getBackgroundRes(20, 1, true));
					tvDiscount.setText("20");
					tvUseCondition.setText("满300元可用");
				}
			}
			return convertView;
		}
	}
	
	// Picks the coupon background for the amount and coupon type; falls back to the launcher icon.
	private int getBackgroundRes(int moneyBase,int couponType,boolean isUsable){
		int resBg = 0;
		
		// Type 1 picks by band of the amount: up to 5 blue, up to 10 green, up to 15 orange, up to
		// 20 pink, each band excluding its lower edge; isUsable chooses the normal or the used
		// variant.
		if(couponType == 1){
			if(moneyBase > 0 && moneyBase <= 5){
				if(isUsable){
					resBg = R.drawable.ic_coupon_blue;
				}else{
					resBg = R.drawable.ic_usedcoupon_blue2;
				}
				
			}else if(moneyBase > 5 && moneyBase <= 10){
				if(isUsable){
					resBg = R.drawable.ic_coupon_green;
				}else{
					resBg = R.drawable.ic_usedcoupon_green2;
				}
			}else if(moneyBase > 10 && moneyBase <= 15){
				if(isUsable){
					resBg = R.drawable.ic_coupon_orange;
				}else{
					resBg = R.drawable.ic_usedcoupon_orange2;
				}
			}else if(moneyBase > 15 && moneyBase <= 20){
				if(isUsable){
					resBg = R.drawable.ic_coupon_pink;
				}else{
					resBg = R.drawable.ic_usedcoupon_pink2;
				}
			}
		}else if(couponType == 0){
			// Type 0 matches exact amounts only: 1 or 90, 5 or 95, and 22.
			if(moneyBase == 1 || moneyBase == 90){
				if(isUsable){
					resBg = R.drawable.ic_coupon_nigh;
				}else{
					resBg = R.drawable.ic_usedcoupon_nigh2;
				}
			}else if(moneyBase == 5 || moneyBase == 95){
				if(isUsable){
					resBg = R.drawable.ic_coupon_nighfive;
				}else{
					resBg = R.drawable.ic_usedcoupon_nighfive2;
				}
			}else if(moneyBase == 22){
				if(isUsable){
					resBg = R.drawable.ic_coupon_seventeight;
				}else{
					resBg = R.drawable.ic_usedcoupon_seventeight;
				}
			}
		}
		
		// Reached for any other type, for an amount of 0 or less or above 20 in type 1, or for any
		// other amount in type 0; for example (25, 1, true) matches no band and returns the
		// launcher icon.
		if(resBg == 0){
			resBg = R.drawable.ic_launcher;
		}
		return resBg;
	}
}
