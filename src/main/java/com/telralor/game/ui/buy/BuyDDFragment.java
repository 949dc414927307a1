/*
 * Builds and submits an order form for a boosting service: it reads the goods, sale options and
 * earlier selections (goods, buyInfo, selectedValues), lays out the form, and posts a signed JSON
 * order, then finishes the activity and opens the payment screen on success. createContentView
 * sets up in a fixed order: loadBuyInfo builds the quantity ranges and the range flag, initViews
 * finds the views and installs the quantity watcher, and fillRoleInfo pre-fills role fields into
 * edits that initViews found. Each optional extra (speed-up, wins, level, tips, live stream,
 * deposit) is chosen in a popup list and stored as name/code/price strings. refreshTotalPrice,
 * buildExtraDd and placeOrder all read those strings. Every change to quantity, extras, worker or
 * coupon runs refreshTotalPrice. That method rebuilds totalPayable from scratch, so its result
 * never depends on earlier values.
 */
package com.telralor.game.ui.buy;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.Md5Util;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.model.AccountManager;
import com.telralor.game.model.user.AccountQuery;
import com.telralor.game.data.account.AccountData;
import com.telralor.game.model.user.UserInfo;
import com.telralor.game.manager.data.game.GameTypes;
import com.telralor.game.model.game.region.ServerRegionData;
import com.telralor.game.model.game.region.ServerRegionManager;
import com.telralor.game.goods.model.DepositInfo;
import com.telralor.game.goods.model.GoodsInfo;
import com.telralor.game.goods.model.ProductParam;
import com.telralor.game.goods.model.UpgradeInfo;
import com.telralor.game.account.crypto.PasswordEncoder;
import com.telralor.game.ui.component.MinValueFocusListener;
import com.telralor.game.ui.component.LoadingImageView;
import com.telralor.game.ui.component.SuperAutoComplete;
import com.telralor.game.ui.login.LoginActivity;
import com.telralor.game.ui.money.PayForHomeOrderFragment;
import com.telralor.game.ui.playwithpartners.ShadowLayout;
import com.telralor.game.util.ActionListener;
import com.telralor.game.util.CommonUtils;
import com.telralor.game.util.PriceUtil;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONObject;

/**
 * Order-entry fragment; it is its own click listener for the extra rows, the worker row, the
 * coupon row and the submit button, and onClick tells them apart by view id.
 */
public class BuyDDFragment extends BuyGoodsBaseFragment implements View.OnClickListener {

	/**
	 * Set only by showPulldownFields; while null, checkPulldownFilled passes and buildExternalInfo
	 * returns "", so the order carries no extra fields.
	 */
	BuyPulldownInfo pulldownInfo;
	TextView totalPriceView;

	// 打手
	private ArrayList<NewChooseWorkerDDFragment.Worker> selectedWorkers;	// 选中的打手
	/**
	 * Set by setWorkerInfo and sent as worker_uuids; it stays null until a worker choice has been
	 * reported.
	 */
	private String workerUuids;
	private TextView workerShowView;
	String workerName = null;			// 打手名
	float workerFee = 0;				// 打手费
	float extraFeeUnused = 0;
	/**
	 * -1 means no worker level is chosen; refreshTotalPrice then shows "未选择", but it still adds
	 * workerFee.
	 */
	int requireWorkerLevel = -1;		// 要求的打手级别

	// 加价购
	private int extraDeposit;						// 所加押金额度
	private ArrayList<UpgradeInfo.UpgradeOption> extraListUnused;
	private LinearLayout upwinsLayout;				// 加价购升胜层
	private TextView upwinsView;					// 加价购升胜框
	private LinearLayout depositLayout;				// 加价购押金层
	private TextView depositView;					// 加价购押金框
	private LinearLayout uphaoLayout;				// 加价购升级层
	private TextView uphaoView;						// 加价购升级框
	private LinearLayout tipsLayout;				// 加价购提示层
	private TextView tipsView;						// 加价购提示框
	private LinearLayout discountInfoLayout;
	private LinearLayout zhiboLayout;
	private TextView zhiboView;
	private TextView upspeedView;
	private TextView extraPriceView;

	int extraCountUnused = 0;
	int extraIndexUnused = 0;

	private ArrayList<UpgradeInfo.UpgradeOption> upspeedListUnused;
	private ArrayList<UpgradeInfo.UpgradeOption> upwinsListUnused;
	private ArrayList<UpgradeInfo.UpgradeOption> uphaoListUnused;

	/**
	 * The click handlers store an option's code in the ...Name field and its type in the ...Code
	 * field. A null code means the extra was never picked, and buildExtraDd skips only null codes.
	 * A price is used in the total through PriceUtil.toFloat unless it is null.
	 */
	private String upspeedName;
	private String upspeedCode;
	private String upspeedPrice;
	private String upwinsName;
	private String upwinsCode;
	private String upwinsPrice;
	private String depositPrice;
	private String uphaoName;
	private String uphaoCode;
	private String uphaoPrice;
	/**
	 * Filled by DepositAdapter.getView from depositInfo; the deposit item click indexes it by list
	 * position.
	 */
	private ArrayList<DepositInfo.DepositOption> depositList;

	private String tipsName;
	private String tipsCode;
	private String tipsPrice;
	private String zhiboName;
	private String zhiboCode;
	private String zhiboPrice;

	//选区、分区
	private String gameOs;
	/**
	 * Written by buildRegionText and again by buildBigTitle from selectedValues, and read by
	 * placeOrder as region/server when not in platform mode.
	 */
	private String sellerServer;
	private String sellerRegion;

	private SuperAutoComplete platformServerView;
	View rootView;

	/**
	 * Set when submit is pressed, where stay time is already logged, so the back-press interceptor
	 * does not log it a second time.
	 */
	private boolean submitClicked = false;

	private LinearLayout serviceLayout;
	DepositInfo depositInfo;
	UpgradeInfo extraUpgradeInfo;		// 加价购服务信息
	private String bigTitle;

	private LinearLayout couponLayout;
	private TextView couponShowView;

	/**
	 * Filled by setCoupon; couponAmount is subtracted in refreshTotalPrice, and both are cleared
	 * in onVisibilityChanged after a successful order.
	 */
	String userCouponIds = "";
	float couponAmount = 0f;

	/**
	 * goodsTotalPrice covers the goods alone and is passed to the worker chooser; totalPayable
	 * adds extras and worker fee and subtracts coupon, reduction and discount.
	 */
	float goodsTotalPrice = 0f;
	float totalPayable = 0f;

	private EditText roleNameEdit;						// 角色名
	private EditText phoneEdit;							// 手机号码
	private EditText qqEdit;							// QQ
	private EditText gameIdEdit;						// 游戏ID
	private EditText passwordEdit;						// 游戏密码
	private EditText checkPasswordEdit;					// 再次密码
	private EditText messageEdit;						// 留言

	private EditText zhenyingEdit;						// 阵营
	private EditText tianfuEdit;						// 天赋
	private EditText childIdEdit;						// 子ID
	private EditText zhiyeEdit;							// 职业

	private EditText buyQtyEdit;						//购物数量
	private EditText requestEdit;						//加价购服务中特殊需求
	private EditText moneyEdit;							//加价购服务中金额

	private String buyQty = "1";						// 购买数量

	private boolean zhenyingMode;						// 阵营模式
	private boolean zhiyeMode;							// 职业模式
	private boolean platformMode;						// 平台模式

	/**
	 * One entry per attribute of the goods' CustomEquipTimeInfo, in the same order, so index i
	 * lines up with attribute i in buildPids; null when the goods have no such attributes.
	 */
	private Vector<BuyQtyRange> buyQtyRanges;

	private TextView goodsPriceView;								// 1个商品的金额
	private TextView plantimeView;											//游戏时间
	private GoodsInfo.EquipmentTimeInfo plantimeInfo;
	private View footerView;
	/**
	 * Set only in the range branch of initViews, which also makes the quantity row visible;
	 * submitOrder checks them only while that row is visible.
	 */
	private int minBuyQty;								// 最小购买数量
	private int maxBuyQty;								// 最大购买数量

	private TextView submitButton;						// 提交订单按钮引用
	private UserInfo userInfo;
	private AccountData.AccountDetail roleInfo;

	/**
	 * -1 at start; placeOrder sets 0 on success and setResultCode can set 1. onVisibilityChanged
	 * shows the chosen coupon for 1 and clears the coupon for 0.
	 */
	private int resultCode = -1;
	private LayoutInflater layoutInflater;				// 布局加载器
	private BuyManager popupWindow;
	/**
	 * Id of the extra row that was tapped. showExtraPopup and bindPopupList both switch on it, so
	 * it must be set before showExtraPopup runs.
	 */
	private int clickedViewId;
	private long enterTime;

	/**
	 * Kept only to hand back to the worker chooser as its initial selection the next time it
	 * opens.
	 */
	public void setSelectedWorkers(ArrayList<NewChooseWorkerDDFragment.Worker> selectedWorkers) {
		this.selectedWorkers = selectedWorkers;
	}

	/**
	 * Must be set before the view is created, because initViews decides whether to show the
	 * deposit row from it.
	 */
	public void setDepositInfo(DepositInfo info) {
		this.depositInfo = info;
	}

	/**
	 * Must be set before the view is created, because initViews shows each extra row only when
	 * this info lists options for it.
	 */
	public void setExtraInfo(UpgradeInfo info) {
		this.extraUpgradeInfo = info;
	}

	// 优惠券页面进来调用方法
	void setCoupon(String ids, float amount) {
		// The new amount only reaches the shown total on the next refreshTotalPrice, which
		// onVisibilityChanged runs when the fragment shows again.
		this.userCouponIds = ids;
		this.couponAmount = amount;
	}

	/**
	 * Setup order matters. loadBuyInfo must run before initViews, because isNeedUserRange and the
	 * range branch read needUserRange and buyQtyRanges. userInfo and the game modes must be known
	 * before initViews, which pre-fills the phone and shows the platform row. fillRoleInfo comes
	 * last because it writes into edits that initViews looks up.
	 */
	@Override
	protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		layoutInflater = inflater;
		rootView = inflater.inflate(R.layout.buy_goods, null);

		// Start of the stay-time measurement used by logStayTime.
		this.enterTime = System.currentTimeMillis();

		loadBuyInfo();

		// 获取登录帐号信息
		this.userInfo = AccountManager.getInstance().getUserInfo();

		GameTypes gameTypes = AccountManager.getGameDataManager().getGame(goods.subValue);
		zhenyingMode = gameTypes.hasZhenying();
		zhiyeMode = gameTypes.hasZhiye();
		this.platformMode = GameTypes.isCategoryGame(goods.subValue);

		showSubmitDialog();

		initViews();

		loadExtraInfo();
		fillRoleInfo();

		initExitListener();

