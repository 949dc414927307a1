/*
 * Shows the detail page of a gold or item listing where the buyer types either a money amount or a
 * quantity, and keeps the derived title, price, total and fee rows in step with that input. The
 * view is inflated in createContentView, and the root and inflater it stores there are read by
 * every other method, so they rely on it having run. fillDetailViews runs the base fill, sets the
 * tag and row visibility, and wires the two input fields only when goodsInfo casts to GoldenInfo.
 * Each edit computes deposit and fee through PriceCalculator, writes them into goodsInfo.effect
 * and goodsInfo.requirement as strings, and calls needsUserRange to redraw the insurance section.
 * onDetailLoaded runs needsUserRange once, then appends the flow image.
 */
package com.telralor.game.ui.goodslist;

import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.goods.model.GoodsInfo;
import com.telralor.game.goods.model.GoodsInfo.GoldenInfo;
import com.telralor.game.goods.model.PriceCalculator;
import com.telralor.game.util.PriceUtil;
import com.telralor.game.zhaodd.R;

public class Goods_WP_detailFragment extends GoodsDetailBaseFragment {
	
	/**
	 * Root of the inflated goods_detail layout; every findViewById in this class searches inside
	 * it.
	 */
	private View rootView5;
	/**
	 * Inflater kept from createContentView for the views that showShareDialog and needsUserRange
	 * add later.
	 */
	private LayoutInflater inflater;
	@Override
	protected View createContentView(LayoutInflater inflater) {
		this.inflater = inflater;
		
		// Inflated with no parent, so the returned root is not attached here.
		rootView5 = inflater.inflate(R.layout.goods_detail, null);
		
		return rootView5;
	}
	
	
	@Override
	protected void fillDetailViews() 
	{
		// The base fill runs first, so the text and visibility set below replace anything it set
		// on the same views.
		super.fillDetailViews();
		
		// Only the label text depends on goodsType; both branches use the same green.
		if (goodsInfo.goodsType  == GoodsInfo.GoodsType.Golden)
		{
			setTagText("金币",Color.rgb(0x7d, 0xc3, 0xab));
		}
		else
		{
			setTagText("物品",Color.rgb(0x7d, 0xc3, 0xab));
		}
		// 账号流程
		this.showIndicatorPopup(R.id.seller_accound_liucheng_ll, R.id.seller_accound_liucheng_detail_ll , R.id.seller_accound_liucheng_display);
		// 优惠内容
		this.showIndicatorPopup(R.id.seller_discount_ll,R.id.seller_discount_detail_ll, R.id.seller_discount_display);
		// 保险
		this.showIndicatorPopup(R.id.seller_insurance_ll, R.id.seller_insurance_detail_ll, R.id.seller_insurance_display);
	
		LinearLayout viewAccountLayout = (LinearLayout) rootView5.findViewById(R.id.linear_gold_ll);
		LinearLayout viewPictureLayout = (LinearLayout) rootView5.findViewById(R.id.seller_promise_platform_ll);
		
		LinearLayout viewRadeStockLayout = (LinearLayout) rootView5.findViewById(R.id.linear_game_stock_tv);
		LinearLayout viewRadePriceRateLayout = (LinearLayout) rootView5.findViewById(R.id.linear_game_pricerate_tv);
		
		LinearLayout viewRadeTypeLayout = (LinearLayout) rootView5.findViewById(R.id.linear_game_radeType_tv);
		LinearLayout viewRadeTimeLayout = (LinearLayout) rootView5.findViewById(R.id.linear_game_deliverytime_tv);
		LinearLayout viewOrderSpeedLayout = (LinearLayout) rootView5.findViewById(R.id.linear_game_plantime_tv);
		
		
		// Hides the promise and require sections, then shows the stock, price rate, delivery time
		// and trade type rows and hides order speed and the picture row.
		rootView5.findViewById(R.id.seller_promise_ll).setVisibility(View.GONE);
		rootView5.findViewById(R.id.seller_require_ll).setVisibility(View.GONE);
	
		viewAccountLayout.setVisibility(View.VISIBLE);
		viewPictureLayout.setVisibility(View.GONE);
		
		viewRadeStockLayout.setVisibility(View.VISIBLE);
		
		viewOrderSpeedLayout.setVisibility(View.GONE);
		viewRadePriceRateLayout.setVisibility(View.VISIBLE);
		viewRadeTimeLayout.setVisibility(View.VISIBLE);
		viewRadeTypeLayout.setVisibility(View.VISIBLE);
		
		TextView deliveryTime_tv = (TextView) rootView5.findViewById(R.id.game_deliverytime_tv);
		TextView stock_tv = (TextView) rootView5.findViewById(R.id.game_stock_tv);
		TextView pricerate_tv = (TextView) rootView5.findViewById(R.id.game_pricerate_tv);
		TextView radeType_tv = (TextView) rootView5.findViewById(R.id.game_radeType_tv);
		
		// suffix and unit are joined with no separator, so suffix "500" with unit "kg" shows
		// "500kg".
		stock_tv.setText(goodsInfo.suffix + goodsInfo.unit);
		deliveryTime_tv.setText(goodsInfo.subtitle + "分钟");
		
		// All price text and every input listener below are set up only when the cast gives a
		// non-null GoldenInfo; otherwise the entry fields stay unwired.
		GoldenInfo goldenInfo = GoodsInfo.cast(goodsInfo, GoldenInfo.class);
		if (goldenInfo != null)
		{
			pricerate_tv.setText(goldenInfo.formatPriceShort());
			radeType_tv.setText(goodsInfo.notes);
			
			final TextView titleText = (TextView) rootView5.findViewById(R.id.goods_title);
			
			// With buyFunc "ShougouJB" the title starts as valueText plus unit; any other function
			// starts it at zero units until the user types.
			if (dealInfo.buyFunc.equals("ShougouJB")) {
				titleText.setVisibility(View.VISIBLE);
				String value1 = goodsInfo.unit;
				titleText.setText(goodsInfo.valueText + value1);
			} else {
				
				titleText.setText("0" + goodsInfo.unit);
			}
			
			
			final TextView priceText = (TextView) rootView5.findViewById(R.id.goods_price);
			// displayName is parsed by PriceUtil.toFloat and shown with two decimals, so a parsed
			// 12.5 reads "12.50".
			priceText.setText(String.format("%.2f", PriceUtil.toFloat(goodsInfo.displayName)));
			final TextView titlePrice = (TextView) rootView5.findViewById(R.id.goods_ref_taobao_price);
			// The struck-through reference price appears only for "BuyMallJB"; otherwise the view
			// is removed from layout.
			if (dealInfo.buyFunc.equals("BuyMallJB")) {
				titlePrice.setVisibility(View.VISIBLE);
				titlePrice.getPaint().setAntiAlias(true);// 抗锯齿
				// setFlags replaces every paint flag, so anti-aliasing is listed again next to
				// strike-through.
				titlePrice.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
				titlePrice.setText("¥ " + String.format("%.2f", PriceUtil.toFloat(goodsInfo.expireText)));
			} else {
				titlePrice.setVisibility(View.GONE);
			}
			
			final LinearLayout AmountLayout = (LinearLayout) rootView5.findViewById(R.id.linear_newgold_buyqtyamount);
			final LinearLayout QtyLayout = (LinearLayout) rootView5.findViewById(R.id.linear_newgold_buyqty);
			
			final LinearLayout ll_shoujia = (LinearLayout) rootView5.findViewById(R.id.ll_shoujia_buju);
			final TextView total_price_text = (TextView) rootView5.findViewById(R.id.total_price_tv);

			// The two ticks mark the active input mode, yuantb for amount and numtb for quantity;
			// every handler below shows one and hides the other.
			final ImageView yuantb = (ImageView) rootView5.findViewById(R.id.img_tick_yuan);
			final ImageView numtb = (ImageView) rootView5.findViewById(R.id.img_tick_num);
			
			final EditText amount_text = (EditText) rootView5.findViewById(R.id.edit_gold_amount);
			final EditText qty_text = (EditText) rootView5.findViewById(R.id.edit_gold_qty);
			
			TextView unitname_text = (TextView) rootView5.findViewById(R.id.tv_gold_unitname);
			unitname_text.setText(goodsInfo.unit);
			
			// Hints give the minimum sale, taken from orderTime for the amount field and orderId
			// for the quantity field.
			amount_text.setHint(goodsInfo.orderTime + "元起售");
			qty_text.setHint(goodsInfo.orderId + goodsInfo.unit + "起售");
			
			// TYPE_CLASS_NUMBER without the decimal flag limits both fields to whole numbers.
			amount_text.setInputType(InputType.TYPE_CLASS_NUMBER);
			qty_text.setInputType(InputType.TYPE_CLASS_NUMBER);
			
			
			// Tapping a row selects its mode and empties its field; the emptying fires
			// afterTextChanged, which resets the title to zero units and hides the total.
			AmountLayout.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					yuantb.setVisibility(View.VISIBLE);
					numtb.setVisibility(View.INVISIBLE);
					amount_text.setText("");
				}
			});
			
			QtyLayout.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					yuantb.setVisibility(View.INVISIBLE);
					numtb.setVisibility(View.VISIBLE);
					qty_text.setText("");
				}
			});
			
			// Returning false lets the EditText still take focus and place the cursor; the field
			// is cleared on each touch event it receives.
			amount_text.setOnTouchListener(new OnTouchListener(){
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					yuantb.setVisibility(View.VISIBLE);
					numtb.setVisibility(View.INVISIBLE);
					amount_text.getText().clear();
					return false;
				}
			});
			
			qty_text.setOnTouchListener(new OnTouchListener(){
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					
					yuantb.setVisibility(View.INVISIBLE);
					numtb.setVisibility(View.VISIBLE);
					qty_text.getText().clear();
					return false;
				}
			});
			
			amount_text.addTextChangedListener(new TextWatcher(){
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					// Fires on every change, including the clears above, so editing this field
					// always switches the ticks to amount mode.
					yuantb.setVisibility(View.VISIBLE);
					numtb.setVisibility(View.INVISIBLE);
				}
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {}
				
				@Override
				public void afterTextChanged(Editable s) {	
					// Quantity is amount times weight: amount 10 with weight 2.5 gives 25, shown
					// through PriceUtil.formatPrice followed by the unit.
					float amount = PriceUtil.toFloat(amount_text.getText().toString());
					float quantity = PriceUtil.toFloat(goodsInfo.weight);
					float total = amount * quantity;
					
					
					String value = PriceUtil.formatPrice(total, false) + goodsInfo.unit;
					titleText.setText(value);
					// The price is the typed amount itself, so "10" shows "10.00".
					priceText.setText(String.format("%.2f", PriceUtil.toFloat(s.toString())));
					
					total_price_text.setText("¥ " + String.format("%.2f", PriceUtil.toFloat(s.toString())));
					
					// Deposit and fee come from the typed amount and saleType and are stored back
					// into goodsInfo, because needsUserRange reads only those fields; it must run
					// after both assignments.
					int effect = PriceCalculator.calcDeposit(dealInfo.saleType, false, PriceUtil.toFloat(amount_text.getText().toString()));
					goodsInfo.effect = "" + effect;
					int requirement = PriceCalculator.calcFee(dealInfo.saleType, false, PriceUtil.toFloat(amount_text.getText().toString()));
					goodsInfo.requirement = "" + requirement;
					needsUserRange();
					
					// On an empty field the title falls back to zero units and the total is
					// hidden; a non-empty field shows the total set above.
					if (amount_text.getText().toString() != null && amount_text.getText().toString().length() > 0){
						total_price_text.setVisibility(View.VISIBLE);
					}else{
						titleText.setText("0" + goodsInfo.unit);
						total_price_text.setVisibility(View.INVISIBLE);
					}
					
				}
			});
			qty_text.addTextChangedListener(new TextWatcher(){
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					// Mirrors the amount watcher: any change here switches the ticks to quantity
					// mode.
					yuantb.setVisibility(View.INVISIBLE);
					numtb.setVisibility(View.VISIBLE);
				}

				@Override
				public void onTextChanged(CharSequence s, int start,int before, int count) {}

				@Override
				public void afterTextChanged(Editable s) {	
					// The title shows the typed quantity as entered, plus the unit.
					String value = qty_text.getText().toString() + goodsInfo.unit;
					titleText.setText(value);
					
					float quantity = PriceUtil.toFloat(qty_text.getText().toString());
					float amount = PriceUtil.toFloat(goodsInfo.weight);
					
					// Price is quantity divided by weight: quantity 25 with weight 2.5 gives
					// 10.00.
					float total_price = quantity / amount;
					priceText.setText(String.format("%.2f", total_price));
					
					total_price_text.setText("¥ " + String.format("%.2f", total_price));
					
					// Here the fees are computed from the derived price, not from the typed text.
					int effect = PriceCalculator.calcDeposit(dealInfo.saleType, false, total_price);
					goodsInfo.effect = "" + effect;
					int requirement = PriceCalculator.calcFee(dealInfo.saleType, false, total_price);
					goodsInfo.requirement = "" + requirement;
					needsUserRange();
					
					if (qty_text.getText().toString() != null && qty_text.getText().toString().length() > 0){
						total_price_text.setVisibility(View.VISIBLE);
					}else{
						titleText.setText("0" + goodsInfo.unit);
						total_price_text.setVisibility(View.INVISIBLE);
					}
					
					
					
				}
			});
			
			// Average delivery time comes from orderStatus, shown in minutes.
			TextView pingjunsudu = (TextView) rootView5.findViewById(R.id.game_pingjunsudu_tv);
			pingjunsudu.setVisibility(View.VISIBLE);
			pingjunsudu.setText("实际平均发货时间: " + goodsInfo.orderStatus + "分钟");
		}
	}

	
	/**
	 * Runs the insurance refresh once with the values loaded so far, then appends the flow image.
	 */
	@Override
	protected void onDetailLoaded()
	{
		needsUserRange();
		showShareDialog();
	}
	/**
	 * 在账号流程详情页面加一个图片 
	 * 
	 */
	private void showShareDialog() 
	{
		LinearLayout zhanghu_detailll = (LinearLayout) rootView5.findViewById(R.id.seller_accound_liucheng_detail_ll);
		View childView = this.inflater.inflate(R.layout.addview_wp_account_liucheng, null);
		ImageView liucheng = (ImageView) childView.findViewById(R.id.img_liucheng);
		liucheng.setImageResource(R.drawable.ic_liucheng);
		// addView appends without removing, so each call adds one more image row.
		zhanghu_detailll.addView(childView);
	}
	
	/***
	 * 在保险部分显示无货赔偿金和延误赔偿金
	 */
	private void needsUserRange() {
		// Called on load and after every keystroke, so the insurance detail is rebuilt each time a
		// fee changes.
		LinearLayout ll2 = (LinearLayout) rootView5.findViewById(R.id.seller_insurance_detail_ll);
		TextView tv = (TextView) rootView5.findViewById(R.id.seller_insurance_info_tv);
		
		boolean bInsurance = false;
		
		if (PriceUtil.toFloat(goodsInfo.effect) > 0 || PriceUtil.toFloat(goodsInfo.requirement) > 0)
		{
			View addView2 = inflater.inflate(R.layout.addview_despoitfee_safeinsurancefee, null);
			// Old children are removed only in this branch, so repeated keystrokes replace the fee
			// row instead of stacking copies.
			ll2.removeAllViews();
			TextView despoit_num = (TextView) addView2.findViewById(R.id.tv_show_despoit_nostook);
			TextView safe_num = (TextView) addView2.findViewById(R.id.tv_show_despoit_complete);
			despoit_num.setText("¥" + String.format("%.2f", PriceUtil.toFloat(goodsInfo.effect)));
			safe_num.setText("¥" + String.format("%.2f", PriceUtil.toFloat(goodsInfo.requirement)));
			ll2.addView(addView2);
			bInsurance = true;
		}
		
		// With no fee, the text shows "无" and the expand indicator is hidden. The indicator is
		// shown again once a fee becomes positive.
		if (!bInsurance)
		{
			tv.setText("无");
			rootView5.findViewById(R.id.seller_insurance_display).setVisibility(View.GONE);
		}
		else
		{
			tv.setText("");
			rootView5.findViewById(R.id.seller_insurance_display).setVisibility(View.VISIBLE);
		}
	}
}
