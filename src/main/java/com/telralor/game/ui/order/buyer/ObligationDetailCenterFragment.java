/*
 * Shows a buyer's detail screen for an order awaiting payment, and lets the buyer pay for it or
 * cancel it. createView takes the order number, builds the title bar and binds the views, then
 * requests /order/detail. That callback stores orderDetail, fills in prices and deposits, and
 * picks which sections are visible from saleType. It then always calls loadPlayDetail, which
 * fetches the companion's detail by dbNo and fills in the play section. orderDetail is null until
 * the detail request succeeds, and both the pay button and loadPlayDetail check for that.
 */
package com.telralor.game.ui.order.buyer;

import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.model.PlayTrainingDetail;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.model.AccountManager;
import com.telralor.game.manager.data.game.GameTypes;
import com.telralor.game.model.OrderDetail;
import com.telralor.game.account.crypto.PasswordEncoder;
import com.telralor.game.ui.audio.VoicePlayer;
import com.telralor.game.ui.component.PasswordConfirmPopup;
import com.telralor.game.ui.component.corners.CornersLinearLayout;
import com.telralor.game.ui.money.PayForHomeOrderFragment;
import com.telralor.game.ui.order.GameLeveingChangePSWFragment;
import com.telralor.game.ui.order.OrderImageLoader;
import com.telralor.game.util.ImageLoaderUtils;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;

import org.json.JSONObject;

public class ObligationDetailCenterFragment extends FragmentRoot implements View.OnClickListener {

	/**
	 * Intent extra key that createView reads for the order number when setOrderNo was not called
	 * first.
	 */
	public static String ORDER_NO_KEY = "OrderNoKey";
	private CornersLinearLayout titleViewLayout;
	private LinearLayout allViewLayout;
	private ImageView headImage;
	private ImageView sexImage;
	private TextView playingTitleText, playingSubTitleText, playingPriceText, playingCodeNameText, regionText, sexText,
			playOrderNameText, playOrderNumText, playOrderIntroduceText, playOrderVoiceText;
	private ImageView playHeadImage;
	private LinearLayout showLayout;
	private LinearLayout accountDepositLayout;
	private TextView totalPriceText;
	private LinearLayout addPriceInfoLayout, addInfoLayout;
	private LinearLayout highServerTitleLayout, highServerLayout;
	private TextView  hourPriceText;
	private ImageView detailHeadImage;
	private TextView homeTitleText, exDepositText, delayText, safeText, completeText, noStockText;
	private TextView receivingTitleText, receivingTimeText, buySeverText, phoneText, qqText, orderTimeText, orderNumText,
			roleText;
	private TextView buyExtraDepositText, requireText, msgText;
	private TextView playingTotalPriceText;
	private LinearLayout confirmInfoLayout;
	/**
	 * Order amount formatted with two decimals by the detail callback and handed to the payment
	 * screen; null until the detail request succeeds.
	 */
	private String payAmount;
	/**
	 * Comes from setOrderNo or the activity intent; used by the detail, cancel and password-change
	 * requests.
	 */
	private String orderNo;
	private LinearLayout accountTitleLayout;
	/**
	 * Stays null until the detail request succeeds, so every later use must allow for a failed
	 * load.
	 */
	private OrderDetail orderDetail;
	private View rootView;
	private PasswordConfirmPopup passwordPopup;
	/**
	 * Kept from createView so the detail callback can inflate extra key/value rows later.
	 */
	private LayoutInflater layoutInflater;
	private LinearLayout serverRegionLayout;
	private LinearLayout roleNameLayout;
	private LinearLayout buyerQqLayout;
	private LinearLayout buyerNameLayout;
	private LinearLayout addressLayout;
	private LinearLayout messageLayout;
	private TextView buyerNameText;
	private TextView addressText;
	private TextView roleInfoText;
	private LinearLayout needKnowLayout;
	private LinearLayout shouhouLayout;
	private LinearLayout shouhouInfoLayout;