		return rootView;
	}

	/**
	 * Returning false lets the back press go on as usual; the interceptor only logs the stay time,
	 * and skips that when submit already logged it.
	 */
	private void initExitListener() {
		this.setBackPressInterceptor(true, new CommonFragmentActivity.BackPressListener() {
			@Override
			public boolean interceptBackPress() {
				if(!submitClicked) {
					logStayTime();
				}
				return false;
			}
		});
	}

	private void logStayTime() {
		long exitTime = System.currentTimeMillis();
		// Seconds rounded to two decimals: 3456 ms gives 3.456 s, times 100 is 345.6, rounded to
		// 346, divided by 100 is 3.46.
		float stayTime = (float)Math.round(((exitTime - enterTime)/1000f)*100)/100;
		// Only stays of at least one second are logged; the small epsilon absorbs float error, so
		// 1.00 logs and 0.99 does not.
		if(stayTime - 1 >= 0.000001) {		//阈值1秒
			logViewProductExit("" + stayTime);
		}
	}

	/**
	 * Fire-and-forget log call; a null listener means no result is handled.
	 */
	private void logViewProductExit(String string) {
		String urlFormat = String.format("%s/applog/log_exit_view_product",
				MallRequest.apiUrl);
		MallRequest request = new MallRequest(urlFormat, 0);
		request.addParam("game", goods.subValue);
		request.addParam("sale_type", ""+buyInfo.saleType);
		request.addParam("stay_time", string);
		request.addParam("page_name", getClass().getName());
		request.execute((ActionListener) null);
	}

	/**
	 * Logged just before submitOrder runs, so each press that passes the login check is recorded
	 * even if validation then rejects the form.
	 */
	private void logSubmitOrder() {
		String urlFormat = String.format("%s/applog/log_click_submit_order",
				MallRequest.apiUrl);
		MallRequest request = new MallRequest(urlFormat, 0);
		request.addParam("game", goods.subValue);
		request.addParam("sale_type", ""+buyInfo.saleType);
		request.addParam("page_name", getClass().getName());
		request.execute((ActionListener) null);
	}

	/**
	 * Starts as buyInfo.hasRangeOption() and is forced true in loadBuyInfo when the goods have
	 * exactly one attribute marked new.
	 */
	private boolean needUserRange;

	private boolean isNeedUserRange() {
		// A quantity range applies only when the sale has ranges and the sale option
		// "need_user_range" is not "1". With that option the start and target quantities come from
		// selectedValues in placeOrder instead.
		return needUserRange && !buyInfo.getOption("need_user_range", "0").equals("1");
	}

	/**
	 * Builds one BuyQtyRange per attribute. For an attribute marked new with attrNote "5",
	 * attrText "20", attrSource "0" and attrMax "12.5", the range gets startQty 5, targetQty 20,
	 * buyQty 1 (raised from 0) and price 12.5. Attributes not marked new keep the defaults of 1
	 * and a price of 0.
	 */
	private void loadBuyInfo() {
		needUserRange = buyInfo.hasRangeOption();

		GoodsInfo.CustomEquipTimeInfo customEquipTimeInfo = GoodsInfo.cast(this.goods, GoodsInfo.CustomEquipTimeInfo.class);
		if( customEquipTimeInfo != null) {
			int attrCount = customEquipTimeInfo.getCount();

			boolean initTemp = false;
			for(int i = 0; i < attrCount; i++) {
				GoodsInfo.CustomEquipTimeInfo.EquipAttribute attr = customEquipTimeInfo.getAttribute(i);

				BuyQtyRange qtyRange = new BuyQtyRange();
				if( attr.attrNew == true ) {
					initTemp = true;

					qtyRange.startQty = PriceUtil.toInt(attr.attrNote);
					qtyRange.targetQty = PriceUtil.toInt(attr.attrText);
					qtyRange.buyQty = PriceUtil.toInt(attr.attrSource);
					// A missing or non-positive quantity becomes 1, so each range adds at least
					// one unit.
					if( qtyRange.buyQty <= 0) {
						qtyRange.buyQty = 1;
					}
					qtyRange.price = PriceUtil.toFloat(attr.attrMax);
				}

				// The vector is created lazily, so it stays null when the goods are not
				// CustomEquipTimeInfo or have no attributes; initViews and refreshTotalPrice treat
				// null as "no range data".
				if( buyQtyRanges == null) {
					buyQtyRanges = new Vector<BuyQtyRange>();
				}
				buyQtyRanges.add(qtyRange);
			}

			// A single new attribute switches range mode on even without the sale's range option.
			if( attrCount == 1 && initTemp == true) {
				needUserRange = true;
			}
		}
	}

	/**
	 * Collects the order fields into a NamePairsList, signs it, and sends it as the jsondata
	 * parameter. Phone, QQ, account and password arrive already encoded by submitOrder. On success
	 * it finishes the activity and opens the payment screen; on failure it re-enables submit and
	 * shows the server message.
	 */
	private void placeOrder(String sellerServer, String role, String zhenying, String tianfu, String zhiye, float totalMoney ,
							String phone, String qq, String bUserName, String bUserNameMd5, String bPassword, String message) {

		// The loading indicator stays until the callback hides it on success or failure.
		showLoading(true, false);

		// Search-mode sales post to a different endpoint; the payload is the same.
		String protocol = "purchase_dd_ex";
		if( buyInfo.isSearchMode()) {
			protocol = "purchase_dd_search_ex";
		}
		String urlFormat = String.format("%s/PlacingOrder/" + protocol, MallRequest.apiUrl);
		MallRequest request = new MallRequest(urlFormat, 1);

		NamePairsList jsonList = new NamePairsList();
		jsonList.add("dbno", goods.code);
		jsonList.add("region", sellerRegion);
		jsonList.add("server", sellerServer);

		jsonList.add("buyer_role", role);

		// The faction sent is the selectedValues value, the same one fillRoleInfo puts into the
		// faction field, not the zhenying parameter.
		if (zhenyingMode) {
			jsonList.add("zhenying", selectedValues.getValue("seller_zhenying"));
			jsonList.add("buyer_tianfu", tianfu);
		}

		if (this.platformMode) {
			jsonList.add("buyer_game_os", gameOs);
		}

		if (zhiyeMode) {
			jsonList.add("buyer_zhiye", zhiye);
		}

		jsonList.add("buyer_role_level", "");

		GoodsInfo.CustomEquipTimeInfo customEquipTimeInfo = GoodsInfo.cast(this.goods, GoodsInfo.CustomEquipTimeInfo.class);

		if (customEquipTimeInfo != null) {
			int attrCount = customEquipTimeInfo.getCount();
			// A summary title is added only for several attributes and an empty valueText. For
			// example, 3 attributes whose first type is "X" give "X等3项".
			if (attrCount > 1 && customEquipTimeInfo.valueText.length() == 0) {
				String attrName = customEquipTimeInfo.getAttribute(0).attrType;
				jsonList.add("title", attrName + "等" + attrCount + "项");
			}
		}
		
		jsonList.add("buy_extra_deposit", "" + extraDeposit);			// 加价购押金

		jsonList.add("add_extra_fee", depositPrice);

		jsonList.add("worker_uuids", workerUuids);
		jsonList.add("require_worker_level", "" + requireWorkerLevel);
		jsonList.add("user_coupon_ids", userCouponIds);

		jsonList.add("phone", phone);
		jsonList.add("qq", qq);
		jsonList.add("message", message);

		// bUserName is "" when no game account was typed, so then none of the account fields are
		// sent.
		if (bUserName.length() > 0) {
			jsonList.add("game_account", bUserName);
			jsonList.add("buyer_acc_md5", bUserNameMd5);
			jsonList.add("game_password", bPassword);

			// The sub-account is sent only for the "wow" game and only when the field is
			// non-empty.
			if (goods.subValue.equals("wow")) {
				String subAccount = this.childIdEdit.getText().toString();
				if( subAccount.length() > 0) {
					jsonList.add("game_sub_account", subAccount);
				}
			}
		}

		// With this sale option the start and target quantities come from the earlier selection
		// screen; this is why isNeedUserRange turns range mode off in that case.
		if( buyInfo.getOption("need_user_range", "0").equals("1")) {
			jsonList.add("need_user_range", "1");
			String startQty = selectedValues.getValue("start_qty");
			String targetQty = selectedValues.getValue("target_qty");
			jsonList.add("start_qty", startQty);
			jsonList.add("target_qty", targetQty);
		}

		String externalInfo;
		String pids = buildPids();
		// Goods with per-attribute ranges send pids (quantity and amount per attribute); all other
		// goods send the single buyqty from the quantity field.
		if( pids.length() > 0) {
			jsonList.add("pids", pids);
		}
		else {
			jsonList.add("buyqty", buyQty);
		}

		String extraDd = this.buildExtraDd();

		// extra_dd and external_info are left out entirely when their builders return "".
		if (extraDd.length() > 0) {
			jsonList.add("extra_dd", extraDd);
		}


		externalInfo = this.buildExternalInfo();
		if (externalInfo.length() > 0) {
			jsonList.add("external_info", externalInfo);
		}

		// Called after the last field is added, so every field is in the list when it runs.
		MallRequest.addSignature(jsonList);

		String json = JsonUtil.toJson(jsonList);

		request.addParam("jsondata", json);

		selectedValues.getValue("search_ext");
		// search_ext travels as its own request parameter outside the signed jsondata, and only
		// when it is non-empty.
		String search_ext = selectedValues.getValue("search_ext");
		if(search_ext != null && search_ext.length() > 0)
		{
			request.addParam("search_ext", selectedValues.getValue("search_ext"));
		}

		request.execute(new MallRequest.ResultCallback() {

			@Override
			public boolean isAlive() {
				return BuyDDFragment.this.isViewAlive();
			}

			@Override
			public void onResult(Object sender, String errno, JSONObject json, boolean success) {
				if (success) {

					showLoading(false, false);

					// Marks the order as placed; onVisibilityChanged clears the coupon when it
					// sees 0.
					resultCode = 0;

					String orderno = JsonUtil.getString(json, "orderno");
					JsonUtil.getString(json, "title");
					String amount = JsonUtil.getString(json, "pay_amount");
					JsonUtil.getString(json, "qty");

					// The hosting activity is finished first, and the payment screen is then
					// started from this fragment with the order number and payable amount the
					// server returned.
					getActivity().finish();


					PayForHomeOrderFragment.start(BuyDDFragment.this, orderno, amount, PayForHomeOrderFragment.FROM_TYPE_1);

					String defaultMessage = "成功";
					String message = MallRequest.getMessage(json, errno, defaultMessage);
					ToastUtil.show(BuyDDFragment.this.getActivity(), message);


					submitButton.setEnabled(true);

				} else {
					showLoading(false, false);

					// Re-enabled on failure so the user can correct the form and submit again.
					submitButton.setEnabled(true);

					String defaultMessage = "wrong";
					String message = MallRequest.getMessage(json, errno, defaultMessage);
					ToastUtil.show(BuyDDFragment.this.getActivity(), message);
				}
			}
		});
	}

	/**
	 * Dispatches by view id: the worker row opens the worker chooser, any extra row opens its
	 * popup, the coupon row opens the coupon list, and submit logs, checks login and submits.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.shadow_choose_woeker: {
			NewChooseWorkerDDFragment fragment = new NewChooseWorkerDDFragment();
			// The chooser gets the current workers and level so it can restore them, and the
			// goods-only total so it can price workers.
			fragment.setInitialWorkers(this.selectedWorkers, this.requireWorkerLevel);
			fragment.setDdParams(this.goods);
			fragment.setPrice(this.goodsTotalPrice);
			fragment.setBuyFragment(this);
			fragment.setTargetType(NewChooseWorkerDDFragment.MODE_BUY);
			FragmentNavigator.gotoFragment(this, fragment, 0, false);
		}
		break;

		case R.id.extra_deposit_ll:
		case R.id.extra_dd_service_ll:
		case R.id.extra_dd_upwins:
		case R.id.extra_dd_uphao:
		case R.id.extra_dd_tips:
		case R.id.extra_dd_zhibo:
			// Stored first because showExtraPopup and bindPopupList pick the list and anchor from
			// it.
			clickedViewId = view.getId();
			showExtraPopup();
			break;

		case R.id.extra_coupon: {
			BuyCouponFragment fragment = new BuyCouponFragment();
			fragment.setCouponList(this.buyHelper);
			fragment.setMode(BuyCouponFragment.MODE_BUY_DD);
			fragment.setSource(BuyCouponFragment.SOURCE_DD);
			fragment.setBuyDDFragment(this);
			FragmentNavigator.gotoFragment(this, fragment, 0, false);
		}
		break;

		case R.id.btn_buydd_submit_order:
			// Set before logging so a later back press does not log the stay time again.
			submitClicked = true;
			logStayTime();
			// checkLogin starts the login screen and returns false when not logged in, so nothing
			// is submitted then.
			if (checkLogin(view)) {
				logSubmitOrder();
				submitOrder();
			}
			break;
		}
	}

	/**
	 * Returns a JSON array with one object per picked extra, in the order speed-up, wins, level,
	 * tips, live stream. Because the handlers swap the fields, extra_type carries the option's
	 * type and extra_code its code. With nothing picked it returns "" rather than "[]", so
	 * placeOrder omits extra_dd.
	 */
	private String buildExtraDd() {

		StringBuilder builder = new StringBuilder();
		builder.append("[");

		String[] codes = new String[]{upspeedCode, upwinsCode, uphaoCode, tipsCode, zhiboCode};
		String[] names = new String[]{upspeedName, upwinsName, uphaoName, tipsName, zhiboName};

		int selectedCount = 0;
		for (int i = 0; i < codes.length; i++) {
			String code = codes[i];
			if (code != null) {
				// A comma goes before every object except the first, keeping the array valid.
				if (selectedCount > 0) {
					builder.append(',');
				}
				selectedCount = selectedCount + 1;

				String name = names[i];
				NamePairsList namePairsList = new NamePairsList();
				namePairsList.add("extra_type", code);
				namePairsList.add("extra_code", name);

				String json = JsonUtil.toJson(namePairsList);
				builder.append(json);
			}
		}

		if( selectedCount > 0 ) {
			builder.append("]");
			return builder.toString();
		}
		else {
			return "";
		}
	}

	/**
	 * Recomputes the total from scratch. Goods of 90, speed-up 10, deposit 5 and a coupon of 8
	 * give 97; a worker fee of 12 makes 109, a reduction of 3 makes 106, and a discount of 4 gives
	 * "¥ 102.00".
	 */
	private void refreshTotalPrice() {
		PriceUtil.toFloat(this.goods.plainText);
		float buyQtyPrice = PriceUtil.toFloat(this.goods.plainText);			// 1个商品的价格

		// Only range mode multiplies by a quantity; otherwise the goods price is the unit price
		// once.
		if (this.isNeedUserRange()) {

			// With ranges, each range adds buyQty * price; for example 3 * 20 + 2 * 15 = 90.
			if( this.buyQtyRanges != null) {
				// Each range adds buyQty * price; for example 3 * 20 + 2 * 15 = 90.
				int rangeCount = this.buyQtyRanges.size();
				float rangeTotalPrice = 0f;
				for(int i = 0; i < rangeCount; i++) {
					BuyQtyRange qtyRange = this.buyQtyRanges.get(i);

					rangeTotalPrice = rangeTotalPrice + qtyRange.buyQty * qtyRange.price;
				}

				// 商品总价
				this.goodsTotalPrice = rangeTotalPrice;
			}
			else {
				// Without range data the quantity field is the multiplier: a unit price of 12.5
				// and quantity "4" give 50.
				float buyQtyFloat = PriceUtil.toFloat(this.buyQty);
				// 商品总价
				this.goodsTotalPrice = buyQtyPrice * buyQtyFloat;
			}
		}
		else {
			// 商品总价
			this.goodsTotalPrice = buyQtyPrice;
		}

		// 加价购服务价格
		float service = (null == upspeedPrice ? 0f : PriceUtil.toFloat(upspeedPrice));
		// 加价购升胜价格
		float upwins = (null == upwinsPrice ? 0f : PriceUtil.toFloat(upwinsPrice));
		// 加价购押金价格
		float deposit = (null == depositPrice ? 0f : PriceUtil.toFloat(depositPrice));
		// 加价购升级价格
		float uphao = (null == uphaoPrice ? 0f : PriceUtil.toFloat(uphaoPrice));
		// 加价购提示价格
		float tips = (null == tipsPrice ? 0f : PriceUtil.toFloat(tipsPrice));
		// 加价购直播/视频价格
		float zhibo = (null == zhiboPrice ? 0f : PriceUtil.toFloat(zhiboPrice));

		// The coupon is taken off before the worker fee and the reductions are applied.
		totalPayable = service +
				this.goodsTotalPrice +
				upwins +
				deposit +
				uphao +
				tips +
				zhibo -
				couponAmount;

		// 打手服务价格
		if (workerShowView != null) {

			// Only the label depends on whether a level was chosen; the fee is added either way,
			// for example "X打手+12.50元".
			if( requireWorkerLevel != -1) {
				workerShowView.setText(this.workerName + "打手+" + String.format("%.2f", this.workerFee) + "元");
				totalPayable = totalPayable + this.workerFee;
			}
			else {
				workerShowView.setText("未选择");
				totalPayable = totalPayable + this.workerFee;
			}
		}

		//减价
		if( goods.reduceAmount > 0) {
			// Only a positive reduction is taken off, which matches initViews showing the
			// reduction row only then.
			totalPayable = totalPayable - goods.reduceAmount;
		}

		// 优惠政策处理
		ProductParam.DiscountInfo discountInfo = this.getDiscountInfo();
		// The discount reduction is subtracted as given; getDiscountInfo decides whether one
		// applies.
		if( discountInfo != null ) {
			totalPayable = totalPayable - discountInfo.reduction;
		}

		// Shown with two decimals; a negative total is displayed as it is.
		totalPriceView.setText("¥ " + String.format("%.2f", totalPayable));
	}

	/**
	 * Reads the form, checks it in a fixed order, and stops at the first failure with a toast.
	 * Only when every check passes does it disable submit and call placeOrder. Sale type 8 skips
	 * the game account and password checks because initViews hides that section for it.
	 */
	private void submitOrder() {
		goods.formatSubtitle(false);

		//手机 QQ
		String phone = phoneEdit.getText().toString();
		// Length checks use the raw text; only the encoded copies below are sent.
		String qq = qqEdit.getText().toString();

		//游戏账号 密码 再次密码 留言
		String btAccount = gameIdEdit.getText().toString();
		String btPwd = passwordEdit.getText().toString();
		String btPwdAgain = checkPasswordEdit.getText().toString();
		String message = messageEdit.getText().toString();

		//手机 QQ
		String crptPhone = PasswordEncoder.encode(phone);
		// Phone and QQ are encoded before validation, but only used after it passes.
		String crptQQ = PasswordEncoder.encode(qq);

		String bUserName = "";
		String bUserMd5 = "";
		String bPassword = "";

		//密码加密
		if( btAccount.length() > 0 )
		{
			// Account and password are encoded only when an account was typed. The MD5 is taken of
			// the encoded name, not the raw one.
			bUserName = PasswordEncoder.encode(btAccount);
			bUserMd5 = Md5Util.md5(bUserName);
			bPassword =  PasswordEncoder.encode(btPwd);
		}

		//角色昵称
		String bRole = roleNameEdit.getText().toString();
		//阵营
		String zhenying = zhenyingEdit.getText().toString();
		//天赋
		String tianfu = tianfuEdit.getText().toString();
		//职业
		String zhiye = zhiyeEdit.getText().toString();

		// The quantity checks depend on whether initViews made this row visible, which happens
		// only in range mode.
		boolean buyQtyVisible = false;
		View view = rootView.findViewById(R.id.linear_buydd_userbuyqty);
		if( view.getVisibility() == View.VISIBLE) {
			buyQtyVisible = true;
		}

		if (buyQtyVisible) {
			int buyQtyInt = PriceUtil.toInt(buyQtyEdit.getText().toString());		//购买数量
			// Bounds come from initViews. With minBuyQty 5, typing 3 shows "最低购买5" plus the unit;
			// maxBuyQty is Integer.MAX_VALUE when no upper bound was given.
			if (buyQtyInt < this.minBuyQty) {
				ToastUtil.show(getContext(), "最低购买" + this.minBuyQty + goods.unit);
				return;
			}

			if (buyQtyInt > this.maxBuyQty) {
				ToastUtil.show(getContext(), "最高购买" + this.maxBuyQty + goods.unit);
				return;
			}
		}

		// In platform mode the role server is typed or picked in platformServerView and must not
		// be empty.
		if (this.platformMode) {
			CharSequence s = platformServerView.getText();
			if (s.toString().length() == 0) {
				ToastUtil.show(getContext(), "请输入角色服务器！");
				return;
			}
		}

		// Sale type 8 needs only role, phone, QQ and quantity; other sale types also need the game
		// account, a password of at least 6 characters and a matching second entry.
		if(buyInfo.saleType != 8)
		{
			if (bRole.length() == 0) {
				ToastUtil.show(getContext(), "请输入角色昵称！");
			} else if (phone.length() < 11) {
				ToastUtil.show(getContext(), "请正确输入11位手机号！");
			} else if (qq.length() < 5) {
				ToastUtil.show(getContext(), "请输入可联系的QQ号！");
			} else if (btAccount.length() < 5) {
				ToastUtil.show(getContext(), "请输入有效的游戏账号！");
			} else if (btPwd.length() < 6) {
				ToastUtil.show(getContext(), "密码长度不能小于6位！");
			} else if (!btPwdAgain.equals(btPwd)) {
				ToastUtil.show(getContext(), "密码重新输入错误！");
			} else if (buyQtyVisible && buyQtyEdit.getText().length() == 0) {
				ToastUtil.show(getContext(), "购场数量不能为空！");
			} else {
				// Required pull-down fields are checked last. Submit is disabled only once the
				// call is certain, which blocks double submits until the callback or
				// onVisibilityChanged re-enables it.
				if (this.checkPulldownFilled()) {
					submitButton.setEnabled(false);


					// In platform mode the server text from the form replaces the selected seller
					// server.
					placeOrder(platformMode ? platformServerView.getText().toString() : sellerServer, bRole,
							zhenying, tianfu, zhiye,
							this.totalPayable,
							crptPhone, crptQQ, bUserName, bUserMd5, bPassword, message);
				}
			}
		}
		else {
			// Same chain as above without the account and password checks.
			if (bRole.length() == 0) {
				ToastUtil.show(getContext(), "请输入角色昵称！");
			} else if (phone.length() < 11) {
				ToastUtil.show(getContext(), "请正确输入11位手机号！");
			} else if (qq.length() < 5) {
				ToastUtil.show(getContext(), "请输入可联系的QQ号！");
			}  else if (buyQtyVisible && buyQtyEdit.getText().length() == 0) {
				ToastUtil.show(getContext(), "购场数量不能为空！");
			} else {
				if (this.checkPulldownFilled()) {
					submitButton.setEnabled(false);

					placeOrder(platformMode ? platformServerView.getText().toString() : sellerServer, bRole,
							zhenying, tianfu, zhiye,
							this.totalPayable,
							crptPhone, crptQQ, bUserName, bUserMd5, bPassword, message);
				}
			}
		}

	}

	/**
	 * Pairs property i with child i of discountInfoLayout, which showPulldownFields fills in
	 * property order. Returns false at the first required property whose text is empty, after
	 * showing "<name>信息不能为空". Returns true when there are no properties or all required ones are
	 * filled.
	 */
	private boolean checkPulldownFilled() {
		boolean filled = true;
		if (this.pulldownInfo != null) {
			int count = this.pulldownInfo.getCount();
			if (count != 0) {
				ArrayList<String> valueList = collectPulldownValues();
				for (int i = 0; i < count; i++) {
					BuyPulldownInfo.ExtraProperty property = this.pulldownInfo.getProperty(i);
					String key = property.name;
					if (property.required) {
						String value = valueList.get(i);
						if (value.length() == 0) {
							ToastUtil.show(getContext(), key + "信息不能为空");
							return false;
						}
						filled = true;
					}
				}
			}
		}
		return filled;
	}

	/**
	 * Returns a JSON array with one object per attribute: pid from attrName, buy_qty from range i,
	 * and amount as buy_qty times attrMax. For example, attrMax "12.5" with buy_qty 4 gives an
	 * amount formatted from 50. Returns "" when there are no such attributes, so placeOrder sends
	 * buyqty instead.
	 */
	private String buildPids() {
		GoodsInfo.CustomEquipTimeInfo customEquipTimeInfo = GoodsInfo.cast(this.goods, GoodsInfo.CustomEquipTimeInfo.class);
		if (customEquipTimeInfo == null) {
			return "";
		}
		int attrCount = customEquipTimeInfo.getCount();
		if (attrCount == 0) {
			return "";
		}

		StringBuilder builder = new StringBuilder();
		builder.append("[");
		for (int i = 0; i < attrCount; i++) {
			if (i > 0) {
				builder.append(",");
			}
			GoodsInfo.CustomEquipTimeInfo.EquipAttribute attr = customEquipTimeInfo.getAttribute(i);
			// Relies on loadBuyInfo having built exactly one range per attribute of the same
			// goods.
			BuyQtyRange qtyRange = this.buyQtyRanges.get(i);

			NamePairsList namePairsList = new NamePairsList();

			float amountf = PriceUtil.toFloat(attr.attrMax);

			namePairsList.add("pid", attr.attrName);
			namePairsList.add("buy_qty", "" + qtyRange.buyQty);
			// The amount uses attrMax directly, so it matches qtyRange.price for attributes marked
			// new.
			namePairsList.add("amount", PriceUtil.formatPrice(qtyRange.buyQty * amountf, false));

			String json = JsonUtil.toJson(namePairsList);
			builder.append(json);
		}
		builder.append("]");

		return builder.toString();
	}

	/**
	 * Prefills the role fields from the account's saved role, falling back to hints. The faction
	 * always comes from selectedValues, whether or not a role exists.
	 */
	private void fillRoleInfo() {
		AccountQuery accountQuery = AccountManager.getAccountQuery();
		AccountQuery.IndexHolder query = new AccountQuery.IndexHolder(-1);
		this.roleInfo = accountQuery.queryRole(goods.subValue, query);
		if (this.roleInfo != null) {
			roleNameEdit.setText(this.roleInfo.roleName);
		} else {
			roleNameEdit.setHint("请输入角色昵称");
		}
		if (goods.subValue.equals("wow")) {
			if (this.roleInfo != null) {
				zhenyingEdit.setText(selectedValues.getValue("seller_zhenying"));
				tianfuEdit.setText(this.roleInfo.tianfu);
			} else {
				zhenyingEdit.setText(selectedValues.getValue("seller_zhenying"));
				tianfuEdit.setHint("请输入角色天赋");
			}
		}

		if (this.roleInfo != null) {
			zhiyeEdit.setText(this.roleInfo.occupation);
		} else {
			zhiyeEdit.setHint("请输入角色职业");
		}
	}

	/**
	 * Looks up every view, sets visibility from the sale type, game, goods and extras info, and
	 * wires the click listeners. In range mode it sets the quantity bounds and watcher. It ends
	 * with the first refreshTotalPrice, so every view that method touches must already be found.
	 */
	private void initViews() {

		workerShowView = (TextView) rootView.findViewById(R.id.tv_new_choose_worker_show);
		this.plantimeInfo = GoodsInfo.cast(this.goods, GoodsInfo.EquipmentTimeInfo.class);
		plantimeView = (TextView) rootView.findViewById(R.id.tv_game_plantime);

		// Shows the planned hours for one unit; the quantity watcher later multiplies them by the
		// quantity.
		String text = CommonUtils.formatDuration(PriceUtil.toInt(this.plantimeInfo.getEndText()), "小时", "1");
		plantimeView.setText(text);

		goodsPriceView = (TextView) rootView.findViewById(R.id.goods_price);
		goodsPriceView.setText(String.format("%.2f", PriceUtil.toFloat(this.goods.plainText)));

		buyQtyEdit = (EditText) rootView.findViewById(R.id.edit_game_userbuyqty);
		TextView buyQtyTipsView = (TextView) rootView.findViewById(R.id.tv_game_userbuyqty_show);
		
		buyQtyTipsView.setText("购买数量(" + buyInfo.getUnitName() + "):");

		// In range mode the buy-quantity and planned-time rows are shown. The edit's tag tells the
		// watcher which range, if any, to update.
		if (this.isNeedUserRange()) {

			int startQty;
			int targetQty = -1;
			// With no range data the tag is -1, and the bounds come from the goods' min and max
			// counts; a non-positive max becomes -1, which means no upper bound.
			if( this.buyQtyRanges == null) {
				// 没有段位数据
				buyQtyEdit.setTag(-1);
				startQty = goods.minCount;
				buyInfo.getMaxBuyQty();
				targetQty = goods.maxCount;
				if( targetQty <= 0) {
					targetQty = -1;
				}
			}
			else if( buyQtyRanges.size() == 1){
				// With a single range the tag is 0, so the watcher writes the typed quantity into
				// that range.
				buyQtyEdit.setTag(0);

				BuyQtyRange qtyRange = this.buyQtyRanges.get(0);
				startQty = qtyRange.startQty;
				targetQty = qtyRange.targetQty;
			}
			else {
				// Several ranges cannot be edited through one field, so the screen reports an
				// error and goes back.
				ToastUtil.show(getActivity(), "数据错误!");
				getActivity().onBackPressed();
				startQty = -1;
			}

			ShadowLayout shadowLayout = (ShadowLayout) rootView.findViewById(R.id.shadow_buydd_plantime);
			shadowLayout.setVisibility(View.VISIBLE);

			rootView.findViewById(R.id.linear_buydd_plantime).setVisibility(View.VISIBLE);

			ShadowLayout shadowQty = (ShadowLayout) rootView.findViewById(R.id.shadow_buydd_userbuyqty);
			shadowQty.setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.linear_buydd_userbuyqty).setVisibility(View.VISIBLE);


			// 在商品单价上添加单位
			String unit = buyInfo.getUnitName();
			if (unit.length() > 0) {
				goodsPriceView.setText(String.format("%.2f",
						PriceUtil.toFloat(this.goods.plainText)) + "/" + unit);
			} else {
				goodsPriceView.setText(String.format("%.2f",
						PriceUtil.toFloat(this.goods.plainText)));
			}

			buyQtyEdit.setHint("至少购买" + startQty + buyInfo.getUnitName());

			// A non-positive minimum becomes 1. A non-positive maximum becomes 0x7fffffff
			// (Integer.MAX_VALUE), so any quantity passes the upper check.
			if( startQty <= 0) {
				startQty = 1;
			}
			if( targetQty <= 0) {
				targetQty = 0x7fffffff;
			}
			// The watcher is added only here, so outside range mode typing in the quantity field
			// does not change buyQty.
			this.setQtyRange(startQty, targetQty);
			this.minBuyQty = startQty;
			this.maxBuyQty = targetQty;
		}

		//优惠 (减价)
		ShadowLayout	reduceShadowLayout;
		LinearLayout	reduceLayout;
		TextView		reduceItemView;
		reduceShadowLayout = (ShadowLayout) rootView.findViewById(R.id.shadow_buydd_rangediscount);
		reduceLayout = (LinearLayout) rootView.findViewById(R.id.linear_buydd_rangediscount);
		reduceItemView = (TextView)rootView.findViewById(R.id.tv_rangediscount);	//减

		// The reduction row reads as condition + unit + "优惠" + amount + "元"; it is shown only for
		// a positive amount, matching refreshTotalPrice.
		if( goods.reduceAmount > 0) {
			// 显示扣减
			reduceLayout.setVisibility(View.VISIBLE);
			reduceShadowLayout.setVisibility(View.VISIBLE);
			reduceItemView.setText(goods.reduceCondition + goods.reduceUnit + "优惠" + goods.reduceAmount + "元");
		}

		//优惠 (满减)
		ShadowLayout fullReduceShadowLayout;
		LinearLayout fullReduceLayout;
		TextView 	 fullReduceItemView;
		TextView 	 noReduceItemView;
		fullReduceShadowLayout = (ShadowLayout) rootView.findViewById(R.id.shadow_buydd_filldiscount);
		fullReduceLayout = (LinearLayout) rootView.findViewById(R.id.linear_buydd_filldiscount);
		fullReduceItemView = (TextView)rootView.findViewById(R.id.tv_filldiscount);
		noReduceItemView = (TextView)rootView.findViewById(R.id.tv_nodiscount);	//暂无适用

			// The full-reduction row is always shown: with a discount it states threshold and
			// reduction, and without one it shows the dimmed label and the "none" note.
			ProductParam.DiscountInfo discountInfo = this.getDiscountInfo();
			if( discountInfo != null ) {
				fullReduceShadowLayout.setVisibility(View.VISIBLE);
				fullReduceLayout.setVisibility(View.VISIBLE);
				fullReduceItemView.setText("满减优惠： 满" + discountInfo.threshold + "元立减" + discountInfo.reduction + "元");
			}
			else {
				fullReduceShadowLayout.setVisibility(View.VISIBLE);
				fullReduceLayout.setVisibility(View.VISIBLE);
				fullReduceItemView.setText("满减优惠");
				fullReduceItemView.setTextColor(Color.parseColor("#b0b0b0"));
				noReduceItemView.setVisibility(View.VISIBLE);
				noReduceItemView.setTextColor(Color.parseColor("#b0b0b0"));
			}

		ShadowLayout gameIdPsdShadowLayout = (ShadowLayout) rootView.findViewById(R.id.shadow_buydd_gameidpassword);
		// Sale type 8 hides the account/password section, matching submitOrder skipping those
		// checks.
		if(buyInfo.saleType == 8)
		{
			gameIdPsdShadowLayout.setVisibility(View.GONE);
		}
		else {
			gameIdPsdShadowLayout.setVisibility(View.VISIBLE);
		}

		LinearLayout zhenyingLayout = (LinearLayout) rootView.findViewById(R.id.linear_buydd_wow_zhenying);
		LinearLayout tianfuLayout = (LinearLayout) rootView.findViewById(R.id.linear_buydd_wow_tianfu);
		LinearLayout childLayout = (LinearLayout) rootView.findViewById(R.id.linear_buydd_wowchildid);

		ShadowLayout childIdShadowLayout = (ShadowLayout) rootView.findViewById(R.id.shadow_buydd_wowchildid);
		// For "wow" the faction and sub-ID rows are shown, but the sub-ID's shadow only outside
		// sale type 8; for other games the faction, talent and sub-ID rows are hidden.
		if(buyInfo.saleType == 8) {
			if (goods.subValue.equals("wow")) {
				zhenyingLayout.setVisibility(View.VISIBLE);
				childLayout.setVisibility(View.VISIBLE);

				childIdShadowLayout.setVisibility(View.GONE);
			} else {
				zhenyingLayout.setVisibility(View.GONE);
				tianfuLayout.setVisibility(View.GONE);
				childLayout.setVisibility(View.GONE);
				childIdShadowLayout.setVisibility(View.GONE);

			}
		}
		else {
			if (goods.subValue.equals("wow")) {
				zhenyingLayout.setVisibility(View.VISIBLE);
				childLayout.setVisibility(View.VISIBLE);
				childIdShadowLayout.setVisibility(View.VISIBLE);
			} else {
				zhenyingLayout.setVisibility(View.GONE);
				tianfuLayout.setVisibility(View.GONE);
				childLayout.setVisibility(View.GONE);
				childIdShadowLayout.setVisibility(View.GONE);

			}
		}

		zhenyingEdit = (EditText) rootView.findViewById(R.id.edit_game_zhenying_tv);
		tianfuEdit = (EditText) rootView.findViewById(R.id.edit_game_tianfu_tv);
		childIdEdit = (EditText) rootView.findViewById(R.id.edit_game_childid);
		zhiyeEdit = (EditText) rootView.findViewById(R.id.edit_game_zhiye_tv);

		serviceLayout = (LinearLayout) rootView.findViewById(R.id.extra_dd_service_ll);
		serviceLayout.setOnClickListener(this);

		upwinsLayout = (LinearLayout) rootView.findViewById(R.id.extra_dd_upwins);
		upwinsLayout.setOnClickListener(this);

		depositLayout = (LinearLayout) rootView.findViewById(R.id.extra_deposit_ll);
		depositLayout.setOnClickListener(this);

		uphaoLayout = (LinearLayout) rootView.findViewById(R.id.extra_dd_uphao);
		uphaoLayout.setOnClickListener(this);

		tipsLayout = (LinearLayout) rootView.findViewById(R.id.extra_dd_tips);
		tipsLayout.setOnClickListener(this);

		zhiboLayout = (LinearLayout) rootView.findViewById(R.id.extra_dd_zhibo);
		zhiboLayout.setOnClickListener(this);

		discountInfoLayout = (LinearLayout) rootView.findViewById(R.id.discount_info_ll);

		upspeedView = (TextView) rootView.findViewById(R.id.tv_show_upspeed);

		upwinsView = (TextView) rootView.findViewById(R.id.tv_show_upwins);
		depositView = (TextView) rootView.findViewById(R.id.tv_show_deposit);
		uphaoView = (TextView) rootView.findViewById(R.id.tv_show_uphao);
		tipsView = (TextView) rootView.findViewById(R.id.tv_show_tips);
		zhiboView = (TextView) rootView.findViewById(R.id.tv_show_zhibo);

		requestEdit = (EditText) rootView.findViewById(R.id.edit_extra_dd_request);
		moneyEdit = (EditText) rootView.findViewById(R.id.edit_extra_dd_money);

		// 如果选择了打手功能
		ShadowLayout chooseWorker = (ShadowLayout) rootView.findViewById(R.id.shadow_choose_woeker);
		// The worker row is offered only for the "AddMatchDD" buy function and never for sale type
		// 8.
		if (buyInfo.buyFunc.equals("AddMatchDD")) {
			if(buyInfo.saleType == 8)
			{
				chooseWorker.setVisibility(View.GONE);
			}else{
				chooseWorker.setVisibility(View.VISIBLE);
				chooseWorker.setOnClickListener(this);
			}
		} else {
			chooseWorker.setVisibility(View.GONE);
		}

		couponLayout = (LinearLayout) rootView.findViewById(R.id.extra_coupon);
		couponLayout.setOnClickListener(this);

		couponShowView = (TextView) rootView.findViewById(R.id.tv_extra_coupon_show);

		roleNameEdit = (EditText) rootView.findViewById(R.id.edit_game_role_name);
		phoneEdit = (EditText) rootView.findViewById(R.id.edit_game_phone);
		// When logged in, the phone field is pre-filled with the user id.
		if( this.userInfo != null ) {
			phoneEdit.setText(this.userInfo.getUserId());
		}

		qqEdit = (EditText) rootView.findViewById(R.id.edit_game_qq);
		gameIdEdit = (EditText) rootView.findViewById(R.id.edit_game_id);
		passwordEdit = (EditText) rootView.findViewById(R.id.edit_game_password);
		checkPasswordEdit = (EditText) rootView.findViewById(R.id.edit_game_checkpassword);
		messageEdit = (EditText) rootView.findViewById(R.id.edit_buydd_extra_message);

		submitButton = (TextView) rootView.findViewById(R.id.btn_buydd_submit_order);
		submitButton.setOnClickListener(this);

		//价钱显示
		totalPriceView = (TextView) rootView.findViewById(R.id.total_price_tv);

		LoadingImageView imageView = (LoadingImageView) rootView.findViewById(R.id.pic_view);
		imageView.setShowCountInfo(false);
		String picUri[] = new String[1];
		picUri[0] = buyInfo.imageUrl;
		imageView.setUris(picUri);
		imageView.displayImage3(picUri[0], false);

		TextView titleView = (TextView) rootView.findViewById(R.id.goods_title);
		this.bigTitle = this.goods.formatValue();
		String selectUI = buyInfo.getOption("select_ui", "0");
		// The title shows start-target ranks for this selection UI, one line per attribute for
		// multi-attribute goods with prefix "10400", and the goods' formatted value otherwise.
		if( selectUI.equals("select_start_target")) {
			String startDuanwei = selectedValues.getValue("start_duanwei");
			String targetDuanwei = selectedValues.getValue("target_duanwei");
			titleView.setText(startDuanwei + "-" + targetDuanwei);
		}
		else
		{
			GoodsInfo.CustomEquipTimeInfo customEquipTimeInfo = GoodsInfo.cast(this.goods, GoodsInfo.CustomEquipTimeInfo.class);
			if (customEquipTimeInfo != null && customEquipTimeInfo.getCount() > 1 && goods.prefix.equals("10400") ) {
				Typeface typeface = Typeface.defaultFromStyle(Typeface.NORMAL);
				titleView.setTypeface(typeface);
				float textSize = 13.0f;
				titleView.setTextSize(textSize);

				titleView.setText(buildTitleText());
			}
			else {
				titleView.setText(this.goods.formatValue());
			}
		}

		LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.linear_game_stock_tv);
		layout.setVisibility(View.GONE);

		TextView textView = (TextView) rootView.findViewById(R.id.game_plantime_tv);
		textView.setText(this.plantimeInfo.getExtra());

		textView = (TextView) rootView.findViewById(R.id.game_server_region_tv);
		String regionText = buildRegionText();
		textView.setText(regionText);

		//角色服务器
		LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.linear_buydd_platform);
		platformServerView = (SuperAutoComplete) rootView.findViewById(R.id.game_platform_server_tv);
		TextView tvGameServerRegionTv = (TextView) rootView.findViewById(R.id.tv_game_server_region_tv);
		// In platform mode the region label changes and the server field is fed with that region's
		// servers; the field gets the first server name, and a region with no servers only gets a
		// hint.
		if (this.platformMode) {
			linearLayout.setVisibility(View.VISIBLE);
			//字段替换
			tvGameServerRegionTv.setText("角色账号类型/平台:");

			ServerRegionData regionData = ServerRegionManager.getInstance().getData(goods.subValue);
			ServerRegionData.RegionItem region = regionData.getRegion(sellerRegion);

			// An unknown region leaves the server field empty, and submitOrder then asks for it.
			if (region != null) {
				int count = region.getServerCount();
				if (count == 0) {
					platformServerView.setHint("请输入角色服务器");
				} else {
					String[] suggestions = new String[count];
					region.getServerIds().toArray(suggestions);
					String[] items = new String[count];
					region.getServerNames().toArray(items);

					platformServerView.setSuggestions(suggestions, items);
					platformServerView.setText(items[0]);
					platformServerView.clearKeyListener();
				}
			}
		}

		// buildBigTitle also sets gameOs, sellerRegion and sellerServer from selectedValues;
		// placeOrder sends these fields.
		String gameServerText = buildBigTitle();
		textView = (TextView) rootView.findViewById(R.id.game_bigtitle_tv);
		textView.setText(gameServerText);

		// Each extra row is shown only when its option list is non-empty. The service row follows
		// "upspeed" (held in upwinsCount) and the wins row follows "upwins" (held in
		// upspeedCount).
		if (this.extraUpgradeInfo != null) {
			int upwinsCount = this.extraUpgradeInfo.getCount("upspeed");
			int upspeedCount = this.extraUpgradeInfo.getCount("upwins");
			int uphaoCount = this.extraUpgradeInfo.getCount("uphao");
			int tipsCount = this.extraUpgradeInfo.getCount("tips");
			int zhiboCount = this.extraUpgradeInfo.getCount("zhibo");

			if (upwinsCount > 0) {
				View addServiceView = rootView.findViewById(R.id.shadow_extra_dd_service);
				addServiceView.setVisibility(View.VISIBLE);
			}
			if (upspeedCount > 0) {
				View addUpwinsView = rootView.findViewById(R.id.shadow_extra_dd_upwins);
				addUpwinsView.setVisibility(View.VISIBLE);
			}
			if (uphaoCount > 0) {
				View uphaoView = rootView.findViewById(R.id.shadow_extra_dd_uphao);
				uphaoView.setVisibility(View.VISIBLE);
			}
			if (tipsCount > 0) {
				View tipsView = rootView.findViewById(R.id.shadow_extra_dd_tips);
				tipsView.setVisibility(View.VISIBLE);
			}
			if (zhiboCount > 0) {
				View tipsView = rootView.findViewById(R.id.shadow_extra_dd_zhibo);
				tipsView.setVisibility(View.VISIBLE);
			}
		}

		// 加价购-押金
		if (this.depositInfo != null
				&& this.depositInfo.getCount() > 0) {
			View depositView = rootView.findViewById(R.id.shadow_extra_deposit);
			depositView.setVisibility(View.VISIBLE);
		} else {
			View depositView = rootView.findViewById(R.id.shadow_extra_deposit);
			depositView.setVisibility(View.GONE);
		}

		this.onViewsReady();

		// First total shown; it runs after all price-related views are found.
		this.refreshTotalPrice();

	}

	/**
	 * Keeps buyQty, the single range and the planned-time label in step with the quantity field.
	 */
	private void setQtyRange(int startQty, final int targetQty) {
		buyQtyEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty field counts as quantity "1", so the total never drops to zero while
				// the user is retyping.
				String text = buyQtyEdit.getText().toString();
				BuyDDFragment.this.buyQty = text;
				if (BuyDDFragment.this.buyQty.length() == 0) {
					BuyDDFragment.this.buyQty = "1";
				}

				// tag为-1时没有对应的段位数据
				int index = (int)buyQtyEdit.getTag();
				// Tag -1 means no range data; 0 means the one range built by loadBuyInfo, whose
				// quantity is replaced.
				if( index >= 0) {
					BuyQtyRange qtyRange = BuyDDFragment.this.buyQtyRanges.get(index);
					qtyRange.buyQty = PriceUtil.toInt(BuyDDFragment.this.buyQty);
				}

				// 计算游戏时长
				int planHour = PriceUtil.toInt(BuyDDFragment.this.plantimeInfo.getEndText());
				// Planned time is hours per unit times quantity: 3 hours and quantity 4 give 12
				// hours.
				String planText = CommonUtils.formatDuration(planHour * PriceUtil.toInt(BuyDDFragment.this.buyQty), "小时", "1");
				BuyDDFragment.this.plantimeView.setText(planText);

				// 计算价格
				refreshTotalPrice();
			}
		});
	}

	//为了展示属性
	String buildBigTitle() {
		// Joins game_os, region, server and buyInfo.extraInfo with "-", skipping empty parts, so
		// "A", "B", "" and "C" give "A-B-C". It also re-reads gameOs, sellerRegion and
		// sellerServer, which placeOrder sends.
		String bigTitle = "";

		gameOs = selectedValues.getValue("game_os");
		this.sellerRegion = selectedValues.getValue("seller_region");
		this.sellerServer = selectedValues.getValue("seller_server");
		String server = buyInfo.extraInfo;

		bigTitle = joinNonEmpty(bigTitle, gameOs);
		bigTitle = joinNonEmpty(bigTitle, sellerRegion);
		bigTitle = joinNonEmpty(bigTitle, sellerServer);

		bigTitle = joinNonEmpty(bigTitle, server);

		return bigTitle;
	}

	/**
	 * Adds one row per extra property to discountInfoLayout, in property order, which
	 * collectPulldownValues and checkPulldownFilled rely on. A property with an options list gets
	 * a SuperAutoComplete fed with those options; one without gets a plain edit field whose input
	 * type follows property.type.
	 */
	@Override
	protected void showPulldownFields(BuyPulldownInfo pulldownInfo) {
		if( pulldownInfo != null) {
			this.pulldownInfo = pulldownInfo;
			ArrayList<BuyPulldownInfo.ExtraProperty> propertyList = pulldownInfo.properties;
			for (int i = 0; i < propertyList.size(); i++) {
				final BuyPulldownInfo.ExtraProperty property = propertyList.get(i);
				String key = property.name;
				ArrayList<String> values = property.options;
				String type = property.type;

				View addView = layoutInflater.inflate(R.layout.addview_buydd_pulldown, null);
				TextView textView = (TextView) addView.findViewById(R.id.tv_buydd_addviewpd_key);

				ImageView imageView = (ImageView) addView.findViewById(R.id.img_buydd_addviewpd_pulldown);
				ImageView imgPencil = (ImageView) addView.findViewById(R.id.img_buydd_addviewpd_pencil);

				// The pull-down arrow and the pencil icon tell a choice field from a typed field.
				if (values != null) {
					imageView.setVisibility(View.VISIBLE);
					imgPencil.setVisibility(View.GONE);

					SuperAutoComplete auto = (SuperAutoComplete) addView.findViewById(R.id.super_buydd_addviewpd_value);
					textView.setText(key);
					auto.clearKeyListener();
					auto.setSuggestionLists(values, null);

					auto.setTextFromSuggestion(0);

					discountInfoLayout.addView(addView);
				} else {
					final EditText edit = (EditText) addView.findViewById(R.id.super_buydd_addviewpd_value);
					imageView.setVisibility(View.GONE);
					imgPencil.setVisibility(View.VISIBLE);

					// Only "int" properties get bound checks, and only when at least one bound is
					// not -1.
					if( property.type.equals("int")) {
						// A bound of -1 means there is no limit on that side. A value above the
						// maximum is replaced while typing, one below the minimum when the field
						// loses focus; the user is told.
						if( property.minValue != -1 || property.maxValue != -1) {
							if (property.minValue != -1) {
								edit.setOnFocusChangeListener(new MinValueFocusListener(property.minValue,
										property.name + "最小值为" + property.minValue));
							}
							edit.addTextChangedListener(new TextWatcher() {
								@Override
								public void beforeTextChanged(CharSequence s, int start, int count, int after) {

								}

								@Override
								public void onTextChanged(CharSequence s, int start, int before, int count) {
									if( start >= 0) {
										String gameName = s.toString();
										int gameNumber = PriceUtil.toInt(gameName);
										// Replacing the text runs this listener again, but the new
										// value equals the maximum and so passes. Typing 150 with
										// a maximum of 99 therefore ends at "99" with one toast.
										if (property.maxValue != -1 && gameNumber > property.maxValue) {
											edit.setText("" + property.maxValue);
											ToastUtil.show(getContext(), property.name + "最大值为" + property.maxValue);
										}
									}
								}

								@Override
								public void afterTextChanged(Editable s) {

								}
							});
						}
					}
					
					// Types other than "string" and "int" keep the layout's default input type.
					if( type.equals("string")) {
						edit.setInputType(InputType.TYPE_CLASS_TEXT);
					}
					else if( type.equals("int")) {
						edit.setInputType(InputType.TYPE_CLASS_NUMBER);
					}
					textView.setText(key);
					edit.setHint(propertyList.get(i).hint);
					discountInfoLayout.addView(addView);
				}
			}
		}
	}

	@Override
	protected void onGetAvailableCoupon(boolean available, String amount) {
		if( available) {
			Log.e("onGetAvailableCoupon", amount);
			couponLayout.setEnabled(true);
			couponShowView.setText("未选择");
		}
		else {
			couponLayout.setEnabled(false);
			couponShowView.setText("无");
		}
	}

	private void onViewsReady() {

	}

	/**
	 * Joins server, region and OS with "-" (the reverse of buildBigTitle), skipping empty parts,
	 * and stores all three fields.
	 */
	String buildRegionText() {
		String regionText = "";
		this.sellerServer = selectedValues.getValue("seller_server");
		this.sellerRegion = selectedValues.getValue("seller_region");
		this.gameOs = selectedValues.getValue("game_os");

		// 选区显示逻辑
		regionText = joinNonEmpty(regionText, this.sellerServer);
		regionText = joinNonEmpty(regionText, this.sellerRegion);
		regionText = joinNonEmpty(regionText, this.gameOs);

		return regionText;
	}

	/**
	 * Appends newPart with a "-" separator when text is non-empty: ("A", "B") gives "A-B", ("",
	 * "B") gives "B", and ("A", null) gives "A". text must not be null.
	 */
	String joinNonEmpty(String text, String newPart) {
		if( newPart == null || newPart.length() == 0 ) {
			return text;
		}

		if( text.length() > 0 ) {
			text = text + "-";
		}
		text = text +newPart;
		return text;
	}

	/**
	 * The list is bound before the popup is built. Every popup takes the deposit row's width and
	 * drops 10 pixels below the row that was tapped.
	 */
	private void showExtraPopup() {
		View contentView = LayoutInflater.from(getContext()).inflate(R.layout.listview_buydd, null);

		this.bindPopupList(contentView);

		int width =  depositLayout.getWidth();

		popupWindow = new BuyManager.BuyPopupBuilder(getActivity())
				.setContentView(contentView)
				.setFocusable(true)
				.setSize(width, ViewGroup.LayoutParams.WRAP_CONTENT)
				.setOutsideTouchable(true)
				.setBackgroundAlpha(0.9f)
				.create();

		switch (clickedViewId) {
		case R.id.extra_deposit_ll:
			popupWindow.showAsDropDown(depositLayout, 0, 10);
			break;
		case R.id.extra_dd_service_ll:
			popupWindow.showAsDropDown(serviceLayout, 0, 10);
			break;
		case R.id.extra_dd_upwins:
			popupWindow.showAsDropDown(upwinsLayout, 0, 10);
			break;
		case R.id.extra_dd_uphao:
			popupWindow.showAsDropDown(uphaoLayout, 0, 10);
			break;
		case R.id.extra_dd_tips:
			popupWindow.showAsDropDown(tipsLayout, 0, 10);
			break;
		case R.id.extra_dd_zhibo:
			popupWindow.showAsDropDown(zhiboLayout, 0, 10);
			break;
		}
	}

	/**
	 * Fills the popup list for the tapped row. Each list gets a footer that clears that extra.
	 * Every item click or footer click stores or clears the selection, refreshes the total and
	 * dismisses the popup.
	 */
	private void bindPopupList(View contentView) {
		switch (clickedViewId) {
		case R.id.extra_deposit_ll: {
			ListView listView = (ListView) contentView.findViewById(R.id.listV_buyDD_upspeed);

			// The footer is kept in a field for this case only; the other cases use a local
			// footer.
			footerView = layoutInflater.inflate(R.layout.foot_buydd_serviceordeposit, null);
			listView.addFooterView(footerView);

			DepositAdapter depositAdapter = new DepositAdapter();
			listView.setAdapter(depositAdapter);
			depositAdapter.notifyDataSetChanged();

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The deposit price is taken from the clicked row's displayed text, so it
					// carries the formatting that getView applied.
					TextView textView = (TextView) view.findViewById(R.id.tv_item_buydddeposit_price);

					// Relies on depositList having been filled by getView before any row could be
					// clicked.
					BuyDDFragment.this.extraDeposit = BuyDDFragment.this.depositList.get(position).deposit;
					BuyDDFragment.this.depositPrice = textView.getText().toString();							// 计算价格用
					BuyDDFragment.this.depositView.setText("\u00a5" + String.format("%.2f",
							PriceUtil.toFloat(BuyDDFragment.this.depositPrice)));
					refreshTotalPrice();

					popupWindow.dismiss();
				}
			});

			footerView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clearing resets the deposit to 0 and the price to "", which is what
					// placeOrder sends as buy_extra_deposit and add_extra_fee.
					BuyDDFragment.this.extraDeposit = 0;
					BuyDDFragment.this.depositPrice = "";				// 计算价格用
					BuyDDFragment.this.depositView.setText("未选择");
					refreshTotalPrice();
					popupWindow.dismiss();
				}

			});
			break;
		}

		// Speed-up and wins exclude each other: picking one disables the other's row, and its
		// footer enables that row again.
		case R.id.extra_dd_service_ll: {
			ListView listView = (ListView) contentView.findViewById(R.id.listV_buyDD_upspeed);

			View footer = layoutInflater.inflate(R.layout.foot_buydd_serviceordeposit, null);
			listView.addFooterView(footer);

			int upspeedCount = this.extraUpgradeInfo.getCount("upspeed");
			final ArrayList<UpgradeInfo.UpgradeOption> items = this.extraUpgradeInfo.getOptions("upspeed");
			UpspeedAdapter adapter = new UpspeedAdapter(getContext(), upspeedCount, items, this.goods.plainText);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					TextView textView = (TextView) view.findViewById(R.id.tv_item_buyddupspeed_sellprice);

					// The option's code goes into upspeedName and its type into upspeedCode;
					// buildExtraDd reads them back in that crossed order.
					BuyDDFragment.this.upspeedName = items.get(position).code;
					BuyDDFragment.this.upspeedCode = items.get(position).type;
					BuyDDFragment.this.upspeedPrice = textView.getText().toString(); // 计算价格用
					upspeedView.setText("\u00a5" + String.format("%.2f",
									PriceUtil.toFloat(BuyDDFragment.this.upspeedPrice)));

					// 选了升速后升胜不可选
					upwinsLayout.setEnabled(false);
					// The wins row is disabled and marked "不可选择" so both cannot be picked.
					upwinsLayout.setBackgroundColor(Color.parseColor("#FFF4F4F8"));
					upwinsView.setText("不可选择");

					refreshTotalPrice();
					popupWindow.dismiss();
				}
			});

			footer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					BuyDDFragment.this.upspeedPrice = null; // 计算价格用
					BuyDDFragment.this.upspeedName = "";
					BuyDDFragment.this.upspeedCode = "";
					upspeedView.setText("未选择");

					// 恢复可选状态
					upwinsLayout.setEnabled(true);
					upwinsLayout.setBackgroundColor(Color.WHITE);
					upwinsView.setText("未选择");

					refreshTotalPrice();
					popupWindow.dismiss();
				}

			});
			break;
		}
		case R.id.extra_dd_upwins: {
			ListView listView = (ListView) contentView.findViewById(R.id.listV_buyDD_upspeed);

			View footer = layoutInflater.inflate(R.layout.foot_buydd_serviceordeposit, null);
			listView.addFooterView(footer);

			int upwinsCount = this.extraUpgradeInfo.getCount("upwins");
			final ArrayList<UpgradeInfo.UpgradeOption> upwinsList = this.extraUpgradeInfo.getOptions("upwins");

			UpspeedAdapter upwinsAdapter = new UpspeedAdapter(getContext(), upwinsCount, upwinsList, this.goods.plainText);
			listView.setAdapter(upwinsAdapter);
			upwinsAdapter.notifyDataSetChanged();

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					TextView textView = (TextView) view.findViewById(R.id.tv_item_buyddupspeed_sellprice);

					BuyDDFragment.this.upwinsName = upwinsList.get(position).code;
					BuyDDFragment.this.upwinsCode = upwinsList.get(position).type;
					BuyDDFragment.this.upwinsPrice = textView.getText().toString(); 						//计算价格用
					upwinsView.setText("\u00a5" + String.format("%.2f",
							PriceUtil.toFloat(BuyDDFragment.this.upwinsPrice)));

					// 选了升胜后升速不可选
					serviceLayout.setEnabled(false);
					// The service row is disabled and marked "不可选择", mirroring the speed-up case.
					serviceLayout.setBackgroundColor(Color.parseColor("#FFF4F4F8"));
					upspeedView.setText("不可选择");

					refreshTotalPrice();
					popupWindow.dismiss();
				}
			});

			footer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					BuyDDFragment.this.upwinsPrice = ""; // 计算价格用
					BuyDDFragment.this.upwinsName = "";
					BuyDDFragment.this.upwinsCode = "";
					upwinsView.setText("未选择");

					serviceLayout.setEnabled(true);
					serviceLayout.setBackgroundColor(Color.WHITE);
					upspeedView.setText("未选择");

					refreshTotalPrice();
					popupWindow.dismiss();
				}

			});

			break;
		}
		// Level-up, tips and live stream follow the same pattern as speed-up, with no mutual
		// exclusion.
		case R.id.extra_dd_uphao: {
			ListView listView = (ListView) contentView.findViewById(R.id.listV_buyDD_upspeed);

			View footer = layoutInflater.inflate(R.layout.foot_buydd_serviceordeposit, null);
			listView.addFooterView(footer);

			int uphaoCount = this.extraUpgradeInfo.getCount("uphao");
			final ArrayList<UpgradeInfo.UpgradeOption> uphaoList = this.extraUpgradeInfo.getOptions("uphao");

			UpspeedAdapter uphaoAdapter = new UpspeedAdapter(getContext(), uphaoCount, uphaoList, this.goods.plainText);
			listView.setAdapter(uphaoAdapter);
			uphaoAdapter.notifyDataSetChanged();

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					TextView textView = (TextView) view.findViewById(R.id.tv_item_buyddupspeed_sellprice);

					BuyDDFragment.this.uphaoName = uphaoList.get(position).code;
					BuyDDFragment.this.uphaoCode = uphaoList.get(position).type;
					BuyDDFragment.this.uphaoPrice = textView.getText().toString(); 							//计算价格用
					uphaoView.setText("\u00a5" + String.format("%.2f",
							PriceUtil.toFloat(BuyDDFragment.this.uphaoPrice)));

					refreshTotalPrice();

					popupWindow.dismiss();
				}
			});

			footer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					BuyDDFragment.this.uphaoPrice = ""; 		// 计算价格用
					BuyDDFragment.this.uphaoName = "";
					BuyDDFragment.this.uphaoCode = "";
					uphaoView.setText("未选择");

					refreshTotalPrice();
					popupWindow.dismiss();
				}

			});
			break;
		}
		case R.id.extra_dd_tips: {
			ListView listView = (ListView) contentView.findViewById(R.id.listV_buyDD_upspeed);

			View footer = layoutInflater.inflate(R.layout.foot_buydd_serviceordeposit, null);
			listView.addFooterView(footer);

			int tipsCount = this.extraUpgradeInfo.getCount("tips");
			final ArrayList<UpgradeInfo.UpgradeOption> tipsList = this.extraUpgradeInfo.getOptions("tips");

			UpspeedAdapter tipsAdapter = new UpspeedAdapter(getContext(), tipsCount, tipsList, this.goods.plainText);
			listView.setAdapter(tipsAdapter);
			tipsAdapter.notifyDataSetChanged();

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					TextView textView = (TextView) view.findViewById(R.id.tv_item_buyddupspeed_sellprice);

					BuyDDFragment.this.tipsName = tipsList.get(position).code;
					BuyDDFragment.this.tipsCode = tipsList.get(position).type;
					BuyDDFragment.this.tipsPrice = textView.getText().toString();									//计算价格用
					tipsView.setText("\u00a5" + String.format("%.2f",PriceUtil.toFloat(BuyDDFragment.this.tipsPrice)));

					refreshTotalPrice();

					popupWindow.dismiss();
				}
			});

			footer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BuyDDFragment.this.tipsPrice = ""; 		//计算价格用
					BuyDDFragment.this.tipsName = "";
					BuyDDFragment.this.tipsCode = "";
					tipsView.setText("未选择");
					refreshTotalPrice();
					popupWindow.dismiss();
				}

			});
			break;
		}

		case R.id.extra_dd_zhibo: {
			ListView listView = (ListView) contentView.findViewById(R.id.listV_buyDD_upspeed);

			View footer = layoutInflater.inflate(R.layout.foot_buydd_serviceordeposit, null);
			listView.addFooterView(footer);

			int zhiboCount = this.extraUpgradeInfo.getCount("zhibo");
			final ArrayList<UpgradeInfo.UpgradeOption> zhiboList = this.extraUpgradeInfo.getOptions("zhibo");

			UpspeedAdapter zhiboAdapter = new UpspeedAdapter(getContext(), zhiboCount, zhiboList, this.goods.plainText);
			listView.setAdapter(zhiboAdapter);
			zhiboAdapter.notifyDataSetChanged();

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					TextView textView = (TextView) view.findViewById(R.id.tv_item_buyddupspeed_sellprice);

					BuyDDFragment.this.zhiboName = zhiboList.get(position).code;
					BuyDDFragment.this.zhiboCode = zhiboList.get(position).type;
					BuyDDFragment.this.zhiboPrice = textView.getText().toString();									//计算价格用
					zhiboView.setText("\u00a5" + String.format("%.2f",PriceUtil.toFloat(BuyDDFragment.this.zhiboPrice)));

					refreshTotalPrice();

					popupWindow.dismiss();
				}
			});

			footer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BuyDDFragment.this.zhiboPrice = ""; 		//计算价格用
					BuyDDFragment.this.zhiboName = "";
					BuyDDFragment.this.zhiboCode = "";
					zhiboView.setText("未选择");
					refreshTotalPrice();
					popupWindow.dismiss();
				}

			});
			break;
		}
		}
	}

	/**
	 * Lists deposit options. A row is enabled only when the goods price, read as an int, is at
	 * least the option's consume gold: with a price of "30", an option of 25 is enabled and one of
	 * 40 is not, and the list does not deliver clicks for disabled rows.
	 */
	class DepositAdapter extends BaseAdapter {

		@Override
		public boolean isEnabled(int position) {
			int consume_gold = BuyDDFragment.this.depositInfo.getOptions().get(position).consumeGold;
			int itemUserGold = PriceUtil.toInt(BuyDDFragment.this.goods.plainText);
			if (itemUserGold >= consume_gold) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * One row per deposit option; the footer is added by the ListView, not by this adapter.
		 */
		@Override
		public int getCount() {
			return BuyDDFragment.this.depositInfo.getCount();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reuses the row's holder when one exists. It then refreshes depositList, and it dims rows
		 * the goods price cannot cover with the same test isEnabled uses.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DepositViewHolder holder = null;
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.item_buydd_deposit, null);
				holder = new DepositViewHolder();

				holder.rootLayout = (LinearLayout) convertView.findViewById(R.id.linear_item_buydd_deposit);

				holder.depositText = (TextView) convertView.findViewById(R.id.tv_item_buydddeposit_deposit);
				holder.priceText = (TextView) convertView.findViewById(R.id.tv_item_buydddeposit_price);
				holder.consumeText = (TextView) convertView.findViewById(R.id.tv_item_buydddeposit_consume);

				holder.addText = (TextView) convertView.findViewById(R.id.tv_item_buydddeposit_add);
				holder.oneText = (TextView) convertView.findViewById(R.id.tv_item_buydddeposit_one);
				holder.yuanText = (TextView) convertView.findViewById(R.id.tv_item_buydddeposit_yuan);
				holder.twoText = (TextView) convertView.findViewById(R.id.tv_item_buydddeposit_two);
				holder.yuan2Text = (TextView) convertView.findViewById(R.id.tv_item_buydddeposit_yuan2);

				convertView.setTag(holder);
			} else {
				holder = (DepositViewHolder) convertView.getTag();
			}

			// depositList is refreshed on each row bind, so the item click always indexes the list
			// that is on screen.
			BuyDDFragment.this.depositList = BuyDDFragment.this.depositInfo.getOptions();
			int deposit = BuyDDFragment.this.depositList.get(position).deposit;
			float price = BuyDDFragment.this.depositList.get(position).price;
			int consume_gold = BuyDDFragment.this.depositList.get(position).consumeGold;

			String sp = PriceUtil.formatPrice(price, false);
			holder.depositText.setText("" + deposit);
			holder.priceText.setText(sp);
			holder.consumeText.setText("" + consume_gold);

			int user_gold = PriceUtil.toInt(BuyDDFragment.this.goods.plainText);
			if (user_gold >= consume_gold) {
				holder.rootLayout.setBackgroundResource(R.color.white);

				this.setDepositTextColor(holder, Color.parseColor("#6e7996"));
			} else {
				holder.rootLayout.setBackgroundResource(R.color.appbg);
				this.setDepositTextColor(holder, Color.parseColor("#b0b0b0"));
			}

			return convertView;
		}

		private void setDepositTextColor(DepositViewHolder holder, int color) {
			holder.depositText.setTextColor(color);
			holder.priceText.setTextColor(color);
			holder.consumeText.setTextColor(color);

			holder.addText.setTextColor(color);
			holder.oneText.setTextColor(color);
			holder.yuanText.setTextColor(color);
			holder.twoText.setTextColor(color);
			holder.yuan2Text.setTextColor(color);
		}
	}

	/**
	 * Quantity range for one attribute; entries not marked new keep these defaults of 1 and a
	 * price of 0.
	 */
	class BuyQtyRange {
		float price;

		int startQty = 1;
		int targetQty = 1;
		int buyQty = 1;
	}

	/**
	 * Stores the worker choice. refreshTotalPrice and placeOrder read it later, and the total
	 * shown updates on the next refresh, for example when onVisibilityChanged runs.
	 */
	public void setWorkerInfo(String workerName, int requireWorkerLevel, float workerFee, int extraCount, int extraIdx, String uuids) {
		this.workerName = workerName;
		this.workerFee = workerFee;
		this.requireWorkerLevel = requireWorkerLevel;
		this.extraCountUnused = extraCount;
		this.extraIndexUnused = extraIdx;
		this.workerUuids = uuids;
	}

	/**
	 * Registered by checkLogin for views other than submit; it removes itself on the first result
	 * and returns false.
	 */
	FragmentRoot.ResultListener resultCallback = new FragmentRoot.ResultListener() {
		@Override
		public boolean onResult(int requestCode, int resultCode, Intent data) {
			setResultListener(null);

			return false;
		}
	};

	/**
	 * Setting 1 makes onVisibilityChanged show the chosen coupon when the fragment becomes
	 * visible.
	 */
	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	/**
	 * One text per row of discountInfoLayout, in row order. Returns null when pulldownInfo is
	 * null, which is why both callers check pulldownInfo first.
	 */
	private ArrayList<String> collectPulldownValues() {
		if (pulldownInfo == null) {
			return null;
		}
		ArrayList<String> valueList = new ArrayList<String>();

		for( int i = 0; i < discountInfoLayout.getChildCount(); i++ ) {
			View view = discountInfoLayout.getChildAt(i);
			TextView edit = (TextView) view.findViewById(R.id.super_buydd_addviewpd_value);
			valueList.add(edit.getText().toString());
		}
		return valueList;
	}

	/**
	 * Builds a JSON object by hand as {"name":"value",...}, with names and values passed through
	 * JsonUtil.toUnicode. Returns "" when there are no properties, so placeOrder leaves
	 * external_info out.
	 */
	private String buildExternalInfo() {
		if (pulldownInfo == null) {
			return "";
		}
		int count = this.pulldownInfo.getCount();
		if (count == 0) {
			return "";
		}

		ArrayList<String> valueList = this.collectPulldownValues();

		StringBuilder builder = new StringBuilder();
		builder.append("{");
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				builder.append(",");
			}

			BuyPulldownInfo.ExtraProperty property = this.pulldownInfo.getProperty(i);
			String name = property.name;
			String value = valueList.get(i);

			name = JsonUtil.toUnicode(name);
			value = JsonUtil.toUnicode(value);

			builder.append("\"").append(name).append("\"").append(":").append("\"").append(value).append("\"");
		}
		builder.append("}");
		return builder.toString();
	}

	/**
	 * One line per attribute, as type, three spaces and "¥ " with a two-decimal price. Every line
	 * but the last ends with a newline: with 3 attributes, line is 1, so indexes 0 and 1 get a
	 * newline and index 2 does not.
	 */
	private String buildTitleText() {
		GoodsInfo.CustomEquipTimeInfo customEquipTimeInfo = GoodsInfo.cast(this.goods, GoodsInfo.CustomEquipTimeInfo.class);
		if( customEquipTimeInfo == null) {
			return "";
		}

		int count = customEquipTimeInfo.getCount();
		if( count == 0) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		if( count > 0) {
			for( int i = 0; i < count; i++) {
				GoodsInfo.CustomEquipTimeInfo.EquipAttribute attr = customEquipTimeInfo.getAttribute(i);
				String attrName = attr.attrType;
				String attrPrice = attr.attrMax;
				int line = count-1-1;
				if( i <= line) {
					builder.append(attrName).append("   ").append("\u00a5 " + String.format("%.2f", PriceUtil.toFloat(attrPrice))).append("\n");
				}
				else {
					builder.append(attrName).append("   ").append("\u00a5 " + String.format("%.2f", PriceUtil.toFloat(attrPrice)));
				}
			}
		}

		builder.toString();
		return builder.toString();
	}

	/**
	 * Sets the title, back button and hidden right side of the title bar; it runs at creation and
	 * each time the fragment becomes visible again.
	 */
	private void showSubmitDialog() {
		TitleBar titleBar = new TitleBar(getActivity());
		titleBar.setTitle("提交订单");
		titleBar.showBackButton();
		titleBar.setRightVisible(false);
	}

	/**
	 * On becoming visible it re-enables submit and applies the result from the coupon screen or a
	 * placed order. It then always refreshes the total, so worker or coupon changes made elsewhere
	 * are shown.
	 */
	@Override
	public void onVisibilityChanged(int visibility) {
		if (visibility == View.VISIBLE) {

			this.showSubmitDialog();

			this.submitButton.setEnabled(true);

			if( BuyDDFragment.this.resultCode == 1 ){
				// A chosen coupon is shown only when its amount is non-zero and its ids are not
				// null; otherwise the row falls back to "未选择".
				if (BuyDDFragment.this.couponAmount != 0f && BuyDDFragment.this.userCouponIds != null) {
					String conponShowText = "\u00a5" + String.format("%.2f", couponAmount);
					couponShowView.setText(conponShowText);
					refreshTotalPrice();

				} else {
					BuyDDFragment.this.couponShowView.setText("未选择");
					refreshTotalPrice();
				}
			}
			else if(BuyDDFragment.this.resultCode == 0){
				// After a successful order the coupon selection is cleared and its amount no
				// longer lowers the total.
				resetCoupons();
				//将属性置空
				BuyDDFragment.this.userCouponIds = "";
				BuyDDFragment.this.couponAmount = 0f;

				refreshTotalPrice();
			}


			refreshTotalPrice();
		}
	}

	/**
	 * Same default as the initial buyQty and the value the watcher uses for an empty field.
	 */
	private String defaultBuyQty() {
		return "1";
	}

	/**
	 * The skip list holds only 0, which is not a real view id, so every click checked here needs a
	 * login. When not logged in it starts the login screen, registers resultCallback except for
	 * the submit button, and returns false.
	 */
	private boolean checkLogin(View view) {
		boolean passed = false;
		int id = view.getId();

		// 不需要登录的控件
		int[] noLoginIds = {0};
		boolean needLogin = true;
		for (int noLoginId : noLoginIds) {
			if (id == noLoginId) {
				needLogin = false;
				break;
			}
		}

		if (needLogin && !AccountManager.getLoginManager().isLoggedIn()) {
			if (id != R.id.btn_buydd_submit_order) {
				setResultListener(resultCallback);
			}
			LoginActivity.start(getActivity(), this);
		} else {
			passed = true;
		}
		return passed;
	}

	/**
	 * Caches a deposit row's views; getView fills the deposit, price, consume and label fields,
	 * and setDepositTextColor recolours them together.
	 */
	public class DepositViewHolder {
		public TextView titleText;
		public TextView subtitleText;
		public TextView unitText;
		public TextView countText;
		public TextView consumeText;			//消耗的纯币
		public TextView depositText;			//押金
		public TextView priceText;				//价格
		public LinearLayout rootLayout;

		public TextView addText;
		public TextView oneText;
		public TextView yuanText;
		public TextView twoText;
		public TextView yuan2Text;
	}
}
