/*
 * Opens the camera scanner on creation, shows what it read, and acts on promotion codes. The scan
 * result arrives through a result listener for request code 1000. Text starting with the promotion
 * prefix has its JSON payload parsed: a register code opens registration with the promoter id, and
 * a buy code builds a signed OrderInfo, loads the game's data if needed and shows a purchase hint.
 * Other text can be copied or, when it is an http or https link, opened. The confirm button opens
 * auctions for the order kept by showBuyHint, then leaves the screen.
 */
package com.telralor.game.ui.promotioner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telralor.game.model.AccountManager;
import com.telralor.game.manager.data.game.DataLoader;
import com.telralor.game.manager.data.game.FragmentCallbackData;
import com.telralor.game.manager.data.game.GameTypes;
import com.telralor.game.logic.order.model.OrderInfo;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.Md5Util;
import com.telralor.game.chongnengbase.DateFormatter;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.qrcode.CaptureActivity;
import com.telralor.game.ui.GameAuctionsFragment;
import com.telralor.game.ui.login.RegisterActivity;
import com.telralor.game.util.CommonUtils;
import com.telralor.game.zhaodd.R;

import org.json.JSONException;
import org.json.JSONObject;

public class QRCodeScan extends FragmentRoot {

	View rootView;
	TextView resultText;
	Button copyButton;
	Button visitButton;

	/**
	 * Set only by showBuyHint after the order is saved; openAuctions starts the auctions screen
	 * only when this is non-null.
	 */
	OrderInfo selectedOrder = null; // 二维码购买的商品

	@Override
	protected View createView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		rootView = inflater.inflate(
				R.layout.qrcode_scan_result, null);

		showTitleBar();

		initViews();

		// Runs after initViews, so the result handler writes into views that already exist.
		startScan();