	@Override
	protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		layoutInflater = inflater;
		// A number set through setOrderNo wins; the intent is only read when none was set.
		if (orderNo == null) {
			orderNo = this.getActivity().getIntent().getStringExtra(ObligationDetailCenterFragment.ORDER_NO_KEY);
		}
		rootView = inflater.inflate(R.layout.fragment_obligation_detail_center, container, false);
		// bindViews needs rootView assigned first, and loadOrderDetail's callback writes into the
		// fields that bindViews fills, so these three calls must stay in this order.
		initTitleBar();
		bindViews();
		loadOrderDetail();
		return rootView;
	}
	
	private void bindViews(){
		messageLayout = (LinearLayout) rootView.findViewById(R.id.ll_message);
		titleViewLayout = (CornersLinearLayout) rootView.findViewById(R.id.cll_titleView);
		allViewLayout = (LinearLayout) rootView.findViewById(R.id.ll_allView);
		headImage = (ImageView) rootView.findViewById(R.id.iv_head);
		sexImage = (ImageView) rootView.findViewById(R.id.iv_sex);
		playingTitleText = (TextView) rootView.findViewById(R.id.tv_playing_title);
		hourPriceText = (TextView) rootView.findViewById(R.id.tv_hourPrice);
		playingSubTitleText = (TextView) rootView.findViewById(R.id.tv_playing_subTitle);
		playingPriceText = (TextView) rootView.findViewById(R.id.tv_playing_price);
		playingTotalPriceText = (TextView) rootView.findViewById(R.id.tv_playing_totalprice);
		regionText = (TextView) rootView.findViewById(R.id.tv_playDetailRegion);
		playingCodeNameText = (TextView) rootView.findViewById(R.id.tv_playingCodeName);
		playHeadImage = (ImageView) rootView.findViewById(R.id.iv_playHead);
		playOrderNameText = (TextView) rootView.findViewById(R.id.tv_playOrderName);
		sexText = (TextView) rootView.findViewById(R.id.tv_sex);
		playOrderNumText = (TextView) rootView.findViewById(R.id.tv_playOrderNum);
		playOrderIntroduceText = (TextView) rootView.findViewById(R.id.tv_playOrderIntroduce);
		playOrderVoiceText = (TextView) rootView.findViewById(R.id.tv_playOrderVoice);
		showLayout = (LinearLayout) rootView.findViewById(R.id.ll_showLayout);
		accountDepositLayout = (LinearLayout) rootView.findViewById(R.id.ll_accountDeposit);
		detailHeadImage = (ImageView) rootView.findViewById(R.id.iv_detail_head);
		homeTitleText = (TextView) rootView.findViewById(R.id.tv_homeTitle);
		exDepositText = (TextView) rootView.findViewById(R.id.tv_exDeposit);
		delayText = (TextView) rootView.findViewById(R.id.tv_delay);
		noStockText = (TextView) rootView.findViewById(R.id.tv_noStock);
		receivingTitleText = (TextView) rootView.findViewById(R.id.tv_receving_detail_title);
		receivingTimeText = (TextView) rootView.findViewById(R.id.tv_receving_detail_time);
		buySeverText = (TextView) rootView.findViewById(R.id.tv_receving_detail_buysever);
		phoneText = (TextView) rootView.findViewById(R.id.tv_receving_detail_phone);
		qqText = (TextView) rootView.findViewById(R.id.tv_receving_detail_qq);
		orderTimeText = (TextView) rootView.findViewById(R.id.tv_receving_detail_ordertime);
		orderNumText = (TextView) rootView.findViewById(R.id.tv_receving_detail_ordernum);
		roleText = (TextView) rootView.findViewById(R.id.tv_receving_detail_role);
		safeText = (TextView) rootView.findViewById(R.id.tv_safe);
		completeText = (TextView) rootView.findViewById(R.id.tv_complete);
		buyExtraDepositText = (TextView) rootView.findViewById(R.id.tv_buyextra_deposit);
		requireText = (TextView) rootView.findViewById(R.id.tv_require);
		msgText = (TextView) rootView.findViewById(R.id.tv_msg);
		totalPriceText = (TextView) rootView.findViewById(R.id.total_price);
		addPriceInfoLayout = (LinearLayout) rootView.findViewById(R.id.ll_add_newPriceinformation);
		addInfoLayout = (LinearLayout) rootView.findViewById(R.id.ll_add_information);
		highServerTitleLayout = (LinearLayout) rootView.findViewById(R.id.ll_highServerTitle);
		highServerLayout = (LinearLayout) rootView.findViewById(R.id.ll_highServer);
		confirmInfoLayout = (LinearLayout) rootView.findViewById(R.id.ll_confirmInfo);
		accountTitleLayout = (LinearLayout) rootView.findViewById(R.id.ll_accountTitle);
		// The confirm-info row and the pay button both go through this fragment's onClick, which
		// tells them apart by view id.
		confirmInfoLayout.setOnClickListener(this);
		rootView.findViewById(R.id.bt_obligation_pay).setOnClickListener(this);
		roleInfoText = (TextView) rootView.findViewById(R.id.tv_roleinfo);
		serverRegionLayout = (LinearLayout) rootView.findViewById(R.id.ll_server_region);
		roleNameLayout = (LinearLayout) rootView.findViewById(R.id.ll_role_name);
		buyerQqLayout = (LinearLayout) rootView.findViewById(R.id.ll_buyer_qq);
		buyerNameLayout = (LinearLayout) rootView.findViewById(R.id.ll_buyer_name);
		addressLayout = (LinearLayout) rootView.findViewById(R.id.ll_address);
		needKnowLayout = (LinearLayout) rootView.findViewById(R.id.ll_needkonw);
		shouhouLayout = (LinearLayout) rootView.findViewById(R.id.ll_shouhou);
		shouhouInfoLayout = (LinearLayout) rootView.findViewById(R.id.ll_shouhou_info);
		buyerNameText = (TextView) rootView.findViewById(R.id.tv_receving_detail_buyer_name);
		addressText = (TextView) rootView.findViewById(R.id.tv_receving_detail_address);
	}
	
	/**
	 * Builds one line per item as title, three spaces and a two-decimal price, with a newline
	 * between lines but not after the last. For example, items A at 5 and B at 12.5 give "A   ¥
	 * 5.00\nB   ¥ 12.50". An empty list gives "".
	 */
	private String buildItemsText() {
		ArrayList<OrderDetail.DdItem> returnItems = orderDetail.ddItems;

		if (returnItems.size() == 0) {
			return "";
		} else {
			StringBuilder builder = new StringBuilder();

			if (returnItems.size() > 0) {
				for (int i = 0; i < orderDetail.ddItems.size(); i++) {
					String title = orderDetail.ddItems.get(i).pidTitle;
					float price = orderDetail.ddItems.get(i).price;
					// i <= size - 2 holds for every item except the last, so only the last line
					// has no trailing newline.
					if (i <= orderDetail.ddItems.size() - 1 - 1) {
						builder.append(title).append("   ").append("¥ " + String.format("%.2f", price)).append("\n");
					} else {
						builder.append(title).append("   ").append("¥ " + String.format("%.2f", price));
					}
				}
			}
			return builder.toString();
		}
	}

	/**
	 * Joins platform, area and server with dashes, skipping empty parts. For example, "G", "" and "S"
	 * give "G-S", and if all three are empty the result is "".
	 */
	String buildServerText(OrderDetail orderDetail) {
		String text = "";

		text = appendWithDash(text, orderDetail.buyer.gameOs);
		text = appendWithDash(text, orderDetail.buyer.region);
		text = appendWithDash(text, orderDetail.buyer.server);

		return text;
	}

	/**
	 * Returns text unchanged when appendText is null or empty, and puts a dash in front only when
	 * text already has content, so the result never starts with a dash. For example, "G" plus "A"
	 * gives "G-A", and "" plus "A" gives "A".
	 */
	String appendWithDash(String text, String appendText) {
		if (appendText == null || appendText.length() == 0) {
			return text;
		}

		if (text.length() > 0) {
			text += "-";
		}
		text += appendText;
		return text;
	}
	
	private void loadPlayDetail() {
		// the order detail request failed, so there is no dbno to ask for
		if (orderDetail == null) {
			return;
		}
		// The loading indicator is hidden again in the callback whatever the outcome.
		showLoading(true, false);
		final String url = String.format("%s/pwpl/get_pwpl_product_detail", MallRequest.apiUrl);
		MallRequest r = new MallRequest(url, 1);
		r.addParam("dbno", orderDetail.dbNo);
		r.execute(new MallRequest.ResultCallback() {
			@Override
			public boolean isAlive() {
				// Reports whether the fragment's view still exists, so the request can tell
				// whether its result can still be shown.
				return ObligationDetailCenterFragment.this.isViewAlive();
			}

			@Override
			public void onResult(Object tag, String url, JSONObject jsonObj, boolean success) {
				showLoading(false, false);
				// On failure only the indicator is hidden, and the play section keeps whatever the
				// layout shows by default.
				if (success) {
					final PlayTrainingDetail playDetail = new PlayTrainingDetail();
					playDetail.parse(jsonObj);
					bindPlayDetail(playDetail);
				}
			}
		});
	}

	/**
	 * Fills the companion section from two sources: the order's title, quantity, unit price and
	 * amount, and the fetched detail's sex, avatar, nickname, introduction, voice clip and
	 * completed-order count. The same avatar goes into both head images.
	 */
	private void bindPlayDetail(final PlayTrainingDetail detail) {
		playingTitleText.setText(orderDetail.title);
		playingSubTitleText.setText("时长");
		playingPriceText.setText("x" + orderDetail.qty + "小时");
		hourPriceText.setText("¥" + orderDetail.price);
		playingTotalPriceText.setText("合计 ¥"+orderDetail.amount);
		// Any sex value other than "女" takes the male branch, and only that branch changes the
		// text colour.
		if (detail.sex.equals("女")) {
			sexText.setText("认证妹子");
			sexImage.setImageResource(R.drawable.ic_girl);
		} else {
			sexText.setText("认证男神");
			sexText.setTextColor(0xff77ecdd);
			sexImage.setImageResource(R.drawable.ic_boy);
		}
		ImageLoaderUtils.displayImage2(detail.avatarUrl, playHeadImage, true);
		ImageLoaderUtils.displayImage2(detail.avatarUrl, headImage, true);
		playOrderNameText.setText(detail.nickname);
		playingCodeNameText.setText(detail.nickname);
		playOrderIntroduceText.setText("想说的话:" + detail.introduction);
		playOrderVoiceText.setText(detail.voiceSeconds + "s");
		// A tap disables the voice view so it cannot be started again, sets the animation as its
		// background and starts it, then gives the clip URL and the view to VoicePlayer.
		playOrderVoiceText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playOrderVoiceText.setEnabled(false);
				playOrderVoiceText.setBackgroundResource(R.drawable.voice_animation);
				// Relies on the voice_animation drawable implementing Animatable; otherwise this
				// cast throws.
				Animatable animationDrawable = (Animatable) playOrderVoiceText.getBackground();
				animationDrawable.start();
				VoicePlayer.play(detail.voiceUrl, playOrderVoiceText);
			}
		});
		playOrderNumText.setText("已成功完成" + detail.completedCount + "个订单");
		// Games without servers show platform|area in place of area|server, so that the region line
		// never shows an empty server name.
		if (detail.gameCategory == 1) {
			regionText.setText(orderDetail.buyer.gameOs + "|" + orderDetail.buyer.region);
		} else {
			regionText.setText(orderDetail.buyer.region + "|" + orderDetail.buyer.server);
		}
	}

	//加载订单详情
	private void loadOrderDetail() {
		showLoading(true, false);
		final String url = String.format("%s/order/detail", MallRequest.apiUrl);
		MallRequest r = new MallRequest(url, 1);
		r.addParam("orderno", orderNo);
		r.execute(new MallRequest.ResultCallback() {

			@Override
			public boolean isAlive() {
				return ObligationDetailCenterFragment.this.isViewAlive();
			}

			@Override
			public void onResult(Object tag, String url, JSONObject jsonObj, boolean success) {
				if (success) {
					// orderDetail is only assigned on success, so on failure it stays null and
					// loadPlayDetail returns at once.
					orderDetail = new OrderDetail();
					orderDetail.parse(jsonObj);
					String require = JsonUtil.getString(jsonObj, "require");
					String buyerMsg = JsonUtil.getString(jsonObj, "buyer_msg");
					String buyerPhone = JsonUtil.getString(jsonObj, "buyer_phone");
					String buyerQq = JsonUtil.getString(jsonObj, "buyer_qq");
					// For example, an amount of 12.5 gives payAmount "12.50", and the total then
					// reads "¥ 12.50".
					payAmount = new Formatter().format("%.2f", orderDetail.amount).toString();
					totalPriceText.setText("¥ " + payAmount);
					// All four deposit strings are formatted up front because the saleType
					// branches below choose among them.
					String safeString = new Formatter().format("%.2f", orderDetail.depositDdsafe).toString();
					String completeString = new Formatter().format("%.2f", orderDetail.depositComplete).toString();
					String exDepositString = new Formatter().format("%.2f", orderDetail.buyExtraDeposit).toString();
					String noStockString = new Formatter().format("%.2f", orderDetail.depositNostock).toString();
					// Every type first loads urlImage; types 0, 1 and 8 then also pass the same
					// view to OrderImageLoader.
					ImageLoaderUtils.displayImage2(orderDetail.urlImage, detailHeadImage, false);
					// Each saleType branch sets its own visibility and labels, and any value not
					// listed leaves the layout's defaults. Types 1 and 8 show the confirm-info,
					// high-server and account-deposit sections, use deposit labels and put the
					// extra deposit in the last row. The other priced types hide those sections
					// and put the no-stock compensation there instead.
					if (orderDetail.saleType == 1) {
						OrderImageLoader.loadOrderImage(ObligationDetailCenterFragment.this, orderDetail, detailHeadImage);
						confirmInfoLayout.setVisibility(View.VISIBLE);
						homeTitleText.setText(buildServerText(orderDetail));
						highServerTitleLayout.setVisibility(View.VISIBLE);
						highServerLayout.setVisibility(View.VISIBLE);
						accountDepositLayout.setVisibility(View.VISIBLE);
						delayText.setText("订单延误保证金");
						noStockText.setText("订单额外保证金");
						exDepositText.setText("¥ " + exDepositString);
						safeText.setText("¥ " + safeString);
						completeText.setText("¥ " + completeString);
						buyExtraDepositText.setText("¥ " + exDepositString);
					} else if (orderDetail.saleType == 0) {
						OrderImageLoader.loadOrderImage(ObligationDetailCenterFragment.this, orderDetail, detailHeadImage);
						confirmInfoLayout.setVisibility(View.GONE);
						accountTitleLayout.setVisibility(View.GONE);
						homeTitleText.setText(buildServerText(orderDetail));
						highServerTitleLayout.setVisibility(View.GONE);
						highServerLayout.setVisibility(View.GONE);
						accountDepositLayout.setVisibility(View.GONE);
						delayText.setText("延误赔偿金");
						noStockText.setText("无货赔偿金");
						exDepositText.setText("¥ " + exDepositString);
						safeText.setText("¥ " + safeString);
						completeText.setText("¥ " + completeString);
						buyExtraDepositText.setText("¥ " + noStockString);
					} else if (orderDetail.saleType == 2) {
						confirmInfoLayout.setVisibility(View.GONE);
						accountTitleLayout.setVisibility(View.GONE);
						homeTitleText.setText(buildServerText(orderDetail));
						highServerTitleLayout.setVisibility(View.GONE);
						highServerLayout.setVisibility(View.GONE);
						accountDepositLayout.setVisibility(View.GONE);
						delayText.setText("延误赔偿金");
						noStockText.setText("无货赔偿金");
						exDepositText.setText("¥ " + exDepositString);
						completeText.setText("¥ " + completeString);
						buyExtraDepositText.setText("¥ " + noStockString);
					} else if (orderDetail.saleType == 4) {
						confirmInfoLayout.setVisibility(View.GONE);
						accountTitleLayout.setVisibility(View.GONE);
						// Type 4 shows a fixed platform direct-recharge title instead of the
						// joined server text.
						homeTitleText.setText("平台直充");
						highServerTitleLayout.setVisibility(View.GONE);
						highServerLayout.setVisibility(View.GONE);
						accountDepositLayout.setVisibility(View.GONE);
						delayText.setText("延误赔偿金");
						noStockText.setText("无货赔偿金");
						exDepositText.setText("¥ " + exDepositString);
						safeText.setText("¥ " + safeString);
						completeText.setText("¥ " + completeString);
						buyExtraDepositText.setText("¥ " + noStockString);
					} else if (orderDetail.saleType == 3) {
						confirmInfoLayout.setVisibility(View.GONE);
						accountTitleLayout.setVisibility(View.GONE);
						homeTitleText.setText(buildServerText(orderDetail));
						highServerTitleLayout.setVisibility(View.GONE);
						highServerLayout.setVisibility(View.GONE);
						accountDepositLayout.setVisibility(View.GONE);
						delayText.setText("延误赔偿金");
						noStockText.setText("无货赔偿金");
						exDepositText.setText("¥ " + exDepositString);
						safeText.setText("¥ " + safeString);
						completeText.setText("¥ " + completeString);
						buyExtraDepositText.setText("¥ " + noStockString);
					} else if (orderDetail.saleType == 5) {
						confirmInfoLayout.setVisibility(View.GONE);
						accountTitleLayout.setVisibility(View.GONE);
						homeTitleText.setText(buildServerText(orderDetail));
						highServerTitleLayout.setVisibility(View.GONE);
						highServerLayout.setVisibility(View.GONE);
						accountDepositLayout.setVisibility(View.GONE);
						delayText.setText("延误赔偿金");
						noStockText.setText("无货赔偿金");
						exDepositText.setText("¥ " + exDepositString);
						safeText.setText("¥ " + safeString);
						completeText.setText("¥ " + completeString);
						buyExtraDepositText.setText("¥ " + noStockString);
					} else if (orderDetail.saleType == 31 || orderDetail.saleType == 30) {
						confirmInfoLayout.setVisibility(View.GONE);
						accountTitleLayout.setVisibility(View.GONE);
						homeTitleText.setVisibility(View.GONE);
						highServerTitleLayout.setVisibility(View.GONE);
						highServerLayout.setVisibility(View.GONE);
						accountDepositLayout.setVisibility(View.GONE);
						needKnowLayout.setVisibility(View.GONE);
						shouhouLayout.setVisibility(View.GONE);
						shouhouInfoLayout.setVisibility(View.GONE);
						serverRegionLayout.setVisibility(View.GONE);
						roleNameLayout.setVisibility(View.GONE);
						buyerQqLayout.setVisibility(View.GONE);
						buyerNameLayout.setVisibility(View.VISIBLE);
						addressLayout.setVisibility(View.VISIBLE);
						buyerNameText.setText(orderDetail.buyer.name);
						addressText.setText(orderDetail.buyer.address);
					} else if (orderDetail.saleType == 6) {
						confirmInfoLayout.setVisibility(View.GONE);
						accountTitleLayout.setVisibility(View.GONE);
						homeTitleText.setVisibility(View.GONE);
						accountDepositLayout.setVisibility(View.GONE);
						highServerTitleLayout.setVisibility(View.GONE);
						highServerLayout.setVisibility(View.GONE);
						roleInfoText.setText("联系方式");
						serverRegionLayout.setVisibility(View.GONE);
						roleNameLayout.setVisibility(View.GONE);
						needKnowLayout.setVisibility(View.GONE);
						shouhouLayout.setVisibility(View.GONE);
						shouhouInfoLayout.setVisibility(View.GONE);
					} else if (orderDetail.saleType == 7) {
						confirmInfoLayout.setVisibility(View.GONE);
						accountTitleLayout.setVisibility(View.GONE);
						homeTitleText.setVisibility(View.GONE);
						highServerTitleLayout.setVisibility(View.GONE);
						highServerLayout.setVisibility(View.GONE);
						accountDepositLayout.setVisibility(View.GONE);
						needKnowLayout.setVisibility(View.GONE);
						shouhouLayout.setVisibility(View.GONE);
						shouhouInfoLayout.setVisibility(View.GONE);
						serverRegionLayout.setVisibility(View.GONE);
						roleNameLayout.setVisibility(View.GONE);
						buyerQqLayout.setVisibility(View.VISIBLE);
						buyerNameLayout.setVisibility(View.GONE);
						addressLayout.setVisibility(View.GONE);
						// Type 7 is the only branch that swaps to the full layout through
						// showMainLayout.
						showMainLayout();
					} else if (orderDetail.saleType == 8) {
						OrderImageLoader.loadOrderImage(ObligationDetailCenterFragment.this, orderDetail, detailHeadImage);
						confirmInfoLayout.setVisibility(View.VISIBLE);
						homeTitleText.setText(buildServerText(orderDetail));
						highServerTitleLayout.setVisibility(View.VISIBLE);
						highServerLayout.setVisibility(View.VISIBLE);
						accountDepositLayout.setVisibility(View.VISIBLE);
						delayText.setText("订单延误保证金");
						noStockText.setText("订单额外保证金");
						exDepositText.setText("¥ " + exDepositString);
						safeText.setText("¥ " + safeString);
						completeText.setText("¥ " + completeString);
						buyExtraDepositText.setText("¥ " + exDepositString);
						
						
					}
					// When the title ends in 项 and there is more than one item, the item list
					// replaces the title. For example, "3项" with three items shows the list, but
					// with one item it shows "3项".
					String content = orderDetail.title;
					if(content.length() > 0){
						String string1 = content.substring(content.length()-1, content.length());
						if (orderDetail.ddItems.size() > 1 && string1.equals("项")) {
							receivingTitleText.setText(buildItemsText());
						} else {
							receivingTitleText.setText(orderDetail.title);
						}
					}else{
						receivingTitleText.setText(orderDetail.title);
					}
					receivingTimeText.setText(orderDetail.ddEndTime);
					buySeverText.setText(orderDetail.buyer.server);
					roleText.setText(orderDetail.buyer.role);
					// Phone and QQ are read straight from the response JSON and passed through
					// PasswordEncoder.decode before they are shown.
					String buyerPhoneFormat = PasswordEncoder.decode(buyerPhone);
					String buyerQqFormat = PasswordEncoder.decode(buyerQq);
					phoneText.setText(buyerPhoneFormat);
					qqText.setText(buyerQqFormat);
					orderTimeText.setText(orderDetail.createDate);
					orderNumText.setText(orderDetail.orderNo);
					requireText.setText(require);
					// An empty buyer message shows a no-message placeholder instead of a blank
					// field.
					if (buyerMsg.equals("")) {
						msgText.setText("无留言");
					} else {
						msgText.setText(buyerMsg);
					}

					// The ddInfos price rows are built inside this check too, so a null
					// externalInfo also skips them. The keys and values are copied into parallel
					// lists first, and then each pair becomes one inflated addinfo row.
					if (orderDetail.externalInfo != null) {
						int externalInfoSize = orderDetail.externalInfo.size();
						List<String> keyList = new ArrayList<String>();
						List<String> valueList = new ArrayList<String>();
						for (int index = 0; index < externalInfoSize; index++) {
							String key = orderDetail.externalInfo.keyAt(index);
							String value = orderDetail.externalInfo.getString(key, "");
							keyList.add(key);
							valueList.add(value);
						}
						for (int i = 0; i < keyList.size(); i++) {
							// Inflated without a parent, so each row takes its layout parameters
							// from addInfoLayout when it is added.
							View layout = layoutInflater.inflate(R.layout.addinfo, null);
							TextView infoKey = (TextView) layout.findViewById(R.id.key);
							TextView infoValue = (TextView) layout.findViewById(R.id.value);
							infoKey.setText(keyList.get(i));
							infoValue.setText(valueList.get(i));
							addInfoLayout.addView(layout);
						}
						// ddInfos rows use the same addinfo layout but go into the price section
						// rather than the extra-info section.
						ArrayList<OrderDetail.KeyValueItem> addPriceList = orderDetail.ddInfos;

						for (int i = 0; i < addPriceList.size(); i++) {
							View layout = layoutInflater.inflate(R.layout.addinfo, null);
							TextView infoKey = (TextView) layout.findViewById(R.id.key);
							TextView infoValue = (TextView) layout.findViewById(R.id.value);
							infoKey.setText(addPriceList.get(i).key);
							infoValue.setText(addPriceList.get(i).value);
							addPriceInfoLayout.addView(layout);
						}
					}
					showLoading(false, false);
					showLayout.setVisibility(View.VISIBLE);
				} else {
					showLoading(false, false);
					showLayout.setVisibility(View.VISIBLE);
					// Takes the server's error message from the response, falling back to an
					// unknown-error text.
					String error_desc = MallRequest.getMessage(jsonObj, url, "未知错误");
					ToastUtil.show(getContext(), error_desc);
				}
				// Runs after either outcome; loadPlayDetail itself returns when orderDetail is
				// still null.
				loadPlayDetail();
			}
		});
	}

	/**
	 * Shows the full detail view and hides the title and message blocks; only saleType 7 calls it.
	 */
	private void showMainLayout() {
    	allViewLayout.setVisibility(View.VISIBLE);
    	titleViewLayout.setVisibility(View.GONE);
    	messageLayout.setVisibility(View.GONE);
    }
			

	/**
	 * Builds a new TitleBar each time it runs, including from onVisibilityChanged. The right icon
	 * posts /order/cancel_order with orderNo, then finishes the activity on success or shows the
	 * server's message on failure.
	 */
	private void initTitleBar() {
		TitleBar titleBar = new TitleBar(this.getActivity());
		titleBar.setTitle("订单详情");
		titleBar.showLeftIcon(R.drawable.common_title_back_normal, new View.OnClickListener() {
			public void onClick(View view) {
				getActivity().onBackPressed();
			}
		});
		
		titleBar.setRightVisible(true);
		titleBar.showRightIcon(R.drawable.common_title_delete_normal, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showLoading(true, false);
				final String url = String.format("%s/order/cancel_order", MallRequest.apiUrl);
				MallRequest r = new MallRequest(url, 1);
				r.addParam("orderno", orderNo);
				r.execute(new MallRequest.ResultCallback() {
					@Override
					public boolean isAlive() {
						return ObligationDetailCenterFragment.this.isViewAlive();
					}

					@Override
					public void onResult(Object tag, String url, JSONObject jsonObj, boolean success) {
						if(success){
							showLoading(false, false);
							ToastUtil.show(getContext(), "已删除该订单");
							// Closing the activity leaves the detail screen once the order has
							// been cancelled.
							getActivity().finish();
						}else{
							showLoading(false, false);
							String error_desc = MallRequest.getMessage(jsonObj, url, "未知错误");
							ToastUtil.show(getContext(), error_desc);
						}
					}
				});
			}
		});
	}

	@Override
	public void onVisibilityChanged(int visibility){
		if (visibility == View.VISIBLE) {
			initTitleBar();
		}
	}
	
	/**
	 * Has to be called before createView to take precedence over the intent extra.
	 */
	public void setOrderNo(String orderNo){
		this.orderNo = orderNo;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ll_confirmInfo:
			showPasswordDialog();
			break;
		case R.id.bt_obligation_pay:
			// The pay button does nothing until the order detail has loaded, because payment needs
			// orderDetail.orderNo and payAmount.
			if (orderDetail == null) {
				break;
			}
			// Finishes this activity first, then starts payment with the loaded order number, the
			// formatted amount and FROM_TYPE_3.
			getActivity().finish();
			PayForHomeOrderFragment.start(this, orderDetail.orderNo, payAmount, PayForHomeOrderFragment.FROM_TYPE_3);
			break;
		}
	}
	
	/**
	 * Opens a password popup whose callback encodes the typed password and compares it with the
	 * value stored on the current user's info. Only a successful check opens
	 * GameLeveingChangePSWFragment for this order; failures and cancel do nothing here.
	 */
	private void showPasswordDialog() {
		PasswordConfirmPopup.PasswordConfirmCallback callback = new PasswordConfirmPopup.PasswordConfirmCallback() {
			@Override
			public void onPasswordChecked(boolean success, int remainCount) {
				if (success) {
					GameLeveingChangePSWFragment gameLeveingChangePSWFragment = new GameLeveingChangePSWFragment();
					gameLeveingChangePSWFragment.setOrderNo(orderNo);
					FragmentNavigator.gotoFragment(ObligationDetailCenterFragment.this, gameLeveingChangePSWFragment, 0, false);
				}
			}

			@Override
			public void onCancel() {
			}

			@Override
			public boolean checkPassword(String pwd) {
				String md5Pwd = PasswordEncoder.encode(pwd);
				return AccountManager.getInstance().getUserInfo().getShopAddress().equals(md5Pwd);
			}
		};

		passwordPopup = new PasswordConfirmPopup(getContext(), callback);
		passwordPopup.setHint2("请输入密码");
		passwordPopup.init("LookPassword", 5);
		// Anchors the popup to this fragment's root view.
		passwordPopup.setPopupVisible(getView(), true);
	}
}
