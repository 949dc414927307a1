/*
 * Shows one flash-sale goods item (action type 1) or group-buy goods item (action type 2) and lets
 * the user enter either a yuan amount or a quantity before filling in an order. The caller must
 * call setActionInfo, setActionType and setGoodsSession before createView, because initViews reads
 * goodsInfo and, for a flash sale, goodsSession.state. Each text watcher recomputes the shown
 * quantity and total, writes the deposit and insurance fees back into goodsInfo, and rebuilds the
 * insurance panel. A CountDownHelper timer recomputes the slot state from the device clock on each
 * tick and shows or hides the buy panels; onDestroy cancels it. The fill-order button runs
 * validateInput, which writes the final price and title into goodsInfo, then hands that same
 * object to SeckillFillOrderFragment.
 */
package com.telralor.game.ui.seckillaction;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.goods.model.PriceCalculator;
import com.telralor.game.ui.component.IndicatorPopup;
import com.telralor.game.ui.component.LoadingImageView;
import com.telralor.game.util.CountDownHelper;
import com.telralor.game.util.PriceUtil;
import com.telralor.game.zhaodd.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SeckillGoodsDetailFragment extends FragmentRoot implements View.OnClickListener {
	/**
	 * Stays 0 until either text watcher sees non-empty text, then becomes 1; the shown code never
	 * sets it back to 0. While it is 0, validateInput accepts without checking anything.
	 */
	private int amountEntered = 0;
	private SeckillActionInfo goodsInfo;
	/**
	 * Bound to the goods_title view: it first shows the goods title, and then the watchers replace
	 * that with the entered quantity plus the unit name.
	 */
	private TextView amountView;
	private TextView remainingTimeView;
	private TextView priceIntegerView;
	private TextView priceDecimalView;
	private TextView totalPriceView;
	private LayoutInflater inflater;
	private LinearLayout priceLayout;
	private SeckillFragment.TimeSlot goodsSession;
	private int actionType;
	private View rootView;
	private ImageView actionIconView;
	private TextView infoView;
	private TextView headerView;
	CountDownHelper timer;
	@Override
	protected View createView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle state) {
		this.inflater = inflater;
		rootView = null;
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_seckill_goods_detail, null);
		}
		// Despite its name, this only builds a new TitleBar for the activity with a title and a
		// back button, and hides the right-hand part.
		showLoadingDialog();
		initViews(rootView);
		return rootView;
	}

	private void initViews(View view) {
		// Must run after rootView is assigned, because setupPopup and updateInsuranceView look up
		// views through rootView, and updateInsuranceView also inflates through the inflater saved
		// above.
		setupPopup(R.id.seller_insurance_ll, R.id.seller_insurance_detail_ll, R.id.seller_insurance_display);
		this.updateInsuranceView();
		remainingTimeView = (TextView) view.findViewById(R.id.tv_goods_shengxiatime);
		// remainingTimeView is bound just before this because every tick writes the countdown text
		// into it.
		setTimerEnabled(true);

		actionIconView = (ImageView) view.findViewById(R.id.iv_actionTypeIcon);	//秒杀/团购
		LinearLayout groupBuyDemandView = (LinearLayout) view.findViewById(R.id.ll_groupBuyDemand);//团购需求人数
		TextView demandTotalView = (TextView) view.findViewById(R.id.tv_demandTotalPerson);//团购需求人数
		TextView joinTotalView= (TextView) view.findViewById(R.id.tv_joinTotalPerson); //已参与人数
		TextView groupBuyTimeView = (TextView) view.findViewById(R.id.tv_groupBuyEndTime);//团购结束时间
		LinearLayout groupBuyTimeLL = (LinearLayout) view.findViewById(R.id.ll_groupBuyTime);
		// Type 1 shows the flash-sale icon and the time row; type 2 shows the group-buy icon and
		// the demand and joined counts. Any other value leaves the layout defaults.
		if (this.actionType == 1) {	//秒杀
			actionIconView.setImageResource(R.drawable.ic_seckill_text);
			groupBuyDemandView.setVisibility(View.GONE);
			groupBuyTimeLL.setVisibility(View.VISIBLE);
		} else if (this.actionType == 2) { //团购
			actionIconView.setImageResource(R.drawable.ic_groupon_text);
			groupBuyDemandView.setVisibility(View.VISIBLE);
			groupBuyTimeLL.setVisibility(View.GONE);
			demandTotalView.setText(goodsInfo.demandTotalPerson);
			joinTotalView.setText(goodsInfo.joinTotalPerson);
			groupBuyTimeView.setText(goodsInfo.groupBuyEndTime);
		}

		LinearLayout buyInfoLayout = (LinearLayout) view.findViewById(R.id.linear_gold_ll);
		LinearLayout bottomPanelLayout = (LinearLayout) view.findViewById(R.id.ll_btn_submit);
		if (this.actionType == 1) {	//秒杀
			// For a flash sale, the buy panels show only while the slot is running; each countdown
			// tick updates them again.
			if (this.goodsSession.state == 1) {
				buyInfoLayout.setVisibility(View.VISIBLE);
				bottomPanelLayout.setVisibility(View.VISIBLE);
			} else {
				buyInfoLayout.setVisibility(View.GONE);
				bottomPanelLayout.setVisibility(View.GONE);
			}
		} else if (this.actionType == 2) { //团购
			buyInfoLayout.setVisibility(View.VISIBLE);
			bottomPanelLayout.setVisibility(View.VISIBLE);
		}

		TextView fillOrderBtn = (TextView) view.findViewById(R.id.fill_buyinfo_btn);
		fillOrderBtn.setOnClickListener(this);

		amountView = (TextView) view.findViewById(R.id.goods_title);
		// Shows the goods title until the user types into one of the two inputs.
		amountView.setText(goodsInfo.goodsTitle);
		((TextView) view.findViewById(R.id.goods_bili)).setText("(" + "1:" + goodsInfo.ratio + goodsInfo.unitName + ")");

		priceIntegerView = (TextView) view.findViewById(R.id.price_integer);
		priceDecimalView = (TextView) view.findViewById(R.id.price_decimal);
		// Splits the price into a comma-grouped integer part and a two-digit decimal part; see
		// formatPrice for a worked number.
		formatPrice(goodsInfo.price, priceIntegerView, priceDecimalView);


		// 淘宝价（划线显示）
		TextView goodsTaobaoPrice =  (TextView) view.findViewById(R.id.goods_taobao_price);
		TextView goodsTaobaoBili =  (TextView) view.findViewById(R.id.goods_taobao_bili);
		goodsTaobaoPrice.getPaint().setAntiAlias(true);
		// Both flags are set at once, so the original price is drawn struck through and
		// anti-aliased.
		goodsTaobaoPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		goodsTaobaoPrice.setText("\u00A5" + goodsInfo.originalPrice);
		goodsTaobaoBili.getPaint().setAntiAlias(true);
		goodsTaobaoBili.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

		((TextView) view.findViewById(R.id.game_deliverytime_tv)).setText(goodsInfo.deliveryMinutes + "分钟");
		((TextView) view.findViewById(R.id.game_stock_tv)).setText(goodsInfo.stock + goodsInfo.unitName);
		((LoadingImageView) view.findViewById(R.id.pic_view)).displayImage3(goodsInfo.imageUrl, false);

		((TextView) view.findViewById(R.id.game_bigtitle_tv)).setText(buildTitle());
		((TextView) view.findViewById(R.id.seller_info_tv)).setText("已出售" + goodsInfo.soldCount + "单");
		((TextView) view.findViewById(R.id.tv_goods_peoplenum)).setText(goodsInfo.soldCount);


		LinearLayout buyQtyAmountLayout = (LinearLayout) view.findViewById(R.id.linear_newgold_buyqtyamount);
		LinearLayout buyQtyLayout = (LinearLayout) view.findViewById(R.id.linear_newgold_buyqty);
		priceLayout = (LinearLayout) view.findViewById(R.id.ll_jiage);
		totalPriceView = (TextView) view.findViewById(R.id.total_price_tv);
		// Until the user types, the total equals the goods price with two decimals.
		totalPriceView.setText(String.format("%.2f", PriceUtil.toFloat(goodsInfo.price)));

		((TextView) view.findViewById(R.id.seller_name)).setText(goodsInfo.sellerName);
		ImageView img_tick_yuan = (ImageView) view.findViewById(R.id.img_tick_yuan);
		ImageView img_tick_num = (ImageView) view.findViewById(R.id.img_tick_num);
		EditText amountEdit = (EditText) view.findViewById(R.id.edit_gold_amount);
		EditText qtyEdit = (EditText) view.findViewById(R.id.edit_gold_qty);
		((TextView) view.findViewById(R.id.tv_gold_unitname)).setText(goodsInfo.unitName);
		amountEdit.setHint(goodsInfo.minAmount + "元起售");
		qtyEdit.setHint(goodsInfo.minQty + goodsInfo.unitName + "起售");
		amountEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		qtyEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Tapping a row selects its mode by swapping the two tick images, and validateInput later
		// uses that same tick to decide which field to check. Clearing the amount field also fires
		// its watcher with empty text, which hides priceLayout.
		buyQtyAmountLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				img_tick_yuan.setVisibility(View.VISIBLE);
				img_tick_num.setVisibility(View.INVISIBLE);
				amountEdit.setText("");
			}
		});
		buyQtyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				img_tick_yuan.setVisibility(View.INVISIBLE);
				img_tick_num.setVisibility(View.VISIBLE);
				qtyEdit.setText("");
			}
		});
		// Runs on every touch event and clears the field each time. Returning false lets the
		// EditText still handle the touch itself, for example focus and the cursor.
		amountEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				img_tick_yuan.setVisibility(View.VISIBLE);
				img_tick_num.setVisibility(View.INVISIBLE);
				amountEdit.getText().clear();
				return false;
			}
		});
		qtyEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				img_tick_yuan.setVisibility(View.INVISIBLE);
				img_tick_num.setVisibility(View.VISIBLE);
				qtyEdit.getText().clear();
				return false;
			}
		});
		amountEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				img_tick_yuan.setVisibility(View.VISIBLE);
				img_tick_num.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String amountEdit_text = amountEdit.getText().toString();
				// The entered yuan amount is converted into units through the ratio. For example,
				// "10" at a ratio of "5" gives 50 units, while the total below shows "10.00".
				float uAmount = PriceUtil.toFloat(amountEdit_text) * PriceUtil.toFloat(goodsInfo.ratio);
				amountView.setText(PriceUtil.formatPrice(uAmount, false) + goodsInfo.unitName);
				totalPriceView.setText(String.format("%.2f", PriceUtil.toFloat(amountEdit_text)));
				int despointFee = PriceCalculator.calcDeposit(goodsInfo.saleType, false, PriceUtil.toFloat(amountEdit_text));
				// The fees are stored as strings in the shared goodsInfo, so updateInsuranceView
				// and the next fragment read the values just computed.
				goodsInfo.depositFee = "" + despointFee;
				int safeinsuranceFee = PriceCalculator.calcFee(goodsInfo.saleType, false, PriceUtil.toFloat(amountEdit_text));
				goodsInfo.insuranceFee = "" + safeinsuranceFee;
				SeckillGoodsDetailFragment.this.updateInsuranceView();

				if ((amountEdit_text != null) && (amountEdit_text.length() > 0)) {
					priceLayout.setVisibility(View.VISIBLE);
					amountEntered = 1;
				} else {
					// For empty input, this overrides the quantity text set above with "0" plus
					// the unit name.
					amountView.setText("0" + goodsInfo.unitName);
					priceLayout.setVisibility(View.INVISIBLE);
				}
			}
		});

		qtyEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				img_tick_yuan.setVisibility(View.INVISIBLE);
				img_tick_num.setVisibility(View.VISIBLE);
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String qtyEdit_txt = qtyEdit.getText().toString();
				//数量显示
				amountView.setText(qtyEdit_txt + goodsInfo.unitName);
				//合计金额
				float taolunqty = PriceUtil.toFloat(qtyEdit_txt) / PriceUtil.toFloat(goodsInfo.ratio);
				totalPriceView.setText(String.format("%.2f", taolunqty));

				int despointFee = PriceCalculator.calcDeposit(goodsInfo.saleType, false, taolunqty);
				goodsInfo.depositFee = "" + despointFee;
				int safeinsuranceFee = PriceCalculator.calcFee(goodsInfo.saleType, false, taolunqty);
				goodsInfo.insuranceFee = "" + safeinsuranceFee;
				SeckillGoodsDetailFragment.this.updateInsuranceView();

				if ((qtyEdit_txt != null) && (qtyEdit_txt.length() > 0)) {
					priceLayout.setVisibility(View.VISIBLE);
					amountEntered = 1;
				} else {
					amountView.setText("0" + goodsInfo.unitName);
					priceLayout.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	/**
	 * Anchors a popup to the given row and text ids and uses the image id as its target, so
	 * indicatorListener can flip that arrow between its up and down images.
	 */
	void setupPopup(int linearLayoutId, int textId, int imageId) {
		IndicatorPopup indicatorPopup = new IndicatorPopup();
		indicatorPopup.setAnchor(rootView, linearLayoutId, textId);
		indicatorPopup.setTarget(rootView.findViewById(imageId));
		indicatorPopup.setStateListener(indicatorListener);
		indicatorPopup.show(true);
	}

	private IndicatorPopup.StateListener indicatorListener = new IndicatorPopup.StateListener() {
		@Override
		public void onStateChanged(Object indicatorPopup, boolean isShow) {
			View view = ((IndicatorPopup) indicatorPopup).getTarget();
			ImageView imageView = (ImageView) view;
			if (isShow) {
				imageView.setImageResource(R.drawable.indicator_up_normal);
			} else {
				imageView.setImageResource(R.drawable.indicator_down_normal);
			}
		}
	};

	/**
	 * The detail row is filled only when parseCents finds a positive deposit or insurance fee.
	 * removeAllViews runs first, so repeated calls from the watchers leave a single inflated
	 * detail view rather than stacking them.
	 */
	private void updateInsuranceView() {
		LinearLayout showll = (LinearLayout) this.rootView.findViewById(R.id.seller_insurance_detail_ll);
		TextView insuranceInfoView = (TextView) this.rootView.findViewById(R.id.seller_insurance_info_tv);
		boolean exist = false;
		if (PriceUtil.parseCents(this.goodsInfo.depositFee) > 0 || PriceUtil.parseCents(this.goodsInfo.insuranceFee) > 0 ) {
			View despoitView = inflater.inflate(R.layout.addview_despoitfee_safeinsurancefee, null);
			showll.removeAllViews();
			TextView despositNostockView = (TextView)despoitView.findViewById(R.id.tv_show_despoit_nostook);
			TextView despositCompleteView = (TextView)despoitView.findViewById(R.id.tv_show_despoit_complete);
			despositNostockView.setText("\u00A5" + String.format("%.2f", PriceUtil.toFloat(this.goodsInfo.depositFee)));
			despositCompleteView.setText("\u00A5" + String.format("%.2f", PriceUtil.toFloat(this.goodsInfo.insuranceFee)));
			showll.addView(despoitView);
			exist = true;
		}
		// With no fee, the info text reads "无" ("none") and the arrow image is hidden.
		if (exist == false) {
			insuranceInfoView.setText("无");
			rootView.findViewById(R.id.seller_insurance_display).setVisibility(View.GONE);
		}
		else {
			insuranceInfoView.setText("");
		}
	}

	/**
	 * The same id, 2008, must be used to start and to cancel, or cancel would not stop this timer.
	 * Disabling the timer also drops the reference.
	 */
	private void setTimerEnabled(boolean enabled) {
		if (enabled) {
			timer = new CountDownHelper(new CountDownHelper.CountdownListener() {
				@Override
				public void onTick(int id) {
					refreshCountdown(null,-1);
				}
			});
			timer.start(2008,0,1000);
		} else {
			if (timer != null) {
				timer.cancel(2008);
			}
			timer = null;
		}
	}

	/**
	 * Does nothing until setGoodsSession has supplied a slot. For a flash sale, it repeats the
	 * panel rule from initViews using the state that updateCountdown has just written.
	 */
	private void refreshCountdown(View layout, int index) {
		if (this.goodsSession != null) {
			updateCountdown(this.goodsSession, remainingTimeView);
			if (this.actionType == 1) {
				int visibility = this.goodsSession.state == 1 ? View.VISIBLE : View.GONE;
				rootView.findViewById(R.id.linear_gold_ll).setVisibility(visibility);
				rootView.findViewById(R.id.ll_btn_submit).setVisibility(visibility);
			}
		}
	}

	/**
	 * Compares times as seconds since midnight on the device clock, so all comparisons fall within
	 * a single day. Before the start time, the state is left unchanged, and only the text shows
	 * the remaining time.
	 */
	public void updateCountdown(SeckillFragment.TimeSlot timeSlot, TextView aTextView) {
		String aNewText = null;
		boolean bFinish = false;

		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		String serverTime = formatter.format(c.getTime());
		int nowSeconds = SeckillGoodsDetailFragment.parseSeconds(serverTime);
		int startSeconds = SeckillGoodsDetailFragment.parseSeconds(timeSlot.startTime);
		int endSeconds = SeckillGoodsDetailFragment.parseSeconds(timeSlot.endTime);
		if (nowSeconds >= startSeconds && nowSeconds < endSeconds) {
			// state is written back into the shared TimeSlot, and refreshCountdown reads it on
			// each tick to show or hide the buy panels when a slot starts or ends.
			timeSlot.state = 1;
			aNewText = "进行中";
		} else if (nowSeconds < startSeconds) {
			// Worked example: now 09:58:30 (35910 s), start 10:00:00 (36000 s), so remain = 90,
			// hour = 0, minute = 90 / 60 = 1, second = 90 - 60 = 30, giving "距开始01:30". With
			// remain = 3725, the result is 1 h, 2 min, 5 s, shown as "距开始01:02:05".
			int remain = startSeconds - nowSeconds;
			int hour = remain / 3600;
			int minute = remain - hour * 3600;
			int second = remain - hour * 3600;
			minute = minute / 60;
			second = second - minute * 60;
			if (hour > 0) {
				aNewText = String.format("距开始%02d:%02d:%02d", hour, minute, second);
			} else {
				aNewText = String.format("距开始%02d:%02d", minute, second);
			}
		} else {
			timeSlot.state = 0;
			aNewText = "已结束";
			bFinish = true;
		}
		aTextView.setText(aNewText);
	}
	/**
	 * Accepts two or three colon-separated parts; any other count returns 0. A missing third part
	 * counts as 0 seconds, so "10:30" is read as hours and minutes: 10, then 630, then 37800.
	 * "10:00:00" gives 36000.
	 */
	private static int parseSeconds(String text) {
		int seconds = 0;
		String[] parsed = text.split(":");
		if(parsed.length > 3 || parsed.length < 2){
			return seconds;
		}
		for (int index = 0; index < 3; index++) {
			seconds = seconds * 60 + (parsed.length > index ? PriceUtil.toInt(parsed[index]) : 0);
		}
		return seconds;
	}

	@Override
	public void onDestroy() {
		// The timer is cancelled before super.onDestroy so that no later tick touches this
		// fragment's views.
		this.setTimerEnabled(false);
		super.onDestroy();
	}

	/**
	 * Joins region, game and account with "-", skipping null or empty parts. For example, no
	 * region, game "X" and account "Y" give "X-Y".
	 */
	String buildTitle() {
		String game = this.goodsInfo.gameName;
		String account = this.goodsInfo.accountName;
		String result = "";
		result = joinWithDash(result, this.goodsInfo.region);
		return joinWithDash(joinWithDash(result, game), account);
	}

	String joinWithDash(String source, String value) {
		if (value == null || value.length() == 0) {
			return source;
		}
		String dash = "";
		if (source.length() > 0) {
			dash = "-";
		}
		return source + dash + value;
	}

	/**
	 * Worked example: v = 12345678 cents gives price 123456 and decimal 78. With len = 6 and
	 * groups = 1, the loop takes "123", adds a comma, then takes "456", giving "123,456" and
	 * ".78". For a negative value, the "-" goes before the leftmost group only.
	 */
	private void formatPrice(String sPrice, TextView tvPrice, TextView tvPriceDecimal) {
		int v = PriceUtil.parseCents(sPrice);
		boolean bNegative = false;
		if (v < 0) {
			bNegative = true;
			v = -v;
		}

		int price = Math.abs(v / 100);
		int decimal = v - price * 100;

		String sRet = "" + price;
		int len = sRet.length();
		int groups = (len - 1) / 3;
		String sText = "";
		for (int i = groups; i >= 0; --i) {
			int to = len - i * 3;
			int from = Math.max(0, to - 3);
			String part = sRet.substring(from, to);
			if (from == 0 && bNegative) {
				sText += "-" + part;
			} else {
				sText += part;
			}
			if (i - 1 >= 0) {
				sText += ",";
			}
		}
		tvPrice.setText(sText);
		tvPriceDecimal.setText(String.format(".%02d", decimal));
	}

	private boolean validateInput() {
		ImageView img_tick_yuan = (ImageView) rootView.findViewById(R.id.img_tick_yuan);
		ImageView img_tick_num = (ImageView) rootView.findViewById(R.id.img_tick_num);
		EditText amountEdit = (EditText) rootView.findViewById(R.id.edit_gold_amount);
		EditText qtyEdit = (EditText) rootView.findViewById(R.id.edit_gold_qty);//数量
		TextView goodsTitle = (TextView) rootView.findViewById(R.id.goods_title);
		String amountEdit_text = amountEdit.getText().toString();
		String qtyEdit_text = qtyEdit.getText().toString();
		String goodsTitle_text = goodsTitle.getText().toString();
		String minInputAmount = goodsInfo.minAmount;
		String minInputQty = goodsInfo.minQty;

		float inputAmountNumValue = PriceUtil.toFloat(amountEdit_text);
		float inputQtyNumValue = PriceUtil.toFloat(qtyEdit_text);
		float minAmountNumValue = PriceUtil.toFloat(minInputAmount);
		float minQtyNumValue = PriceUtil.toFloat(minInputQty);

		String s_bianhao = totalPriceView.getText().toString();
		// The tick that is visible decides which field is checked. If neither tick is visible, or
		// nothing was ever typed, the method accepts and keeps the original price.
		if (amountEntered == 1) {
			if (img_tick_yuan.getVisibility() == View.VISIBLE) {
				if (amountEdit_text.length() > 0 && inputAmountNumValue >= minAmountNumValue) {
					// In amount mode, the typed yuan text itself becomes the price, and the title
					// becomes the quantity text now shown in goods_title.
					goodsInfo.price = amountEdit_text;
					goodsInfo.goodsTitle = goodsTitle_text;
					return true;
				}
				ToastUtil.show(getContext(), "最低" + goodsInfo.minAmount + "元起售！");
				return false;
			} else if (img_tick_num.getVisibility() == View.VISIBLE) {
				if (qtyEdit_text.length() > 0 && inputQtyNumValue >= minQtyNumValue) {
					float taolunqty = PriceUtil.toFloat(qtyEdit_text) / PriceUtil.toFloat(goodsInfo.ratio);
					// In quantity mode, the price is the float quotient concatenated into a
					// string. For example, "50" at a ratio of "5" stores "10.0".
					goodsInfo.price = "" + taolunqty;//数量转价格
					goodsInfo.goodsTitle = goodsTitle_text;
					return true;
				}
				ToastUtil.show(getContext(), "最低" + goodsInfo.minQty + goodsInfo.unitName + "起售！");
				return false;
			}
		}
		return true;
	}

	private void showLoadingDialog() {
		TitleBar bar = new TitleBar(getActivity());
		bar.setTitle("商家卖金");
		bar.showBackButton();
		bar.setRightVisible(false);
	}

	@Override
	public void onVisibilityChanged(int visibility) {

		// Rebuilds the title bar each time the visibility changes.
		showLoadingDialog();
	}

	/**
	 * Must be called before createView. The fragment keeps and changes this object, and passes the
	 * same object on to the order fragment.
	 */
	public void setActionInfo(SeckillActionInfo actionInfo) {
		this.goodsInfo = actionInfo;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.fill_buyinfo_btn:
					// 填写订单信息
					if (validateInput()) {
						SeckillFillOrderFragment fillOrderFragment = new SeckillFillOrderFragment();
						// Passes the same goodsInfo object that validateInput has just updated
						// with the chosen price and title.
						fillOrderFragment.setActionInfo(this.goodsInfo);
						FragmentNavigator.gotoFragment(this, fillOrderFragment, 0, false);
					}
				break;
			default:
				break;
		}
	}

	/**
	 * Needed before createView for a flash sale, because initViews reads state from this slot
	 * without a null check. updateCountdown writes back into this same object on each tick.
	 */
	public void setGoodsSession(SeckillFragment.TimeSlot goodsSession) {
		this.goodsSession = goodsSession;
	}

	public void setActionType(int actionType) {
		this.actionType = actionType;
	}
}