		return rootView;
	}

	private void showTitleBar() {
		TitleBar titlebar = new TitleBar(getActivity());
		titlebar.setTitle("扫一扫");
		titlebar.showBackButton();
		titlebar.setRightVisible(false);
	}

	@Override
	public void onVisibilityChanged(int visibility) {
		showTitleBar();
	}

	private void initViews() {
		resultText = (TextView) rootView.findViewById(R.id.scan_result_tv);
		copyButton = (Button) rootView.findViewById(R.id.copy_btn);
		visitButton = (Button) rootView.findViewById(R.id.visit_btn);
		copyButton.setVisibility(View.GONE);
		visitButton.setVisibility(View.GONE);

		// Copies the shown result, and only when it is non-empty.
		copyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (resultText.getText().length() > 0) {
					ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
					String text = resultText.getText().toString();
					cmb.setText(text);

					ToastUtil.show(getActivity(), "已复制到剪切板");
				}
			}
		});

		// The button is visible only for http or https results; it opens the shown text through
		// CommonUtils.openUrl.
		visitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (resultText.getText().length() > 0) {
					CommonUtils.openUrl(getActivity(), QRCodeScan.this,
							resultText.getText().toString());
				}
			}
		});

		rootView.findViewById(R.id.confirm_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						openAuctions();
					}
				});
	}

	private void startScan() {
		// Registered before CaptureActivity starts, so the result for request 1000 finds it; other
		// request codes are passed over by returning false.
		this.setResultListener(new ResultListener() {

			@Override
			public boolean onResult(int reqCode, int resultcode, Intent data) {
				if (reqCode != 1000) {
					return false;
				}

				if (resultcode == Activity.RESULT_OK) {
					String result = data.getStringExtra("result");
					handleScanResult(result);
				} else {
					// A cancelled scan leaves this screen, since there is nothing to show.
					getActivity().onBackPressed();
				}

				return false;
			}
		});

		Intent intent = new Intent();
		intent.setClass(getActivity(), CaptureActivity.class);
		startActivityForResult(intent, 1000);
	}

	private void handleScanResult(String url) {
		// Null or empty input clears the text and leaves both buttons hidden.
		if (url == null || url.length() == 0) {
			resultText.setText("");
			return;
		}

		resultText.setText(url);
		copyButton.setVisibility(View.VISIBLE);
		if (url.startsWith("http://") || url.startsWith("https://")) {
			visitButton.setVisibility(View.VISIBLE);
		}

		String qrData = "";
		// 根据url解析推广信息
		String urlHead = "http://www.promo-site.example/tg/index.html?json_data=";
		// An index of 0 means the text starts with the prefix, and everything after it becomes
		// qrData. Example: the prefix followed by {"tg_id":"7","type":"register"} yields that
		// JSON, while a prefix found later in the text yields an empty qrData.
		if (url.indexOf(urlHead) == 0) {
			qrData = url.substring(urlHead.length());
		}

		// Only a non-empty payload switches to the promotion panel; any other text gets the
		// generic panel.
		if (qrData.length() > 0) {
			rootView.findViewById(R.id.other_qrcode_ll).setVisibility(
					View.GONE);
			rootView.findViewById(R.id.telralor_qrcode_ll).setVisibility(
					View.VISIBLE);
			handleTgPayload(qrData);
		} else {
			rootView.findViewById(R.id.telralor_qrcode_ll).setVisibility(
					View.GONE);
			rootView.findViewById(R.id.other_qrcode_ll).setVisibility(
					View.VISIBLE);
		}
	}

	/*
	 * tg二维码格式 {"tg_id":..., "type":"register"} 或者 {"tg_id":..., "type":"buy",
	 * "buy": {"game":..., "category":..., "seller_uuid":...}
	 * }
	 */
	private void handleTgPayload(String jsondata) {
		// Malformed JSON, or a buy code with no buy entry, throws JSONException. The exception is
		// only printed, so no hint is set.
		try {
			JSONObject json = new JSONObject(jsondata);

			// A missing or empty tg_id rejects the code before the type is read.
			String promoterId = JsonUtil.getString(json, "tg_id", "");
			if (promoterId.length() == 0) {
				showInvalidHint();
				return;
			}

			String type = JsonUtil.getString(json, "type", "");
			if (type.equals("register")) { // 注册
				openRegister(promoterId);
			} else if (type.equals("buy")) { // 购买
				JSONObject buyJson = (JSONObject) json.get("buy");
				handleBuyPayload(promoterId, buyJson);
			} else {
				showInvalidHint();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void showInvalidHint() {
		TextView hintText = (TextView) rootView.findViewById(R.id.buy_hint_text);
		hintText.setText("无效的二维码!");
	}

	/**
	 * Uses the given callback data, or looks it up when null, as happens after loadGame. If none
	 * is found, the code is shown as invalid.
	 */
	private void showBuyHint(OrderInfo orderInfo, FragmentCallbackData call) {
		if (call == null) {
			call = AccountManager.getGameDataManager().getCallbackData(orderInfo.game, orderInfo.category);
		}
		if (call == null) {
			showInvalidHint();
			return;
		}

		// Saved and remembered only once callback data exists, so openAuctions never acts on an
		// order that got the invalid hint.
		AccountManager.getOrderModel().save(orderInfo);

		selectedOrder = orderInfo;

		String content = "";
		GameTypes gameType = AccountManager.getGameDataManager().getGame(orderInfo.game);
		// Example: saleType 1, currentCount 3 and maxCount 10 end the leveling-service text with
		// 3/10; any other saleType uses the item-purchase text.
		if (call.saleType == 1) {// 代练
			content = "好运到，马上下单，立即享受9折优惠!\n现在去购买代练吧 : " + gameType.currentCount
					+ "/" + call.maxCount;
		} else {
			content = "好运到，马上下单，立即享受9折优惠!\n现在去购买物品吧 : " + gameType.currentCount
					+ "/" + call.maxCount;
		}

		TextView hintText = (TextView) rootView.findViewById(R.id.buy_hint_text);
		hintText.setText(content);
	}

	private void handleBuyPayload(String promoterId, JSONObject json) {
		final OrderInfo orderInfo = new OrderInfo();

		orderInfo.game = JsonUtil.getString(json, "game");
		orderInfo.category = JsonUtil.getString(json, "category");
		orderInfo.sellerUuid = JsonUtil.getString(json, "seller_uuid");
		orderInfo.promoterId = promoterId;

		// 签名
		orderInfo.timestamp = Md5Util.md5(DateFormatter.formatNow("yyyy-MM-dd HH:mm:ss"));
		// h is the MD5 of the promoter id wrapped in @@@ marks. The signature is the MD5 of
		// timestamp, h and timestamp again, joined by @@@. Here timestamp already holds the MD5 of
		// the current time in yyyy-MM-dd HH:mm:ss form.
		String h = Md5Util.md5(String.format("@@@%s@@@", orderInfo.promoterId));
		orderInfo.signature = Md5Util.md5(String.format("@@@%s@@@%s@@@%s@@@",
				orderInfo.timestamp, h, orderInfo.timestamp));

		// An unknown game code stops here, before any data is loaded.
		GameTypes gameType = AccountManager.getGameDataManager().getGame(orderInfo.game);
		if (gameType == null) {
			showInvalidHint();
			return;
		}

		FragmentCallbackData call = AccountManager.getGameDataManager()
				.getCallbackData(orderInfo.game, orderInfo.category);
		// showBuyHint gets null after loadGame and looks the data up again, so the outcome does
		// not depend on the ret flag.
		if (call == null) {
			// 数据未加载时先加载再显示
			showLoading(true, false);
			AccountManager.getGameDataManager().loadGame(orderInfo.game,
					new DataLoader.LoadListener() {

						@Override
						public boolean isAlive() {
							return QRCodeScan.this.isViewAlive();
						}

						@Override
						public void onLoaded(String game, boolean ret) {
							showLoading(false, false);
							showBuyHint(orderInfo, null);
						}
					});
		} else {
			showBuyHint(orderInfo, call);
		}
	}

	/**
	 * Always leaves this screen; the auctions screen for the order's game starts first only when
	 * an order is set.
	 */
	private void openAuctions() {
		if (selectedOrder != null) {
			Intent openIntent = CommonFragmentActivity.createIntent(this
					.getActivity(), GameAuctionsFragment.class.getName());
			openIntent.putExtra(GameAuctionsFragment.GAME_TAG_EXTRA,
					selectedOrder.game); // 打开当前游戏的拍卖页面
			this.startActivity(openIntent);
		}

		getActivity().onBackPressed();
	}

	private void openRegister(String promoterId) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), RegisterActivity.class);
		// Registration gets regtype_key 1 and the promoter id; this screen is then left.
		intent.putExtra("regtype_key", 1);
		intent.putExtra("register_promotionid", promoterId);
		startActivity(intent);
		getActivity().onBackPressed();
	}
}
